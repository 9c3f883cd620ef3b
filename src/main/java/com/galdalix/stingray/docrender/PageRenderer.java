package com.galdalix.stingray.docrender;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import javolution.util.FastMap;

import com.galdalix.awt.image.ImageEncoder;
import com.galdalix.awt.image.ImageUtils;
import com.galdalix.awt.util.GeomUtil;
import com.galdalix.common.log.Logger;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.StringFilter;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.Bounded;
import com.galdalix.stingray.styledtext.ColumnList;
import com.galdalix.stingray.styledtext.StyledColumn;
import com.galdalix.stingray.styledtext.StyledTable;
import com.galdalix.stingray.styledtext.StyledTableCell;
import com.galdalix.stingray.styledtext.StyledTextBlock;

/**
 * Renders document pages to a PageOutput.
 * <p>
 * Paint operations are cached, sorted by their order and emitted to the
 * PageOutput when flushed. Small or clipped images and shapes that cannot
 * be drawn directly are merged and rasterized before they are emitted.
 */
public class PageRenderer implements ImagePainter, DocumentRenderer
{
   public static final String XLS_EXTENSION = "xls";

   public CreatorInfo creatorInfo;

   public ConversionParams conversionParams;

   public int pageIndex;

   public int pageWidth;
   public int pageHeight;

   private boolean firstPass = true;

   private static final String FONT_PROVIDER_KEY = "app.stingray.fontsimpl";
   private static final String PNG_ENCODER_KEY = "app.stingray.pngencoderimpl";

   private static final ImageEncoder pngEncoder = (ImageEncoder)AppSettings
               .getInstance().getObject(PNG_ENCODER_KEY);

   private static final StringFilter fontService = (StringFilter)AppSettings
      .getInstance().getObject(FONT_PROVIDER_KEY);

   private OutputSink page; 

   PageOutput exporter;

   private RenderTarget options;

   private TextVisitor sink;

   Graphics2D graphics;

   private TransformableGraphics graphicsWrapper;

   private int pendingScale;
   private Map imageCache = new FastMap();

   // indirect rendering vars
   private List pendingElements = new ArrayList();
   private List pendingOps = new ArrayList();
   private String defaultFontName;

   private Map fontCache = new FastMap();
   // renderable operations to be flushed
   List renderables = new ArrayList();
   private boolean vectorMode;
   private boolean inGlobMode;

   private int opCounter = 5;
   private int idCounter;

   // id returned by newId() while it is not -1
   int fixedId = -1;

   // anchored elements drawn through the exporter when flushing
   List renderList;

   private static int nextSequence;
   private static int nextSerial;

   /**
    * Create a renderer that has access to an exporter.
    */
   public PageRenderer(PageOutput exporter, RenderTarget options)
   {
      this.exporter = exporter;
      this.options = options;
   }

   /**
    * The current graphics to use for drawing.
    */
   @Override
   public final Graphics2D getGraphics()
   {
      return graphics;
   }

   /**
    * Renders the document using the page associated with this renderer.
    */
   @Override
   public void renderTo(OutputSink page, ConversionParams data)
   {
      this.page = page;

      // initialize APIs
      this.graphics = RenderFactory.createGraphics(this, options);
      // The font substitutions must hold a "default" entry, or the lookup below fails before the
      // page is written.
      this.graphicsWrapper = new GraphicsAdapter(graphics);

      // retrieve the default font
      defaultFontName = data.getFontSubstitutions().
            get("default").getName();

      exporter.writeTo(page);
   }

   /**
    * Releases the resources held by this renderer.
    */
   @Override
   public void finish() throws IOException
   {
      // The exporter is closed first. Pending operations and renderables are then disposed without
      // being emitted.
      exporter.close();
      Utils.clearMap(imageCache);

      // clear temp resources
      Utils.clearList(pendingElements);
      disposeAll(pendingOps);

      Utils.clearMap(fontCache);
      disposeAll(renderables);
      Utils.collectGarbage();
   }

   /**
    * Creator info used to initialize the output.
    */
   @Override
   public final void setCreatorInfo(CreatorInfo creatorInfo)
   {
      this.creatorInfo = creatorInfo;
   }

