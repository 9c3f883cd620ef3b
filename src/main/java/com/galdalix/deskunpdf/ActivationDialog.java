package com.galdalix.deskunpdf;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.app.AppInfo;
import com.galdalix.controller.Ui;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.progress.Threads;
import com.galdalix.swingapp.widget.DialogBase;
import com.galdalix.swingapp.widget.ProgressMonitorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Asks for the activation code (or, once activated without OCR, the OCR add-on code) and sends it
 * to the activation server. The buttons and the progress task are the listener classes of this
 * package; the request itself runs on its own thread (ActivationCheckTask) while
 * ActivationProgressTask polls actMsg for the answer.
 */
public class ActivationDialog extends DialogBase
{
  /**
   * Shown instead of the server's message when the code entered unlocks only the OCR add-on while
   * the program itself is not activated.
   */
  static String ocrActivationWarning =
    "This code activates the OCR add-on module only. Please activate " + AppInfo.title
    + " first with its own activation code, then enter this code as the OCR activation code.";

  final Ui app;
  final Controller controller;

  JTextField activationCode;
  JTextField ocrActivationCode;

  /**
   * The code being sent, read from the field when Activate is pressed.
   */
  String activationCodeString = "";

  /**
   * Empty until the activation thread stores the server's answer.
   */
  String actMsg = "";
  boolean actSuccess;

  public ActivationDialog(JFrame parent, Controller controller, Ui app)
  {
    super(parent, "deskunpdf:activation");
    this.controller = controller;
    this.app = app;
    createContents();
  }

  private void createContents()
  {
    setTitle("Activate " + AppInfo.title);
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new ExitOnCloseListener(this));

    JPanel p = new JPanel(new BorderLayout(5, 5));
    p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

    boolean activated = ActivationManager.isActivated();
    p.add(new JLabel("<html>" + (activated
        ? AppInfo.title + " is activated. Enter the activation code of the OCR add-on module."
        : AppInfo.title + " is running in trial mode. Enter your activation code to activate it.")
      + "</html>"), BorderLayout.NORTH);

    JPanel fields = createGroup(p, "Activation");
    fields.setLayout(new GridLayout(0, 2, 5, 5));
    p.add(fields, BorderLayout.CENTER);

    createLabel(fields, "Serial number:");
    JTextField serial = new JTextField(ActivationManager.getSerial());
    serial.setEditable(false);
    fields.add(serial);

    createLabel(fields, "&Activation code:");
    activationCode = new JTextField(activated ? ActivationManager.getActivationText() : "");
    activationCode.setEnabled(!activated);
    fields.add(activationCode);

    createLabel(fields, "&OCR activation code:");
    ocrActivationCode = new JTextField(ActivationManager.isOcrAllowed()
                                       ? ActivationManager.getOcrActivationText() : "");
    ocrActivationCode.setEnabled(activated && !ActivationManager.isOcrAllowed());
    fields.add(ocrActivationCode);

    JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    p.add(bottom, BorderLayout.SOUTH);

    JButton activate = createButton(bottom, "Acti&vate");
    activate.addActionListener(new ActivateButtonListener(this));
    getRootPane().setDefaultButton(activate);

    createButton(bottom, "&Trial").addActionListener(new TrialButtonListener(this));
    createButton(bottom, "&Purchase").addActionListener(new PurchaseHelpListener(this));

    final ContactUrlTask contact = new ContactUrlTask(this);
    createButton(bottom, "&Contact Support").addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        { contact.run(); }
      });

    createButton(bottom, "Cancel").addActionListener(new CancelButtonListener(this));

    getRootPane().registerKeyboardAction(new HideDialogListener(this),
                                         KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                         JComponent.WHEN_IN_FOCUSED_WINDOW);

    getContentPane().add(p);
  }

  /**
   * Activate: sends the code of the enabled field and waits for the answer under a progress
   * dialog. A refusal is shown by ActivationErrorTask; only an answer containing "success"
   * closes the dialog.
   */
  void applyIcon()
  {
    JTextField field = ActivationManager.isActivated() ? ocrActivationCode : activationCode;
    activationCodeString = field.getText().trim();

    actMsg = "";
    actSuccess = true;

    new ProgressMonitorDialog(this, "Activation").run(true, new ActivationProgressTask(this, false));

    if (actSuccess && (actMsg.indexOf("success") != -1))
    {
      showActivationMessage(1, "Activation", AppInfo.title + " has been activated successfully.");
      setReturnCode(RESULT_SUCCESS);
      setVisible(false);
    }
  }

  /**
   * Sends the request on its own thread; ActivationProgressTask polls actMsg meanwhile.
   */
  void runActivationThread()
  {
    Threads.newThread("Activation", new ActivationCheckTask(this)).start();
  }

  /**
   * Cancel: closes the dialog and clears it, so it starts afresh when it is shown again.
   */
  void scheduleRestart()
  {
    actMsg = "";
    activationCodeString = "";
    setReturnCode(RESULT_CANCEL);
    setVisible(false);
  }

  void showActivationMessage(int type, String title, String message)
  {
    app.showMessageDialog(type, title, message);
  }

  /**
   * Opens a page of the vendor's site (purchase, contact) in the browser.
   */
  void submitCode(String url)
  {
    app.openUrl(url);
  }
}
