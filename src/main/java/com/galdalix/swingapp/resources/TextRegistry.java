package com.galdalix.swingapp.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to manage User Interface strings resources.
 */
public class TextRegistry {
    /**
     * Returns the requested string by name.
     * @param name - string name
     * @return - indicated String if available, null otherwise
     */
    public final String getValue(String name){
        // Returns null both for an unknown name and for a name stored with a null value.
        return (String)values.get(name);
    }
    
    /**
     * Adds a string to this registry.
     * @param name - string name
     * @param value - text to be associated to the name
     */
    public final void setValue(String name, String value){
        // Replaces any value already stored under the name.
        values.put(name, value);
    }

    /**
     * Provides a String representation of the managed resources.
     * @return String - managed resources as text
     */
    @Override
    public final String toString(){
        // Entries appear in HashMap order, not insertion order.
        return values.toString();
    }

    private Map values = new HashMap();
}
