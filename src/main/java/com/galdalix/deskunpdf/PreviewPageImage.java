/*
 * Draws one page of a document scaled to fit this panel, with a dark border around it, two thin
 * orientation bars, and either translucent top and bottom margin bands with slider handles (tool
 * 1) or a table selection rectangle (tool 2). paintPage builds everything in an off-screen ARGB
 * canvas the size of the panel and then copies it to the screen in one draw. setImage chooses the
 * image cache and page to show. The scaled page image is fetched again only when the fit ratio
 * changes or after disposeImage has cleared it. A change in the controller's last snapshot also
 * clears it. Margin and table edits go back to the controller as document properties under fixed
 * keys.
 */
package com.galdalix.deskunpdf;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.awt.widget.PopupMenuMouseListener;
import com.galdalix.common.serial.Snapshot;
import com.galdalix.common.util.Rounding;
import com.galdalix.common.util.Utils;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.PageImageCache;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.imaging.ImageHandle;
import com.galdalix.swingapp.resources.DeferredTasks;
import com.galdalix.swingapp.selection.SelectionOverlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 *The page viewer in the Preview Screen
 */
@SuppressWarnings("serial")
public class PreviewPageImage extends JPanel {
	/**
	 * Gap in pixels kept on every side of the page. It is doubled when taken off the panel width
	 * and height.
	 */
	private static final int MARGIN = 15;
	
	/**
	 * Base size in pixels that is multiplied by the current scale to place the orientation bars.
	 */
	private static final int HANDLE_SIZE = 8;
	
	static final Color SLIDER_COLOR = new Color(220, 0, 0);
	
	/**
	 * Fit ratio that currentScaledImage was fetched at. It starts at 0, so the first positive
	 * ratio always leads to a fetch.
	 */
	private float scale = 0;
	/**
	 * Controller snapshot in force when the image was set. paintPage compares it with the latest
	 * snapshot to notice changed settings.
	 */
	private Snapshot profileSnapshot;
	
	private PreviewHost mainPreviewScreen;
	
	private PageImageCache imageGenerator;
	private int pageNum;
	private ImageHandle currentScaledImage;
	/**
	 * Off-screen buffer matching the panel bounds. It is reused between paints and rebuilt when
	 * the panel is resized.
	 */
	private BufferedImage canvasImage;

	/**
	 * Top and bottom slider handlers. Their positions are set again on every paint while tool 1 is
	 * selected.
	 */
	MarginSliderMouseHandler topSlider;
	private MarginSliderMouseHandler bottomSlider;
	
	/**
	 * Created on first use by getTableTool.
	 */
	private SelectionOverlay tableTool;
	
	/**
	 * Builds both slider handlers and a right-click popup holding two conversion actions taken
	 * from the host's action set.
	 */
	public PreviewPageImage(final PreviewHost mainPreviewScreen) {
		this.mainPreviewScreen = mainPreviewScreen;
		this.setLayout(new BorderLayout());
		topSlider = new MarginSliderMouseHandler(this);
		bottomSlider = new MarginSliderMouseHandler(this);
		Actions actions = mainPreviewScreen.getActions();
		final JPopupMenu popup = new JPopupMenu();
		popup.add(actions.getAction("convertCurrent"));
		popup.add(actions.getAction("convertCurrentPage"));
		this.addMouseListener(new PopupMenuMouseListener(popup));
	}
	
	/**
	 * Storing the current snapshot here stops the next paint from treating the current settings as
	 * a change and clearing the new image. No repaint is done after dispose.
	 */
	public final void setImage(PageImageCache imageGenerator, int pageNum) {
		this.imageGenerator = imageGenerator;
		this.pageNum= pageNum;
		profileSnapshot = getController().getLastSnapshot();
		if (!isDisposed()) {
			repaint();
		}
	}

	public final boolean isImageValid() {
		// Page state 1 is the only state paintPage draws. A pageNum of -1, set by disposeImage,
		// makes this false until setImage runs.
		return imageGenerator != null && imageGenerator.getPageState(pageNum) == 1;
	}

	@Override
	public final void invalidate() {
		repaint();
	}

	/**
	 * Set only by dispose and never cleared.
	 */
	private boolean disposed;
	public final boolean isDisposed() {
		return disposed;
	}

    public final void dispose() {
    	disposeImage();
    	ImageUtils.flush(canvasImage, true);
		disposed = true;
    }

