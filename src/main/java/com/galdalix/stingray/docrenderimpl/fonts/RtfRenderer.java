/*
 * Turns layout callbacks into one RTF document, written through a TextWriterStack opened on the
 * page stream. open writes the stylesheet and info group into a pushed writer. Each drawRect
 * starts a section and pushes another writer, and beginPage flushes that section's buffered frames
 * and pops it. Within a section, fillRect, drawBorder, drawRun, flushPage and reset build each
 * paragraph in TextBuilders. Column text goes straight to the writer; text outside columns is
 * buffered in bodyText as page-positioned frames. Colors and fonts are collected while rendering,
 * so close writes the RTF header, font table and color table last, into the writer beneath the
 * body.
 */
package com.galdalix.stingray.docrenderimpl.fonts;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.awt.util.GeomUtil;
import com.galdalix.awt.util.Util;
import com.galdalix.common.io.TextWriterStack;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.docrender.BaseRenderer;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.DocRenderException;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.LayoutListener;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.PageRenderer;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.TransformedBounds;
import com.galdalix.stingray.styledtext.Anchor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javolution.text.TextBuilder;
import javolution.util.FastMap;

/**
 * Renders documents as RTF.
 */
public class RtfRenderer extends BaseRenderer implements LayoutListener {
	/**
	 * Fonts named through setFont get their indices here, and close writes the table.
	 */
	public RtfRenderer() {
		fontTable = new FontTable();
	}

	/**
	 * Ignores the sink; all output goes to the stream that open takes from the page.
	 */
	@Override
	public final void writeTo(OutputSink theResult) {
	}

	/**
	 * Must run before any other drawing call, since it creates output; every later method writes
	 * through it.
	 */
	@Override
	public void open() {
		// Alias keys are lowercase generic family names; all map to the default font, which is
		// known once the document is being rendered.
		String primaryFont = context.getDefaultFontName();

		// Set up default font aliases
		fontAliases.put("courier", primaryFont);
		fontAliases.put("helvetica", primaryFont);
		fontAliases.put("script", primaryFont);
		fontAliases.put("nil", primaryFont);
		fontAliases.put("swiss", primaryFont);
		fontAliases.put("modern", primaryFont);
		fontAliases.put("decor", primaryFont);
		fontAliases.put("tech", primaryFont);
		fontAliases.put("bidi", primaryFont);
		fontAliases.put("roman", primaryFont);

		try {

			// The header and tables are added by close; this segment starts with the
			// stylesheet and info group.
			output = new TextWriterStack("galdalix_rtf", context.getPage().openStream(0));
			// The body goes into this pushed writer, leaving the writer below free for close to
			// fill with the header, font table and color table once rendering has collected every
			// color and font.
			output.pushWriter();
			PrintWriter writer = output.getWriter();
			// Creator info is taken from the conversion parameters only when the context has none
			// yet.
			if (context.creatorInfo == null)
				context.creatorInfo = context.conversionParams.getCreatorInfo();

			writer.println("{\\stylesheet{\\widctlpar\\adjustright \\fs20\\cgrid \\snext0 Normal;}{\\*\\cs10 \\additive Default Paragraph Font;}}");
			writer.println("{\\info");
			writeInfoField(writer, "title ", context.creatorInfo.getTitle());
			writeInfoField(writer, "author ", context.creatorInfo.getAuthor());
			writeInfoField(writer, "subject ", context.creatorInfo.getSubject());
			writeInfoField(writer, "keywords ", context.creatorInfo.getKeywords());
			// The two date fields are Calendars, formatted by formatDate; writeInfoField drops any
			// field whose value is null.
			writeInfoField(writer, "creatim", context.creatorInfo.getCreateDate());
			writeInfoField(writer, "revtim", context.creatorInfo.getModifyDate());
			writer.println("}");
			writer.println("\\widowctrl\\ftnbj\\aenddoc\\hyphcaps0\\formshade\\viewkind1\\viewscale100\\pgbrdrhead\\pgbrdrfoot \\fet0");

			// Starting from plain lets the first applyStyle emit only the toggles a run turns on.
			styleFlags = 0;
		} catch (IOException ex) {
			// IOException is rethrown unchecked as DocRenderException, here and in the other
			// writer operations.
			throw new DocRenderException(ex);
		}
	}

	/**
	 * A null rectangle stands for the whole page: the page sizes are in twips and are divided by
	 * 20, so a 12240-wide page gives a width of 612. Negative x and y are clamped to 0. The
	 * rectangle is pushed so that currentRect refers to the section until layoutRect pushes a
	 * column.
	 */
	@Override
	public final void drawRect(Rectangle theRect) {
		if (theRect == null)
			theRect = new Rectangle(0, 0, context.pageWidth / 20, context.pageHeight / 20);

		theRect.x = Math.max(theRect.x, 0);
		theRect.y = Math.max(theRect.y, 0);
		sectionRect = theRect;
		rectStack.push(sectionRect);
		PrintWriter writer = output.getWriter();

		int pw = context.pageWidth;
		int ph = context.pageHeight;
		String mod = "";
		// Only the first section sets the document paper size; later sections start with \sectd
		// and use the section-level sxn forms.
		if (firstSection) {
			firstSection = false;
			writer.println("\\paperw" + pw);
			writer.println("\\paperh" + ph);
		} else {
			mod = "sxn";

			writer.println("\\sectd");
			writer.println("\\pgw" + mod + pw);
			writer.println("\\pgh" + mod + ph);
		}

		// Margins are in twips: getPageHeight multiplies by 20, so x=72 gives \margl1440. The
		// right margin is the page width less the section's right edge, clamped at 0; with
		// pw=12240 and a right edge of 540 it is 12240-10800=1440.
		writer.println("\\margl" + mod + getPageHeight(theRect.x));
		writer.println("\\margr" + mod + Math.max(0, pw - getPageHeight(theRect.x + theRect.width)));
		writer.println("\\margt" + mod + getPageHeight(theRect.y));
		writer.println("\\margb" + mod + 0);
		writer.println("\\pard");
		writer.println("\\plain");
		// A page wider than it is tall is marked landscape.
		if (pw > ph) {
			writer.println("\\landscape");
		}

		try {
			// Frames for the new section collect in a fresh bodyText until beginPage ends the section.
			output.pushWriter();
			bodyText.close();
			bodyText = new StringWriter();
		} catch (IOException ex) {
			throw new DocRenderException(ex);
		}

	}

