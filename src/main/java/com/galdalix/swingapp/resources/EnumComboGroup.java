package com.galdalix.swingapp.resources;

import com.galdalix.common.util.BaseEnum;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Pairs a radio button with a combo box for each base-enum key of a choices map.
 * The combo box lists the options for that key; the combo selection of the
 * selected radio button is the current choice. Selection changes are made
 * through ChoiceListener instances attached to both widgets.
 */
public class EnumComboGroup {
    /**
     * Constructor.
     * @param panel - parent container for UI components
     * @param choices - map of base-enum entities, where each entry defines
     * a group of available choices for a specific base-enum entity.
     * @param labelKey - label properties key
     */
    public EnumComboGroup(JPanel panel, Map choices, String labelKey) {
        labels = new LabelAliases(labelKey);
        this.choices = choices;
        // Sized from the map before the loop adds alias entries to it.
        buttons = new JRadioButton[choices.size()];
        combos= new JComboBox[choices.size()];
        
        String selection = "";
        
        // keys in sorted order
        Object[] keys = choices.keySet().toArray();
        // Buttons follow the keys' natural ordering, so the BaseEnum keys must be mutually
        // Comparable.
        Arrays.sort(keys);
        
        ButtonGroup bngrp = new ButtonGroup();
        
        for(int i = 0; i < keys.length; i++) {
            
            BaseEnum be = (BaseEnum)keys[i];
            List opts = (List)choices.get(be);
            
            JRadioButton rb = new JRadioButton();
            bngrp.add(rb);
            panel.add(rb);
            // The button text is the key's label with '&' removed; getEnumKey maps that text back
            // to the alias.
            UiUtil.setMnemonicText(rb, labels.getName(be.getAlias()));
            buttons[i] = rb;
            
            JComboBox cb = new JComboBox();
            panel.add(cb);
            combos[i] = cb;
            
            // Both widgets share the same behaviour: any event selects the option matching the
            // combo's current text.
            cb.addActionListener(new ChoiceListener(this, opts, cb));
            rb.addActionListener(new ChoiceListener(this, opts, cb));
            
            for(int j = 0; j < opts.size(); j++) {
                BaseEnum o = (BaseEnum)opts.get(j);
                ((DefaultComboBoxModel)cb.getModel()).addElement(o.toString());
                if(selection.length() == 0) selection = o.toString();
            }
            // Each combo starts on its first option. An empty option list passes an empty string
            // here.
            cb.setSelectedItem(selection);
            selection = "";
            
            // make the options reachable through the key's alias
            choices.remove(opts);
            // The caller's map is changed so that options are also reachable by alias, which
            // getEnumKey returns. The keys were copied to an array first, so adding entries does
            // not disturb the loop.
            choices.put(be.getAlias(), opts);
        }
        // setSelectedItem during construction fires action events; setSelected ignores them until
        // this flag is cleared.
        initializing = false;
    }
    
    /**
     * Sets the currently selected base enum option to the one specified.
     * @param be - selected base enum object
     */
    public final void setSelected(BaseEnum be) {
        if(initializing) return;
        
        for(int i = 0; i < combos.length; i++) {
            // For a non-editable combo that lacks the option, the selection is unchanged, so only
            // the combo that holds the option's text ends up matching.
            combos[i].setSelectedItem(be.toString());
            
            // the button is selected only if its combo holds the option
            boolean sel = be.toString().equals(combos[i].getSelectedItem());
            
            if(buttons[i].isSelected() != sel) buttons[i].setSelected(sel);
            
            // disable the combo if the button is not selected
            combos[i].setEnabled(buttons[i].isSelected() && ((List) choices.get( getEnumKey(i))).size() > 0);
        }
    }

    /**
     * Does nothing; listeners are not forwarded to the widgets of this group.
     * @param listener - ignored
     */
    public final void addActionListener(ActionListener listener){}
    
    /**
     * Provides the base-enum entry associated to the description of the
     * currently selected combo item.
     * @return BaseEnum - base enum option selected from the combo boxes
     */
    public final BaseEnum getSelected() {
        for (int i = 0; i < buttons.length; i++) {
            if(buttons[i].isSelected()){
                List opts = (List)choices.get(getEnumKey(i));
                for(int j = 0; j < opts.size(); j++){
                    BaseEnum o = (BaseEnum)opts.get(j);
                    // Options are matched by toString text; if two share a text, the first one in
                    // the list is returned.
                    if (combos[i].getSelectedItem().equals(o.toString())){
                        return o;
                    }
                }
            }
        }
        return null;
    }

    private String getEnumKey(int pos){
        // Button text becomes an alias, which is a key in choices after construction.
        return labels.getAlias(buttons[pos].getText());
    }

    private boolean initializing = true;

    private LabelAliases labels;
    private JRadioButton[] buttons;
    private JComboBox[] combos;
    private Map choices;
}
