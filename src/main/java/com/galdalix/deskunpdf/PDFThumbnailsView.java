/*
 * Scrolling list of page thumbnails for one PDF document. The constructor builds the list and a
 * context menu, then queues a DocumentLoadTask on a shared pool of three threads. loadPageSizes
 * reads the page count, creates the PageImageCache that renders images, builds one ThumbnailItem
 * per page and selects page 0. Selection changes go to the PageSelectionHandler, and showPage uses
 * the initiator flag to ignore calls made while it is already running. invalidate re-renders
 * through refreshImages, and dispose finishes the cache and resets every item.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PageImageCache;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.ItemRenderer;
import com.galdalix.swingapp.widget.LightweightList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PDFThumbnailsView extends JPanel
{
	static final Font labelFont =
		new Font("Tahoma", Font.PLAIN, 12);
	public PDFThumbnailsView(PageSelectionHandler selectionHandler,
			Controller controller, Actions actions, PdfDocumentModel f)
	{
		super();
		document = f;
		this.controller = controller;
		setLayout(new BorderLayout());
		{ // Setup thumbnail list
			list = new LightweightList(true, 150);
			JScrollPane sp = new JScrollPane(list);
			// Value 2 gets a light, opaque viewport behind a transparent list; any other value
			// only darkens the scroll pane.
			if (OSNative.getOS() != 2)
				sp.setBackground(ViewerColors.darkBackground);
			else
			{
				sp.getViewport().setOpaque(true);
				sp.getViewport().setBackground(ViewerColors.lightBackground);
				list.setBackground(ViewerColors.lightBackground);
				list.setOpaque(false);
			}
			add(sp, BorderLayout.CENTER);
			{
				javax.swing.JPopupMenu contextMenu = new javax.swing.JPopupMenu();
				{
					contextMenu.add(actions.getAction("convertCurrent"));
					contextMenu.add(actions.getAction("convertSelectedPages"));
					list.addMouseListener(new com.galdalix.awt.widget.PopupMenuMouseListener(contextMenu));
				}
			}
		}
		scheduleLoad();
		list.getSelectionModel().addListSelectionListener(
			new ThumbnailSelectionListener(this, selectionHandler));
		setPreferredSize(
			com.galdalix.awt.util.DimensionHelper.get("deskunpdf:thumbnailsview"));
	}
	private void scheduleLoad() {
		executor.execute(new DocumentLoadTask(this));
	}
	/**
	 * Static, so all thumbnail views share one pool and at most three loads run at once.
	 */
	static private final ExecutorService executor =
		Executors.newFixedThreadPool(3);
	static private int loadCount;
	public final void showPage(int pageIndex)
	{
		if (initiator)
			return;
		try
		{
			initiator = true;
			// Selects only when pageIndex is not already selected, so an existing multi-page
			// selection that contains it is kept.
			if (com.galdalix.common.util.Utils.indexOf(list.getSelectionIndices(), pageIndex) == -1)
				list.select(pageIndex);
		}
		finally
		{
			initiator = false;
		}
	}
	final void loadPageSizes() {
		try
		{
			nbPages = document.getPageCount();
			imageGenerator = new PageImageCache(
				new RenderJob(document,
						null, null, "png",
						controller.getEffectiveParams(),
						new com.galdalix.stingray.options.PageSelection()),
				controller.getWorkPool());
			// Called with false, so the document's stored images are not purged and only the
			// current profile is loaded.
			refreshImages(false);
			for (int i = 0; i < nbPages; i++)
			{
				// One item per page, each sized by DeskModel.getPageSize.
				items.add(
					new ThumbnailItem(this, i,
						DeskModel.getPageSize(document, i)));
			}
			list.setItems((ItemRenderer[]) items.toArray(new ItemRenderer[0]));
			if (items.size() > 0)
			{
				list.select(0);
				// Asks the controller for page 0 only when no preview is loaded yet, so a preview
				// already on screen is not replaced.
				if (!controller.isPreviewLoaded())
					controller.showPage(0);
			}
		}
		catch (RuntimeException ex)
		{
			// Any runtime failure is rethrown as a DDException with code 5 and this message.
			throw new DDException(5,
					"Error determining PDF page sizes", ex);
		}
	}
	boolean initialized;
	final void installWheelListener()
	{
		// Listens on the whole parent frame, not just this panel.
		UiUtil.getParentFrame(this).addMouseWheelListener(new ThumbnailWheelListener(this));
	}
	private int nbPages;

	private void refreshImages(boolean refresh)
	{
		// Does nothing until loadPageSizes has created the cache.
		if (imageGenerator == null)
			return;
		// A refresh first discards the controller's stored images for this document and only then
		// reloads the profile.
		if (refresh)
			controller.purgeDocumentImages(document);
		imageGenerator.loadProfile(
				controller.getCurrentProfile(), refresh, true);
		controller.refreshUi();
	}
	public final PageImageCache getImageGenerator()
	{
		return imageGenerator;
	}
	public final int[] getSelectedIndices()
	{
		return list.getSelectionIndices();
	}
	public final void invalidate(boolean refresh)
	{
		refreshImages(refresh);
		list.repaintClientArea();
	}
	public final void calculateDimensionFor(int pageIndex)
	{
		// Pads the list with nulls up to pageIndex, so calculating page 5 on an empty list leaves
		// nulls at 0 to 4 and the new item at 5.
		while (pageIndex >= items.size())
			items.add(null);
		items.set(pageIndex,
			new ThumbnailItem(this, pageIndex,
				DeskModel.getPageSize(document, pageIndex)));
	}
	public final Dimension getDimensionFor(int pageIndex)
	{
		// Returns null for an index at or beyond the list size.
		if (pageIndex >= items.size())
			return null;
		ThumbnailItem item = (ThumbnailItem) items.get(pageIndex);
		return item.getPreferredSize();
	}
	public final boolean pageCouldNotRender(int pageIndex)
	{
		// A page beyond the list is reported as not failed.
		if (items.size() <= pageIndex)
			return false;
		ThumbnailItem item = (ThumbnailItem) items.get(pageIndex);
		return item.conversionFailed;
	}
	boolean initiator;
	PdfDocumentModel document;
	private java.util.List items = new ArrayList();
	LightweightList list;
	Controller controller;
	PageImageCache imageGenerator;
	/**
	 * Finishes the image cache if one was created, then resets each thumbnail item.
	 */
	public void dispose()
	{
		if (imageGenerator != null)
			imageGenerator.finish();
		for (Iterator itr = items.iterator(); itr.hasNext(); )
		{
			com.galdalix.swingapp.widget.ItemRenderer item = (com.galdalix.swingapp.widget.ItemRenderer) itr.next();
			item.reset();
		}
	}
}
