package com.galdalix.awt.widget;

/**
 * Factory that turns a plain string into an IComboLabel.
 */
public interface IComboLabelCreator {
	
	/**
	 * Creating IComboLabel from String.
	 * @param label
	 * @return
	 * 		the created IComboLabel
	 */
	public IComboLabel createLabel(String label);
}