    public final void disposeImage() {
		// This keeps isImageValid false until setImage supplies a page again.
		pageNum = -1; // a non-existent page num
		if (currentScaledImage != null) {
			currentScaledImage.retain();
			currentScaledImage = null;
		}
    }
    
    @Override
	protected final void paintComponent(Graphics g) {
		paintPage((Graphics2D)g);
    }
	
	/**
	 * Float division, so ratio(500, 612) gives about 0.817 rather than the integer 0.
	 */
	private static float ratio(int n, int d) {
		return ((float)n) / ((float)d);
	}
	
	/**
	 * Margins and table bounds are stored as controller document properties. Each value is a
	 * configurer object built around this panel.
	 */
	private void putSetting(String propname, Object value) {
		getController().setDocumentProperty(propname, value);
	}
	
 	private static final String TOP_MARGIN_KEY = "PPI_TopMargin"; 

 	void setTopMargin(float value) {
		putSetting(TOP_MARGIN_KEY, new TopMarginConfigurer(this, value));
	}
 	
	private static final String BOTTOM_MARGIN_KEY = "PPI_BottomMargin";
	
	void setBottomMargin(float value) {
		putSetting(BOTTOM_MARGIN_KEY, new BottomMarginConfigurer(this, value));
	}
	
	private static final String TABLE_BOUNDS_KEY ="PPI_TableBounds";
	
	private void setTableBounds(Rectangle2D.Float bounds) {
		putSetting(TABLE_BOUNDS_KEY, new TableBoundsUpdater(this, bounds));
	}
	
	/**
	 * Default table bounds are a rectangle centred on the page at half its size. For example, a
	 * 612x792 page gives x=153, y=198, width=306, height=396.
	 */
	private Rectangle2D.Float getDefaultTableBounds() {
		final Dimension dim = getPageDimensions();
		Rectangle r = new Rectangle(0, 0, dim.width, dim.height);
		int width = r.width;
		int height = r.height;
		r.x += width >> 2;
		r.y += height >> 2;
		r.width >>= 1;
		r.height >>= 1;
		return new Rectangle2D.Float(r.x, r.y, r.width, r.height);
	}	
	
	///////////////////////////////////////////////////////////////////////////////

	final Controller getController() {
		return mainPreviewScreen.getController();
	}
	
	boolean isToolSelected(int tool) {
		return getController().getDocumentToolbar().getSelectedTool() == tool;
	}
	
	private SelectionOverlay getTableTool() {
		if(tableTool == null) tableTool = new SelectionOverlay(this, new PageImageCallbacks(this)); 
		return tableTool;
	}

	private void refreshMainScreen() { mainPreviewScreen.refreshPreview(); }
	