   /**
    * Draws the text directly through the exporter.
    */
   @Override
   public void drawString(String str, float x, float y)
   {
      // the transformation for each char is in effect for the graphics state
      Font font = graphics.getFont();
      // Metrics of an empty string give the font's ascent, so the anchor does not depend on the
      // characters drawn.
      LineMetrics metrics = font.getLineMetrics("", graphics.
             getFontRenderContext());

      // anchor the text at its ascent
      Point p = new Point(0, -1 * (int)metrics.getAscent());
      // The ascent was truncated to whole units, and the transformed anchor is rounded into the
      // integer Point.
      graphics.getTransform().transform(p, p);

      exporter.drawText(str, p.x, p.y);
   }

   /**
    * Draws or fills the shape with the current graphics state.
    */
   @Override
   public final void drawShape(Shape s, boolean fill)
   {
      // assign this standard op the next id
      drawShapeInternal(s, fill, true, newId());
   }

   /**
    * Draws the image using the specified transform and background color.
    */
   @Override
   public final boolean drawImage(Image img, AffineTransform xfm, Color background)
   {
      // Primary draw: small, oversized or clipped images are held back for merging, and the rest
      // are encoded at once.
      return drawImageInternal(img, xfm, background, true, newId());
   }

   /**
    * Compute a scale factor to limit the size of intermediate buffers
    * during graphics rendering.
    * @param safeBounds In Java2D units - safe maximums for each page dimension.
    * @return The scale factor applied to safeBounds.width/height.
    */
   public final float computeScale(Rectangle safeBounds, 
      ConversionParams data)
   {
      // Must run for each page before drawing. It sets the parameters and the scaled page size
      // that exceedsLimit relies on, and it starts caching.
      this.conversionParams = data;
      this.pendingScale = 0;

      // lazy creator info transfer
      if (this.firstPass)
      {
         // Runs once per renderer. A creator info set earlier through setCreatorInfo takes
         // precedence over the one in data.
         if (this.creatorInfo == null)
         {
            this.creatorInfo = data.getCreatorInfo();
         }

         exporter.open();
         this.firstPass = false;
      }

      // Example: a 2000 x 1500 device page with an edge limit of 1000 gives factors 0.5 and 0.667.
      // The smaller, 0.5, makes the page 1000 x 750.
      float limitWidth = 1;
      float limitHeight = 1;
      float totalScale = 1;

      // verify the width
      int width = toDevice(safeBounds.width);

      // size limit for each dimension
      int safeEdge = exporter.getPageCount();

      // a non-positive limit means no limit
      if (safeEdge <= 0)
      {
         safeEdge = Integer.MAX_VALUE;
      }

      if (width > safeEdge)
      {
         limitWidth = (float)safeEdge / (float)width;
      }

      // verify the height
      int height = toDevice(safeBounds.height);
      if (height > safeEdge)
      {
         limitHeight = (float)safeEdge / (float)height;
      }

      // scale to the smallest to honor both limits
      if (limitHeight != 1 || limitWidth != 1)
      {
         totalScale = Math.min(limitWidth, limitHeight);

         // Both edges take the same factor, so the aspect ratio is kept. The cast truncates.
         width = (int)((float)width * totalScale);
         height = (int)((float)height * totalScale);
      }

      this.vectorMode = data.getVectorMode() == ConversionParams.
            VECTORS_AS_WORD_DRAWING_OBJECTS;

      // Operations left over from a previous page are dropped without being emitted.
      this.disposeAll(this.pendingOps);


      // remember the scaled page size
      this.pageWidth = width;
      this.pageHeight = height;

      // The image cache only lives for one page.
      Utils.clearMap(imageCache);

      // start caching paint operations
      ((PageCanvas)graphics).beginCanvas();

      // Returns 1 when both edges already fit the limit.
      return totalScale;
   }

   /**
    * Client property.
    */
   public final void setResolution(int resolution)
   {
      this.pageIndex = resolution;
   }