	/**
	 * The lists hold Integers in the same units as the section rectangle, and toPixels turns them
	 * into twips. With section x 72, column starts 90 and 310 and widths 200 and 200, column 1
	 * gets \colw(200+18)*20=4360. Column 2 gets a gap of 310-(90+200)=20, written as \colsr400,
	 * then \colw4000.
	 */
	@Override
	public void layoutPage(int numCols, List colStartsList, List colWidthsList) {
		PrintWriter writer = output.getWriter();

		writer.print("\\cols" + numCols);
		// The first column's width includes the space from the section's left edge, matching how
		// layoutRect widens column 0.
		writer.print("\\colno1\\colw" + toPixels(((Integer) colWidthsList.get(0)).floatValue()
				+ (((Integer) colStartsList.get(0)).floatValue() - sectionRect.x)));

		for (int i = 1; i < numCols; i++) {
			float gap = ((Integer) colStartsList.get(i)).floatValue()
					- (((Integer) colStartsList.get(i - 1)).floatValue() + ((Integer) colWidthsList.get(i - 1)).floatValue());
			writer.print("\\colsr" + toPixels(gap));

			float columnWidth = ((Integer) colWidthsList.get(i)).floatValue();

			writer.print("\\colno" + (i + 1) + "\\colw" + toPixels(columnWidth));
		}

		// Kept so that onLayoutStart can tell the last column, which gets no column break.
		columnCount = numCols;
	}

	/**
	 * Resets yOffset so that drawBorder measures page overflow from the top of this column. The
	 * caller's rectangle is changed in place. For column 0 the left edge moves to the section's
	 * left and the width grows by the same amount: x 90 with section x 72 gives x 72 and width+18.
	 * Every column's top moves up to the section's top in the same way. onLayoutStart pops the
	 * pushed rectangle.
	 */
	@Override
	public void layoutRect(Rectangle theRect, int theColIndex) {
		yOffset = 0;
		columnRect = theRect;
		if (theColIndex == 0) {
			int dx = columnRect.x - sectionRect.x;
			columnRect.width += dx;
			columnRect.x -= dx;
		}
		int dy = columnRect.y - sectionRect.y;
		columnRect.height += dy;
		columnRect.y -= dy;
		rectStack.push(columnRect);
		columnIndex = theColIndex;
	}

	@Override
	public final void fillRect(Rectangle theRect, int theAlignment, int theParaIndex) {
		// Starts a paragraph. drawBorder and flushPage add lines to paraBuilder, and reset writes
		// it out.
		paraBuilder = TextBuilder.newInstance();
		frameRect = theRect;
		lineRect = null;
		alignment = theAlignment;
		// Style flags start clear for each paragraph; reset turns bold, underline and
		// italic off in columns to match.
		styleFlags = 0;

		paraBuilder.append("\n");

		// In unformatted mode the paragraph carries only the newline and its text, with no
		// alignment or position codes.
		if (!isFormatted())
			return;

		// The insets are measured against the current column. The column's top then moves to the
		// frame's bottom, so the next paragraph's yShift is the gap after this one. With the
		// column at y 100 and a frame at y 130 of height 40, yShift is 30 and the column's y
		// becomes 170.
		if (inColumn()) {
			leftInset = frameRect.x - currentRect().x;
			yShift = frameRect.y - currentRect().y;
			rightInset = (int) (currentRect().getMaxX() - frameRect.getMaxX());
			currentRect().y = (int) frameRect.getMaxY();

			// alignCodes maps alignment 0..4 to center, left, right, justify and left.
			paraBuilder.append(alignCodes[theAlignment]);
		} else {
			// Outside columns the paragraph becomes a page-positioned frame group, closed by
			// reset and buffered in bodyText.
			paraBuilder.append("{");
			paraBuilder.append(alignCodes[theAlignment]);
			paraBuilder.append("\\phpg\\pvpg\\overlay");
			// Position and size are in twips, adjusted by frameOffset and framePadding. For
			// example, a right-aligned (2) frame at x 100 gets \posx2080.
			paraBuilder.append("\\posx" + (toPixels((float) theRect.getMinX()) + frameOffset(theAlignment)));

			paraBuilder.append("\\posy" + (toPixels((float) theRect.getMinY())));
			paraBuilder.append("\\absw" + (toPixels((float) theRect.getWidth()) + framePadding(theAlignment)));
			paraBuilder.append("\\absh" + (toPixels((float) theRect.getHeight())));

		}
	}

	@Override
	public final void drawBorder(Rectangle theRect, int theAlignment, int theLineIndex) {
		// Starts a line. textWidth and charCount restart so that applyExpansion fits only this
		// line's runs.
		lineBuilder = TextBuilder.newInstance();
		lineRect = theRect;
		textWidth = 0;
		charCount = 0;

		lineRect.x = Math.abs(lineRect.x);

		// Shift the line by the frame's inset
		if (alignment == 1 || alignment == 4 || alignment == 3) {
			// Left and justified alignments (1, 4, 3) move by the left inset and right alignment
			// (2) by the right inset. Centered text takes its insets as indents further down.
			lineRect.x += leftInset;
		} else if (this.alignment == 2) {
			lineRect.x += rightInset;
		}

		// yShift applies only to the first line of a paragraph and is then cleared.
		lineRect.y += yShift;
		yShift = 0;
		if (isFormatted()) {
			if (columnRect != null) {
				// yOffset adds up line bottoms down the column. Once yOffset*20 reaches 20 twips
				// short of the page height, the overrun is taken first from the gap above the line
				// and then from its height. With pageHeight 15840 and yOffset 800: 16000 ≥ 15820,
				// over = 4+(16000-15840)/20 = 12, and yOffset becomes 788. A line at y 20 then
				// moves to y 8 and keeps its height; a line at y 5 goes to y 0 and loses 7 from
				// its height.
				yOffset += lineRect.getMaxY();

				// Shorten lines that run past the bottom of the page
				if (getPageHeight(yOffset) >= context.pageHeight - 20) {
					int over = 4 + (getPageHeight(yOffset) - context.pageHeight) / 20;
					yOffset -= over;
					if (lineRect.y > 0) {
						if (lineRect.y > over) {
							lineRect.y -= over;
							over = 0;
						} else {
							over -= lineRect.y;
							lineRect.y = 0;
						}
					}
					lineRect.height -= over;
				}
			}

			// Lines with no height get no indent or spacing codes.
			if (lineRect.height >= 1) {
				// A gap above the line at least as tall as the line becomes an empty paragraph of
				// exactly y twips. That spacer sets \li0 and \ri0, so the tracked indents go back
				// to 0 and the paragraph's alignment is restated.
				if (lineRect.y >= lineRect.height) {
					lineBuilder.append("\\ql\\li0\\ri0\\sl-" + getPageHeight(lineRect.y) + "\\par" + alignCodes[alignment]);

					lastLeftIndent = 0;
					lastRightIndent = 0;
				}

				// Left indents are written only for left and justified alignments, when x differs
				// from the last indent or exceeds 4.
				if (lineRect.x != lastLeftIndent || lineRect.x > 4) {
					if (alignment == 1 || alignment == 4 || alignment == 3) {
						lastLeftIndent = lineRect.x;
						lineBuilder.append("\\li" + getPageHeight(lineRect.x));
					}
				}

				if (lineRect.x != lastRightIndent || lineRect.x < 4) {
					if (alignment == 2) {
						lastRightIndent = lineRect.x;
						lineBuilder.append("\\ri" + getPageHeight(lineRect.x));
					}
				}

				// Centered lines indent by the frame insets on both sides.
				if (alignment == 0) {
					if (leftInset != 0) {
						lastLeftIndent = leftInset;
						lineBuilder.append("\\li" + getPageHeight(leftInset));
					}

					if (rightInset != 0) {
						lastRightIndent = rightInset;
						lineBuilder.append("\\ri" + getPageHeight(rightInset));
					}
				}

				// In RTF a positive \sl is an at-least spacing and a negative one is exact. With
				// height 12: y 3 gives \sl300 (height plus gap), and y 0 gives \sl-240.
				lineBuilder.append("\\sl" + ((lineRect.y > 0 && lineRect.y < lineRect.height) ? "" : "-")
						+ toPixels((float) (lineRect.height + (lineRect.y < lineRect.height ? lineRect.y : 0))));
			}
		}

		// The style bits left by the previous run are restated at the start of each line.
		if (isUnderline(styleFlags))
			lineBuilder.append("\\ul");

		if (isBold(styleFlags))
			lineBuilder.append("\\b");

		if (isItalic(styleFlags))
			lineBuilder.append("\\i");
	}