	private void paintPage(Graphics2D g) {
		mainPreviewScreen.setImagePainted(false);
		final Controller c = getController();
		// When the settings snapshot has changed, the old image is dropped and the thumbnails are
		// told to regenerate.
		if(!Utils.equalsNullSafe(profileSnapshot, c.getLastSnapshot())) {
			disposeImage(); // no image is shown while we wait for the new image
			profileSnapshot = c.getLastSnapshot();
			mainPreviewScreen.invalidateThumbnails(false); // the thumbnails will need to regenerate
		}
		
		// While the page is not ready, preview is off, or tasks are being deferred, the main
		// screen is refreshed so it can show a wait card, and nothing is drawn.
		if (imageGenerator == null || imageGenerator.getPageState(pageNum) != 1
			|| !c.isPreviewEnabled() || DeferredTasks.getInstance().isDeferring()) {
			// don't paint yet, just update the screen
			if (c.isPreviewEnabled()) {
				refreshMainScreen();
			}
			return;
		}

		Rectangle r = getBounds();
		// The canvas must match the panel bounds exactly, because it is later copied at the
		// origin.
		if (canvasImage == null || !ImageUtils.boundsOf(canvasImage).equals(r)) {
			// screen has been resized or is new
			if (canvasImage != null) {
				ImageUtils.flush(canvasImage, true);
			}
			canvasImage = ImageUtils.createImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
		}

		Graphics2D canvas = canvasImage.createGraphics();
		
		// r becomes the space left for the page. If it is negative, the panel is smaller than the
		// two margins.
		r.width -= MARGIN << 1;
		r.height -= MARGIN << 1;
		if (r.width < 0 || r.height < 0) { // too small
			canvas.dispose();
			refreshMainScreen();
			return;
		}
		final Dimension pageDims = imageGenerator.getPageSize(pageNum);
		// The smaller of the two ratios fits the whole page. For example, an area of 500x700 with
		// a 612x792 page gives min(0.817, 0.884) = 0.817.
		float ratio = Math.min(ratio(r.width, pageDims.width), ratio(r.height, pageDims.height));
		
		if (ratio <= 0) {
			canvas.dispose();
			refreshMainScreen();
			return;
		}

		// The scaled image is fetched again only when the fit ratio changes, so repaints at the
		// same size reuse it.
		if (currentScaledImage == null || ratio != scale) {
			if (currentScaledImage != null){
				currentScaledImage.retain();
			}
			int width = (int)(ratio * (float)pageDims.width);
			int height = (int)(ratio * (float)pageDims.height);
			currentScaledImage = (ImageHandle)imageGenerator.getScaledImage(pageNum, width, height, 1);
			scale = ratio;
		}
		if (currentScaledImage == null) {
			canvas.dispose();
			refreshMainScreen();
			return;
		}
		// The page is centred across the available width and placed at the top margin.
		final Dimension scaledDims = currentScaledImage.getDimension();

		// draw borders around the image
		final int startX = MARGIN + ((r.width - scaledDims.width) >> 1);
		final int startY = MARGIN;

		currentScaledImage.draw(canvas, startX, startY);
		
		final ConversionParams params = getController().getEffectiveParams();

		final int theight = scaledDims.height;
		// Margins in points become pixels through scaleValue. For example, 72 points on a
		// 792-point page drawn 648 pixels high gives 72*648/792 = 58.9, which rounds to 59.
		final int topHeight = scaleValue(Rounding.round(params.getTopMarginInPoints()), theight, true);
		final int bottomHeight = scaleValue(Rounding.round(params.getBottomMarginInPoints()), theight, true);
		canvas.setColor(ViewerColors.darkBackground);

		//Draw background over image margins
		Rectangle pBound = getBounds();

		// These four strips cover everything outside the page image, so anything left from earlier
		// paints is hidden.
		canvas.fill(new Rectangle(0, 0, startX, pBound.height)); // left
		canvas.fill(new Rectangle(0, 0, pBound.width, startY)); // top
		canvas.fill(new Rectangle(startX + scaledDims.width, 0,
									pBound.width - startX - scaledDims.width,
									pBound.height)); // right
		canvas.fill(new Rectangle(0,
									startY + scaledDims.height, 
									pBound.width,
									pBound.height - startY - scaledDims.height)); // bottom

		// draw right and bottom orientation bars
		final int offset = (int) (HANDLE_SIZE * scale);
		// The bars sit half an offset beyond the right and bottom edges of the page. The offset
		// shrinks as the scale shrinks.
		final int dx = startX + scaledDims.width + (offset >> 1);
		//draw bar on right - vertical
		canvas.setStroke(new BasicStroke(1f));
		canvas.setColor(Color.BLACK);
		canvas.drawLine(dx, startY + offset, dx, startY + scaledDims.height);
		//draw bar on bottom - horizontal
		canvas.setColor(Color.BLACK);
		canvas.drawLine(startX + offset, startY + scaledDims.height + (offset >> 1),
				dx + (offset >> 1), startY + scaledDims.height + (offset >> 1));

		
		// draw top and bottom margins (tool 1: margins, tool 2: table)
		if (isToolSelected(1)) {
		    
		    Rectangle top = new Rectangle(startX, startY, scaledDims.width, topHeight);
		    Rectangle bottom = new Rectangle(startX, startY + theight - bottomHeight,
				scaledDims.width, bottomHeight);

		    // shade the printable margins of the printed page to white
		    Composite oldComp = canvas.getComposite();
		    canvas.setColor(Color.WHITE);
		    // A 60% white wash over the margin bands shows which parts are treated as margins.
		    canvas.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		    if (top.height > 0) {
			canvas.fill(top);
		    }
		    if (bottom.height > 0) {
			canvas.fill(bottom);
		    }
		    // The old composite is restored so the slider handles are drawn fully opaque.
		    canvas.setComposite(oldComp);

			Color color = SLIDER_COLOR;
			canvas.setStroke(new BasicStroke(1f));
			canvas.setColor(color);
			
			// Both handles are anchored at the right edge of the page, on the inner edge of their
			// band.
			topSlider.setPosition(startX + scaledDims.width, startY + topHeight, theight);
			topSlider.paintHandle(canvas);
			
			bottomSlider.setPosition(startX + scaledDims.width, startY + theight - bottomHeight, theight);
			bottomSlider.paintHandle(canvas);
			
		} else if (isToolSelected(2)) {
			Color color = SLIDER_COLOR;
			canvas.setStroke(new BasicStroke(1f));
			canvas.setColor(color);
			
			// The table overlay is limited to the drawn page rectangle.
			syncTableTool(new Rectangle2D.Float(startX, startY, scaledDims.width, scaledDims.height));
			getTableTool().paint(canvas);
			
		}

		// here we draw the stored image
		canvas.dispose();
		
		g.drawRenderedImage(canvasImage, AffineTransform.getTranslateInstance(0, 0));
		// The image is marked as painted only after a full draw. Every early return leaves it
		// false.
		mainPreviewScreen.setImagePainted(true);
		refreshMainScreen();
	}
    