   /**
    * Emits the cached paint operations to the exporter, then draws the
    * passed in anchored elements.
    */
   public final void flush(List renderList)
   {
      this.renderList = renderList;

      // Renderables are flushed first because flushing adds their images or vector ops to
      // pendingOps, which must be complete before sorting.
      flushRenderables();

      sortAndRender();

      // apply drawAnchored in order
      for (AnchoredBounds anchor : (List<AnchoredBounds>)renderList)
      {
         // Anchored elements are drawn after all paint operations, in list order, and take no part
         // in the z-order sort.
         exporter.drawAnchored(anchor.getBounds(),
            anchor.getAnchor());
      }

      // stop caching paint operations
      ((PageCanvas)graphics).endCanvas();
   }

   private void sortAndRender()
   {
      // sort based on z-order
      Collections.sort(pendingOps, new RenderOrderComparator(this));

      // A failing op stops the loop. It and the ops after it stay in pendingOps until the next
      // computeScale or finish disposes them.
      for (int i = 0; i < pendingOps.size(); i++)
      {
         PaintOperation op = (PaintOperation)pendingOps.get(i);

         try
         {
            op.emit();
         }
         catch (IOException ex)
         {
            throw new DocRenderException(ex);
         }
      }

      // prevent accumulation
      disposeAll(pendingOps);
   }

   public final void setSink(TextVisitor sink)
   {
      this.sink = sink;
   }

   /**
    * Writes the passed in styled element (potentially composed of other
    * elements) to the underlying exporter.
    */
   public final void writeElement(Bounded element)
   {
      // Element types other than these three are ignored.
      if (element instanceof StyledTextBlock)
      {
         writeTo(sink, element);
      }
      else if (element instanceof StyledTable)
      {
         // custom table visitor has precedence
         if (options instanceof ElementVisitor)
         {
            ((ElementVisitor)options).visit((StyledTable)element);
         }
         else
         {
            StyledTable p = (StyledTable)element;
            int nRowCount = p.getRowCount();
            int nColCount = p.getColCount();

            // Cells are visited row by row, and null cells are skipped.
            for (int nRow = 0; nRow < nRowCount; nRow++)
            {
               for (int nCol = 0; nCol < nColCount; nCol++)
               {
                  StyledTableCell cell = p.getCell(nRow, nCol);

                  if (cell != null)
                  {
                     writeTo(sink, cell.getBlock());
                  }
               }
            }
         }
      }
      else if (element instanceof ColumnList)
      {
         ColumnList list = (ColumnList)element;
         if (options instanceof LayoutListener)
         {
            LayoutListener visitor = (LayoutListener)options;

            // tell the listener about the column positions and widths
            ArrayList arXs = new ArrayList();
            ArrayList arWidths = new ArrayList();

            // The listener first gets every column's x and width in one call. Then, for each
            // column, it gets the column rectangle, its visible cells and onLayoutStart. The
            // secondary cells of the list come last.
            for (int nCol = 0; nCol < list.getSize(); nCol++)
            {
               StyledColumn column = (StyledColumn)list.getElement(nCol);
               arXs.add(new Integer(column.getBounds().x));
               arWidths.add(new Integer(column.getBounds().width));
            }

            visitor.layoutPage(list.getSize(), arXs, arWidths);

            // send the dimensions and contents of each column
            for (int nCol = 0; nCol < list.getSize(); nCol++)
            {
               StyledColumn column = (StyledColumn)list.getElement(nCol);

               visitor.layoutRect(column.getBounds(), nCol);
               ArrayList colCells = column.getVisibleCells();

               for (int nCell = 0, nCellCount = colCells.size();
                  nCell < nCellCount; nCell++)
               {
                  StyledTextBlock block = ((StyledTableCell)colCells.get(nCell))
                           .getBlock();

                  writeTo(sink, block);
               }

               visitor.onLayoutStart();
            }

            // send the secondary cells of the list
            List secondaryCells = list.getSecondaryCells();
            for (int nCell = 0, nCellCount = secondaryCells.size();
               nCell < nCellCount; nCell++)
            {
               StyledTextBlock block =
                  ((StyledTableCell)secondaryCells.get(nCell)).getBlock();

               writeTo(sink, block);
            }
         }
         else
         {
            // Without a layout listener, the owner of the list is written instead of its columns.
            writeTo(sink,  list.getOwner());
         }
      }
   }