	@Override
	public final void drawRun(int theRise, CharSequence theFragment, FontWithMetrics theFragmentInfo, Anchor theHyperlink) {
		// Font names are lowercased before the alias lookup. Monospaced fragments whose font lacks
		// the style, or is the default font, switch to Courier New.
		Font theFont = theFragmentInfo.getFont();
		String fontName = theFont.getName().toLowerCase();

		if (fontAliases.containsKey(fontName)) {
			theFont = new Font(fontAliases.get(fontName).toString(), theFont.getStyle(), theFont.getSize());
		} else if (theFragmentInfo.isMonospaced() && (!PageRenderer.isFontAvailableWithStyle(theFont) || theFont.getName().equals(context.getDefaultFontName()))) {
			theFont = new Font("Courier New", theFont.getStyle(), theFont.getSize());
		}
		// The size is rounded to the nearest half point: 10.3 becomes 10.5 and 10.2 becomes 10.0.
		theFont = theFont.deriveFont(roundToHalf(theFragmentInfo.getSize()));

		// Estimate the fragment's length
		textWidth += measureText(theFont, theFragment);
		charCount += theFragment.length();

		TextBuilder fragmentBuilder = TextBuilder.newInstance();

		// Set up font and size
		setFont(theFont.getName(), theFont.getSize2D());
		fragmentBuilder.append(writeColor(theFont, theFragmentInfo.getColor()));
		int textRise = -theRise;

		if (textRise < 2)
			textRise = 0;

		if (textRise > 0)
			textRise *= 2; // convert to half points

		if (textRise > 0)
			fragmentBuilder.append("\\up" + textRise);

		fragmentBuilder.append(" ");

		byte[] styleCodes = new byte[theFragment.length()];
		styleCodes[0] = '0';
		if (theFragmentInfo.hasBoldBit()) {
			styleCodes[0]++;
		}
		if (theHyperlink != null) {
			styleCodes[0] += 8;
		}

		if (theFont.isBold()) {
			styleCodes[0] += 2;
		}
		if (theFont.isItalic()) {
			styleCodes[0] += 4;
		}

		for (int i = 0; i < styleCodes.length; i++) {
			styleCodes[i] = styleCodes[0];
		}

		// encodeRun links every character with bit 8 to this anchor.
		pendingAnchor = theHyperlink;
		lineBuilder.append(encodeRun(fragmentBuilder, theFragment, theFont, new String(styleCodes)));
		TextBuilder.recycle(fragmentBuilder);

		// Clears the rise so the next run starts at the baseline.
		if (textRise > 0)
			lineBuilder.append("\\up" + 0);

	}

	@Override
	public final void flushPage() {

		// Appends spacing and scaling codes to paraBuilder, so they come before this line's text.
		applyExpansion();

		// Any open link or bookmark is closed at the line end, so fields never span lines.
		closeAnchor(lineBuilder);

		if (isFormatted())
			lineBuilder.append("\\par");
		paraBuilder.append(lineBuilder.toString());
		TextBuilder.recycle(lineBuilder);
	}

	@Override
	public final void reset() {
		// In columns the paragraph ends by turning the styles and indents off and is written
		// straight to the current writer. Outside columns the frame waits in bodyText until
		// beginPage.
		closeAnchor(paraBuilder);
		if (inColumn()) {
			leftInset = rightInset = 0;

			paraBuilder.append("\\b0");
			paraBuilder.append("\\ul0");
			paraBuilder.append("\\i0");

			if (isFormatted()) {
				paraBuilder.append("\\li" + 0);
				paraBuilder.append("\\ri" + 0);
				paraBuilder.append("\\sl" + 0);
			}

			output.getWriter().write(paraBuilder.toString());
		} else {

			// Closes the frame group opened in fillRect.
			if (isFormatted())
				paraBuilder.append("}");
			bodyText.append(paraBuilder);
		}

		TextBuilder.recycle(paraBuilder);

	}

	@Override
	public void onLayoutStart() {
		// Pops the column rectangle pushed by layoutRect. Every column but the last ends with an
		// exact 1-twip line and a column break.
		rectStack.pop();

		PrintWriter writer = output.getWriter();

		if (columnIndex != columnCount - 1) {
			writer.println("\\sl-1");

			writer.println("\\column");
		}

		// Clearing columnRect makes inColumn false, so later paragraphs become frames.
		columnRect = null;
	}

	@Override
	public void onLayoutEnd() {
	}

