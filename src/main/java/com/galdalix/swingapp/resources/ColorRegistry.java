package com.galdalix.swingapp.resources;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple class to manage the User Interface's color resources.
 */
public class ColorRegistry {
    /**
     * Returns the requested color by name.
     * @param name - color name
     * @return - indicated Color if available, null otherwise
     */
    public final Color getColor(String name){
        // Returns null for an unknown name, and also for a name registered with a null color.
        return (Color)colors.get(name);
    }
    
    /**
     * Adds a color to this registry.
     * @param name - color name
     * @param color - color to be associated to the name
     */
    public final void setColor(String name, Color color){
        // Replaces any color already registered under the name.
        colors.put(name, color);
    }
    
    private Map colors = new HashMap();
}
