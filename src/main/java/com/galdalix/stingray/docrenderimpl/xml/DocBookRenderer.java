/*
 * Renders a document as Simplified DocBook XML. writeTo creates the writer and the image
 * directory; open writes the document start, the article root and the articleinfo metadata; close
 * ends the root and closes the writer. Drawing callbacks map to matched open/close pairs:
 * drawRect/beginPage a page section, fillRect/reset a paragraph, drawBorder/flushPage an optional
 * phrase, drawText/endPage a super- or subscript. The lineBreak and scriptOffset fields carry each
 * opening decision to its closing call, so the output stays well formed only when these calls
 * nest.
 */
package com.galdalix.stingray.docrenderimpl.xml;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.docrender.BaseRenderer;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.TransformedBounds;
import com.galdalix.stingray.styledtext.Anchor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javolution.util.FastSet;

public class DocBookRenderer extends BaseRenderer {

	@Override
	public void writeTo(OutputSink dest) {
		// Only stream 0 is used; the sink is cast to PageOutputFiles to get the output file the
		// image directory is derived from.
		writer = new DocBookWriter(dest.openStream(0));
		mediaDir = FileUtils.getOrCreateSibling(((PageOutputFiles) dest).getOutputFile(), "_media", "img-gen");
	}

	@Override
	public void open() {
		writer.startDocument();
		writer.writeDoctype("\n<!DOCTYPE article PUBLIC\n\t\t\"-//OASIS//DTD Simplified DocBook XML V1.2CR1//EN\"\n"
				+ "\t\t\"http://docbook.org/xml/simple/1.2CR1/sdocbook.dtd\">");
		writer.printOpenTagDepth();
		
		// -- Write <articleinfo/> DocBook metadata
		
		writer.writeTitle(context.creatorInfo.getTitle());
		writer.writeStartElement("articleinfo");
		String author = context.creatorInfo.getAuthor();
		
		// split the author at the first space into first name and surname
		if (!Utils.isEmpty(author)) {
			writer.writeStartElement("author");
			int guess;
			// The first space splits the name, so "A B C" gives firstname "A" and surname "B C". A
			// name with no space, or one starting with a space, goes whole into firstname.
			if ((guess = author.indexOf(' ')) > 0 && guess < author.length() + 1) {
				writer.writeElement("firstname", author.substring(0, guess));
				writer.writeElement("surname", author.substring(guess + 1));
			} else
				writer.writeElement("firstname", author);
			writer.writeEndElement("author");	
		}
		String subject = context.creatorInfo.getSubject();
		if (!Utils.isEmpty(subject)) {
			writer.writeStartElement("abstract");
			writer.writeParagraph(subject);
			writer.writeEndElement("abstract");
		}
		// Reuses author for the keyword string. Null becomes empty, and split then yields [""], so
		// keywords is skipped. A string that starts with whitespace also yields an empty first
		// entry.
		if ((author = context.creatorInfo.getKeywords()) == null) author = ""; 
		String[] keywords = author.split("\\s+");

		if (!Utils.isEmpty(keywords[0])) {
			writer.writeStartElement("keywords");
			for (int ix = 0; ix < keywords.length; ix++) {
				writer.writeElement("keyword", keywords[ix]);
			}
			writer.writeEndElement("keywords");			
		}
		// A document without a modification date gets no date element, as in the HTML head.
		Calendar modifyDate = context.creatorInfo.getModifyDate();
		writer.writeElement("date", modifyDate == null ? null : DocBookWriter.formatXsdDateTime(modifyDate));
		writer.writeStartElement("othercredit");
		writer.writeAttribute("class", "translator");
		writer.writeStartElement("affiliation");
		writer.writeStartElement("orgname");
		writer.writeAttribute("class", "corporation");
		writer.writeText("Example Corporation");
		writer.writeEndElement("orgname");
		writer.writeEndElement("affiliation");
		writer.writeEndElement("othercredit");
		writer.writeEndElement("articleinfo");
	}

	@Override
	public void close() throws IOException {
		// Ends the article element, then pops the factory state and closes the factory.
		writer.printTagSuffix().getFactory().popState().getFactory().close();
		// Deletes the image directory if it is empty.
		FileUtils.deleteIfEmpty(mediaDir);
	}

	@Override
	public boolean isPageDone(int pageIndex) {
		return true;
	}

	@Override
	public void fillRect(int x, int y, int width, int height, int rgb, Color color) {
		
	}

	@Override
	public void fillRectOpt(int x, int y, int width, int height, int rgb, Color color, boolean alphaOn) {
	}

