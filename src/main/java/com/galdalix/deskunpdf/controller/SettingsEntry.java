/*
 * Mutable holder of a single public string value, with no validation.
 */
package com.galdalix.deskunpdf.controller;

public class SettingsEntry {
	public String value;
}