	@Override
	protected final void drawText(Graphics2D g, String text, float x, float y) {
		// Writes the text as a rotated WordArt-style shape. The transform's angle plus 2π is
		// turned into whole degrees mod 360, so -π/2 gives 270. Angles within 2 degrees of an axis
		// snap to it, so 89 becomes 90; other angles stay as they are.
		int ix = (int) x;
		int iy = (int) y;
		int theta = roundToInt(Math.toDegrees(GeomUtil.getAngle(g.getTransform()) + 2 * Math.PI)) % 360;

		// Round theta off to nearest easily addressable angle
		if (theta >= 0 && theta <= 2) {
			theta = 0;
		} else if (theta >= 88 && theta <= 92) {
			theta = 90;
		} else if (theta >= 178 && theta <= 182) {
			theta = 180;
		} else if (theta >= 268 && theta <= 272) {
			theta = 270;
		}

		Font font = g.getFont();
		drawText(font.getFamily(), font.getSize2D(), 0);
		PrintWriter writer = output.getWriter();
		int id = context.nextCounter();
		float textWidth = measureText(font, text);
		float textHeight = font.getLineMetrics("", g.getFontRenderContext()).getAscent();

		// The box is the text width by the ascent, rotated about the baseline point (x, y). Its
		// bounds become the shape rectangle in twips.
		Rectangle visualBounds = AffineTransform.getRotateInstance(Math.toRadians(theta), x, y).createTransformedShape(
				new Rectangle2D.Float(ix, iy, textWidth, textHeight)).getBounds();
		if (visualBounds.width < 0) {
			visualBounds.x += visualBounds.width;
			visualBounds.width = -visualBounds.width;
		}

		if (visualBounds.height < 0) {
			visualBounds.y += visualBounds.height;
			visualBounds.height = -visualBounds.height;
		}

		writer.println("{\\shp");
		int l = getPageHeight(visualBounds.x);
		int t = getPageHeight(visualBounds.y);
		writer.println("{\\*\\shpinst" + "\\shpleft" + l + "\\shpright" + (l + getPageHeight(visualBounds.width)) + "\\shptop" + t
				+ "\\shpbottom" + (t + getPageHeight(visualBounds.height)) + "\\shpfhdr0" + "\\shpbxpage\\shpbypage\\shpwr3"
				+ "\\shpwrk0\\shpfblwtxt0\\shpz" + id + "\\shplid" + id);

		int fillColor = PageRenderer.colorToInt(g.getColor());

		Font theFont = g.getFont();
		writer.println("{\\sp{\\sn shapeType}{\\sv 172}}"); // msoshapeTextPlainText
		writer.println("{\\sp{\\sn fFlipH}{\\sv 0}}");
		writer.println("{\\sp{\\sn fFlipV}{\\sv 0}}");
		writer.println("{\\sp{\\sn posrelh}{\\sv 1}}");
		writer.println("{\\sp{\\sn posrelv}{\\sv 1}}"); // Relative to page
		// Rotation is in 16.16 fixed point, so 90 degrees is written as 5898240.
		writer.println("{\\sp{\\sn rotation}{\\sv " + (theta * 65536) + "}}");
		// The text and font name are hex-escaped, each character written as \' and two hex digits.
		writer.println("{\\sp{\\sn gtextUNICODE}{\\sv " + escapeHex(text) + "}}");
		writer.println("{\\sp{\\sn gtextSize}{\\sv " + font.getSize2D() + "}}");
		writer.println("{\\sp{\\sn gtextFont}{\\sv " + escapeHex(theFont.getName()) + "}}");

		writer.println("{\\sp{\\sn gtextFReverseRows}{\\sv 0}}");
		writer.println("{\\sp{\\sn fGtext}{\\sv 1}}");
		writer.println("{\\sp{\\sn gtextFVertical}{\\sv 0}}");

		writer.println("{\\sp{\\sn gtextFKern}{\\sv 1}}");
		writer.println("{\\sp{\\sn gtextFTight}{\\sv 0}}");
		writer.println("{\\sp{\\sn gtextFStretch}{\\sv 1}}");
		writer.println("{\\sp{\\sn gtextFShrinkFit}{\\sv 1}}");

		writer.println("{\\sp{\\sn gtextFBestFit}{\\sv 1}}");
		writer.println("{\\sp{\\sn gtextFNormalize}{\\sv 0}}");
		writer.println("{\\sp{\\sn gtextFDxMeasure}{\\sv 0}}");
		writer.println("{\\sp{\\sn gtextFBold}{\\sv 0}}");
		writer.println("{\\sp{\\sn gtextFItalic}{\\sv 0}}");

		writer.println("{\\sp{\\sn gtextFUnderline}{\\sv 0}}");
		writer.println("{\\sp{\\sn gtextFShadow}{\\sv 0}}");
		writer.println("{\\sp{\\sn gtextFSmallcaps}{\\sv 0}}");
		writer.println("{\\sp{\\sn gtextFStrikethrough}{\\sv 0}}");

		writer.println("{\\sp{\\sn adjustValue}{\\sv 0}}");

		writer.println("{\\sp{\\sn fillColor}{\\sv " + fillColor + "}}");
		writer.println("{\\sp{\\sn fFilled}{\\sv 1}}");
		writer.println("{\\sp{\\sn fLine}{\\sv 0}}");
		writer.println("{\\sp{\\sn lineColor}{\\sv " + fillColor + "}}");

		writer.println("{\\sp{\\sn shadowColor}{\\sv 8816262}}");
		writer.println("{\\sp{\\sn fShadow}{\\sv 0}}");
		writer.println("{\\sp{\\sn fshadowObscured}{\\sv 0}}");
		writer.println("{\\sp{\\sn fPerspective}{\\sv 0}}");
		writer.println("{\\sp{\\sn f3D}{\\sv 0}}");

		writer.println("{\\sp{\\sn fc3DMetallic}{\\sv 0}}");
		writer.println("{\\sp{\\sn fc3DUseExtrusionColor}{\\sv 0}}");
		writer.println("{\\sp{\\sn fc3DLightFace}{\\sv 1}}");
		writer.println("{\\sp{\\sn fc3DConstrainRotation}{\\sv 1}}");
		writer.println("{\\sp{\\sn fc3DRotationCenterAuto}{\\sv 0}}");

		writer.println("{\\sp{\\sn fc3DParallel}{\\sv 1}}");
		writer.println("{\\sp{\\sn fc3DKeyHarsh}{\\sv 1}}");
		writer.println("{\\sp{\\sn fc3DFillHarsh}{\\sv 0}}");

		// Bold and italic fonts repeat the gtextFBold and gtextFItalic properties with 1 after the
		// earlier 0 entries.
		if (font.isBold()) {
			writer.println("{\\sp{\\sn gtextFBold}{\\sv 1}}");
		}
		if (font.isItalic()) {
			writer.println("{\\sp{\\sn gtextFItalic}{\\sv 1}}");
		}

		writer.print("}");

		writer.print("}");
		endPage();
	}

