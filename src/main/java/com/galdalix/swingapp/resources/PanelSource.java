package com.galdalix.swingapp.resources;

import com.galdalix.common.util.BaseEnum;

import javax.swing.JPanel;

/**
 * An interface to allow containers to be panelized.
 */
public interface PanelSource {
    /**
     * Stores the panel used for an option's radio button.
     */
    public void setPanel(BaseEnum be, JPanel panel);
    
    /**
     * Returns the panel that holds an option's radio button; EnumRadioGroup adds it to its
     * container.
     */
    public JPanel getPanel(BaseEnum be);
}
