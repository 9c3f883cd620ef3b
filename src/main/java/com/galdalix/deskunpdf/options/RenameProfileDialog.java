package com.galdalix.deskunpdf.options;

import javax.swing.JFrame;

/**
 * Prompts the user for a new name for a profile.
 */
public class RenameProfileDialog extends ProfileDialog
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * @param parent The parent frame.
     * @param origName The original profile name.
     */
    public RenameProfileDialog(final JFrame parent, final String origName)
    {
        // Passing origName makes the field start with the old name fully selected.
        super(parent, "Rename Profile", "Rename Current Profile", "Associate your current profile with a new name.", origName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        m_original = origName;
    }
    /**
     * @return the new name of the profile that was entered.
     */
    public final String getResult()
    {
        // null unless OK was pressed. Cancel and Escape only hide the dialog.
        return m_result;
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Protected Methods vvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Stores the entered name as the result.
     */
    @Override
    public final void onOK()
    {
        // OK is enabled only for a name that passed validateName, so this differs from m_original.
        m_result = getValue();
    }
    /**
     * Vetoed when the same name is entered.
     *
     * @see com.galdalix.deskunpdf.options.ProfileDialog#validateName(java.lang.String)
     */
    @Override
    protected String validateName(final String value)
    {
        // The comparison is exact and case-sensitive. "Report" renamed to "report" reaches the
        // inherited check.
        // m_originalName is set before the base constructor validates the starting text; m_original
        // is not assigned until that constructor has returned.
        if (m_originalName.equals(value)) return "New name must differ from original"; //$NON-NLS-1$
        return super.validateName(value);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^ Protected Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * The return results.  This is <code>null</code> if <em>Cancel</em>
     * was pressed.
     */
    private String m_result;
    /**
     * The original profile name.
     */
    private String m_original;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
