package com.galdalix.awt.widget;

/**
 * A combo box entry seen through its display label.
 */
public interface IComboLabel {
	
	/**
	 * @return
	 * 		the label String
	 */
	public String getLabel();
}
