/*
 * Lays out the About dialog in its constructor: the application icon on the left, a column of text
 * lines in the centre, and a right-aligned OK row at the bottom. The edition and activation line
 * is built from the controller once, when the dialog is created.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.app.AppInfo;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.DialogBase;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Help > About: product title, version and build, edition and activation state, and a link to the
 * web site (WebsiteLinkAction). OK and Escape hide the dialog (AboutDialogCloser) so it can be shown
 * again; invoke() comes from DialogBase.
 */
@SuppressWarnings("serial")
public class AboutDialog extends DialogBase {

  public AboutDialog(final JFrame parent, final Controller controller) {
    super(parent, "deskunpdf:about");
    this.controller = controller;
    setTitle("About " + AppInfo.title);

    final JPanel p = new JPanel(new BorderLayout(10, 10));
    p.setBorder(new EmptyBorder(12, 12, 12, 12));

    final JLabel icon = new JLabel(UiUtil.getIcon("image.appicon48"));
    icon.setVerticalAlignment(JLabel.TOP);
    p.add(icon, BorderLayout.WEST);

    // A GridLayout with 0 rows and 1 column stacks any number of labels vertically, each given the
    // same height.
    final JPanel info = new JPanel(new GridLayout(0, 1, 2, 2));
    p.add(info, BorderLayout.CENTER);
    info.add(new JLabel("<html><b>" + AppInfo.title + "</b></html>"));
    info.add(new JLabel("Version " + AppInfo.userVersion + " (build " + AppInfo.build + ")"));
    // The label text is fixed when the label is made, so the two controller flags are read only at
    // this point.
    info.add(new JLabel((controller.isProfessional() ? "Professional" : "Standard") + " Edition, "
        + (controller.isActivated() ? "activated" : "not activated (trial)")));
    final JLabel link = new JLabel("<html><font color=\"blue\"><u>www.vendor.example</u></font></html>");
    UiUtil.makeClickable(link, new WebsiteLinkAction(this));
    info.add(link);

    final JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    p.add(bottom, BorderLayout.SOUTH);
    final AboutDialogCloser closer = new AboutDialogCloser(this);
    final JButton ok = createButton(bottom, "OK");
    ok.addActionListener(closer);
    // The same closer serves both keys. Enter reaches it through the default button, and Escape is
    // bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so it works whichever child has focus.
    getRootPane().setDefaultButton(ok);
    getRootPane().registerKeyboardAction(closer, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    getContentPane().add(p);
  }

  /**
   * This field is assigned once in the constructor and cannot change. The constructor's own code
   * reads the parameter rather than this field.
   */
  final Controller controller;
}
