/*
 * Preview screen for one PDF document. A card area in the centre switches between a password
 * prompt, the page preview, a wait or status message, and an enable-preview link, with a status
 * bar below and a thumbnail strip on the right. updateVisibleCard picks the card from the pending
 * message, document state, permission, preprocessing, preview setting and image validity, checked
 * in that order. Page changes pass through showPage and invalidate into loadPage, which takes the
 * thumbnails' image cache, gives the page to PreviewPageImage, and then chooses the card again.
 * The controller queries the view for the current page, selected pages, toolbar and documents.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.util.Utils;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.DocumentView;
import com.galdalix.deskunpdf.modelfacade.PageImageCache;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.widgets.PDFPasswordArea;
import com.galdalix.progress.SimpleTask;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.resources.DeferredTasks;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.PageSelector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The Preview screen that is shown when a page is selected
 */
@SuppressWarnings("serial")
class PreviewView extends JPanel implements PromptDisplayer, DocumentView {
	/**
	 * Shared by the wait label and the enable-preview label.
	 */
	private static final Font labelFont = new Font("Tahoma", Font.PLAIN, 12);
	
	Controller controller;
	
	PreviewStatus previewStatus;
	
	PageSelector pageSelector;
	
	PDFThumbnailsView pdfThumbnails;
	
	/**
	 * Name of the card now on show. It lets updateVisibleCard skip calling show again for the same
	 * card.
	 */
	private String currentTopComponent;
	private CardLayout cardLayout = new CardLayout();
	private JPanel previewPane;
	
	/**
	 * loadPage skips reloading the same page only while this is true. invalidate with
	 * zoomAndPlacement clears it.
	 */
	boolean imagePainted;
	
	private PDFPasswordArea passwordArea;
	private PreviewPageImage previewPageImage;
	private int currentPageNum = 0;	// this should reflect the page currently displayed in the table, but indexed from 0
	private JLabel waitMessage;

	PdfDocumentModel document;
	Actions actions;
	
	PreviewView(final Controller controller, final Actions actions, final PdfDocumentModel document) {
		this.actions = actions;
		this.document = document;
		this.controller = controller;
		setLayout(new BorderLayout());

		JPanel previewScreen = new JPanel();
		previewScreen.setLayout(new BorderLayout());
		add(previewScreen, BorderLayout.CENTER);

		previewPane = new JPanel(); // add to Center so it gets the remaining size in the BorderLayout
		previewPane.setBackground(ViewerColors.lightBackground);
		previewPane.setLayout(cardLayout);
		previewScreen.add(previewPane, BorderLayout.CENTER);
		this.previewStatus = new PreviewStatus(this.controller, actions);
		// set the statusbar to occupy most of the width
		previewScreen.add(previewStatus, BorderLayout.SOUTH);

		passwordArea = new PDFPasswordArea(document, this.controller, null);
		JPanel passwordAreaPanel = new JPanel(); // we don't want the BorderLayout to stretch the password area to fill the pane
		passwordAreaPanel.setLayout(new GridBagLayout());
		passwordAreaPanel.add(passwordArea);
		// The card names given here must match the strings chosen in updateVisibleCard.
		previewPane.add(passwordAreaPanel, "password");

		previewPageImage = new PreviewPageImage(new PreviewViewHost(this));
		previewPane.add(previewPageImage, "preview");

		waitMessage = new JLabel("", UiUtil.getIcon("image.wait"), SwingConstants.CENTER);
		waitMessage.setVerticalTextPosition(SwingConstants.BOTTOM);
		waitMessage.setHorizontalTextPosition(SwingConstants.CENTER);
		waitMessage.setFont(labelFont);
		
		previewPane.add(waitMessage, "wait");

		JLabel m = new JLabel("<html><body><font color=\"blue\">Preview Disabled - <u>Click here to enable</u></font></body></html>", SwingConstants.CENTER);
		m.setFont(labelFont);
		previewPane.add(m, "enablePreview");
		// Clicking the link runs a ControllerRefreshAction.
		UiUtil.makeClickable(m, new ControllerRefreshAction(this, this.controller));

		pdfThumbnails = new PDFThumbnailsView(new PageSelectionListener(this), this.controller, actions, document);
		add(pdfThumbnails, BorderLayout.EAST);

		// The page selector is set up right away when the document already has content. Otherwise
		// the setup is queued as a controller task wrapped in PreviewInvokeLater.
		Runnable delayedUpdater = new PageSelectorSetup(this, controller);
		if(!document.isEmpty()) {
			delayedUpdater.run();
		} else {
			this.controller.addTask(new SimpleTask(document.getId(), "Delayed Page Selector", new PreviewInvokeLater(this,
					delayedUpdater)));
		}

		updateVisibleCard();
	}
	
	@Override
	public final int getCurrentPage() { return currentPageNum; }
	@Override
	public final int[] getSelectedPages() { return pdfThumbnails.getSelectedIndices(); }

	public final void dispose() {
		previewPageImage.dispose();
		pdfThumbnails.dispose();
	}