   /**
    * Sends the text blocks of the passed in styled element to the passed in
    * visitor.
    */
   public static void writeTo(TextVisitor visitor, Bounded element)
   {
      // Tables send their grid cells row by row, then the blocks from getBlocks. Element types
      // other than these three send nothing.
      if (element instanceof StyledTextBlock)
      {
         visitor.visit((StyledTextBlock)element);
      }
      else if (element instanceof StyledTable)
      {
         StyledTable table = (StyledTable)element;
         int nRowCount = table.getRowCount();
         int nColCount = table.getColCount();

         for (int nRow = 0; nRow < nRowCount; nRow++)
         {
            for (int nCol = 0; nCol < nColCount; nCol++)
            {
               StyledTableCell cell = table.getCell(nRow, nCol);

               if (cell != null)
               {
                  writeTo(visitor, cell.getBlock());
               }
            }
         }

         // then the other blocks of the table
         List cells = table.getBlocks();
         for (int nCell = 0, nCellCount = cells.size(); nCell < nCellCount;
            nCell++)
         {
            writeTo(visitor, ((StyledTableCell)cells.get(nCell)).getBlock());
         }
      }
      else if (element instanceof ColumnList)
      {
         // fan out to all cells
         List cells = ((ColumnList)element).getAllCells();
         for (int nCell = 0, nCellCount = cells.size(); nCell < nCellCount;
            nCell++)
         {
            writeTo(visitor, ((StyledTableCell)cells.get(nCell)).getBlock());
         }
      }
   }

   public static int colorToInt(Color color)
   {
      // Packs the color as 0x00BBGGRR, with red in the low byte: Color(0x12, 0x34, 0x56) gives
      // 0x563412. Alpha is dropped.
      return (color.getBlue() << 16) | (color.getGreen() << 8) | color.getRed();
   }

   public final DocumentRenderer getHost()
   {
      return this;
   }

   public final ImagePainter getContext()
   {
      return this;
   }

   /**
    * Returns the current page.
    */
   public final OutputSink getPage()
   {
      return page;
   }

   /**
    * Returns the next value of the operation counter.
    */
   public final int nextCounter()
   {
      // Starts from 5, so the first call returns 6.
      return ++opCounter;
   }

   /**
    * Returns the fixed id if one is set, otherwise the next id.
    */
   public final int newId()
   {
      // While fixedId is set, every new operation shares that id and idCounter does not advance.
      return (fixedId == -1) ? ++idCounter : fixedId;
   }

   public static final boolean isFontAvailable(Font font)
   {
      // Checks the font family only; the style is ignored.
      return fontService.accepts(font.getFamily());
   }

   public final String getDefaultFontName()
   {
      return defaultFontName;
   }

   public void writeImage(File imgFile, String encoderName, BufferedImage img) throws IOException
   {
      writeImage(imgFile.getAbsolutePath(), encoderName, img);
   }

   public void writeImage(String imageFile, String encoderName, BufferedImage img) throws IOException
   {
      // The match ignores case, so "PNG" also goes to the configured encoder.
      if (encoderName.equalsIgnoreCase("png"))
      {
         pngEncoder.write(imageFile, img);
      }
      else
      {
         try (FileOutputStream outImage = new FileOutputStream(imageFile))
         {
            ImageIO.write(img, encoderName, new MemoryCacheImageOutputStream(outImage));
         }
      } 
   }

   public byte[] encodeImage(String encoderName, BufferedImage img) throws IOException
   {
      if (encoderName.equalsIgnoreCase("png"))
      {
         return pngEncoder.encode(img);
      }
      else
      {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         ImageIO.write(img, encoderName, new MemoryCacheImageOutputStream(
               buffer));

         return buffer.toByteArray();
      }
   }

   public static final boolean isFontAvailableWithStyle(Font font)
   {
      // style bits: 1 = bold, 2 = italic
      int nStyle = 0;

      // Bold italic gives 3.
      nStyle |= (font.isBold()) ? 1 : 0;
      nStyle |= (font.isItalic()) ? 2 : 0;

      return fontService.accepts(font.getFamily(), nStyle);
   }

