package com.galdalix.swingapp.resources;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple class to manage the User Interface's font resources.
 */
public class FontRegistry {
    /**
     * Returns the requested font by name.
     * @param name - font name
     * @return - indicated Font if available, null otherwise
     */
    public final Font getFont(String name){
        // Returns null for an unknown name, and also for a name registered with a null font.
        return (Font)fonts.get(name);
    }
    
    /**
     * Adds a font to this registry.
     * @param name - font name
     * @param font - font to be associated to the name
     */
    public final void setFont(String name, Font font){
        // Replaces any font already registered under the name.
        fonts.put(name, font);
    }
    
    private Map fonts = new HashMap();
}
