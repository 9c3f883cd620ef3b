package com.galdalix.common.app;

/**
 * An interface that defines an on/off toggleable state.
 */
public interface Switchable {

	/**
	 * Sets wether this Switchable field is 'on' or 'off'.
	 * 
	 * @param active <b>true</b> sets this field 'on' and <b>false</b> sets this
	 *        field 'off'
	 */
	public void setActive( boolean active );

}
