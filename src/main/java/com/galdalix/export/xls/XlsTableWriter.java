package com.galdalix.export.xls;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.export.TableWriter;
import com.galdalix.stingray.styledtext.CellPosition;
import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.StyledTable;
import com.galdalix.stingray.styledtext.StyledTableCell;
import com.galdalix.stingray.styledtext.StyledTextBlock;
import com.galdalix.stingray.styledtext.StyledTextRun;
import com.galdalix.stingray.styledtext.TextChunk;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Set;

import javolution.util.FastMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Writes an XLS document using Apache POI
 */

public class XlsTableWriter implements TableWriter {
  
  /**
   * Extension
   */
  
  public static final String fileExtension = "xls";
  
  /**
   * Constructor
   * @param file the file to write to
   */

  public XlsTableWriter(final File file) {
    this.file = file;
    workbook = new HSSFWorkbook();
  }
  
  /**
   * Alignments
   */
  
  private short[] alignments = {
      HSSFCellStyle.ALIGN_CENTER,
      HSSFCellStyle.ALIGN_LEFT,
      HSSFCellStyle.ALIGN_RIGHT,
      HSSFCellStyle.ALIGN_CENTER,
      HSSFCellStyle.ALIGN_LEFT,
  };

  HashMap fonts = new HashMap();

  /**
   * Cell styles shared between cells, keyed by font, alignment and wrapping
   */

  private HashMap styles = new HashMap();

  /**
   * Get a cached cell style matching the font, alignment and wrapping of another
   * @param scratch the style to match
   * @return a style instance
   */

  private HSSFCellStyle sharedStyle(final HSSFCellStyle scratch) {
    String key = scratch.getFontIndex() + "/" + scratch.getAlignment() + "/" + scratch.getWrapText();
    HSSFCellStyle shared = (HSSFCellStyle) styles.get(key);
    if (shared == null) {
      shared = workbook.createCellStyle();
      shared.setFont(workbook.getFontAt(scratch.getFontIndex()));
      shared.setAlignment(scratch.getAlignment());
      shared.setWrapText(scratch.getWrapText());
      styles.put(key, shared);
    }
    return shared;
  }
  
  /**
   * Get a cached font for the given typeface, size, style and weight
   * @param typeface as above
   * @param pointSize as above
   * @param isItalic as above
   * @param weight as above
   * @return a font instance
   */
  
  private HSSFFont getFont(final String typeface, 
      final short pointSize, final boolean isItalic, final short weight) {
    HSSFFont font;
    Integer hash = new Integer(31 * 31 * 31 * (31 * 1 + (typeface == null ? 0 : typeface.hashCode())) 
        + 31 * 31 * pointSize + 31 * (isItalic ? 1 : 0) + weight);
    if (!fonts.containsKey(hash)) {
      font = workbook.createFont();
      font.setFontName(typeface);
      font.setFontHeightInPoints(pointSize);
      font.setItalic(isItalic);
      font.setBoldweight(weight);
      fonts.put(hash, font);
    } else {
      font = (HSSFFont) fonts.get(hash);
    }
    return font;
  }
  
  /**
   * Destination file
   */
  
  private File file;
  
  /**
   * Workbook to write
   */
  
  private HSSFWorkbook workbook;
  
  /**
   * Map of row/col to table
   */
  
  private FastMap tables = new FastMap();
  
  /**
   * @param table as provided
   * @param row as provided
   * @param col as provided
   */
  
  @Override
  public void addTable(final StyledTable table, final int row, final int col) {
    tables.put(new CellPosition(row, col), table);
  }
  
  /**
   * Write a sheet.
   * @param table as provided
   * @param name as provided
   */
  
