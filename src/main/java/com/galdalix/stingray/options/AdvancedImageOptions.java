/*
 * Holds four mutable image-rendering settings with defaults of overscale factor 2, renderable glob
 * factor 3.0, and a no-glob image size of 50 by 50, and marks them persistable through
 * IPersistable.
 */
package com.galdalix.stingray.options;

import com.galdalix.common.serial.IPersistable;

public class AdvancedImageOptions implements IPersistable {
	private int overscaleFactor = 2;
	private double renderableGlobFactor = 3.0d;
	private int noGlobImageHeight = 50;
	private int noGlobImageWidth = 50;
	
	public AdvancedImageOptions() {}
	
	/**
	 * Arguments are stored as given, with no range checks; height comes before width in this
	 * parameter order.
	 */
	public AdvancedImageOptions(final int overscaleFactor, final double renderableGlobFactor,
			final int noGlobImageHeight, final int noGlobImageWidth) {
		this.overscaleFactor = overscaleFactor;
		this.renderableGlobFactor = renderableGlobFactor;
		this.noGlobImageHeight = noGlobImageHeight;
		this.noGlobImageWidth = noGlobImageWidth;
	}
	
	/** Create a new object of same type and values as this. */
	public final AdvancedImageOptions copy() {
		// Copies field by field; since every field is a primitive, the copy shares no state with
		// this object.
		return new AdvancedImageOptions(overscaleFactor, renderableGlobFactor, noGlobImageHeight,
				noGlobImageWidth);
	}
	
	public final int getOverscaleFactor() {
		return overscaleFactor;
	}
	
	public final double getRenderableGlobFactor() {
		return renderableGlobFactor;
	}
	
	public final int getNoGlobImageHeight() {
		return noGlobImageHeight;
	}
	
	public final int getNoGlobImageWidth() {
		return noGlobImageWidth;
	}
	
	/**
	 * This and the other setters accept any value, including zero or negative, without validation.
	 */
	public final void setNoGlobImageHeight(final int noGlobImageHeight) {
		this.noGlobImageHeight = noGlobImageHeight;
	}
	
	public final void setNoGlobImageWidth(final int noGlobImageWidth) {
		this.noGlobImageWidth = noGlobImageWidth;
	}
	
	public final void setOverscaleFactor(final int overscaleFactor) {
		this.overscaleFactor = overscaleFactor;
	}
	
	public final void setRenderableGlobFactor(final double renderableGlobFactor) {
		this.renderableGlobFactor = renderableGlobFactor;
	}
}
