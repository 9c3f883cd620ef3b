/*
 * Writes the document as plain text. Each page starts with a "==Page n==" header, runs are printed
 * back to back, and reset, beginPage and flushPage end the current line. Anchors, anchored areas
 * and images go through writeText as bracketed references or named headings, while rectangles and
 * borders produce nothing. writeTo must run before any other callback, since it creates the writer
 * they all share, and close closes it.
 */
package com.galdalix.stingray.docrenderimpl.text;

import com.galdalix.common.util.Utils;
import com.galdalix.stingray.docrender.BaseRenderer;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.TransformedBounds;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Anchor.AnchorType;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class TextRenderer extends BaseRenderer {

	@Override
	public final RenderOptions getStepResult() {
		return RenderOptions.DEFAULT;
	}

	@Override
	public final void writeTo(OutputSink out) {
		// OutputStreamWriter without a charset uses the platform default encoding, and the output
		// stays buffered until close.
		writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out.openStream(0))));
	}

	@Override
	public void open() {
		// nothing to do		
	}

	@Override
	public final void close() {
		writer.close();
	}

	@Override
	public final void drawText(String text, float size, float options) {
		writer.println(text);
	}

	@Override
	public final boolean isPageDone(int params) {
		return true;
	}

	@Override
	public final void fillRect(int originX, int left, int top, int right, int bottom, Color color) {
		// nothing to do		
	}

	@Override
	public final void fillRectOpt(int originX, int left, int top, int right, int bottom, Color color, boolean filled) {
		// nothing to do		
	}

	@Override
	public final void drawEmbeddedImage(int originX, TransformedBounds clip, BufferedImage image, String format, byte[] data, Anchor anchor) {
		// Images print only their anchor, with no text, so an image without an anchor prints
		// nothing.
		writeText(null, anchor);
	}

	@Override
	public void drawAnchored(Rectangle rect, Anchor anchor) {
		writeText(null, anchor);
	}

	@Override
	public final void drawRect(Rectangle bounds) {
		// Page numbers shown are 1-based.
		writer.println("==Page " + (context.pageIndex + 1) + "==");
		writer.println();
	}

	@Override
	public final void beginPage() {
		writer.println();
	}

	@Override
	public final void fillRect(Rectangle bounds, int y, int height) {
		// nothing to do		
	}

	@Override
	public final void drawBorder(Rectangle bounds, int y, int height) {
		// nothing to do		
	}

	@Override
	public final void drawRun(int originX, CharSequence text, FontWithMetrics font, Anchor anchor) {
		writeText(text, anchor);
	}

	@Override
	public final void flushPage() {
		writer.println();
	}

	@Override
	public final void reset() {
		writer.println();
	}

	/**
	 * Without an anchor the text is printed as is. A NAME anchor writes a blank line and
	 * "===value===" before the text. Other anchors are bracketed, with "#" marking a
	 * NAME_REFERENCE: value "sec2" with text "See" gives "[#sec2 See]", and with no text "[#sec2]"
	 * followed by a line break.
	 */
	private void writeText(CharSequence text, Anchor anchor) {
		boolean hasText = !Utils.isEmpty(text);

		if (anchor == null) {
			if (hasText) writer.print(text);
			return;
		}

		AnchorType type = anchor.getType();

		if (type == Anchor.NAME) {
			writer.println();
			writer.println("===" + anchor.getValue() + "===");
			writeText(text, null);
			return;
		}

		String name = "[" + (type == Anchor.NAME_REFERENCE ? "#" : "") + anchor.getValue() + (hasText ? " " + text : "") + "]";

		writer.print(name);
		if (!hasText) writer.println();
	}

	private PrintWriter writer;
}