  @SuppressWarnings("deprecation")
  private void writeSheet(final StyledTable table, final String name) {

    // Filter some empties

    table.removeEmptyColumns();
    table.removeEmptyRows();

    // Start printing

    int row, col;
    HSSFSheet sheet = workbook.createSheet(name);
    HSSFCellStyle style = workbook.createCellStyle();
    short defaultFont = style.getFontIndex();
    short[] widths = new short[table.getColCount()];
    for (row = 0; row < table.getRowCount(); row ++) {
      HSSFRow hrow = null;
      for (col = 0; col < table.getColCount() - 1; col ++) {
        StyledTableCell cell = table.getCell(row, col);
        if (cell != null) {
          
          // Setup row, cell, and style block

          if (hrow == null) {
            hrow = sheet.createRow(row);
          }
          style.setFont(workbook.getFontAt(defaultFont));
          HSSFCell hcell = hrow.createCell((short) col);
          StyledTextBlock block = cell.getBlock();
          
          // Apply attributes from the block's appearance
          
          hrow.setHeightInPoints((float) Math.max(hrow.getHeightInPoints(), 
              block.getBounds().getHeight() * 1.1f));
          
          applyFont(style, block);
          String value = writeCell(style, hcell, block);
          
          widths[col] = (short) Math.max(widths[col], value.length() + 1);
          
          // Layout type 4 takes the alignment from the cell's priority
          
          int al = block.getLayoutType();
          if (al == 4) {
            al = cell.getPriority();
          }
          style.setAlignment(alignments[al]);
          
          // Apply style
          
          hcell.setCellStyle(sharedStyle(style));
          
          // Skip cells covered by this cell's span
          
          col += cell.getColSpan() - 1;
        }

      }

    }
    
    // Set column sizes
    
    for (short i = 0; i < table.getColCount() - 1; i ++) {
      sheet.setColumnWidth(i, (short) Math.min(Short.MAX_VALUE, 256 * widths[i]));
    }

  }
  
  /**
   * Write the text from a given block
   * @param style to apply
   * @param cell cell to write to
   * @param block to read from
   * @return the string added
   */
  
  private String writeCell(final HSSFCellStyle style, final HSSFCell cell, 
      final StyledTextBlock block) {
    String value = block.joinText('\n').toString().trim();
    boolean wrap = false;
    if (value.contains("\n")) {
      wrap = true;
    }
    try {
      final double number = Double.parseDouble(value);
      // numbers with a leading zero are kept as text
      if (!value.startsWith("0")) {
        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
        cell.setCellValue(number);
      } else {
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setCellValue(new HSSFRichTextString(value));
      }
    } catch (final NumberFormatException ex) {
      cell.setCellType(HSSFCell.CELL_TYPE_STRING);
      cell.setCellValue(new HSSFRichTextString(value));
    }
    style.setWrapText(wrap);
    return value;
  }
  
  /**
   * Apply some font from a given block
   * @param style to apply
   * @param block to read from
   */
  
  private void applyFont(final HSSFCellStyle style,
      final StyledTextBlock block) {
    if (block.getRunCount() > 0) {
      StyledTextRun run = block.getFirstRun();
      if (run.getSegmentCount() > 0) {
        TextChunk text = run.getFirstSegment();
        Glyph segment = block.getFirstRun().getFirstSegment().getContent();
        Font font = text.getContent().getFont();
        style.setFont(getFont(font.getName(), 
            (short) (font.getSize() + 2), // two points larger
            segment.getFont().isItalic(), // preserve italicity
            segment.getFont().isItalic() ? // if preserving italicity, embolden
                HSSFFont.BOLDWEIGHT_BOLD 
                : HSSFFont.BOLDWEIGHT_NORMAL));
      }
    }
  }
  
  /**
   * Actually write
   */
  
  @Override
  public final void write()  {
    
    try {
      
      StyledTable.extractTables(tables);
      
      // Fail when there is nothing to write
      
      if (tables.size() == 0) {
        throw new DDException(3, "No tables were found to extract.");
      }
      
      // Write all sheets in sequence
      for (CellPosition pos : (Set<CellPosition>) tables.keySet()) {
        StyledTable table = (StyledTable) tables.get(pos);
        writeSheet(table, pos.toString());
      }

      // Write
      
      File outputFile = FileUtils.withSuffix(file, fileExtension);
      FileOutputStream foutput = new FileOutputStream(outputFile);
      try {
        workbook.write(foutput);
      } finally {
        foutput.close();
      }
      
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Rethrows any throwable, checked ones included, without declaring it
   * @param thrown the throwable to rethrow
   * @return never returns
   */

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }

}
