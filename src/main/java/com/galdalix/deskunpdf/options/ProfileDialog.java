package com.galdalix.deskunpdf.options;

import com.galdalix.common.util.Utils;
import com.galdalix.deskunpdf.widgets.ProfilesComboHelper;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.TitleAreaDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Provides common functionality for prompting the user for information about a
 * profile.
 */
public abstract class ProfileDialog extends TitleAreaDialog
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Constructor.
     */
    public ProfileDialog(final JFrame parent,
                         final String title,
                         final String shortDescription,
                         final String longDescription,
                         final String originalName)
    {
        super(parent, "deskunpdf:profile"); //$NON-NLS-1$
        m_title = title;
        m_shortDescription = shortDescription;
        m_longDescription = longDescription;
        m_originalName = originalName;
        // Called last, after the fields it may read are assigned.
        create(title);
    }

    @Override
    protected final void createDialogArea(final JPanel dlg)
    {
        final JPanel main = new JPanel();
        dlg.add(main);
        main.setLayout(new VerticalLayout());

        final JLabel errorIcon = new JLabel(
            "<html><body><h3>" + m_shortDescription + "</h3>" + "<p>" + m_longDescription + "</p>" + "<p>&nbsp;</p>" + "</body></html>");
        errorIcon.setIcon(UiUtil.getIcon("image.preferences")); //$NON-NLS-1$
        errorIcon.setBorder(BorderFactory.createEtchedBorder());
        main.add(errorIcon);

        // Empty until applySize sets an error.
        m_errorMessage = new JLabel();
        main.add(m_errorMessage);

        final JPanel grpProfile = createGroup(dlg, "Profile"); //$NON-NLS-1$
        // One column with as many rows as are added.
        grpProfile.setLayout(new GridLayout(0, 1, 1, 0));
        dlg.add(grpProfile);

        // "Name: [textbox]"
        final JPanel upper = new JPanel();
        grpProfile.add(upper);
        upper.setLayout(new BorderLayout(10, 10));
        createLabel(upper, "&Name:", "West"); //$NON-NLS-1$ //$NON-NLS-2$
        m_name = new JTextField();
        upper.add(m_name, "Center"); //$NON-NLS-1$

        // Preselects the whole existing name so that typing replaces it.
        if (m_originalName != null) {
            m_name.setText(m_originalName);
            m_name.setSelectionStart(0);
            m_name.setSelectionEnd(m_originalName.length());
        }
        // Added after the initial setText, so that text is validated by the applyIcon call at the
        // end rather than by this listener.
        m_name.getDocument().addDocumentListener(new NameFieldDocumentListener(this));

        // Button panel
        final JPanel buttonPanel = new JPanel();
        dlg.add(buttonPanel);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        final JPanel inner = new JPanel();
        inner.setLayout(new GridLayout(0, 2, 5, 5));
        buttonPanel.add(inner);
        m_ok = createButton(inner, "OK"); //$NON-NLS-1$
        m_ok.addActionListener(new ProfileOkListener(this));
        // Enter acts as OK. While OK is disabled for an invalid name, Enter does nothing.
        getRootPane().setDefaultButton(m_ok);

        final ProfileCancelListener cl = new ProfileCancelListener(this);
        createButton(inner, "Cancel").addActionListener(cl); //$NON-NLS-1$
        // Escape anywhere in the window runs the same listener as the Cancel button.
        getRootPane().registerKeyboardAction(cl,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Validates the starting text, so OK begins disabled for an empty or rejected name.
        applyIcon();
    }
    /**
     * Performs the OK action for a subclass.
     */
    protected abstract void onOK();
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Protected Methods vvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * @return the text of the name field.
     */
    protected final String getValue()
    {
        return m_name.getText();
    }
    /**
     * @return An error message for an invalid name, or <code>null</code> if the name is valid.
     */
    protected String validateName(final String value)
    {
        // null means the name is accepted. A subclass may add vetoes before calling this.
        return ProfilesComboHelper.validateProfileName(value);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^ Protected Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvr Private Methods vvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Applies an error message or clears it if no error (argument == null).
     *
     * @param txt The error message.
     */
    private void applySize(final String txt)
    {
        // Both null and "" clear the message. Other text is wrapped in red HTML without escaping.
        if (Utils.isEmpty(txt)) m_errorMessage.setText(""); //$NON-NLS-1$
        else m_errorMessage.setText(
            "<html><body><font color=\"red\">" + txt + "</font></body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
     * Validates the entered name, shows any error message and enables the OK
     * button only for a valid, non-empty name.
     */
    final void applyIcon()
    {
        // An empty name disables OK without showing an error, so a cleared field shows no message.
        final String value = getValue();
        if (Utils.isEmpty(value)) {
            m_ok.setEnabled(false);
            applySize(null);
            return;
        }
        final String err = validateName(value);
        // A rejected name shows the message and disables OK. OK is enabled only when both checks
        // pass.
        if (err != null) {
            applySize(err);
            m_ok.setEnabled(false);
            return;
        }
        applySize(null);
        m_ok.setEnabled(true);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^ Private Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    /**
     * Dialog title.
     */
    private String m_title;
    /**
     * Short description of the operation being performed with the profile.
     */
    private String m_shortDescription;
    /**
     * Long description of the operation being performed with the profile.
     */
    private String m_longDescription;
    /**
     * The name of the existing profile, if any.
     */
    String m_originalName;
    /**
     * Profile name.
     */
    private JTextField m_name;
    /**
     * OK button.
     */
    private JButton m_ok;
    /**
     * Validation error message.
     */
    private JLabel m_errorMessage;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
