package com.galdalix.swingapp.resources;

import com.galdalix.common.exception.DDException;

import java.util.WeakHashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Binds a combo box or list to the labels of a LabelAliases context,
 * so that the widget's selection can be read and set by alias.
 */
public class WidgetBinding {
    /**
     * Constructor.
     * @param widget - binding widget
     * @param key - controller property key
     */
    public  WidgetBinding(JComponent widget, String key) {
        // The property key names a LabelAliases context: "key.aliases" and "key.names".
        labels = new LabelAliases(key);
        
        // Registers this binding under the widget so the static accessors can find it; binding the
        // same widget again replaces the entry.
        bindings.put(widget, this);
        
        // add choices to combo boxes and lists
        String[] aliases = labels.getAliases();
        // Items are added in sorted alias order, not the order of the property.
        for(int i = 0; i < aliases.length; i++) {
            String name = labels.getName(aliases[i]);
            // A combo box needs a DefaultComboBoxModel and a list a DefaultListModel; other
            // widgets receive no items.
            if (widget instanceof JComboBox) {
                ((DefaultComboBoxModel) ((JComboBox) widget).getModel()).addElement(name);
            } else if(widget instanceof JList) {
                ((DefaultListModel) ((JList) widget).getModel()).addElement(name);
            }
        }
    }
    
    /**
     * Provide the alias of a widget's selected item.
     * @param comp - UI component to retrieve item from
     * @return String - alias of the selected item, null if nothing is selected
     */
    public static String getSelectedKey(JComponent comp){
        String name = null;
        
        // determine selected item
        if (comp instanceof JComboBox) {
            JComboBox box = (JComboBox) comp;
            int index = box.getSelectedIndex();
            // An index of -1 means no selection, and name stays null.
            if(index != -1) name = (String) box.getItemAt(index);
        } else if(comp instanceof JList) {
            name = (String) ((JList) comp).getSelectedValue();
        }
        
        // find which manager
        WidgetBinding sm = (WidgetBinding) bindings.get(comp);
        // A widget that was never bound throws here, even when nothing is selected.
        if(sm == null) throw new DDException(1, "Not a StringsManager-managed widget");
        
        // Maps the displayed item back to its alias through the name-to-alias map.
        return name != null ? sm.labels.getAlias(name) : null;
    }
    
    /**
     * Select the item associated to an alias.
     * @param comp - components to retrieve item from
     * @param item - alias of the item to select
     */
    public static void setSelectedKey(JComponent comp, String item){
        // find which manager
        WidgetBinding sm = (WidgetBinding) bindings.get(comp);
        if(sm == null) throw new DDException(1, "Not a StringsManager-managed widget");
        
        String name = sm.labels.getName(item);
        // An unknown alias leaves the selection unchanged.
        if(name == null) return;
        
        if (comp instanceof JComboBox) {
            JComboBox box = (JComboBox) comp;
            for(int i = 0; i < box.getItemCount(); i++){
                // The first item with the same text is selected; if none matches, the selection is
                // unchanged.
                if(name.equals(box.getModel().getElementAt(i))){
                    box.setSelectedIndex(i);
                    return;
                }
            }
        } else if(comp instanceof JList) {
            JList list = (JList) comp;
            for(int i = 0; i < list.getModel().getSize(); i++){
                if(name.equals(list.getModel().getElementAt(i))){
                    list.setSelectedIndex(i);
                    return;
                }
            }
        }
    }
    
    private static Map bindings = new WeakHashMap();

    private LabelAliases labels;
}