	/**
	 * The image is transformed to the clip bounds and rotation, then encoded by the context. The
	 * shape is placed at the clip rectangle in twips and sits behind the text.
	 */
	@Override
	public final void drawEmbeddedImage(int id, TransformedBounds info, BufferedImage image, String imageCodec, byte[] sourceData, Anchor theHyperlink) throws IOException {
		PrintWriter writer = output.getWriter();

		Rectangle r1 = info.getBounds();
		Rectangle r2 = info.getClipBounds();

		BufferedImage resizedImage = ImageUtils.transform(image, r1, r2, info.getRotation(), false, false);
		byte[] imageData = context.encodeImage(imageCodec, resizedImage);

		writer.println("{\\shp");

		writer.println("{\\*\\shpinst");
		writer.print("\\shpleft" + toPixels((float) r2.getMinX()));
		writer.print("\\shptop" + toPixels((float) r2.getMinY()));
		writer.print("\\shpright" + toPixels((float) r2.getMaxX()));
		writer.print("\\shpbottom" + toPixels((float) r2.getMaxY()));
		writer.print("\\shpfhdr0\\shpbxpage\\shpbypage\\shpwr3\\shpwrk0\\shpfblwtxt0");
		writer.print("\\shpz" + info.getReserved());
		writer.print("\\shplid" + id);

		writer.println("{\\sp{\\sn shapeType}{\\sv 75}}");
		NumberFormat.getInstance().setGroupingUsed(false);

		writer.println("{\\sp{\\sn posrelh}{\\sv 1}}");
		writer.println("{\\sp{\\sn posrelv}{\\sv 1}}"); // Relative to page
		writer.println("{\\sp{\\sn fFlipH}{\\sv " + (info.isFlipX() ? 1 : 0) + "}}");
		writer.println("{\\sp{\\sn fFlipV}{\\sv " + (info.isFlipY() ? 1 : 0) + "}}");

		// A linked image gets a shape hyperlink and is marked as a button.
		if (theHyperlink != null) {
			String link = buildHyperlink(theHyperlink).toString();
			writer.println("{\\sp{\\sn pihlShape}{\\sv " + link + "}}");
			writer.println("{\\sp{\\sn fNoFillHitTest}{\\sv 1}}"); // Transparent
																	// regions
																	// inactive
			writer.println("{\\sp{\\sn fIsButton}{\\sv 1}}");
		}

		writer.println("{\\sp{\\sn pib}{\\sv {\\pict");
		// Scale factors become percentages, so 0.5 gives 50.
		writer.print("\\picscalex" + (int) (100.0 * info.getScaleX()));
		writer.print("\\picscaley" + (int) (100.0 * info.getScaleY()));

		// Only jpg, png and bmp get a picture-type keyword.
		if (imageCodec.equals("jpg"))
			writer.print("\\jpegblip");
		else if (imageCodec.equals("png"))
			writer.print("\\pngblip");
		else if (imageCodec.equals("bmp"))
			writer.print("\\dibitmap0");

		// \bin must be followed by exactly imageData.length raw bytes. They go to the underlying
		// stream instead of the writer so that no character encoding touches them.
		writer.print("\\bin" + imageData.length + " ");

		OutputStream out = output.getStream();
		out.write(imageData);
		out.flush();

		writer.println("}");
		writer.println("}");

		writer.println("}");
		writer.println("{\\sp{\\sn fillColor}{\\sv 268435473}}");
		writer.println("{\\sp{\\sn pictureTransparent}{\\sv " + PageRenderer.colorToInt(Util.TRANSPARENT_COLOR) + "}}");
		writer.println("{\\sp{\\sn fFilled}{\\sv 0}}");
		writer.println("{\\sp{\\sn fLine}{\\sv 0}}");
		writer.println("{\\sp{\\sn fBehindDocument}{\\sv 1}}");

		writer.println("}");
		writer.println("}");
	}

	/**
	 * Reports every stroke as done.
	 */
	@Override
	public final boolean isPageDone(int theStroke) {
		return true;
	}

	/**
	 * Draws a line shape from (left, top) to (right, bottom). The coordinates are written as
	 * given, so they must already be in twips.
	 */
	@Override
	public final void fillRect(int id, int left, int top, int right, int bottom, java.awt.Color color) {
		int colorVal = PageRenderer.colorToInt(color);
		PrintWriter writer = output.getWriter();

		writer.println("{\\shp");

		writer.println("{\\*\\shpinst\\shpleft" + left + "\\shptop" + top + "\\shpright" + right + "\\shpbottom" + bottom
				+ "\\shpfhdr0\\shpbxpage\\shpbypage\\shpwr3\\shpwrk0\\shpfblwtxt0\\shpz" + id + "\\shplid" + id);
		writer.println("{\\sp{\\sn shapeType}{\\sv 20}}"); // Line
		writer.println("{\\sp{\\sn fFlipH}{\\sv 0}}");
		writer.println("{\\sp{\\sn fFlipV}{\\sv 0}}");

		writer.println("{\\sp{\\sn posrelh}{\\sv 1}}");
		writer.println("{\\sp{\\sn posrelv}{\\sv 1}}"); // Relative to page

		writer.println("{\\sp{\\sn fillColor}{\\sv " + colorVal + "}}");
		writer.println("{\\sp{\\sn fFilled}{\\sv 0}}");
		writer.println("{\\sp{\\sn fFillOK}{\\sv 0}}");
		writer.println("{\\sp{\\sn fArrowheadsOK}{\\sv 1}}");

		writer.println("{\\sp{\\sn lineColor}{\\sv " + colorVal + "}}");
		writer.println("{\\sp{\\sn fLine}{\\sv 1}}}");

		writer.println("{\\sp{\\sn fBehindDocument}{\\sv 1}}");
		writer.println("}");
	}

	/**
	 * rectFill true gives a filled rectangle with no outline; false gives an outline with no fill,
	 * both in the same color.
	 */
	@Override
	public final void fillRectOpt(int id, int left, int top, int right, int bottom, Color color, boolean rectFill) {
		int lineFlag = rectFill ? 0 : 1;
		int fillFlag = rectFill ? 1 : 0;
		int colorVal = PageRenderer.colorToInt(color);
		PrintWriter writer = output.getWriter();

		writer.println("{\\shp");

		writer.println("{\\*\\shpinst\\shpleft" + left + "\\shptop" + top + "\\shpright" + right + "\\shpbottom" + bottom
				+ "\\shpfhdr0\\shpbxpage\\shpbypage\\shpwr3\\shpwrk0\\shpfblwtxt0\\shpz" + id + "\\shplid" + id);
		writer.println("{\\sp{\\sn shapeType}{\\sv 1}}"); // Rectangle
		writer.println("{\\sp{\\sn fFlipH}{\\sv 0}}");
		writer.println("{\\sp{\\sn fFlipV}{\\sv 0}}");

		writer.println("{\\sp{\\sn posrelh}{\\sv 1}}");
		writer.println("{\\sp{\\sn posrelv}{\\sv 1}}"); // Relative to page

		writer.println("{\\sp{\\sn fillColor}{\\sv " + colorVal + "}}");
		writer.println("{\\sp{\\sn fFilled}{\\sv " + fillFlag + "}}");
		writer.println("{\\sp{\\sn lineColor}{\\sv " + colorVal + "}}");
		writer.println("{\\sp{\\sn fLine}{\\sv " + lineFlag + "}}}");

		writer.println("{\\sp{\\sn fBehindDocument}{\\sv 1}}");
		writer.println("}");
	}

	/**
	 * Only NAME anchors are handled. They become an empty bookmark, opened and closed at once in
	 * the previous writer; other anchor types are ignored.
	 */
	@Override
	public void drawAnchored(Rectangle theRect, Anchor theHyperlink) {
		if (theHyperlink.getType() == Anchor.NAME) {
			PrintWriter writer = output.getPreviousWriter();
			writeAnchorOpen(theHyperlink, writer);
			flushAnchor(writer);
		}
	}

	/**
	 * Ends the section drawRect began: its buffered frames are written to the previous writer, the
	 * section writer is popped, and \sect follows.
	 */
	@Override
	public final void beginPage() {
		try {
			// Frames buffered by reset go through the insert writer; nothing is written
			// when there are none.
			String bodyText_ = bodyText.toString();
			if (!Utils.isEmpty((CharSequence) bodyText_))
				output.getPreviousWriter().write(bodyText_);
			output.popWriter();
		} catch (IOException ex) {
			throw new DocRenderException(ex);
		}

		PrintWriter writer = output.getWriter();
		if (isFormatted() ) {
			writer.println("\\sl-1");
		}
		writer.println("\\sect");
	}

