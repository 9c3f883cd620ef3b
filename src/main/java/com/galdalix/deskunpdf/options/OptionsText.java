package com.galdalix.deskunpdf.options;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.BaseEnum;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.swingapp.resources.EnumRadioGroup;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.resources.WidgetBinding;
import com.galdalix.swingapp.widget.LabeledScale;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Options panel for font substitution and text handling.
 */
public class OptionsText extends DeskUNPDFOptionsDetailBase
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    public OptionsText(com.galdalix.controller.Controller controller, List associatedConfigExtensions)
    {
        // "text" is the key for this panel; the display title is set separately just below.
        super("text", //$NON-NLS-1$
              controller,
              associatedConfigExtensions);
        setTitle("Text"); //$NON-NLS-1$
        setIcon(UiUtil.getIcon("image.textConfiguration")); //$NON-NLS-1$
        final JPanel grpFmt = createGroup("Formatting"); //$NON-NLS-1$
        // Zero rows with two columns, so the five radio buttons fill three rows, the last holding
        // one button.
        grpFmt.setLayout(new GridLayout(0, 2, 1, 5));
        // Only when OSNative.getOS() returns 1. The group must already be attached to a parent
        // here, or getParent() returns null.
        if (OSNative.getOS() == 1) grpFmt.getParent().setBackground(grpFmt.getBackground());
        // The array order is the button order. Every entry must be a ConversionParams.TextMode,
        // because doTransfer casts the selection to it.
        m_textMode = new EnumRadioGroup(grpFmt,
                                        "option.text.detail.grouping", //$NON-NLS-1$
                                        new BaseEnum[] { ConversionParams.INLINE,
                                            ConversionParams.PARAGRAPHS,
                                            ConversionParams.LINES,
                                            ConversionParams.CHARACTERS,
                                            ConversionParams.UNFORMATTED }, null);
        m_grpFont = createGroup("Default Font"); //$NON-NLS-1$
        m_grpFont.setLayout(new BorderLayout());
        m_compSubstFont = new SubstFontComposite(m_grpFont);
        // The OCR controls exist only when OCR is enabled at construction. Every later use checks
        // isOcrEnabledForUser() again, so that answer must not change over the panel's life.
        if (getController().isOcrEnabledForUser()) {
            final JPanel grpOCR = createGroup("OCR"); //$NON-NLS-1$
            grpOCR.setLayout(new VerticalLayout(5));
            m_ocrMode = createComboBox(grpOCR);
            new WidgetBinding(m_ocrMode, "option.text.detail.ocr.mode"); //$NON-NLS-1$
            m_ocrForce = createCheckBox(grpOCR, "Force &OCR on all pages"); //$NON-NLS-1$
            m_ocrAutoBW = createCheckBox(grpOCR, "Automatic black / &white detection"); //$NON-NLS-1$
            // Hidden, but it is still created and transferred, so the stored automatic (-1)
            // setting survives a round trip.
            m_ocrAutoBW.setVisible(false);
            // The scale runs 1 to 248. The automatic setting is held by m_ocrAutoBW, not by this
            // scale.
            m_whiteBlackThreshhold = new LabeledScale(grpOCR, "Black/Whit&e Threshhold", 1, "Min", 248, "Max"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            m_whiteBlackThreshhold.setVisible(false);
            // The scale runs 1 to 255. It is hidden but still written back in doTransfer.
            m_ocrAccuracy = new LabeledScale(grpOCR, "OCR Speed", 1, "Fast", 255, "Accurate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            m_ocrAccuracy.setVisible(false);
            createLabel(grpOCR, "  Language Profile:", "East"); //$NON-NLS-1$ //$NON-NLS-2$
            m_ocrLanguage = createComboBox(grpOCR);
            new WidgetBinding(m_ocrLanguage, "option.text.detail.ocr.language"); //$NON-NLS-1$
        }
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
    
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvv Protected Methods vvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * <pre><strong>Description</strong>
     * Transfers the options between this control and the
     * <code>ConversionParams</code>: direction 0 collects the control values
     * into the parameters, direction 1 loads the parameters into the controls.
     * </pre>
     */
    @Override
    protected final void doTransfer(final int direction)
    {
        final ConversionParams cp = getConversionParams(); 
    	// This must give the same answer as in the constructor. Otherwise the OCR fields read
    	// below are null.
    	final boolean ocr = getController().isOcrEnabledForUser();
        switch (direction) {
        case 0:
            // The cast holds only because every button in m_textMode was built from a TextMode
            // constant.
            cp.setTextMode((ConversionParams.TextMode)m_textMode.getSelected());
            if (ocr) {
                cp.setOCRMode(ConversionParams.OCRMode.fromString(WidgetBinding.getSelectedKey(m_ocrMode)));
                // Set if the threshold, accuracy or force setting changes. Mode and language
                // changes never trigger invalidation.
                boolean invalidateOcrTxtMap = false;
                final int oldThreshold = cp.getBlackWhiteThreshhold();
                // -1 is stored for automatic detection, otherwise the scale value from 1 to 248.
                cp.setBlackWhiteThreshhold(m_ocrAutoBW.isSelected() ? -1 : m_whiteBlackThreshhold.getSelection());
                // Compares the getter after the set, so the flag follows what cp actually holds
                // rather than the raw control value.
                invalidateOcrTxtMap |= oldThreshold != cp.getBlackWhiteThreshhold();
                final int oldOcrAccuracy = cp.getOCRAccuracy();
                cp.setOcrAccuracy(m_ocrAccuracy.getSelection());
                invalidateOcrTxtMap |= oldOcrAccuracy != cp.getOCRAccuracy();
                final boolean oldForce = cp.isForceOCR();
                cp.setForceOCR(m_ocrForce.isSelected());
                invalidateOcrTxtMap |= oldForce != cp.isForceOCR();
                // Invalidated at most once per collect, however many of the three settings
                // changed.
                if (invalidateOcrTxtMap) getController().refreshOcr();
            	cp.setOCRLanguageType(ConversionParams.OCRLanguageType.fromString(WidgetBinding.getSelectedKey(m_ocrLanguage)));
            }
            // The panel edits only the "default" entry. Other font substitution keys are left as
            // they are.
            cp.getFontSubstitutions().set("default", m_compSubstFont.getFontSubstitution()); //$NON-NLS-1$
            break;

        case 1:
            m_textMode.setSelected(cp.getTextMode());
            if (ocr) {
                WidgetBinding.setSelectedKey(m_ocrMode, cp.getOCRMode().getAlias());
                final int threshold = cp.getBlackWhiteThreshhold();
                // While automatic detection is on, the scale shows 128. Unticking the box then
                // stores 128 unless the scale is moved.
                if (threshold == -1) m_whiteBlackThreshhold.setSelection(128);
                else m_whiteBlackThreshhold.setSelection(cp.getBlackWhiteThreshhold());
                m_ocrAutoBW.setSelected(threshold == -1);
                m_ocrAccuracy.setSelection(cp.getOCRAccuracy());
                m_ocrForce.setSelected(cp.isForceOCR());
                WidgetBinding.setSelectedKey(m_ocrLanguage, cp.getOCRLanguageType().getAlias());
            }
            // setFontSubstitution dereferences its argument, so a "default" entry must exist
            // before loading.
            m_compSubstFont.setFontSubstitution(cp.getFontSubstitutions().get("default")); //$NON-NLS-1$
            break;
        }
    }
    @Override
    public boolean shouldBeAccessible()
    {
        // The same "TextOptions" key also gates the font controls in updateControls.
        return isEnabled("TextOptions"); //$NON-NLS-1$
    }
    /**
     * Updates control states prior to display.
     */
    @Override
    protected final void updateControls()
    {
        m_compSubstFont.setEnabled(isEnabled("TextOptions")); //$NON-NLS-1$
        if (getController().isOcrEnabledForUser()) {
            // The manual threshold is editable only while automatic detection is off.
            m_whiteBlackThreshhold.setEnabled(!m_ocrAutoBW.isSelected());
            ConversionParams.OCRMode ocrMode =  ConversionParams.OCRMode.fromString(WidgetBinding.getSelectedKey(m_ocrMode));
            // Reads the combo directly, not cp, so the state follows unsaved edits. The comparison
            // is by reference to ConversionParams.NO_OCR.
            m_ocrForce.setEnabled(ocrMode != ConversionParams.NO_OCR);
        }
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^ Protected Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Text mode selector.
     */
    private EnumRadioGroup m_textMode;
    /**
     * OCR Mode.
     */
    private JComboBox m_ocrMode;
    /**
     * OCR Language.
     */
    private JComboBox m_ocrLanguage;
    /**
     * Always apply OCR to all pages?
     */
    private JCheckBox m_ocrForce;
    /**
     * Automatically detect threshold between black and white?
     */
    private JCheckBox m_ocrAutoBW;

    /**
     * Pixels are converted between black and white depending on whether they're lighter
     * or darker than this value.
     */
    private LabeledScale m_whiteBlackThreshhold;
    /**
     * Higher number means higher accuracy but slower ocr.
     */
    private LabeledScale m_ocrAccuracy;
    /**
     * Group holding the default font settings.
     */
    private JPanel m_grpFont;
    /**
     * Font substitution settings.
     */
    private SubstFontComposite m_compSubstFont;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
