package com.galdalix.deskunpdf.options;

import com.galdalix.deskunpdf.controller.IOCROptionsDialog;
import com.galdalix.deskunpdf.widgets.ProfilesComboHelper;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.TitleAreaDialog;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Small dialog that asks whether to run OCR on a named document. It has two checkboxes, both
 * checked by default, and the IOCROptionsDialog getters read their current state. setName stores
 * the document name and rewrites the HTML heading. OK and the Escape key are wired to one
 * AcceptDialogListener instance.
 */
public class OCROptionsDialog extends TitleAreaDialog implements IOCROptionsDialog
{
	// PUBLIC
	// IOCROptionsDialog
	@Override public final boolean isOCR()
	{
		return ocr.isSelected();
	}
	
	@Override public final boolean isDiscardImages()
	{
		return discardImages.isSelected();
	}
	
	@Override public final void setName(String nm)
	{
		// Requires label to exist, so it must follow createDialogArea; applyIcon dereferences
		// label.
		name = nm;
		applyIcon();
	}

	// PROTECTED
	@Override protected final void createDialogArea(JPanel parent)
	{
		JPanel mid = new JPanel()
		{
			@Override public final Insets getInsets()
			{
				// Layout spacing comes from this override, fixed at 8 pixels on every side, not
				// from the EmptyBorder set below.
				return new Insets(8, 8, 8, 8);
			}
		};
		
		mid.setBorder(new EmptyBorder(4, 6, 4, 6));
		parent.add(mid);
		mid.setLayout(new VerticalLayout());
		
		label = new JLabel();
		// Until setName runs, name is null, and string concatenation puts the word null into the
		// heading.
		applyIcon();
		label.setIcon(UiUtil.getIcon("image.getocr"));
		mid.add(label);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new VerticalLayout());
		panel2.setBorder(new EmptyBorder(3, 24, 3, 24));
		parent.add(panel2);
		
		ocr = createCheckBox(panel2, "Perform &OCR on this document");
		ocr.setSelected(true);
		// Clicking the OCR checkbox also notifies an OcrDiscardImagesListener bound to this
		// dialog.
		ocr.addActionListener(new OcrDiscardImagesListener(this));
		
		discardImages = createCheckBox(panel2, "&Discard Images");
		discardImages.setSelected(true);
		
		// OK
		JPanel bottom = new JPanel();
		parent.add(bottom);
		bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bottom.setBorder(new EmptyBorder(3, 25, 3, 25));
			
		JPanel colours2 = new JPanel();			
		colours2.setLayout(new VerticalLayout());
		bottom.add(colours2);
			
		AcceptDialogListener ls2 = new AcceptDialogListener(this);			
		JButton ok = createButton(colours2, "OK");
		ok.addActionListener(ls2);
		getRootPane().setDefaultButton(ok);
		
		// Escape is routed to the same listener as OK, so both keys reach AcceptDialogListener.
		getRootPane().registerKeyboardAction(ls2, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
		
	protected String validateName(String value)
	{
		// Delegates name checking to ProfilesComboHelper.validateProfileName.
		return ProfilesComboHelper.validateProfileName(value);
	}
	
	// PRIVATE
	private void applyIcon()
	{		
		// The heading embeds name as is, without HTML escaping.
		String lab = "<html>" +
				      "<body>" +
				      "<h4>Perform OCR on " + name + "?</h4>" + 
				      "<p>Would you like to attempt to recover image text via OCR (Optical Character Recognition)?</p>" +
				      "</body></html>";			
		label.setText(lab);
	}
	
	public OCROptionsDialog(JFrame parent) 
    {
		super(parent, "deskunpdf:ocroptions");		
		create("Perform OCR on this Document?");
	}

	//////////////////////// FIELDS
	// created
	private JLabel label;

	/**
	 * Package-visible checkboxes whose selection isOCR and isDiscardImages return.
	 */
	JCheckBox ocr;
	JCheckBox discardImages;
    
    // [in]
    private String name;
}
