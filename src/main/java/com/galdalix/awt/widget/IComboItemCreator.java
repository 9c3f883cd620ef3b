package com.galdalix.awt.widget;

/**
 * Factory that wraps a full string into an IComboItem.
 */
public interface IComboItemCreator {
	
	/**
	 * Creating a IComboItem
	 * @param fullString
	 * @return
	 * 		the created IComboItem
	 */
	public IComboItem wrap(String fullString);
}
