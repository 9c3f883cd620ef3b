package com.galdalix.swingapp.resources;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * A class to manage User Interface icon resources.
 */
public class IconRegistry {
    /**
     * Returns the requested icon by name.
     * @param name - icon name
     * @return - indicated Icon if available, null otherwise
     */
    public final Icon getIcon(String name){
        // Returns null for an unknown name, and also for a name registered with a null icon.
        return (Icon)icons.get(name);
    }
    
    /**
     * Adds an icon to this registry.
     * @param name - icon name
     * @param icon - icon to be associated to the name
     */
    public final void setIcon(String name, Icon icon){
        // Replaces any icon registered under the name; UiResources.registerIcon keeps the first
        // one instead.
        icons.put(name, icon);
    }
    
    private Map icons = new HashMap();
}
