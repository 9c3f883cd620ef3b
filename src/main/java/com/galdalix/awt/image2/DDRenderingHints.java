package com.galdalix.awt.image2;

import java.awt.RenderingHints;

/**
 * Additional rendering hint keys and values.
 * <p>
 * Image Mask Controls: <BR>
 * These hints are used to control whether or not an image is
 * drawn as a stencil of the current color.
 * <UL>
 * <LI><I>KEY_IMAGE_MASK</I> (values
 * <I>VALUE_IMAGE_MASK_ON</I>,
 * <I>VALUE_IMAGE_MASK_OFF</I>)
 * </UL>
 */
public class DDRenderingHints {
	/**
	 * Compared by identity in isCompatibleValue, so callers must pass these exact constants, not
	 * equal strings.
	 */
	public static final Object VALUE_IMAGE_MASK_ON = "Draw images as stencils using the current color";
	public static final Object VALUE_IMAGE_MASK_OFF = "Draw image normally";
	
	/**
	 * Controls whether or not the color values are interpreted as a mask
	 * for painting with the current color, or are treated as colors.
	 * 
	 * @see #VALUE_IMAGE_MASK_ON
	 * @see #VALUE_IMAGE_MASK_OFF
	 */
	public static final RenderingHints.Key KEY_IMAGE_MASK = new KeyImpl(10, "Draw images as stencils of the current color", VALUE_IMAGE_MASK_OFF, VALUE_IMAGE_MASK_OFF, VALUE_IMAGE_MASK_ON);

	/**
	 * Private implementation for the keys defined in this class.
	 */
	private static final class KeyImpl extends RenderingHints.Key {

		/**
		 * The description of the key
		 */
		final String description;

		/**
		 * The set of acceptable values that may be associated with this key.
		 * They are compared by identity with the argument passed to
		 * isCompatibleValue(Object).
		 */
		final Object v1, v2, v3;

		/**
		 * Constructs a key.
		 * 
		 * @param privateKey
		 *            An integer which identifies the new key.
		 * @param description
		 *            A String description of this key.
		 * @param v1
		 *            A legal value associated with the key.
		 * @param v2
		 *            A legal value associated with the key.
		 * @param v3
		 *            A legal value associated with the key.
		 */
		KeyImpl(int privateKey, String description, Object v1, Object v2,
				Object v3) {
			// The base class refuses a second key of this class with the same private number, so
			// each new key here needs a distinct number.
			super(privateKey);
			this.description = description;
			this.v1 = v1;
			this.v2 = v2;
			this.v3 = v3;
		}

		/**
		 * Returns true if the specified object is one of the legal values of this key.
		 *
		 * @param value The value to test.
		 */
		public boolean isCompatibleValue(Object value) {
			// Identity, not equals: an equal string built elsewhere is rejected. v1 and v2 may be
			// the same object, as for the mask key.
			if (value == v1 || value == v2 || value == v3) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Returns a String representation of this <code>Key</code>.
		 * 
		 * @return the description of this key
		 */
		public String toString() {
			return description;
		}
	}

}
