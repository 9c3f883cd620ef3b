/*
 * Declares an image conversion and holds the single implementation that the application settings
 * name, read once when the interface initializes.
 */
package com.galdalix.awt.image;

import com.galdalix.common.util.AppSettings;

import java.awt.image.BufferedImage;

public interface ArgbImageConverter
{
  BufferedImage convert(BufferedImage image);
	
  static final ArgbImageConverter impl = (ArgbImageConverter)
    AppSettings.getInstance().getObject("app.stingray.argbimageconverterimpl");
}
