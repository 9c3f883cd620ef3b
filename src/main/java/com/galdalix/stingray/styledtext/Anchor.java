/*
 * Pairs an anchor kind with a string value. The three shared AnchorType constants are the kinds
 * defined here, and toString yields only the value, so an anchor prints as its text.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.common.util.BaseEnum;

public class Anchor
{
	public static final AnchorType LINK_REFERENCE = new AnchorType("href", "Link Reference");
	public static final AnchorType NAME = new AnchorType("name", "Name");
	public static final AnchorType NAME_REFERENCE = new AnchorType("nameref", "Name Reference");
	
	private AnchorType type;
	private String value;
	
	
	public Anchor(AnchorType type, String value) {
		this.type = type;
		this.value = value;
	}
	
	
	public final AnchorType getType() {
		return type;
	}
	
	public final String getValue() {
		return value;
	}
	
	
	@Override
	public final String toString() {
		return getValue();
	}
	
	
	public static class AnchorType extends BaseEnum
	{
		/**
		 * Package-private, so new kinds can only be created within this package.
		 */
		AnchorType(String id, String name) {
			super(id, name);
		}
	}
}