	/**
	 * Closes the body group and then writes the \rtf1 group opening, font table and color table
	 * into the writer beneath. By now every color used has an index.
	 */
	@Override
	public final void close() throws IOException {
		// No output exists when open never ran.
		if (output == null)
			return;

		output.getWriter().println("}"); // close body
		PrintWriter writer = output.getPreviousWriter();

		writer.println("{\\rtf1\\ansi\\ansicpg1252\\uc1\\deff0\\deflang1033\\deflangfe1033");
		fontTable.writeFontTable(writer);
		writeColorTable(writer);
		writer.println("{\\defchp}");

		output.popWriter();
		output.closeWriter();
	}

	/**
	 * Returns the parameters unchanged.
	 */
	@Override
	public final ConversionParams convert(ConversionParams theParams) {
		return theParams;
	}

	/**
	 * Returns the constant maxDimension.
	 */
	@Override
	public final int getPageCount() {
		return maxDimension;
	}

	/**
	 * Multiplies by 20 and rounds half up, so 12.3 gives 246.
	 */
	@Override
	public final int toPixels(float points) {
		return roundToInt(points * twipsPerUnit);
	}

	/**
	 * Multiplies by 20 with no rounding, so 72 gives 1440.
	 */
	@Override
	public final int getPageHeight(int pixels) {
		return pixels * twipsPerUnit;
	}

	/**
	 * Divides by 20 with truncation, so 1450 gives 72.
	 */
	public final int fromTwips(int twips) {
		return twips / twipsPerUnit;
	}

	/**
	 * Returns the top of rectStack: the column during layout, otherwise the section. Stack.peek
	 * throws on an empty stack.
	 */
	private Rectangle currentRect() {
		return (Rectangle) rectStack.peek();
	}

	/**
	 * Every text mode except UNFORMATTED counts as formatted.
	 */
	private boolean isFormatted() {
		return context.conversionParams.getTextMode() != ConversionParams.UNFORMATTED;
	}

	private boolean inColumn() {
		return columnRect != null;
	}

	/**
	 * Rounds half up for non-negative input, so 2.5 gives 3.
	 */
	private static int roundToInt(double num) {
		return (int) (num + 0.5);
	}

	private static boolean isUnderline(int theCode) {
		return (theCode & 0x01) != 0;
	}

	private static boolean isBold(int theCode) {
		return (theCode & 0x02) != 0;
	}

	private static boolean isItalic(int theCode) {
		return (theCode & 0x04) != 0;
	}

	/**
	 * Builds the hex data field for a hyperlink: a fixed prefix per link type, then a length
	 * field, then each character as four hex digits, then zero terminators. For "ab", a
	 * LINK_REFERENCE stores (2+1)<<1=6 in two digits and a NAME_REFERENCE stores 2+2=4 in four.
	 * NAME anchors get no prefix or length.
	 */
	private static CharSequence buildAnchorData(Anchor theLink) {
		String link = theLink.getValue();
		TextBuilder linkBuilder = TextBuilder.newInstance();
		if (theLink.getType() == Anchor.LINK_REFERENCE) {
			linkBuilder
					.append("00d0c9ea79f9bace118c8200aa004ba90b0200000003000000e0c9ea79f9bace118c8200aa004ba90b");

			linkBuilder.append(Utils.padHex((link.length() + 1) << 1, 2));
			linkBuilder.append("0000");
		} else if (theLink.getType() == Anchor.NAME_REFERENCE) {
			linkBuilder.append("08d0c9ea79f9bace118c8200aa004ba90b02000000080000");

			linkBuilder.append(Utils.padHex(link.length() + 2, 4));
			linkBuilder.append("0000");
		}

		if (theLink.getType() == Anchor.LINK_REFERENCE) {

		}

		for (int i = 0; i < link.length(); i++) {
			linkBuilder.append(Utils.padHex(link.charAt(i), 4));
		}

		linkBuilder.append("0000");

		linkBuilder.append("0000");
		linkBuilder.append("0000");

		return linkBuilder;
	}

	/**
	 * Each character becomes \' followed by padHex of it at width 2.
	 */
	private static CharSequence escapeHex(CharSequence theText) {
		TextBuilder escapedText = TextBuilder.newInstance();
		for (int i = 0; i < theText.length(); i++) {
			escapedText.append("\\'");
			escapedText.append(Utils.padHex(theText.charAt(i), 2));
		}

		return escapedText;
	}

	/**
	 * The hex-escaped value is written as both the friendly name and the target. LINK_REFERENCE
	 * uses \hlsrc and every other type uses \hlloc.
	 */
	private static CharSequence buildHyperlink(Anchor theLink) {
		TextBuilder hyperlink = TextBuilder.newInstance();
		CharSequence escapedLink = escapeHex(theLink.getValue());
		hyperlink.append("{\\*\\hl{\\hlfr ");
		hyperlink.append(escapedLink);
		if (theLink.getType() == Anchor.LINK_REFERENCE) {
			hyperlink.append("}{\\hlsrc ");
		} else {
			hyperlink.append("}{\\hlloc ");
		}
		hyperlink.append(escapedLink);
		hyperlink.append(" ");

		hyperlink.append("}}");

		return hyperlink;
	}

	/**
	 * Text field names carry a trailing space to separate the control word from the value. Dates
	 * start with a backslash, so they need none.
	 */
	private void writeInfoField(PrintWriter writer, String fieldName, Object fieldValue) {
		if (fieldValue == null)
			return;

		CharSequence value = null;
		if (fieldValue instanceof String) {
			value = escapeText((String) fieldValue);
		} else if (fieldValue instanceof Calendar) {
			value = formatDate((Calendar) fieldValue);
		}

		writer.println("{\\" + fieldName + value + "}");
	}

	private CharSequence formatDate(Calendar theDate) {

		// The month gets 1 added because Calendar months count from 0, so March gives \mo3.
		return "\\yr" + theDate.get(Calendar.YEAR) + "\\mo" + (theDate.get(Calendar.MONTH) + 1) + "\\dy" + theDate.get(Calendar.DAY_OF_MONTH)
				+ "\\hr" + theDate.get(Calendar.HOUR_OF_DAY) + "\\min" + theDate.get(Calendar.MINUTE) + "\\sec" + theDate.get(Calendar.SECOND);
	}

	private CharSequence escapeText(CharSequence theText) {
		if (theText == null)
			return "";

		TextBuilder escapedText = new TextBuilder(theText.length());

		for (int i = 0; i < theText.length(); i++) {
			char c = theText.charAt(i);
			if (c >= 0 && c <= 127) {
				if (c == '\\' || c == '{' || c == '}') {
					escapedText.append('\\');
					escapedText.append(c);
				} else {
					escapedText.append(c);
				}
			} else if (c == 0xfb01) {
				escapedText.append("fi");
			} else if (c == 0xfb02) {
				escapedText.append("fl");
			} else if (c == 0x2022) {
				escapedText.append("\\bullet");
			} else {
				escapedText.append("\\u" + (int) c + "?");
			}

		}

		return escapedText;
	}

