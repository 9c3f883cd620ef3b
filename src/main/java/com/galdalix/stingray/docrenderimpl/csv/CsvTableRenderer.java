/*
 * Collects every table the layout visitor reports, keyed by page and position, and writes them as
 * comma-separated text when close runs. Drawing callbacks are ignored, except drawRect, which
 * restarts the per-position table counter. writeTo must run before close, because it supplies the
 * main writer, the output folder and the base file name. With one table, its CSV goes straight
 * into the main output. With several, each table goes to its own .csv file beside the output, and
 * the main output lists those paths one per line; with none, close throws a silent error.
 */
package com.galdalix.stingray.docrenderimpl.csv;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.stingray.docrender.BaseRenderer;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.ElementVisitor;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.TransformedBounds;
import com.galdalix.stingray.styledtext.StyledTable;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.CellPosition;
import com.galdalix.stingray.styledtext.StyledTableCell;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;

import javolution.util.FastMap;

public class CsvTableRenderer extends BaseRenderer implements ElementVisitor {
    /**
     * Numbers tables within the current run between drawRect calls; visit increments it before
     * use, so the first table gets 1.
     */
    private int tableIndex = 0;

    private String outputDir;

    private String fileBaseName;

    private PrintWriter writer;

    @Override
    public ConversionParams convert(ConversionParams params) {
        // The caller's own params object is changed here before it is handed to the base
        // conversion.
        params.setTableMode(ConversionParams.DETECT_TABLES);
        params.setTextMode(ConversionParams.PARAGRAPHS);
        return super.convert(params);
    }

    @Override
    public void open() {}

    /**
     * Counts all visited tables over the whole run; unlike tableIndex it is never reset, so close
     * can tell whether any table was seen at all.
     */
    private int tableCount = 0;

    @Override
    public void close() {
        // With no table visited, a DDException with code 3 marked silent is thrown, and nothing is
        // written or closed.
        if (tableCount == 0) {
            DDException e = new DDException(3, "No tables were found to extract");
            e.setSilent(true);
            throw e;
        }
        StyledTable.extractTables(tables);
        if (tables.size() == 1) {
            // A single table goes into the main output stream, not a separate file; writeTable
            // closes that writer itself, so returning here skips the close below.
            writeTable(((StyledTable)tables.values().iterator().next()), writer);
            return;
        }
        CellPosition p;
        // The body assigns the next key to p and the update clause then writes that key's table,
        // so each map entry yields one file, in map iteration order.
        for (Iterator iter = tables.keySet().iterator(); iter.hasNext(); writeTableFile(((StyledTable)tables.get(p)), p.toString()))
            p = (CellPosition)iter.next();

        // Closes the main output only after every table file path has been printed to it.
        writer.close();
    }

    private void writeTableFile(StyledTable table, String coords) {
        // The name is fileBaseName, an underscore and the key's text with spaces turned to
        // underscores: base "report" with key text "a b" gives report_a_b, extension csv.
        File f = FileUtils.createUniqueFile(new File(outputDir), fileBaseName + "_" + coords.replace(' ', '_'), "csv");
        writer.println(f.getAbsolutePath());
        writeTableTo(f, table);
    }

    private void writeTableTo(File outputFile, StyledTable table) {
        Writer fileWriter = null;
        try {
            // FileNotFoundException must be caught before IOException, being its subclass; it
            // becomes a DDException with code 5 and a user message, while other I/O errors are
            // rethrown unchanged through sneakyThrow.
            fileWriter = new FileWriter(outputFile);
        }
        catch (FileNotFoundException e) {
            throw new DDException(5, "Unable to write to " + outputFile.getName() + ", if the file is open in another program please close it now.", e);
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
        writeTable(table, fileWriter);
    }

    private void writeTable(StyledTable table, Writer fileWriter) {
        try {
            // Empty columns and rows are removed from the table object itself before the counts
            // are read, so the counts below describe the pruned table.
            table.removeEmptyColumns();
            table.removeEmptyRows();
            int colCount = table.getColCount() - 1;
            int rowCount = table.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < colCount; col++) {
                    StyledTableCell cell = table.getCell(row, col);
                    if (cell != null) {
                        // A cell's block text is joined with newline characters, so a multi-line
                        // cell stays one quoted field with line breaks inside it.
                        String text = cell.getBlock().joinText('\n').toString();
                        // Inner quotes are doubled, so He said "hi" is written as "He said
                        // ""hi""". A null cell writes nothing, which leaves an empty field between
                        // the commas.
                        text = text.replace("\"", "\"\"");
                        fileWriter.write('"' + text + '"');
                    }
                    // Commas go only between fields and newlines only between rows, so the output
                    // has no trailing comma or final newline.
                    if (col != colCount - 1)
                        fileWriter.write(",");
                }

                if (row != rowCount - 1)
                    fileWriter.write("\n");
            }

            // Closing here lets an error from close itself be reported; a second close in finally
            // has no effect on a closed Writer and matters only when writing failed.
            fileWriter.close();
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
        finally {
            try {
                fileWriter.close();
            }
            catch (IOException e) {
                // Ignored; the first error is the one reported.
            }
        }
    }

    @Override
    public void writeTo(OutputSink out) {
        // Stream 0 of the sink becomes the main output; the writer is built without an explicit
        // charset, so the platform default encoding applies.
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out.openStream(0))));
        // The sink must also be a PageOutputFiles, or this cast fails; its output file's folder
        // and its name without extension decide where the per-table files go and how they are
        // named.
        PageOutputFiles files = (PageOutputFiles)out;
        outputDir = files.getOutputFile().getParent();
        fileBaseName = FileUtils.stripExtension(files.getOutputFile().getName());
    }

    @Override
    public void reset() {}

    @Override
    public void beginPage() {}

    @Override
    public void flushPage() {}

    /**
     * Collected tables keyed by CellPosition; close reads its size, keys and values.
     */
    private FastMap tables = new FastMap();

    @Override
    public void visit(StyledTable table) {
        tableIndex++;
        tableCount++;
        // The key is the 1-based page number plus the table's place in the current counter run:
        // the second table on page index 0 is stored under CellPosition(1, 2).
        tables.put(new CellPosition(context.pageIndex + 1, tableIndex), table);
    }

    @Override
    public void drawBorder(Rectangle bounds, int color, int width) {}

    @Override
    public void fillRect(int x, int y, int width, int height, int arc, Color color) {}

    @Override
    public void fillRectOpt(int x, int y, int width, int height, int arc, Color color, boolean filled) {}

    @Override
    public void drawRect(Rectangle rect) {
        // Restarts table numbering, so the next visit stores under index 1 again; tableCount is
        // left as is.
        tableIndex = 0;
    }

    @Override
    public void drawRun(int offset, CharSequence runText, FontWithMetrics metrics, Anchor selectionAnchor) {}

    @Override
    public void drawEmbeddedImage(int position, TransformedBounds transformedBounds, BufferedImage decodedImg, String imgname, byte oid[], Anchor resolvedAnchor) {}

    @Override
    public void fillRect(Rectangle fillBounds, int style, int value) {}

    @Override
    public boolean isPageDone(int i) {
        // Reports every page as finished, whatever index is asked.
        return true;
    }

    @Override
    public final RenderOptions getStepResult() {
        return RenderOptions.DEFAULT;
    }

    @Override
    public void drawAnchored(Rectangle bounds, Anchor anchor) {}

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the checked exception is thrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(e), and the method
        // never returns normally.
        throw (T) thrown;
    }
}
