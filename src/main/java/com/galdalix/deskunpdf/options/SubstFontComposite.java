package com.galdalix.deskunpdf.options;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.options.FontSubstitution;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Panel for the font substitution settings: the font family, a point size
 * adjustment and whether the substitution overrides all fonts.
 */
public class SubstFontComposite extends JPanel
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Main constructor.
     *
     * @param parent Parent container.
     */
    public SubstFontComposite(final JPanel parent)
    {
        // Adds itself to the parent before building its own content.
        parent.add(this);
        setLayout(new GridLayout(0, 1, 1, 5));
        // Transparent only when OSNative.getOS() returns 2, as with compUpper below.
        if (OSNative.getOS() == 2) setOpaque(false);

        // Upper composite
        final JPanel compUpper = new JPanel();
        if (OSNative.getOS() == 2) compUpper.setOpaque(false);
        add(compUpper);

        compUpper.setLayout(new BorderLayout(5, 5));
        m_font = new JComboBox();
        compUpper.add(m_font, BorderLayout.CENTER);

        DefaultComboBoxModel model = (DefaultComboBoxModel)m_font.getModel();
        // A snapshot taken once. Fonts installed later do not appear until a new panel is built.
        final String[] fontFamilies = getAvailableFontFamilies();
        for (int i = 0; i < fontFamilies.length; i++) {
            model.addElement(fontFamilies[i]);
        }

        m_scale = new JComboBox();
        compUpper.add(m_scale, BorderLayout.EAST);

        // 21 entries for -10 to +10, so the index is the adjustment plus 10. Positive values read
        // "+3 pts"; zero and negative values read "0" and "-3".
        for (int i = -10; i <= 10; i++) {
            String val = Integer.toString(i);
            if (i > 0) val = "+" + val + " pts"; //$NON-NLS-1$ //$NON-NLS-2$
            ((DefaultComboBoxModel)m_scale.getModel()).addElement(val);
        }
        // Index 10 is an adjustment of 0.
        m_scale.setSelectedIndex(10);

        m_override = new JCheckBox();
        add(m_override);
        m_override.setText("Override All"); //$NON-NLS-1$

        updateUI();
    }
    /**
     * Extracts the font substitution information from the UI to construct and
     * return as output a <code>{@link FontSubstitution}</code> object that
     * represents it.
     *
     * @return The font substitution information.
     */
    public final FontSubstitution getFontSubstitution()
    {
        final boolean enabled = m_override.isSelected();
        // Maps the index back to an adjustment: index 13 gives +3, index 0 gives -10.
        final int scale = m_scale.getSelectedIndex() - 10;
        String name;
        final String origName = (String)m_font.getSelectedItem();
        // An empty name or no selection becomes null.
        if (origName != null && origName.length() > 0) name = origName;
        else name = null;
        final FontSubstitution fs = new FontSubstitution(enabled, name, scale);
        return fs;
    }
    /**
     * Specifies a font substitution to define on this control.
     *
     * @param fs The <code>FontSubstitution</code>.
     */
    public final void setFontSubstitution(final FontSubstitution fs)
    {
        m_override.setSelected(fs.isEnabled());
        // A null name becomes "". JComboBox ignores an item that is not in its list when it is not
        // editable, so an unknown name keeps the previous font selected.
        m_font.setSelectedItem(Utils.orEmpty(fs.getName()).toString());
        // The adjustment must lie in -10..10. Outside that range the index is invalid and
        // JComboBox throws IllegalArgumentException.
        m_scale.setSelectedIndex(fs.getPointSizeAdjustment() + 10);
    }
    @Override
    public final void setEnabled(final boolean enabled)
    {
        // Applies the state to the three child controls the user interacts with.
        m_override.setEnabled(enabled);
        m_font.setEnabled(enabled);
        m_scale.setEnabled(enabled);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Whether the substitution overrides all fonts.
     */
    private JCheckBox m_override;
    /**
     * Substitute font family.
     */
    private JComboBox m_font;
    /**
     * Point size adjustment.
     */
    private JComboBox m_scale;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
    
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvr Private Methods vvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Returns the font family names available in the local graphics
     * environment.
     *
     * @return The names of the available fonts.
     */
    private String[] getAvailableFontFamilies()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment()
                                  .getAvailableFontFamilyNames();
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^ Private Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