   /**
    * Captures the transform and clip of the passed in graphics.
    */
   public static TransformSource captureState(TransformableGraphics source)
   {
      // extract - wrapped or stateless
      if (source instanceof RenderGraphics)
      {
         // Wrapped graphics keep their own state object, which restoreState hands back to the same
         // kind of graphics.
         return ((RenderGraphics)source).saveState();
      }

      AffineTransform txTemp = source.getTransform();
      Shape clip = source.getClip();
      return new TransformedShape(clip, txTemp);
   }

   /**
    * Restores a captured transform and clip onto the passed in graphics.
    */
   public static void restoreState(TransformableGraphics target,
         TransformSource txState)
   {
      // A target that is not a RenderGraphics needs a state captured from a graphics that is also
      // not a RenderGraphics, because the state is cast to TransformedShape.
      if (target instanceof RenderGraphics)
      {
         ((RenderGraphics)target).restoreState(txState);
      }
      else
      {
         TransformedShape state = (TransformedShape)txState;
         target.setTransform(state.transform);
         target.setClip(state.shape);
      }
   }

   // --- private methods from here onwards.

   static Rectangle boundsOf(BufferedImage img)
   {
      return new Rectangle(0, 0, img.getWidth(), img.getHeight());
   }

   static Rectangle toRectangle(Rectangle2D r)
   {
      return GeomUtil.toIntRect(r);
   }

   static Rectangle shapeBounds(Shape s)
   {
      return GeomUtil.getShapeBounds(s);
   }

   /**
    * The first rectangle clipped to the second; a null second leaves it whole.
    */
   static Rectangle clipRect(Rectangle first, Rectangle second)
   {
      return GeomUtil.safeIntersection(first, second);
   }

   static Rectangle2D transformRect2D(Rectangle2D r, AffineTransform tx)
   {
      return GeomUtil.transform(r, tx);
   }

   /**
    * Return a rectangle describing the dimension of the image after being
    * transformed using the passed in tx.
    */
   static Rectangle transformRect(Rectangle r, AffineTransform xform)
   {
      if (r == null)
      {
         // Null in, null out.
         return null;
      }

      return GeomUtil.transform(r, xform);
   }

   private static int areaOf(Rectangle r)
   {
      return GeomUtil.area(r);
   }

   Color copyColor(Color color)
   {
      return new Color(color.getRGB());
   }

   /**
    * Converts a length in Java2D units to the equivalent length in device units.
    */
   int toDevice(int length)
   {
      return exporter.getPageHeight(length);
   }

   /**
    * Gets the last op in the list or null if the list is empty.
    */
   private PaintOperation lastRenderable()
   {
      // Callers must check the size first or handle null.
      if (renderables.size() == 0)
      {
         return null;
      }
      else
      {
         return (PaintOperation)renderables.get(renderables.size() - 1);
      }
   }

   /**
    * Determine if the transformed image is larger than the scaled page.
    */
   private boolean exceedsLimit(BufferedImage image, AffineTransform xfm)
   {
      // Compares against pageWidth and pageHeight, so computeScale must already have run for
      // the page.
      Rectangle rDevice = transformRect(boundsOf(image), xfm);
      return toDevice(rDevice.width) > pageWidth
            || toDevice(rDevice.height) > pageHeight;
   }

   /**
    * Returns whether or not the image is out of bounds (clip).
    */
   private boolean outsideClip(BufferedImage image, AffineTransform xfm)
   {
      Rectangle rDevice = transformRect(boundsOf(image), xfm);
      // A null clip means nothing is clipped, so the image is never outside.
      if (graphics.getClipBounds() == null)
      {
         return false;
      }

      Shape clip = graphics.getClip();

      // use the bounds of a rectangular clip that is not a Rectangle2D
      if (!(clip instanceof Rectangle2D) && new Area(clip).isRectangular())
      {
         clip = graphics.getClip().getBounds();
      }

      // warning - conversion of the clip to an Area
      return !(new Area(clip).contains(rDevice));
   }

   /**
    * Disposes all operations in the passed in list and removes them from
    * the list.
    */
   private void disposeAll(List list)
   {
      // Every element must be a Drawable. The list is empty afterwards and can be reused.
      for (int nOp = 0; nOp < list.size(); nOp++)
      {
         Drawable figure = (Drawable)list.get(nOp);
         figure.dispose();
      }

      Utils.clearList(list);
   }

