package com.galdalix.stingray.options;

import com.galdalix.common.serial.IPersistable;
import com.galdalix.common.util.Utils;

/** 
 * Very basic typical font substitution options.
 * 
 */
public class FontSubstitution implements IPersistable {
	private boolean enabled;
	private String name;
	private int pointSizeAdjustment;
	
	/**
	 * 
	 * Construct with fully qualified members.
	 * 
	 * @param enabled
	 * 		boolean flag for whether this substitution is active or not.
	 * @param name
	 * 		Name of font to substitute with (including family).
	 * @param pointSizeAdjustment
	 * 		How much to increase or decrease the points size of the original font.
	 */
	public FontSubstitution(final boolean enabled, final String name,
			final int pointSizeAdjustment) {
		this.enabled = enabled;
		// A null name is allowed; equals compares names null-safely and toString prints "null".
		this.name = name;
		this.pointSizeAdjustment = pointSizeAdjustment;
	}
	
	/**
	 * Disabled substitution with Arial.
	 */
	public FontSubstitution() {
		// pointSizeAdjustment is left at 0, so the default prints as disabled.
		enabled = false; // disabled by default
		name = "Arial";
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getPointSizeAdjustment() {
		return pointSizeAdjustment;
	}
	
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public final void setName(final String name) {
		this.name = name;
	}
	
	public final void setPointSizeAdjustment(final int pointSizeAdjustment) {
		this.pointSizeAdjustment = pointSizeAdjustment;
	}
	
	// unsynchronized
	@Override
	public final boolean equals(final Object o) {
		if (o == null){
			return false;
		}
		if (!(o instanceof FontSubstitution)){
			return false;
		}
		final FontSubstitution test = (FontSubstitution) o;
		// Two substitutions are equal only when the flag, name and adjustment all match.
		return this.enabled == test.enabled
				&& Utils.equalsNullSafe(this.name, test.name)
				&& this.pointSizeAdjustment == test.pointSizeAdjustment;
	}

	@Override
	public final String toString() {
		// Only a disabled one with zero adjustment prints "(disabled)"; otherwise the name and
		// adjustment are printed and the flag is not.
		if (!enabled && 0 == pointSizeAdjustment){
			return "[FontSubstitution: (disabled)]";
		}
	return new StringBuilder()
			.append("[FontSubstitution: name: ")
			.append(name).append(", ")
			.append("pointSizeAdjustment: ")
			.append(pointSizeAdjustment).append("]")
			.toString();
	}
}
