package com.galdalix.swingapp.resources;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.AppSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Manages user selectable labels in different contexts.
 * Labels will be used by the user to make selections.
 * For example, in Google a user could search using one of the following:
 * All, Images, Videos, News, Maps, Books.
 * The terms Images, Videos, News, Maps, and Books would be the labels.
 * In this class only labels are managed and NOT the values.
 * Aliases and labels are read from the controller properties.
 * An alias is a short keyword, such as Videos, that allows access to the matched label.
 * One benefit of using aliases is to avoid direct access to label names by code,
 * so that a label name can be changed without code change.
 */
public class LabelAliases {
    /**
     * Constructor.
     * @param key - a key identifying the context for labels
     * @exception DDException - if alias / label arrays have different sizes 
     */
    public LabelAliases(String key) {
        Properties prop = AppSettings.getInstance().getControllerProperties();
        // Aliases are split on commas but names on '|', so a name may contain commas; the i-th
        // alias pairs with the i-th name.
        String[] ali = prop.getProperty(key + ".aliases").split("\\,");
        String[] nam = prop.getProperty(key + ".names").split("\\|");
        
        // Both lists must have the same count, because aliases and names are paired only by
        // position.
        if(ali.length != nam.length) throw new DDException(1, "Alias / Name array size mismatch");
        
        for(int i = 0; i < ali.length; i++) {
            String alias = ali[i].trim();
            String name = nam[i].trim();
            nameByAlias.put(alias, name);
            // The reverse map is keyed by the displayed text: "&Images" is stored as "Images",
            // matching what setMnemonicText shows. If two names are equal, the later alias wins.
            aliasByName.put(name.replace("&", ""), alias); // Mnemonic ampersand NOT displayed
        }
    }

    /**
     * Returns the aliases managed by this instance.
     * @return - array of alias strings
     */
    public final String[] getAliases() {
        // Aliases come back in sorted key order, not the order of the property.
        return (String[]) (String[])nameByAlias.keySet().toArray(new String[0]);
    }
    
    /**
     * Returns the alias mapped to a label name.
     * @param name - a label name associated with one of the aliases in this instance
     * @return - the alias related to provided the label name
     */
    public final String getAlias(String name) {
        return (String) aliasByName.get(name);
    }
    
    /**
     * Returns the label name mapped to an alias.
     * @param alias - an alias associated with one of the label names in this instance
     * @return - the label related to provided the alias
     */
    public final String getName(String alias) {
        return (String) nameByAlias.get(alias);
    }
    
    /**
     * A TreeMap, so getAliases returns aliases sorted.
     */
    private Map nameByAlias = new TreeMap();
    private Map aliasByName = new HashMap();
}
