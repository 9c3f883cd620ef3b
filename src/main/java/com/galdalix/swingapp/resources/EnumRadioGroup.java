package com.galdalix.swingapp.resources;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.BaseEnum;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The EnumRadioGroup class associates a group of radio buttons to text labels,
 * where each radio button can be used to select one text label from a group of related labels.
 * A typical use case might be to present a group of choices to the user.
 * Each choice will be indicated by a label that the user can select. 
 * Each choice will be represented as an option in a user-interface enumeration.
 */
public class EnumRadioGroup {
    /**
     * Constructor.
     * @param cont - container for radio buttons
     * @param key - controller property key holding the '|'-separated labels
     * @param optionsArray - array of base-enum options
     * @param panelSource - source for panelized containers, may be null
     * @exception DDException - radio button labels and options do not match
     */
    public EnumRadioGroup(JPanel cont, String key, BaseEnum[] optionsArray, PanelSource panelSource) {
        options = optionsArray;
        
        AppSettings setngMgr = AppSettings.getInstance();
        String txt = setngMgr.getControllerProperty(key);
        // Labels are '|'-separated in the property; the i-th label belongs to optionsArray[i].
        String[] radioNames = txt.split("\\|");
        
        // Buttons and options are paired only by index, so the counts must match.
        if(radioNames.length != options.length) throw new DDException(1, "Labels <-> enum length mismatch");
        
        // The ButtonGroup keeps at most one of these buttons selected.
        ButtonGroup bg = new ButtonGroup();
        
        radioButtons= new JRadioButton[radioNames.length];
        
        for(int i = 0; i < radioNames.length; i++) {
            radioButtons[i] = new JRadioButton();
            bg.add(radioButtons[i]);
            // Without a panel source every button goes straight into cont. With one, each option
            // gets its own panel from the source, which is added to cont and stored back after the
            // button is placed.
            JPanel pan = cont;
            if(panelSource != null) {
                pan = panelSource.getPanel(options[i]);
                cont.add(pan);
            }
            // In a BorderLayout panel the button takes the WEST region, leaving the other regions
            // for companion widgets.
            if (pan.getLayout() instanceof BorderLayout) {
                pan.add(radioButtons[i], BorderLayout.WEST);
            } else {
                pan.add(radioButtons[i]);
            }
            UiUtil.setMnemonicText(radioButtons[i], radioNames[i]);
            if(panelSource != null) panelSource.setPanel(options[i], pan);
        }
    }

    /**
     * Selects the indicated option.
     * 
     * @param option - option to be selected
     */
    public final void setSelected(BaseEnum option) {
        for (int i = 0; i < radioButtons.length; i++) {
            // Options are matched by identity (==), not equals.
            radioButtons[i].setSelected(options[i] == option);
        }
    }

    /**
     * Enables or disables the indicated option.
     * If the option is disabled while selected, then the first enabled option is selected.
     * 
     * @param option - option to be enabled / disabled
     * @param b - true to enable the option, false to disable
     */
    public final void setOptionEnabled(BaseEnum option, boolean b) {
        for (int i = 0; i < radioButtons.length; i++) {
            if(options[i] != option) continue;
            radioButtons[i].setEnabled(b);
            // Disabling the selected button moves the selection to the first enabled button by
            // position. That button is already disabled here, so it is never picked again. If none
            // is enabled, the selection stays put.
            if(!b && radioButtons[i].isSelected()){
                for(int j = 0; j < radioButtons.length; j++){
                    if(radioButtons[j].isEnabled()){
                        setSelected(options[j]);
                        return;
                    }
                }
            }
            // Only the first button matching the option is handled.
            return;
        }
    }

    /**
     * Adds the indicated listener to the group.
     * 
     * @param listener - ActionListener to be notified of action events
     */
    public final void addActionListener(ActionListener listener) {
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].addActionListener(listener);
        }
    }

    /**
     * Retrieves the currently selected option.
     * 
     * @return BaseEnum - currently selected option, null if none
     */
    public final BaseEnum getSelected() {
        for (int i = 0; i < radioButtons.length; i++) {
            if(radioButtons[i].isSelected()) return options[i];
        }
        // Reached when no button is selected, for example before any setSelected call.
        return null;
    }

    private BaseEnum[] options;
    private JRadioButton[] radioButtons;
}
