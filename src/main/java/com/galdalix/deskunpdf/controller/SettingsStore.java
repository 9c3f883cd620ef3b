/*
 * Persistence contract: read an entry or a named value, and save.
 */
package com.galdalix.deskunpdf.controller;

public interface SettingsStore {
	
	public SettingsEntry getSettingsEntry();
	public String getSettingValue(String name);
	public void save();
}
