/*
 * Collects the document's tables into one table writer instead of drawing anything. convert turns
 * on table detection and paragraph text, and writeTo creates the writer for the output file. visit
 * hands over each detected table, and close writes them all. Page numbers come from context, table
 * numbers from two counters; drawRect resets the per-page counter, and drawRect, writeTo and close
 * set the export name from the current page.
 */
package com.galdalix.stingray.docrenderimpl.tables;

import com.galdalix.common.exception.DDException;
import com.galdalix.export.ExportNameContext;
import com.galdalix.export.TableWriter;
import com.galdalix.export.WriterFactory;
import com.galdalix.stingray.docrender.BaseRenderer;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ElementVisitor;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.TransformedBounds;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.StyledTable;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TableExtractor extends BaseRenderer implements ElementVisitor {

	@Override
	public ConversionParams convert(ConversionParams params) {
		// The modes are set before the base conversion runs, so it works with table detection and
		// paragraph text.
		params.setTableMode(ConversionParams.DETECT_TABLES);
		params.setTextMode(ConversionParams.PARAGRAPHS);
		return super.convert(params);
	}

	@Override
	public void fillRect(Rectangle bounds, int y, int height) {
		// nothing to do
	}

	@Override
	public void drawRect(Rectangle bounds) {
		// Per-page numbering restarts here, e.g. the second table on the third page is added as
		// page 3, table 2.
		pageTableIndex = 0;
		ExportNameContext.setCurrentName(context.getPage().getName());
	}

	@Override
	public void drawBorder(Rectangle bounds, int y, int height) {
		// nothing to do
	}

	@Override
	public void close() {
		ExportNameContext.setCurrentName(context.getPage().getName());
		// With no table found, nothing is written; the exception carries code 3 and is marked
		// silent.
		if (tableCount == 0) {
			DDException ex = new DDException(3, "No tables were found to extract.");
			ex.setSilent(true);
			throw ex;
		}
		tableWriter.write();
	}

	@Override
	public void writeTo(OutputSink out) {
		ExportNameContext.setCurrentName(context.getPage().getName());
		// The sink must be a PageOutputFiles; any other sink fails with ClassCastException.
		tableWriter = WriterFactory.create(((PageOutputFiles) out).getOutputFile());
	}

	@Override
	public void drawRun(int originX, CharSequence text, FontWithMetrics font, Anchor anchor) {
		// nothing to do
	}

	@Override
	public void reset() {
		// nothing to do
	}

	@Override
	public void beginPage() {
		// nothing to do
	}

	@Override
	public void flushPage() {
		// nothing to do
	}

	@Override
	public void open() {
		// nothing to do
	}

	@Override
	public boolean isPageDone(int flags) {
		return true;
	}

	@Override
	public void drawEmbeddedImage(int originX, TransformedBounds clip, BufferedImage image, String format, byte[] data,
			Anchor anchor) {
		// nothing to do
	}

	@Override
	public void fillRect(int originX, int left, int top, int right, int bottom, Color color) {
		// nothing to do
	}

	@Override
	public void drawAnchored(Rectangle bounds, Anchor anchor) {
		// nothing to do
	}

	@Override
	public void fillRectOpt(int originX, int left, int top, int right, int bottom, Color color, boolean filled) {
		// nothing to do
	}

	@Override
	public void visit(StyledTable table) {
		// Both counters are raised before addTable, so numbering starts at 1.
		pageTableIndex++;
		tableCount++;
		tableWriter.addTable(table, context.pageIndex + 1, pageTableIndex);
	}

	@Override
	public final RenderOptions getStepResult() {
		return RenderOptions.DEFAULT;
	}

	private int pageTableIndex = 0;
	private int tableCount = 0;
	private TableWriter tableWriter;
}