	private CharSequence encodeRun(CharSequence theFontCode, CharSequence theText, Font theFont, CharSequence theStyles) {
		boolean fontCodeWritten = false;
		TextBuilder run = TextBuilder.newInstance();

		for (int i = 0; i < theText.length(); i++) {
			boolean styleChanged = false;
			char c = theText.charAt(i);
			if (c == '\t') {
				run.append("\\tab ");
				styleChanged = true;
			}

			int stylePos = 0;
			if (theStyles != null)
				stylePos = ((int) theStyles.charAt(i) - (int) '0');

			Anchor hyperlink = null;
			if ((stylePos & 8) != 0) {
				hyperlink = pendingAnchor;
			}

			if (stylePos != styleFlags) {
				// Any open anchor closes when the character isn't linked, or when no pending
				// anchor exists.
				if (currentAnchor != null && (((stylePos & 8) == 0) || (hyperlink == null)))
					closeAnchor(run);

				if (!fontCodeWritten && i == 0) {
					fontCodeWritten = true;
					run.append(theFontCode);
				}

				applyStyle(run, stylePos);
			}

			if (!fontCodeWritten && i == 0) {
				fontCodeWritten = true;
				run.append(theFontCode);
			}

			// A linked character opens pendingAnchor unless it is already the open anchor; an
			// unlinked character closes any open anchor.
			if ((stylePos & 8) != 0) {
				if (hyperlink != null && hyperlink != currentAnchor) {
					openAnchor(hyperlink, run);
				}
			} else {
				if (currentAnchor != null) {
					closeAnchor(run);
				}
			}

			if (!styleChanged) {
				if (c >= 0 && c <= 127) {
					if (c == '\\' || c == '{' || c == '}') {
						run.append('\\');
						run.append(c);
					} else {
						run.append(c);
					}
				} else if (c == 0xfb01) {
					run.append("fi");
				} else if (c == 0xfb02) {
					run.append("fl");
				} else {
					run.append("\\u" + (int) c + "?");
				}
			}
		}

		if (!fontCodeWritten) {
			run.append(theFontCode);
		}

		String out = run.toString();
		TextBuilder.recycle(run);

		return out;
	}

	/**
	 * Looks up the color's table index; the font is not used.
	 */
	private CharSequence writeColor(Font theFont, Color theColor) {
		TextBuilder out = new TextBuilder();
		out.append("\\cf" + getColorIndex(theColor));
		return out;
	}

	/**
	 * Emits only the toggles that differ from styleFlags, then stores the new bits. Going from 2
	 * to 4 writes "\b0 \i ".
	 */
	private void applyStyle(TextBuilder output, int style) {
		if (isUnderline(styleFlags) && !isUnderline(style)) {
			output.append("\\ul0 ");
		} else if (!isUnderline(styleFlags) && isUnderline(style)) {
			output.append("\\ul ");
		}

		if (isBold(styleFlags) && !isBold(style)) {
			output.append("\\b0 ");
		} else if (!isBold(styleFlags) && isBold(style)) {
			output.append("\\b ");
		}

		if (isItalic(styleFlags) && !isItalic(style)) {
			output.append("\\i0 ");
		} else if (!isItalic(styleFlags) && isItalic(style)) {
			output.append("\\i ");
		}

		styleFlags = style;
	}

	/**
	 * Rounds to the nearest half, ties up for positive input: 10.25 gives 10.5.
	 */
	public static float roundToHalf(float points) {
		return ((int) ((points * 2) + 0.5)) / 2.0f;
	}

	/**
	 * Adds character spacing and scaling so the line's text fits its width
	 */
	private void applyExpansion() {
		// The excess is measured width less the narrower of the line and frame widths. An excess
		// within 20% of the text width becomes letter spacing; a larger one becomes horizontal
		// scaling. For textWidth 110, lineWidth 100 and 20 characters: excess 10, expand 1.0,
		// giving \expnd-3\expndtw-11 and \charscalex100. For textWidth 150 and lineWidth 100 the
		// scale is 50, giving \charscalex66.
		float lineWidth = Math.min(lineRect.width, frameRect.width);
		float excess = textWidth - lineWidth;
		float spacing = excess;
		float scale = 0;
		float ratio = excess / textWidth;
		if (Math.abs(ratio) > 0.2F) {
			spacing = 0;
			scale = excess;
		}

		float expand = spacing / charCount * 2;
		paraBuilder.append("\\expnd" + (toExpandUnits(expand)));
		paraBuilder.append("\\expndtw" + toExpandTwips(expand));

		// No scaling is written when the text is more than 60% narrower than the line.
		if (!(ratio < -0.6F)) {
			float hScale = scale / textWidth * 100;
			paraBuilder.append("\\charscalex" + (int) (100 - hScale));
		}
	}

	/**
	 * Fonts without their style are measured plain and get 1 extra unit. Widths are padded by 3%,
	 * capped at half the font size: at 12pt a raw 100 gives 103, and a raw 300 gives 306 rather
	 * than 309.
	 */
	private float measureText(Font theFont, CharSequence theText) {
		float textWidth;
		boolean needHeightCheck = false;

		Font macRoman = theFont;
		// Fonts that PageRenderer.isFontAvailable rejects are measured with the default font at the same
		// style and size.
		if (!PageRenderer.isFontAvailable(theFont)) {
			macRoman = new Font(context.getDefaultFontName(), theFont.getStyle(), theFont.getSize());
		}

		if (!macRoman.isPlain()) {
			if (!PageRenderer.isFontAvailableWithStyle(macRoman)) {
				macRoman = macRoman.deriveFont(Font.PLAIN);
				needHeightCheck = true;
			}
		}
		// Uses an identity transform with antialiasing and fractional metrics, so the width
		// doesn't depend on screen resolution.
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
		textWidth = (float) macRoman.getStringBounds(theText.toString(), frc).getWidth();
		textWidth = Math.min(textWidth * 1.03f, textWidth + macRoman.getSize2D() * .5f);

		if (needHeightCheck) {
			textWidth += 1;
		}

		return textWidth;
	}

	private int toExpandUnits(float expansion) {
		// Halves and negates the scaled value with floor: 1.0 gives floor(4.5/-2) = -3.
		return (int) Math.floor((expansion*4 + 0.5) / -2);
	}

	private int toExpandTwips(float expansion) {
		// Same as toExpandUnits, scaled by 20: 1.0 gives floor(20.5/-2) = -11.
		return (int) Math.floor((expansion*20 + 0.5) / -2);
	}

	/**
	 * Indices are handed out in first-use order. colorList keeps that order, so \cfN names the Nth
	 * color table entry. The key is the ARGB value, so colors that differ only in alpha get
	 * separate entries with the same RGB.
	 */
	private int getColorIndex(Color theColor) {
		Integer c = (Integer) theColor.getRGB();
		Integer index = (Integer) colorIndex.get(c);

		if (index == null) {
			index = colorList.size();
			colorList.add(c);
			colorIndex.put(c, index);
		}

		return index.intValue();
	}