   /**
    * Adds an operation to the renderables, flushing them first when the
    * merged area would be inefficient.
    */
   private void addRenderable(PaintOperation imageOp)
   {
      Rectangle opBounds = imageOp.getBounds();

      if (renderables.size() > 0)
      {
         // determine whether or not the mergedRect is "inefficient" - area
         // arithmetic

         PaintOperation first = lastRenderable();
         Rectangle lastBounds = clipRect(first.getCache().getBounds(),
               shapeBounds(first.clip));

         Rectangle newBounds = clipRect(imageOp.getCache().getBounds(),
               shapeBounds(imageOp.clip));

         // compare area sums with area of merged rect
         double unionFactor = (double)areaOf(lastBounds.union(newBounds))
               / (double)(areaOf(lastBounds) + areaOf(newBounds));

         // bypass merged rect if area savings is less than factor
         if (unionFactor > conversionParams.getAdvancedImageOptions()
               .getRenderableGlobFactor())
         {
            // Only the last renderable is compared. Example: two 10 x 10 boxes side by side give
            // 200 / 200 = 1.0, and two diagonal boxes touching at a corner give 400 / 200 = 2.0.
            // Above the configured factor, the earlier batch is flushed alone.
            flushRenderables();
         }
      }

      // The op always joins the list, either the existing batch or a fresh one after the flush.
      addTo(renderables, imageOp);
   }

