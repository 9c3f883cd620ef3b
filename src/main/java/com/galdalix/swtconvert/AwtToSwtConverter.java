/*
 * Adapts AwtToSwtBridge to the ArgbImageConverter interface, using a fresh bridge for each image.
 */
package com.galdalix.swtconvert;

import com.galdalix.awt.image.ArgbImageConverter;

import java.awt.image.BufferedImage;

public class AwtToSwtConverter implements ArgbImageConverter {
	
	@Override
	public BufferedImage convert(BufferedImage awtImage) {
		return new AwtToSwtBridge(awtImage).convertImage();
	}
}
