package com.galdalix.awt.widget;

/**
 * A combo box entry that can give back its full string.
 */
public interface IComboItem {
	
	/**
	 * @return
	 * 		full String
	 */
	public String getFullString();
	
}
