package com.galdalix.swingapp.resources;

import com.galdalix.common.util.BaseEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A listener to manage state in EnumComboGroup instances.
 */
class ChoiceListener implements ActionListener {
    /**
     * Constructor
     * @param grp - group whose selection is updated
     * @param tokens - List of objects of a type extended from BaseEnum
     * @param owner - combo box to which to apply this listener
     */
    ChoiceListener(EnumComboGroup grp, List tokens, JComboBox owner){
        group = grp;
        choices = tokens;
        jcomb = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // manage the button of our group
        for(int i = 0; i < choices.size(); i++){
            BaseEnum be = (BaseEnum)choices.get(i);
            // The combo's item is compared as text with each option's toString; the first match is
            // chosen.
            if(jcomb.getSelectedItem().equals(be.toString())){
                // Ignored by the group while it is still being constructed.
                group.setSelected(be);
                return;
            }
        }
    }
    
    private List choices;
    private JComboBox jcomb;
    final EnumComboGroup group;
}