	@Override
	public void drawEmbeddedImage(int imageKey, TransformedBounds bounds, BufferedImage img, String mimeType, byte[] source, Anchor anchor) throws IOException {
		// A NAME anchor, or no anchor, gives a block mediaobject that carries the id. Any other
		// anchor puts the image in a paragraph, inside a link, as an inlinemediaobject.
		boolean isInlineObject = anchor == null || anchor.getType() == Anchor.NAME;
		if (isInlineObject) {
			writer.writeStartElement("mediaobject");
			if (anchor != null)
				writer.writeAttribute("id", anchor.getValue());
		} else 
			writer.startPara().writeLink(anchor).writeStartElement("inlinemediaobject");
		writer.writeStartElement("imageobject");
		File mediaStream = FileUtils.createIndexedFile(mediaDir, mediaDirName, mimeType, imageKey);
		// Redraws the image to its bounds, clip and flips with zero rotation, then saves it as
		// PNG.
		BufferedImage scaledBuffer = ImageUtils.transform(img, bounds.getBounds(), bounds.getClipBounds(), 0.0, bounds.isFlipX(), bounds.isFlipY());
		context.writeImage(mediaStream, "png", scaledBuffer);
		writer.writeEmptyElement("imagedata");
		writer.writeAttribute("format", mimeType.toUpperCase());
		writer.writeAttribute("fileref", mediaDir.getName() + "/" + mediaStream.getName());
		Rectangle clip = bounds.getClipBounds();
		// Sizes come from the clip rectangle in points, so a 120 by 80 clip gives "120pt" and
		// "80pt".
		writer.writeAttribute("contentwidth", clip.width + "pt");
		writer.writeAttribute("contentdepth", clip.height + "pt");
		writer.writeEndElement("imageobject");
		writer.writeEndElement("mediaobject");
		if (!isInlineObject) 
			writer.writeCharacters("image").endPara();
	}

	@Override
	public void drawAnchored(Rectangle bounds, Anchor ref) {
		// Only NAME anchors become anchor elements; references are ignored here.
		if (ref.getType() != Anchor.NAME)
			return;
		writer.writeEmptyElement("anchor");
		// Page numbers are written one-based, so pageIndex 0 gives "1".
		writer.writeAttribute("pagenum", context.pageIndex + 1 + "");
		writer.writeAttribute("id", ref.getValue());
	}

	@Override
	public void drawRect(Rectangle bounds) {
		writer.startSection().writeTitle("Page " + (context.pageIndex + 1));
	}
	
	@Override
	public void fillRect(Rectangle bounds, int alphaOn, int lineBreakOn) {
		// Recorded so drawBorder and flushPage agree on whether to open and close a phrase; only
		// the value 1 suppresses it.
		lineBreak = lineBreakOn == 1;
		writer.startPara();
	}
	
	@Override
	public void drawBorder(Rectangle bounds, int fontCount, int lineBreakOn) {
		if (!lineBreak)
			writer.startPhrase();		
	}

	@Override
	public void drawText(String text, float leadingTitleBias, int scriptVertical) { 
		writer.openScript(scriptVertical);
		// Stored so that endPage closes the same script element.
		scriptOffset = scriptVertical;
	}

	@Override
	public void drawRun(int offset, CharSequence text, FontWithMetrics font, Anchor anchor) {
		// The flag is true for bold runs as well as italic ones, so both get emphasis.
		boolean italic = font.isBold() || font.isItalic();
		if (italic)
			writer.startEmphasis();
		// A NAME anchor listed in skippedAnchors is dropped, so that run is written as plain text.
		writer.writeAnchoredText(anchor != null && anchor.getType() == Anchor.NAME && skippedAnchors.contains(anchor.getValue()) ? null : anchor, text.toString());
		if (italic)
			writer.endEmphasis();
	}

	@Override
	public void endPage() {
		writer.closeScript(scriptOffset);
	}

	@Override
	public void flushPage() {
		if (!lineBreak)
			writer.endPhrase();
	}

	@Override
	public void reset() {
		writer.endPara();
	}

	@Override
	public void beginPage() {
		writer.endSection();
	}

	private static final RenderOptions textOptions = new RenderOptions(new String[] {"TextOptions"});
	private static final String mediaDirName = "img-gen";

	@Override
	public final RenderOptions getStepResult() {
		return textOptions;
	}

	@Override
	protected void drawText(Graphics2D graphics, String text, float x, float y) {
		// Text drawn through graphics becomes a paragraph; empty text writes nothing.
		this.writer.writeParagraph(text);
	}

	// -- Fields

	private DocBookWriter writer, secondaryWriter;
	private File mediaDir;
	private boolean lineBreak;
	private int scriptOffset;
	private FastSet<String> skippedAnchors = new FastSet<String>();
}
