/*
 * Dialog showing a bundled HTML getting-started page with a "show at startup" checkbox and a Close
 * button. The standard page is loaded while the dialog is built; setPro replaces it with the Pro
 * or standard page, and any failure there leaves the current page in place. invoke stores the
 * callback, then shows the dialog through the base class's invoke(). The checkbox state is read
 * and written through the StartupInvocable methods.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.app.ObjectCallback;
import com.galdalix.controller.StartupInvocable;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.DialogBase;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.hyperlink.EditorPaneLinkVisitor;

public class GettingStartedDialog extends DialogBase implements StartupInvocable
{
    public GettingStartedDialog(JFrame parent, String title)
    {
        super(parent, "swingapp:gettingstarted", false);
        applyIcon();
        setTitle(title);
    }

    /**
     * Reads the checkbox built in applyIcon, which the constructor has already run.
     */
    @Override
    public final boolean isShowOnStartup()
    {
        return showOnStartup.isSelected();
    }

    @Override
    public final void setShowOnStartup(boolean isShown)
    {
        showOnStartup.setSelected(isShown);
    }

    @Override
    public final void setPro(boolean isPro)
    {
        this.isPro = isPro;
        try
        {
            if (this.isPro)
            {
                showPage("/GettingStarted-Pro.html");

            } else
            {
                showPage("/GettingStarted.html");
            }
        } catch (Exception ex)
        {
        }
    }

    @Override
    public final void invoke(ObjectCallback callback)
    {
        this.callback = callback;
        invoke();
    }

    /**
     * Created by its field initializer, before the constructor calls applyIcon, which needs its
     * output pane.
     */
    private EditorPaneLinkVisitor visitor = new EditorPaneLinkVisitor();

    private JCheckBox showOnStartup;

    ObjectCallback callback;

    private boolean isPro;
    
    // Reads a page in the calling thread: two background loads started one after the other (the
    // standard page, then setPro's) could leave the pane empty.
    private void showPage(String name) throws IOException
    {
        // try-with-resources closes the stream after reading; the resource URL is passed along as
        // the stream's description.
        try (InputStream in = getClass().getResourceAsStream(name))
        {
            visitor.getOutputComponent().read(in, getClass().getResource(name));
        }
    }

    private void applyIcon()
    {
        JPanel root = new JPanel();
        root.setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane(visitor.getOutputComponent());
        root.add(scrollPane, BorderLayout.CENTER);


        try
        {
            // A missing or unreadable page leaves the pane empty; the error is ignored.
            showPage("/GettingStarted.html");
        } catch (IOException ex)
        {
        }

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new VerticalLayout());
        root.add(southPanel, BorderLayout.SOUTH);

        showOnStartup = createCheckBox(southPanel, "&Show this each time I start the application");

        JPanel grid_1 = new JPanel();
        southPanel.add(grid_1);
        grid_1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        grid_1.setBorder(BorderFactory.createEtchedBorder());

        JPanel grid_2 = new JPanel();
        // One column with 5-pixel gaps; it holds only the Close button.
        grid_2.setLayout(new GridLayout(0, 1, 5, 5));
        grid_1.add(grid_2);

        GettingStartedSkipListener skipListener = new GettingStartedSkipListener(this);
        JButton okButton = createButton(grid_2, "Close");
        okButton.addActionListener(new GettingStartedOkListener(this));

        // Enter presses Close through the default button, while Escape runs the skip listener, so
        // the two keys reach different listeners.
        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(skipListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Add panel to content pane
        getContentPane().add(root);

        UiUtil.bindLabels(root);
    }
}