	private int toHalfPoints(float points) {
		// Doubles the size, rounds it to a half, then rounds to a whole: 10.3 gives 20.5 and then
		// 21.
		return Math.round(roundToHalf(points * 2));
	}

	private void writeColorTable(PrintWriter theWriter) {
		theWriter.print("{\\colortbl ");

		// Writes one entry per collected color, in index order.
		for (int i = 0; i < colorList.size(); i++) {
			Integer c = (Integer) colorList.get(i);
			Color color = new Color(c.intValue());
			theWriter.print("\\red" + color.getRed());
			theWriter.print("\\green" + color.getGreen());
			theWriter.print("\\blue" + color.getBlue());
			theWriter.print(";");
		}

		theWriter.println("}");
	}


	/**
	 * Added in twips to \posx. Together with framePadding it puts the frame's right edge 80 twips
	 * past the layout rectangle for left (1, 4), center (0) and right (2) alignments. Justified
	 * (3) gets neither.
	 */
	private int frameOffset(int theAlignment) {
		switch (theAlignment) {
		case 1:
		case 4:
			return 0;
		case 0:
			return 40;
		case 2:
			return 80;
		}

		return 0;
	}

	private int framePadding(int theAlignment) {
		switch (theAlignment) {
		case 1:
		case 4:
			return 80;
		case 0:
			return 40;
		case 2:
			return 0;
		}

		return 0;
	}

	/**
	 * Closes any open anchor first, since only one is tracked. NAME anchors become a bookmark
	 * start; other types open a HYPERLINK field with its data field, and NAME_REFERENCE adds a
	 * local switch. The field's result group is left open for the linked text, and closeAnchor's
	 * three braces close it.
	 */
	private void openAnchor(Anchor theLink, TextBuilder theRun) {
		closeAnchor(theRun);
		CharSequence link = escapeText(theLink.getValue());

		if (theLink.getType() == Anchor.NAME) {
			theRun.append("{\\*\\bkmkstart " + link + "}");
		} else {
			theRun.append("{\\field{\\*\\fldinst {HYPERLINK ");
			if (theLink.getType() == Anchor.NAME_REFERENCE)
				theRun.append(" \\\\l ");
			theRun.append("\"");
			theRun.append(link);
			theRun.append("\"}{");

			theRun.append("{\\*\\datafield ");
			theRun.append(buildAnchorData(theLink));
			theRun.append("}}");
			theRun.append("}{\\fldrslt {");
		}

		currentAnchor = theLink;
	}

	/**
	 * With a null writer the opening goes into paraBuilder.
	 */
	private void writeAnchorOpen(Anchor theLink, PrintWriter theWriter) {
		TextBuilder hlRun = TextBuilder.newInstance();
		openAnchor(theLink, hlRun);

		if (theWriter != null) {
			theWriter.print(hlRun);
		} else {
			paraBuilder.append(hlRun);
		}

		TextBuilder.recycle(hlRun);
		currentAnchor = theLink;
	}

	/**
	 * Does nothing when no anchor is open; otherwise it ends the bookmark or field and clears
	 * currentAnchor.
	 */
	private void closeAnchor(TextBuilder theRun) {
		if (currentAnchor == null)
			return;

		if (currentAnchor.getType() == Anchor.NAME) {
			theRun.append("{\\*\\bkmkend " + escapeText(currentAnchor.getValue()) + "}");
		} else {
			theRun.append("}}}");
		}

		currentAnchor = null;
	}

	/**
	 * Emits closing codes to the writer, or to paraBuilder when the writer is null, only when an
	 * anchor is open.
	 */
	private void flushAnchor(PrintWriter theWriter) {
		if (currentAnchor == null) {
			return;
		}

		TextBuilder hlRun = TextBuilder.newInstance();
		closeAnchor(hlRun);

		if (theWriter != null)
			theWriter.print(hlRun);
		else
			paraBuilder.append(hlRun);

		TextBuilder.recycle(hlRun);
	}

	/**
	 * Writes to the current line, so drawBorder must have run.
	 */
	public void setFont(String fontName, float size) {
		// The font index comes from FontTable and the size is written in half points.
		lineBuilder.append("\\f" + fontTable.indexOfFont(fontName));
		lineBuilder.append("\\fs" + toHalfPoints(size));
	}

	@Override
	public final RenderOptions getStepResult() {
		// Returns the shared capabilities built from the single "ImageSize" option.
		return capabilities;
	}

	/**
	 * Twips per unit, used by toPixels, getPageHeight and fromTwips.
	 */
	private static int twipsPerUnit = 20;
	/**
	 * Holds the section rectangle from drawRect and the column rectangles from layoutRect.
	 */
	private Stack rectStack = new Stack();
	/**
	 * Running sum of line bottoms in the current column, checked against the page height in
	 * drawBorder.
	 */
	private int yOffset = 0;
	private static final RenderOptions capabilities = new RenderOptions(new String[] { "ImageSize" });
	/**
	 * Only the first section writes the document paper size.
	 */
	private boolean firstSection = true;
	private static final int maxDimension = 31680;

	/**
	 * Indexed by alignment 0..4.
	 */
	private static String[] alignCodes = { "\\qc", "\\ql", "\\qr", "\\qj", "\\ql" };

	/**
	 * Last indents written in the paragraph, so drawBorder can skip repeats.
	 */
	private int lastLeftIndent;
	private int yShift;
	private int leftInset;
	private int rightInset;

	private int lastRightIndent;
	/**
	 * Width and character count of the current line, summed by drawRun.
	 */
	private float textWidth;
	private int charCount;

	private FontTable fontTable;

	/**
	 * Lowercase family names that open maps to the default font.
	 */
	private FastMap fontAliases = new FastMap();

	private TextWriterStack output;
	/**
	 * Frame paragraphs of the current section, written out by beginPage.
	 */
	private StringWriter bodyText = new StringWriter();

	/**
	 * Colors in table order; colorIndex maps each ARGB value to its position.
	 */
	private List colorList = new ArrayList();
	private Map colorIndex = new FastMap();

	private Rectangle sectionRect;

	/**
	 * Style bits of the last text written: 1 underline, 2 bold, 4 italic, 8 link.
	 */
	private int styleFlags;
	private int alignment;

	private Rectangle frameRect = new Rectangle(0, 0, 0, 0);
	private Rectangle lineRect;
	/**
	 * The link or bookmark now open in the output, closed before another opens.
	 */
	private Anchor currentAnchor;

	private TextBuilder paraBuilder;

	private int columnIndex;
	private int columnCount;
	/**
	 * Non-null only between layoutRect and onLayoutStart.
	 */
	private Rectangle columnRect;
	private TextBuilder lineBuilder;

	/**
	 * Anchor of the run being encoded; characters with bit 8 link to it.
	 */
	private Anchor pendingAnchor;

}
