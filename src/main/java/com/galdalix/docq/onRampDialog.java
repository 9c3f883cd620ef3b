/*
 * Shows a modal login dialog that collects the user ID, password and document title. It writes the
 * Remember Login and Open in DocQ choices straight to user preferences as they are toggled.
 * Controls are placed with absolute bounds on a null layout. When a cached login exists, the
 * password field is disabled and filled with a placeholder that getPWD() reports as empty. Cancel
 * and closing the window both set the user ID and password to "x", which UploadTask reads as an
 * abort.
 */
package com.galdalix.docq;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class onRampDialog extends JDialog {
	
  public static final String PREF_KEY = "org.galdalix.docq";

  Preferences prefs;
	
  /**
   * toolkitModal picks TOOLKIT_MODAL when true and APPLICATION_MODAL otherwise; nologin means the
   * credentials must be typed.
   */
  public onRampDialog(Frame parent, String uid, Boolean nologin,Boolean autoLaunch,String docTitle,Boolean toolkitModal) {
	super(parent, "DocQ OnRamp", toolkitModal? ModalityType.TOOLKIT_MODAL : ModalityType.APPLICATION_MODAL);
	URL url = this.getClass().getResource("/images/OnRamp24.png");
	setIconImage((new ImageIcon(url)).getImage());

	prefs = Preferences.userRoot();
	
    setTitle("DocQ OnRamp");
    
    // center on screen
    setLocationRelativeTo(null);
    
    getContentPane().setLayout(null);
    setSize(580,320);
    setVisible(false);	
    JLabel1.setText("User ID:");
    getContentPane().add(JLabel1);
    JLabel1.setBounds(42,22,48,24);
    JLabel2.setText("Password:");
    getContentPane().add(JLabel2);
    JLabel2.setBounds(42,60,72,24);
    _uid.setText(uid);
    getContentPane().add(_uid);
    _uid.setMargin(new Insets(0,3,0,3));
    _uid.setBounds(102,22,200,24);
    // The sign-up link appears only when a login is needed and no user ID is known.
    if(nologin && uid.length()==0){
	    JLabelAcct.setText("<html><font color='blue'>Don't have an account?  <u>Get one, its FREE and easy!</u></font></html>");
	    getContentPane().add(JLabelAcct);
	    JLabelAcct.setBounds(70,120,275,24);  
	    JLabelAcct.addMouseListener(
	    			new PricingLinkListener(this)
	       	  );
    }
   
    getContentPane().add(_title);
    _title.setMargin(new Insets(0,3,0,3));
    _title.setBounds(80,165,275,24);
    _title.setText(docTitle);
    JLabel3.setText("Doc Title:");
    getContentPane().add(JLabel3);
    JLabel3.setBounds(24,165,102,24);
    _ok.setText("OK");
    getContentPane().add(_ok);
    _ok.setBounds(60,244,84,24);
    getContentPane().add(_pwd);
    _pwd.setMargin(new Insets(0,3,0,3));
    _pwd.setBounds(102,60,200,24);
    _cachepwd.setBounds(102,90,120,24);
    _cachepwd.setText(" Remember Login");
    getContentPane().add(_cachepwd);
    _cancel.setText("Cancel");
    getContentPane().add(_cancel);
    _cancel.setBounds(264,244,84,24);
    _autolaunch.setBounds(80,193,120,24);
    _autolaunch.setText(" Open in DocQ");
    getContentPane().add(_autolaunch);
    _autolaunch.setSelected(autoLaunch);
    // With a cached login the checkbox starts ticked and the password field holds the placeholder,
    // so the field does not look empty.
    if(!nologin){
    	_pwd.setText("bogusvalue");
    	_pwd.disable();
    	_cachepwd.setSelected(true);
    }else
    	_cachepwd.setSelected(false);


    getRootPane().setDefaultButton(_ok);

    // Focus is steered only when a user ID is already filled in.
    if (uid.length() > 0)
        addWindowListener(
        		new FocusOnOpenListener(this)
        		);
    
    URL url2 = this.getClass().getResource("/images/onramp_side.png");
    ImageIcon icon = new ImageIcon(url2);
    JLabel label = new JLabel(icon);
    label.setPreferredSize(new Dimension(192, 296));    
	
    getContentPane().add(label);
    label.setBounds(388,-1,192,296);
	
    DialogActionListener listener = new DialogActionListener(this);
    
    _ok.addActionListener(listener);
    _cancel.addActionListener(listener);
    _cachepwd.addActionListener(listener);
    _autolaunch.addActionListener(listener);
  }

  /**
   * The dialog is recentred each time it is shown.
   */
  public void setVisible(boolean b) {
	    super.setLocationRelativeTo(null);
	    super.setVisible(b);
  }	  
  
  /**
   * The first call grows the window by its insets, so the 580x320 set in the constructor becomes
   * the content area; for example, insets of 30 at the top and 8 elsewhere give 596x358.
   */
  public void addNotify() {
    // Record the size of the window prior to calling parents addNotify.
    Dimension size = getSize();

    super.addNotify();

    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;

    // Adjust size of frame according to the insets
    Insets insets = getInsets();
    setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
  }

  // Used by addNotify
  boolean frameSizeAdjusted = false;

  JLabel JLabel1 = new JLabel();
  JLabel JLabel2 = new JLabel();
  JLabel JLabel3 = new JLabel();
  JLabel JLabel4 = new JLabel();
  JLabel JLabel5 = new JLabel();
  JLabel JLabelAcct = new JLabel();
  JTextField _uid = new JTextField();
  JTextField _title = new JTextField();
  JCheckBox _cachepwd = new JCheckBox();
  JCheckBox _autolaunch = new JCheckBox();
  JButton _ok = new JButton();
  JPasswordField _pwd = new JPasswordField();
  JButton _cancel = new JButton();

  void Ok_actionPerformed(ActionEvent e) {
	  setVisible(false);
  }
  
  /**
   * Closing the window is handled like Cancel, so the caller sees the "x" pair.
   */
  protected void processWindowEvent(WindowEvent e) {
      super.processWindowEvent(e);

      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
    	  _uid.setText("x");
    	  _pwd.setText("x");
  	  	setVisible(false);
      }
    }
  
  
  void Cancel_actionPerformed(ActionEvent e) {
	  _uid.setText("x");
	  _pwd.setText("x");
	  setVisible(false);
	}



  public String getUID() {
	return _uid.getText();
  }
  
  /**
   * Writes lCache at once, "" when ticked and "disabled" when not, so the choice is kept even if
   * the dialog is then cancelled. Ticking puts the placeholder in an empty password field;
   * unticking clears the field for typing.
   */
  public void toggleCache(){
	  if(_cachepwd.isSelected()){
		  prefs.put(UploadTask.PREFS_NODE + ".lCache","");
		  if(_pwd.getText().length()==0)
			  _pwd.setText("bogusvalue");
		  _pwd.disable();
	  }else{
		  prefs.put(UploadTask.PREFS_NODE + ".lCache","disabled");
		  _pwd.setText("");
		  _pwd.enable();
	  }
  }
  
  /**
   * An empty oViewer value means the uploaded file is opened in the browser viewer afterwards;
   * "disabled" turns that off.
   */
  public void toggleLaunch(){
	  if(_autolaunch.isSelected())
		  prefs.put(UploadTask.PREFS_NODE + ".oViewer", "");
	  else
		  prefs.put(UploadTask.PREFS_NODE + ".oViewer", "disabled");
  }
  
  /**
   * Text starting with the placeholder counts as no password, so login() and upload() get ""
   * instead of the placeholder.
   */
  public String getPWD() {
	  if( _pwd.getText().indexOf("bogusvalue")==0)
		  return "";
	  return _pwd.getText();
  }

	public String getDocTitle() {
		return _title.getText();
	}
}