	///////////////////////////////////////////////////////////////////////////////
    
	private void syncTableTool(Rectangle2D.Float r) {
		SelectionOverlay t = getTableTool();
		// Table bounds are in page units. When none are stored yet, the default is used and also
		// written back.
		Rectangle2D.Float bounds = getController().getEffectiveParams().getTableBounds();
		if(bounds == null) {
			bounds = getDefaultTableBounds();
			setTableBounds(bounds);
		}
		// When the overlay already has a selection, it is converted back to page units. If it no
		// longer fits within the page plus one unit of slack, it is reset to the default.
		if(t.getSelection() != null){
			// check within bounds
			Dimension dims = getPageDimensions();
			Rectangle2D.Float p = new Rectangle2D.Float(0, 0, 1 + dims.width, 1 + dims.height);  
			if(!p.contains(getScaledTableBounds())) {
				bounds = getDefaultTableBounds();
				setTableBounds(bounds);
			}
		}

		Dimension dims = getPageDimensions();
		// Pixel-per-page-unit factors. r.width is a float, so this is float division; for example,
		// 500 / 612 is about 0.817.
		float width = r.width / dims.width;
		float height = r.height / dims.height;
		
		// Page-unit bounds are mapped onto the image rectangle. This is the inverse of
		// getScaledTableBounds.
		Rectangle2D.Float selection = new Rectangle2D.Float(r.x + bounds.x * width,
								  r.y + bounds.y * height,
								  bounds.width * width,
								  bounds.height * height);
		t.setLimits(r);
		t.setSelection(selection);
	}
	
	private Rectangle2D.Float getScaledTableBounds() {
    	// Needs syncTableTool to have run first, so that tableTool exists and has a selection and
    	// limits.
    	Rectangle2D.Float sel = tableTool.getSelection();
    	Rectangle2D.Float limits = tableTool.getLimits();
    	Dimension dims = getPageDimensions();
    	// Page units per pixel. The selection's offset from the limits origin is scaled back to
    	// page coordinates.
    	float xfactor = (dims.width) / (limits.width);
    	float yfactor = (dims.height) / (limits.height);
    	return new Rectangle2D.Float((sel.x - limits.x) * xfactor,
								(sel.y - limits.y) * yfactor,
								 sel.width * xfactor,
								 sel.height * yfactor);
	}
	
	final void saveTableBounds() {
		setTableBounds(getScaledTableBounds());
	}
	
	
	/**
	 * Uses the controller's active document and current page, not the cache and pageNum passed to
	 * setImage.
	 */
	final Dimension getPageDimensions() {
		final Controller c = getController();
		return c.getActiveDocument().getPageSize(c.getCurrentPage());
	}
	
	/**
	 * When multiply is true, page units become pixels using theight over the page height; when
	 * false, the mapping goes the other way. For example, 100 units on a 792-high page drawn 396
	 * pixels high gives 50.
	 */
	final int scaleValue(int value, int theight, boolean multiply) {
		final Dimension dims = getPageDimensions();
		float scaledValue;
		if (multiply) {
			scaledValue = ((float)value) * theight / dims.height;
		} else {
			scaledValue = ((float)value) * dims.height / theight;
		}
		return Rounding.round(scaledValue);
	}
    
}
