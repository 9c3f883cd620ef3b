/*
 * Status bar under the preview, holding the document toolbar on the left, the page selector in the
 * centre and a page-size label on the right. The label converts a size given in points to inches
 * or centimetres, using the controller's display unit, and a popup on it offers the unit actions.
 * Callers push dimensions in through setPageDisplayDimensions and refresh the label through
 * update.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.widget.PageSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import com.galdalix.awt.widget.PopupMenuMouseListener;

/**
 * The status bar at the bottom of the preview screen. Shows page dimensions and has controls for selecting pages.
 */
@SuppressWarnings("serial")
class PreviewStatus extends JPanel {
	
	/**
	 * 72 points per inch, so one centimetre is 72/2.54 ≈ 28.35 points.
	 */
	private static final float POINTS_PER_INCH = 72f;
	private static final float POINTS_PER_CM = 72f / 2.54f;  
	
	private DocumentToolbar documentToolbar;
	private PageSelector pageSelector;
	private JLabel pageDimensionsLabel;
	private Dimension pageDimensions;
	private Controller controller;
	
	PreviewStatus(final Controller controller, final Actions actions) {
		setLayout(new BorderLayout(15, 15));
		this.controller = controller;

		documentToolbar = new DocumentToolbar(controller);
		documentToolbar.setAlignmentY(0.5f);
		add(documentToolbar, BorderLayout.WEST);
		
		pageSelector = new PageSelector();
		pageSelector.setAlignmentY(0.5f);
		add(pageSelector, BorderLayout.CENTER);

		pageDimensionsLabel = new JLabel("", JLabel.CENTER);
		pageDimensionsLabel.setAlignmentY(0.5f);
		add(pageDimensionsLabel, BorderLayout.EAST);

		JPopupMenu unitSelectorMenu = new JPopupMenu();
		// Items wrap the shared "inches" and "centimeters" actions, so their state follows those
		// actions.
		unitSelectorMenu.add(new JCheckBoxMenuItem(actions.getAction("inches")));
		unitSelectorMenu.add(new JCheckBoxMenuItem(actions.getAction("centimeters")));

		pageDimensionsLabel.addMouseListener(new PopupMenuMouseListener(unitSelectorMenu));

		// No dimensions are set yet, so this leaves the label empty.
		updateDimensionLabel();
	}

	
	
	// Allow external access to contained widgets
	final com.galdalix.deskunpdf.controller.DocumentToolbar getDocumentToolbar() { return documentToolbar; }
	final PageSelector getPageSelector() { return pageSelector; }
	
	// Allow external control of page dimensions
	final void setPageDisplayDimensions( Dimension dim) {
		// Expected in points, since the label divides the width and height by points per unit.
		pageDimensions = dim;
		updateDimensionLabel();
	}
	
	
	/** Update only static elements */
	final void update() {
		updateDimensionLabel();
	}

	
	private static void appendDimension(StringBuilder s, float d) {
		// Uses the default locale with at most two decimals; 8.5 prints as "8.5" and 21.59 as
		// "21.59".
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		s.append(nf.format(d));
	}
	
	private void updateDimensionLabel() {
		String text = "";
		if(pageDimensions != null && pageDimensions != null) {
			// Any unit other than INCHES is treated as centimetres; a 612x792 page reads "8.5 x 11
			// in" or "21.59 x 27.94 cm".
			float uc = controller.getPageDisplayUnit() == GlobalOptions.INCHES ? POINTS_PER_INCH : POINTS_PER_CM;
			float w = (float) pageDimensions.getWidth() / uc;
			float h = (float) pageDimensions.getHeight() / uc;
			StringBuilder dim = new StringBuilder();
			appendDimension(dim, w); 
			dim.append(" x ");
			appendDimension(dim, h);
			dim.append(" ").append(controller.getPageDisplayUnit() == GlobalOptions.INCHES ? "in" : "cm");
			text = dim.toString() + "   ";
		}
		// Text and layout are touched only when the string changes, avoiding relayout on repeated
		// updates.
		if(!text.equals(pageDimensionsLabel.getText())) {
			pageDimensionsLabel.setText(text);
			doLayout();
		}
	}
}