   /**
    * Returns whether the single pending renderable can be drawn directly.
    */
   private boolean canRenderDirectly()
   {
      // Only called with at least one renderable. More than one always has to be rasterized.
      if (renderables.size() > 1)
      {
         return false;
      }

      Drawable first = (Drawable)renderables.get(0);
      boolean vectorSupported;

      // check if not supported
      if (first instanceof ShapeElement)
      {
         // Shapes stay direct only with a BasicStroke up to 1.01 wide, a plain Color paint, and no
         // clip or a Rectangle2D clip. The current graphics state is checked, not the state at the
         // time the shape was queued.
         if (graphics.getStroke() != null && !(graphics.getStroke() instanceof BasicStroke))
         {
            return false;
         }
         BasicStroke stroke = (BasicStroke)graphics.getStroke();
         if (stroke != null && stroke.getLineWidth() > 1.01f)
         {
            return false;
         }

         Paint paint = graphics.getPaint();
         if (paint != null && !(paint instanceof Color))
         {
            return false;
         }

         Shape clip = graphics.getClip();
         if (clip != null && !(clip instanceof Rectangle2D))
         {
            return false;
         }
      }
      // check if not supported
      else if (first instanceof ImageElement)
      {
         ImageElement image = (ImageElement)first;
         // An image stays direct only when it fits the scaled page and lies wholly inside the
         // current clip.
         vectorSupported =
            !exceedsLimit(image.imageSource.getImage(), image.combinedTransform)
            && !outsideClip(image.imageSource.getImage(), image.combinedTransform);

         if (!vectorSupported)
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Draw the image into the context using the transform.
    */
   private boolean drawImageInternal(Image img, AffineTransform xfm,
         Color background, boolean primary, int serial)
   {  
      // convert to engine-friendly format
      RefCountedImage image = null;
      // A shared image gains one reference. Any other image must be a BufferedImage and is
      // wrapped.
      if (img instanceof RefCountedImage)
      {
         image = (RefCountedImage)img;
         image.retain();
         
      }
      else
      {
         // wrap the image
         image = new RefCountedImage((BufferedImage)img);
      }

      BufferedImage server = image.getImage();

      int nHeight = server.getHeight();
      int nWidth = server.getWidth();

      if (xfm == null)
      {
         // A null transform means identity.
         xfm = new AffineTransform();
      }

      // small, oversized or clipped images are merged before rendering
      boolean bGlob = nWidth < conversionParams.getAdvancedImageOptions()
            .getNoGlobImageWidth()
            && nHeight < conversionParams.getAdvancedImageOptions()
                  .getNoGlobImageHeight()
            || exceedsLimit(server, xfm) || outsideClip(server, xfm);

      ImageElement op = new ImageElement(this, image, xfm, background, serial);

      // Only primary draws made outside glob mode are held back. Rasterized results (primary
      // false) and draws made while flushing go straight to pendingOps, so they never loop back
      // into renderables.
      if (primary && !inGlobMode && bGlob)
      {
         addRenderable(op);
         return true;
      }
      else
      {
         if (server.getWidth() > 4 && server.getHeight() > 4)
         {
            op.imageName = "png";
         }
         else
         {
            op.imageName = "png";
         }

         // encode now, export when the pending ops are emitted
         op.imageData = pngEncoder.encode(server);
         // The PNG bytes are produced here; pendingOps keeps the encoded data until it is emitted.
         addTo(pendingOps, op);
         return true;
      }
   }

   /**
    * Passed through to the exporter.
    */
   private void drawShapeInternal(Shape s, boolean fill, boolean primary, 
      int serial)
   {
      // secondary shapes in vector mode, and shapes painted while
      // flushing, go to the exporter as vectors
      if (!primary && vectorMode || inGlobMode)
      {
         // This branch is reached for non-primary shapes in vector mode and for every shape while
         // inGlobMode. Rectangles need exporter.isPageDone(2), and lines need isPageDone(1).
         if (s instanceof Rectangle2D && exporter.isPageDone(2))
         {
            addRectOp((Rectangle2D)s, fill, serial);
         }
         else if (s instanceof Line2D && exporter.isPageDone(1))
         {
            addLineOp((Line2D)s, serial);
         }
         // otherwise detect a single line segment
         else
         {
            // detect line segments
            boolean lineShaped = exporter.isPageDone(1);
            float x1 = 0;
            float x2 = 0;
            float y1 = 0;
            float y2 = 0;

            if (lineShaped)
            {
               float[] points = new float[6];
               PathIterator pi = s.getPathIterator(null);

               // 3 points: moveTo, lineTo (close);
               for (int i = 0; i < 3 && lineShaped && !pi.isDone(); i++)
               {
                  // Only a path made of exactly one moveTo followed by one lineTo counts as a
                  // line. A third segment, a close or a curve rejects it.
                  int type = pi.currentSegment(points);
                  float ptx = points[0];
                  float pty = points[1];

                  switch (type)
                  {
                     case PathIterator.SEG_MOVETO:
                        if (i != 0)
                        {
                           lineShaped = false;
                        }
                        else
                        {
                           x1 = ptx;
                           y1 = pty;
                        }
                        break;
                     case PathIterator.SEG_LINETO:
                        if (i != 1)
                        {
                           lineShaped = false;
                        }
                        else
                        {
                           x2 = ptx;
                           y2 = pty;
                        }
                        break;

                     // no curves or closed paths allowed
                     case PathIterator.SEG_CUBICTO:
                     case PathIterator.SEG_QUADTO:
                     case PathIterator.SEG_CLOSE:
                        lineShaped = false;
                        break;
                  }
                  pi.next();
               }
            }

            // replace with line
            if (lineShaped)
            {
               addLineOp(new Line2D.Float(x1, y1, x2, y2), serial);
            }
            else
            {
               addShapeOp(s, fill, serial);
            }
         }
      }
      else
      {
         // queue the shape
         UnsupportedElement unsupportedOp = new UnsupportedElement(this, s,
               fill, serial);
         // Primary shapes drawn outside glob mode join the renderables, which flushRenderables
         // draws directly or rasterizes at their transformed bounds.
         addRenderable(unsupportedOp);
      }
   }

   /**
    * @param fill Whether the rectangle is filled.
    */
   private void addRectOp(Rectangle2D rect, boolean fill, int serial)
   {
      addTo(pendingOps, new RectElement(this, rect, fill, serial));
   }

   /**
    * Queues a line operation.
    */
   private void addLineOp(Line2D line, int serial)
   {
      addTo(pendingOps, new LineElement(this, line, serial));
   }

   private void addShapeOp(final Shape shape, boolean fill, int serial)
   {
      // shape must be transformed to compute final position
      Rectangle shapeBounds = shapeBounds(shape);
      // Bounds are taken into device space because ShapeCommand paints with the same transform and
      // renderOp offsets the buffer by these bounds.
      shapeBounds = transformRect(shapeBounds, graphics.getTransform());

      ShapeCommand shapeOp = new ShapeCommand(this, serial, shapeBounds, fill,
            shape);

      renderOp(shapeOp);
   }

   /**
    * Rasterizes the passed in drawable and draws the result as an image.
    */
   private void renderOp(final Drawable target)
   {
      // render to 2nd buffered image
      Rectangle bounds = target.getBounds();
      // The type is the overscale factor, so each buffer edge is that many times larger.
      int overscale = target.getType();

      // avoid 0 image buffers
      BufferedImage image = new BufferedImage(overscale * bounds.width + 1,
            overscale * bounds.height + 1, BufferedImage.TYPE_INT_ARGB);

      // Example: bounds of 100 x 50 with overscale 2 give a 201 x 101 buffer. The extra pixel
      // keeps zero-size bounds valid.
      Graphics2D buffer = (Graphics2D)image.getGraphics();

      ImageUtils.applyQualityHints(buffer);
      buffer.setBackground(graphics.getBackground());

      // clear the buffer to transparent
      Composite oldComposite = buffer.getComposite();
      buffer.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0));
      buffer.fill(new Rectangle(0, 0, image.getWidth(), image.getHeight()));

      if (overscale != 1)
      {
         buffer.scale(overscale, overscale);
      }

      buffer.translate(-bounds.x, -bounds.y);

      // The original composite is restored only after the clear, so the painted content blends
      // normally.
      buffer.setComposite(oldComposite);
      buffer.setPaint(graphics.getPaint());

      target.paint(buffer);

      buffer.dispose();

      // set the context to map to the image bounds
      AffineTransform xfm = AffineTransform.getTranslateInstance(bounds.x, bounds.y);

      // The inverse scale maps the overscaled buffer back onto the bounds: 201 pixels at 0.5 cover
      // about 100 units.
      if (overscale != 1)
      {
         double scale = 1.0 / overscale;
         xfm.scale(scale, scale);
      }

      // save the graphics state
      TransformSource saveState = captureState(graphicsWrapper);

      // Clip and transform are reset so the image lands exactly on the device bounds. The saved
      // state is restored afterwards.
      graphics.setClip(null);

      // set an identity xfm so that the image is drawn to fit the specified
      // rectangle.
      graphics.setTransform(new AffineTransform());

      // Passing primary as false keeps the result out of renderables. The target's order keeps its
      // place in the z-order sort.
      drawImageInternal(image, xfm, buffer.getBackground(), false, target.getOrder());

      // restore the graphics state
      restoreState(graphicsWrapper, saveState);
   }

