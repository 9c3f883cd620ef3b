package com.galdalix.docq;

import com.galdalix.scan2pdfimpl.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Start window with four transparent buttons over a background image; the button handler records
 * the chosen action in vAction.
 */
public class StartOnRampDialog extends JFrame {
	// vars
	int vAction = 0; // 0 - menu, 1 - upload file, 2 - scan file, 3 -
						// open docq web, 4 - open help

	String[] gargs;

	public StartOnRampDialog(Frame owner, String[] args) {
		// setup frame
		this.setAlwaysOnTop(false);
		this.setLocationRelativeTo(null);
		this.setTitle("DocQ OnRamp");
		Image icon = new ImageIcon(getClass().getResource("/images/OnRamp24.png")).getImage();
		this.setIconImage(icon);
		this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		// Buttons are added while the layout is null, so their setBounds positions apply as
		// absolute coordinates.
		getContentPane().setLayout(null);
		// This is the content size; addNotify later grows the frame by its insets.
		this.setSize(500, 350);
		this.setVisible(false);
		this.setResizable(false);

		gargs = args;

		// get menu buttons
		UploadButton.setText("Upload to DocQ");
		getContentPane().add(UploadButton);
		UploadButton.setBounds(70, 105, 175, 50);
		UploadButton.addActionListener(new StartDialogActionListener(this));

		ScanButton.setText("Scan to DocQ");
		getContentPane().add(ScanButton);
		ScanButton.setBounds(70, 167, 175, 50);
		ScanButton.addActionListener(new StartDialogActionListener(this));

		DocQButton.setText("Launch DocQ");
		getContentPane().add(DocQButton);
		DocQButton.setBounds(255, 105, 175, 50);
		DocQButton.addActionListener(new StartDialogActionListener(this));

		HelpButton.setText("Settings");
		getContentPane().add(HelpButton);
		HelpButton.setBounds(255, 167, 175, 50);
		HelpButton.addActionListener(new StartDialogActionListener(this));

		// setup GUI - use background image fpr all buttons
		JLabel backImage = new JLabel(new ImageIcon(getClass().getResource("/images/docq_onramp_loader2.png")));
		// BorderLayout registers only components added after this switch, so it leaves the
		// buttons' fixed bounds alone. Earlier-added components paint on top, so the buttons sit
		// over the image.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(backImage);
	}

	@Override
	public void setVisible(boolean vis) {
		// Re-centre on every show, since the constructor centres before the size is set.
		super.setLocationRelativeTo(null);
		super.setVisible(vis);
	}

	boolean frameSizeAdjusted = false;

	/**
	 * Size is read before super.addNotify because insets are only known once the native peer
	 * exists. The flag limits the growth to once. Example: 500x350 with insets left 8, right 8,
	 * top 31, bottom 8 becomes 516x389.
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
		setSize(insets.left + insets.right + size.width, insets.top
				+ insets.bottom + size.height);
	}

	JLabel JLabel1 = new JLabel();
	JButton UploadButton = new TransparentButton();
	JButton ScanButton = new TransparentButton();
	JButton DocQButton = new TransparentButton();
	JButton HelpButton = new TransparentButton();
	JTextField _uid = new JTextField();
	JTextField _title = new JTextField();

	// methods
	public int getAction() {
		return vAction;
	}

	// file types offered in the upload chooser
	private final static String[] fileExtensions = { "pdf", "doc", "ppt", "xls", "docx", "pptx", "xlsx", "gif", "tif", "png", "jpg" };

	/**
	 * Starts the upload and returns without waiting for it to finish.
	 */
	public final void uploadFile(String pathName) {
		UploadTask sendFileTask = new UploadTask(pathName, true, false, this);

		sendFileTask.start();
	}

	/**
	 * show a chooser dialog to allow user to pick a file to upload to DocQ and return name
	 */
	public final String getUploadFileName() {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new ExtensionFileFilter(fileExtensions));
		
		// do not use shell folder lookups in the chooser
		fc.putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
		
		fc.showOpenDialog(null);
		File file = fc.getSelectedFile();

		return (file == null ? null : file.getPath());
	}

} // class StartOnRampDialog
