/*
 * Builds a PDF image XObject from an image file on disk. getPDImage reads the file with ImageIO to
 * learn its size and band count. Files ending in ".jpg" are copied as raw bytes; any other file is
 * flattened onto white, JPEG-encoded through writeJpeg, and given a grey soft mask from
 * createMaskImage, which is also JPEG-encoded. The finished COS stream is wrapped as a PDImage,
 * and every method is static with no shared state.
 */
package de.intarsys.pdf.pd;

import de.intarsys.pdf.cos.COSDictionary;
import de.intarsys.pdf.cos.COSInteger;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSStream;
import de.intarsys.pdf.filter.Filter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

public class PDImageFactory {

	public static PDImage getPDImage(String imagePath) throws IOException {
		BufferedImage sourceImage = ImageIO.read(new File(imagePath));
		BufferedImage maskImage = null;
		byte[] imageBytes;
		// The DCTDecode filter is added before the branch, so both the copied and the re-encoded
		// bytes are declared as JPEG data.
		COSStream cosImageStream = COSStream.create(null);
		cosImageStream.addFilter(Filter.CN_Filter_DCTDecode);
		// JPEG files are embedded byte for byte, as the stream is declared DCTDecode, grey or RGB
		// as their components are; other formats are re-encoded as RGB JPEG with a soft mask.
		if (imagePath.endsWith(".jpg") && imagePath.endsWith(".jpg")) {
			FileInputStream is = new FileInputStream(imagePath);
			try {
				imageBytes = new byte[is.available()];
				is.read(imageBytes);
			} finally {
				is.close();
			}
		} else {
			// TYPE_INT_RGB has no alpha, so the white fill underneath means transparent source
			// pixels are blended onto white.
			BufferedImage sourceRGBCopy = new BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics sourceRGBCopyGraphics = sourceRGBCopy.getGraphics();
			sourceRGBCopyGraphics.setColor(Color.WHITE);
			sourceRGBCopyGraphics.fillRect(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
			sourceRGBCopyGraphics.drawImage(sourceImage, 0, 0, null);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			writeJpeg(sourceRGBCopy, os);

			imageBytes = os.toByteArray();
			// The mask is taken from the original image because the RGB copy no longer carries
			// alpha.
			maskImage = createMaskImage(sourceImage);
		}

		cosImageStream.setEncodedBytes(imageBytes);
		COSDictionary dict = cosImageStream.getDict();
		dict.put(COSName.constant("Type"), COSName.constant("XObject"));
		dict.put(COSName.constant("Subtype"), COSName.constant("Image"));
		dict.put(COSName.constant("Width"), COSInteger.create(sourceImage.getWidth()));
		dict.put(COSName.constant("Height"), COSInteger.create(sourceImage.getHeight()));
		// Grey is chosen only for a copied JPEG whose raster has one band. Re-encoded images
		// always come from the RGB copy, so they are DeviceRGB even when the source was grey.
		dict.put(COSName.constant("ColorSpace"), COSName.constant(maskImage == null && sourceImage.getRaster().getNumBands() == 1 ? "DeviceGray" : "DeviceRGB"));
		dict.put(COSName.constant("BitsPerComponent"), COSInteger.create(8));

		if (maskImage != null) {
			COSStream maskImageStream = COSStream.create(null);
			maskImageStream.addFilter(Filter.CN_Filter_DCTDecode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			writeJpeg(maskImage, os);
			byte[] maskImageBytes = os.toByteArray();
			maskImageStream.setEncodedBytes(maskImageBytes);
			COSDictionary maskDict = maskImageStream.getDict();
			maskDict.put(COSName.constant("Type"), COSName.constant("XObject"));
			maskDict.put(COSName.constant("Subtype"), COSName.constant("Image"));
			maskDict.put(COSName.constant("Width"), COSInteger.create(sourceImage.getWidth()));
			maskDict.put(COSName.constant("Height"), COSInteger.create(sourceImage.getHeight()));
			maskDict.put(COSName.constant("ColorSpace"), COSName.constant("DeviceGray"));
			maskDict.put(COSName.constant("BitsPerComponent"), COSInteger.create(8));

			// The mask stream shares the source width and height, so each mask pixel covers
			// exactly one image pixel.
			dict.put(COSName.constant("SMask"), maskImageStream);
		}

		return (PDImage) PDImage.META.createFromCos(cosImageStream);
	}

	/**
	 * Turns the source alpha into grey levels. An alpha of 255 gives 255, 0 gives 0, and 128 gives
	 * about 128, so a fully opaque image yields an all-white mask.
	 */
	public static BufferedImage createMaskImage(BufferedImage sourceImage) {
		int height = sourceImage.getHeight();
		int width = sourceImage.getWidth();

		BufferedImage intermediate = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		BufferedImage targetImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

		Graphics2D g = (Graphics2D) intermediate.getGraphics();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, width, height);
		g.setComposite(AlphaComposite.SrcOver);
		g.drawRenderedImage(sourceImage, null);
		// SrcIn repaints every pixel white while keeping its alpha. DstOver then puts black
		// behind, so each pixel becomes white times alpha.
		g.setComposite(AlphaComposite.SrcIn);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setComposite(AlphaComposite.DstOver);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, width, height);

		// After the black underlay the intermediate image is opaque, so drawing it into the grey
		// image keeps only its brightness.
		targetImage.getGraphics().drawImage(intermediate, 0, 0, null);

		return targetImage;
	}

	/**
	 * Uses the first JPEG writer ImageIO reports, at explicit quality 0.95, and writes the image
	 * with no metadata or thumbnails.
	 */
	public static void writeJpeg(BufferedImage bi, OutputStream os) throws IOException {
		Iterator iter = ImageIO.getImageWritersByFormatName("jpg");
		ImageWriter writer = (ImageWriter) iter.next();
		ImageWriteParam iwp = writer.getDefaultWriteParam();
		iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		iwp.setCompressionQuality(0.95f);
		writer.setOutput(ImageIO.createImageOutputStream(os));
		IIOImage temp = new IIOImage(bi, null, null);
		writer.write(null, temp, iwp);
		writer.dispose();
		os.flush();
	}
}