	// Update whichever widget in the top-level is currently visible
	final void updateVisibleCard() {
		String viewId;
		// The first matching condition wins. State 0 means initializing, and any state other than
		// 3 or 4 is reported as unreadable.
		if(pendingMessage != null) {
			viewId = "wait";
			waitMessage.setText(pendingMessage);
		} else if (document.getState() == 0) {
			viewId = "wait";
			waitMessage.setText("Initializing");
		} else if(document.getState() != 3 && document.getState() != 4) {
			viewId = "wait";
			waitMessage.setText("<html><body><p align=\"center\">Unable to read document<br/>" + document.getErrorMessage() + "</p></body></html>");
			waitMessage.setIcon(UiUtil.getIcon("image.conversionstatus.conversion_not_possible"));
		} else if (!document.isPermitted()) {
			viewId = "password";
		} else if (!document.isPreprocessed()) {
			viewId = "wait";
			waitMessage.setText("Preprocessing");
		} else if (!controller.isPreviewEnabled()) {
			viewId = "enablePreview";
		} else if (!previewPageImage.isImageValid() || DeferredTasks.getInstance().isDeferring()) {
				// A page the thumbnails could not render gets an error message instead of the
				// loading text.
				if(pdfThumbnails != null && pdfThumbnails.pageCouldNotRender(currentPageNum)) {
					viewId = "wait";
					waitMessage.setText("Unable to Render Page");
				} else {
					viewId = "wait";
					waitMessage.setText("Loading Preview");
				}
		} else {
			viewId = "preview";
		}

		// The card is switched only when the chosen name changes. While tasks are deferred, a
		// PreviewInvalidator is queued under this class's name.
		if (!Utils.equalsNullSafe(viewId, currentTopComponent)) {
			cardLayout.show(previewPane, viewId);
			currentTopComponent = viewId;
			final DeferredTasks deferred = DeferredTasks.getInstance();
			if (deferred.isDeferring()) {
				deferred.defer(getClass().getName(), new PreviewInvalidator(this));
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public final void onSelected() {
		updateVisibleCard();
	}

	@Override
	public final void showPage(int p) {
		// Pages are 0-based here; the page selector is 1-based.
		loadPage(p);  // set current page
		if(pageSelector != null) pageSelector.setSelection(p + 1); // indexed from 1
		if(pdfThumbnails != null) {
			// ensure that the thumbnail for this page shows as selected, and is on-screen
			pdfThumbnails.showPage(p);

			// Dimensions already known to the thumbnails are used right away. Otherwise they are
			// worked out by a background document task.
			if (pdfThumbnails.getDimensionFor(p) != null) {
				previewStatus.setPageDisplayDimensions(pdfThumbnails.getDimensionFor(p));
			} else {
				controller.addDocumentTask(document, "Dimensions Update", new PageDimensionUpdater(this, p));
			}
		}
	}
	
	@Override
	public final void invalidate(final boolean zoomAndPlacement) {
		updateVisibleCard(); // avoid a slight lag in updating the reported page number
		if (pdfThumbnails != null) {
			pdfThumbnails.invalidate(zoomAndPlacement);
		}
		// Clearing imagePainted makes the loadPage below reload even the page already shown.
		if (zoomAndPlacement) {
			imagePainted = false;
		}
		loadPage(currentPageNum);
		if(previewStatus != null) {
			previewStatus.update();
		}
		invalidatePageImage();
	}
	
	@Override
	public final void invalidatePageImage() {
		previewPageImage.invalidate();
	}

	///////////////////////////////////////////////////////////////////////////
	// Memory management

	public final void bindImageMemory() {
		// After releaseImageMemory the image is invalid, so this reloads the current page.
		loadPage(currentPageNum);
	}
	
	public final void releaseImageMemory() {	
		disposePageImage();
	}

	/**
	 * Set the preview image to the current page. The image will be refreshed automatically when the page is repainted.
	 */
	private void loadPage(int pageNum) {
		// Returns early when the same page is valid and already painted. It also returns when the
		// thumbnails have no cache yet, leaving currentPageNum unchanged.
		if (currentPageNum == pageNum && previewPageImage.isImageValid() && imagePainted) {
			// do nothing
			return;
		} else if (pdfThumbnails.getImageGenerator() == null) {
			return;
		}
		// else need to refresh image
		currentPageNum = pageNum;
		// The previous scaled image is dropped before the new page is assigned.
		disposePageImage();
		
		if (pdfThumbnails != null) {
			final PageImageCache imageGenerator = pdfThumbnails.getImageGenerator();
			// Only pages in state 1 are handed over. Otherwise the image stays cleared and the
			// card falls back to wait.
			if (imageGenerator.getPageState(currentPageNum) == 1) {
				previewPageImage.setImage(imageGenerator, currentPageNum);
			}
		}
		if (!previewPageImage.isDisposed()) {
			previewPageImage.invalidate();
		}
		updateVisibleCard();
	}
	
	private void disposePageImage() {
		previewPageImage.disposeImage();
	}
	
	@Override
	public final Credentials2[] getDocuments() {
		return new Credentials2[] {document};
	}

	// Proxy toolbar for menu actions
	@Override
	public final com.galdalix.deskunpdf.controller.DocumentToolbar getDocumentToolbar() {
		return previewStatus.getDocumentToolbar();
	}

	@Override
	public void onDocumentToolbarStateChanged() {
		// assume any change in page selection requires a repaint
		invalidatePageImage();
	}

	@Override
	public final void updateDocumentStatus() { updateVisibleCard(); }

	@Override
	public final void updatePasswordArea() {
		passwordArea.updateControls();
	}
	
	private String pendingMessage;
	@Override
	public final void show(final Credentials2 document, final String message) {
		// Uses reference comparison, so messages for other documents are ignored.
		if(document != this.document) return;
		// A non-null message keeps the wait card showing that text until a later call passes null.
		pendingMessage = message;
		updateVisibleCard();
	}
}