   /**
    * Adds the operation to the passed in list.
    */
   private void addTo(List list, Drawable op)
   {
      list.add(op);
   }

   /**
    * Draws the pending renderables directly when possible, otherwise
    * rasterizes them together as one image.
    */
   private void flushRenderables()
   {
      // nothing to flush
      if (renderables.size() == 0)
      {
         return;
      }

      // The direct path paints only the first renderable; canRenderDirectly has ensured it is the
      // only one.
      if (canRenderDirectly() && vectorMode)
      {
         // In glob mode, draw calls made by paint go straight to pendingOps instead of back into
         // renderables. The finally block resets the flag even when painting fails.
         inGlobMode = true;

         try
         {
            ((Drawable)renderables.get(0)).paint(graphics);
         }
         finally
         {
            inGlobMode = false;
         }
      }
      else
      {
         Logger.getInstance().log(Level.FINEST,
               "Flushing {0} renderables.", Integer.valueOf(renderables.size()));

         Rectangle mergedRect = null;

         for (PaintOperation op : (List<PaintOperation>)renderables)
         {
            TransformedBounds bounds = new TransformedBounds(null, op.getBounds(),
               shapeBounds(op.clip), op.combinedTransform);
            
            // The batch rectangle is the union of each op's clipped, transformed bounds.
            mergedRect = (mergedRect == null) ? bounds.getClipBounds() : 
               mergedRect.union(bounds.getClipBounds());
         }

         // BatchCommand reads owner.renderables while it renders, so the renderables are disposed
         // only afterwards.
         BatchCommand imageOp = new BatchCommand(this, mergedRect);
         // rasterize the batch
         renderOp(imageOp);
      }

      // done flushing
      disposeAll(renderables);
   }
}
