/*
 * Builds and runs the main Swing window for collecting scanned or file-loaded page images into a
 * PDF, and exposes it to a host through the ScanEngine interface. init stores the host's
 * FileNamer, then buildWindow creates the named actions, the DocumentController, the menu bar and
 * the main panel, in that order. Menus, toolbar buttons and popup menus all share the same Action
 * objects from the actions map, and each action forwards to the controller or to a helper here.
 * Other classes in the package reach in through package-private fields such as
 * twainSourceSelector, imagePanel, controller and uiCallback, and post status text through
 * setStatus.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.awt.widget.PopupMenuMouseListener;
import com.galdalix.common.util.AppSettings;
import com.galdalix.controller.FileChooser;
import com.galdalix.java6compat.Java6Compat;
import com.galdalix.scan.FileNamer;
import com.galdalix.scan.ScanEngine;
import com.galdalix.scan2pdfimpl.controller.DocumentController;
import com.galdalix.scan2pdfimpl.controller.DocumentView;
import com.galdalix.scan2pdfimpl.uihelper.DocumentListModel;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class Scan2PDFUI extends JFrame implements ScanEngine {
	
	/**
	 * File extensions are lower case and carry no leading dot.
	 */
	static final String[] PDF_EXTENSIONS = { "pdf" };
	static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "tif", "gif", "png", "bmp" };
	
	/**
	 * Read once, when the class loads, from the "scan2pdf:thumbnail" size key.
	 */
	static final Dimension thumbnailSize = DimensionHelper.get("scan2pdf:thumbnail");
	
	/**
	 * These values are copied from DocumentController's static fields when this class loads.
	 */
	private static final String appName = DocumentController.windowTitle;
	static final String productName = DocumentController.productName;
	private static final String version = DocumentController.version;
	static final String siteName = DocumentController.websiteUrl;
	/**
	 * Dark gray, 32 in each RGB channel.
	 */
	static final Color backgroundColor = new Color(32, 32, 32);
	
	/**
	 * Null until the About dialog is first opened; each later opening replaces it with a new
	 * dialog.
	 */
	JDialog adialog = null;
	
	/**
	 * Both are created in buildWindow, so they are null until init has run.
	 */
	DocumentView uiCallback;
	DocumentController controller;
	
	JFileChooser fileChooser;
	
	/**
	 * Null when started through main; createActions reads it to choose the label of the "done"
	 * action.
	 */
	private FileNamer canSaveFile;
	
	/**
	 * Filled in createActions; the menus, toolbar and popups look actions up by these exact string
	 * keys.
	 */
	Map<String,MyAction> actions = new HashMap<String,MyAction>();
	
	// main panel
	ImagePanel imagePanel;
	/**
	 * A Thumbnails list over the controller's document; getThumbnailModel relies on its model
	 * being a DocumentListModel.
	 */
	JList thumbnails;
	
	// status
	File lastSuccessfullySavedFile;
	/**
	 * Both fields are returned unchanged by their getters and can be null or false until something
	 * sets them.
	 */
	boolean lastSuccessfullySavedFileTemp;
	
	// acquire
	private AcquireImageAction acquireImageAction;

	// toolbar;
	PaperSizeSelector paperSize;
	/**
	 * Created in buildToolBar; the acquire action checks whether it is enabled before it scans.
	 */
	TwainSourceSelector twainSourceSelector;

	// status bar
	JLabel status;

	// . constructors
	
	public static void main(String[] args) {
		// Standalone start: init gets a null FileNamer and chooser, so the "done" action is
		// labelled "Launch" plus the product name.
		Scan2PDFUI frame = new Scan2PDFUI();
		frame.init(null, null);
		
		// An interrupted sleep is ignored, and the frame is shown either way.
		try {
			Thread.sleep(400);
		} catch (Exception e) { }
		frame.setVisible(true);
	}
	
	/**
	 * The title passed here can be replaced in createActions, depending on the loaded properties.
	 */
	public Scan2PDFUI() {
		super(appName);
	}
	
	// . ScanEngine interface
	
	@Override
	public void init(FileNamer canSaveFile, FileChooser chooser) {
		// Must be set before buildWindow, because createActions and the DocumentController both
		// read it.
		this.canSaveFile = canSaveFile;
		fileChooser = new JFileChooser();
		
		buildWindow();
		
		// With DO_NOTHING_ON_CLOSE the close box does nothing by itself, and closing is left to
		// WindowCloseListener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener(this));
	}
	
	@Override
	public final File getLastSuccessfullySavedFile() {
		return lastSuccessfullySavedFile;
	}
	
	public final boolean getLastSuccessfullySavedFileTemp() {
		return lastSuccessfullySavedFileTemp;
	}

	@Override
	public final void setTrial(boolean value) {
		// Needs init to have run first; before that controller is null and this throws
		// NullPointerException.
		controller.setTrialMode(value);
	}
	
	// . helpers
  
  Boolean askConfirm(String idPrefix, boolean includeCancel) {
		// Returns null only for Cancel, and Cancel exists only when includeCancel is true; Yes
		// gives true.
		int options = (includeCancel) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
		int rc = JOptionPane.showConfirmDialog(this, idPrefix, appName, options);
		if (rc == JOptionPane.CANCEL_OPTION) {
			return null;
		}
		// Any other answer gives false, including closing the dialog, which returns CLOSED_OPTION.
		return (rc == JOptionPane.YES_OPTION) ? true : false;
  }

  void showInfo(String idPrefix) {
	JOptionPane.showMessageDialog(this, idPrefix, appName, JOptionPane.INFORMATION_MESSAGE);
  }

  final void showError(String str) {
	  JOptionPane.showMessageDialog(this, str, appName, JOptionPane.ERROR_MESSAGE);
	}
	
	// . UI bits
	
	private void createActions() {
		
        // Properties come from "/app.properties"; if registering throws anything, they are loaded
        // directly instead.
        Properties prop = new Properties();
        try {
      	  AppSettings.getInstance().registerProperties("/app.properties", prop);
        } catch (Exception e) { prop = AppSettings.getInstance().loadProperties("/app.properties"); }
        // One app.type value replaces the window title set in the constructor.
        if ("onramp".equals(prop.getProperty("app.type"))) {
        	
        	setTitle("DocQ OnRamp : Scan");
            
        }
		// Each action is an anonymous MyAction subclass whose actionPerformed forwards to the
		// controller or to a helper here.
		actions.put("openImage", new MyAction(this, "Add Image", loadIcon("openImage", "Add Image File")) { public final void actionPerformed(ActionEvent e) {
			uiCallback.showWaitCursor();
			
			setStatus("Opening image file. Please wait...");
			controller.setSkipStatusReset(true);
			// setStatus also posts through invokeLater, so the status text is updated before
			// CompletionTask runs on the event thread.
			javax.swing.SwingUtilities.invokeLater(new CompletionTask(this));
		}});
		actions.get("openImage").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_O);
		actions.get("openImage").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		
		actions.put("acquireImage", new MyAction(this, "Acquire Page(s)", loadIcon("acquire", "Acquire Page")) { public final void actionPerformed(ActionEvent e) {
			runAcquireAction(e);
		}});
		actions.get("acquireImage").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
		actions.get("acquireImage").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		
		actions.put("closePDF", new MyAction(this, "Close PDF", null) { public final void actionPerformed(ActionEvent e) {
			controller.confirmSaved(false);
		}});
		actions.get("closePDF").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
		actions.get("closePDF").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
		
		// A host-supplied FileNamer gives "Return to" plus the product name; without one the label
		// is "Launch" plus the product name.
		String donePrompt = (canSaveFile != null) ? "Return to "+productName : "Launch "+productName;
		if (productName == "OnRamp"){ donePrompt = "OnRamp to DocQ"; }
		// For the one product name the action calls returnToHost; for any other it calls
		// closeWindow, which may launch the viewer.
		actions.put("done", new MyAction(this, donePrompt, loadIcon(productName+"24", donePrompt)) { public final void actionPerformed(ActionEvent e) {
			if (productName != "OnRamp")
				closeWindow();
			else {
				returnToHost();
			}
		}});
		actions.get("done").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
		
		actions.put("savePDF", new MyAction(this, "Save PDF", loadIcon("save_pdf", "Save PDF")) { public final void actionPerformed(ActionEvent e) {
			controller.saveDocument(false);
		}});
		
		actions.get("savePDF").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
		actions.get("savePDF").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		// Delete with no modifier removes the selected page; focus then returns to the frame.
		actions.put("removeImage", new MyAction(this, "Remove Selected Page", loadIcon("removeImage", "Remove Selected Page")) { public final void actionPerformed(ActionEvent e) {
			controller.removeSelectedPage();
			requestFocus();
		}});
		actions.get("removeImage").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
		actions.get("removeImage").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_DELETE, 0));
		
		actions.put("movePageUp", new MyAction(this, "Move Page Up", loadIcon("movePageUp", "Move Page Up")) { public final void actionPerformed(ActionEvent e) {
			controller.movePageUp();
		}});
		actions.get("movePageUp").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);
		actions.get("movePageUp").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK));
	
		actions.put("movePageDown", new MyAction(this, "Move Page Down", loadIcon("movePageDown", "Move Page Down")) { public final void actionPerformed(ActionEvent e) {
			controller.movePageDown();
		}});
		actions.get("movePageDown").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
		actions.get("movePageDown").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK));
		
		actions.put("rotate90", new MyAction(this, "Rotate Counterclockwise", loadIcon("rotate90", "Rotate Counterclockwise")) { public final void actionPerformed(ActionEvent e) {
			// The argument is a rotation in degrees: 90 is labelled counterclockwise and 270
			// clockwise.
			controller.rotate(90);
		}});
		actions.get("rotate90").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_W);
		actions.get("rotate90").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_MASK));

  		actions.put("rotate180", new MyAction(this, "Rotate 180\u00B0", loadIcon("rotate180", "Flip Vertically")) { public final void actionPerformed(ActionEvent e) {
  			controller.rotate(180);
  		}});
  		actions.get("rotate180").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_1);
  		actions.get("rotate180").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK));

  		actions.put("rotate270", new MyAction(this, "Rotate Clockwise", loadIcon("rotate270", "Rotate Clockwise")) { public final void actionPerformed(ActionEvent e) {
  			controller.rotate(270);
  		}});
  		actions.get("rotate270").putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
  		actions.get("rotate270").putValue(Action.ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK));
  		
  		// Opens the signup page in the system browser through Java6Compat.
  		actions.put("freeAccount", new MyAction(this, "Signup for DocQ (free)", null) { public final void actionPerformed(ActionEvent e) {
  			Java6Compat.browse(URI.create("https://portal.example/signup"));
  		}});
	}
	
	private void buildWindow() {
		// Actions must exist before the menu bar and panels ask for them, and the controller must
		// exist before buildMainPanel, which reads its document and applies the paper size.
		createActions();
		
		uiCallback = new UiAdapter(this);
		controller = new DocumentController(uiCallback, canSaveFile);
		
		// Create the menubar.
		createMenuBar();
		
		// Now create content, first main panel
		Container contentPane = getContentPane();
		buildMainPanel(contentPane);
		
		// . Finish set-up
		Dimension size = DimensionHelper.get("scan2pdf:main");
		// Minimum, preferred and current size all come from the "scan2pdf:main" key, so the window
		// cannot shrink below its first size.
		setMinimumSize(size);
		setPreferredSize(size);
		setSize(size);
		
		// center
	    Dimension wndSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // Centers the frame: on a 1920x1080 screen an 800x600 window lands at (560, 240).
	    setLocation( (wndSize.width - getWidth()) / 2, (wndSize.height - getHeight()) / 2 );
	    // The one product name gets its own application icon resource.
	    if (productName == "OnRamp") {
	    	setIconImage(loadIcon("app_icon_onramp", appName).getImage());
	    }
	    else {
	    	setIconImage(loadIcon("app_icon", appName).getImage());

	    }
	}
	
	// . menu bar
	
	private DJMenu createMenu(String caption) {
		// UiUtil.setMnemonicText takes the caption; each menu's mnemonic key is set again after it
		// is created.
		DJMenu menu = new DJMenu(this);
		UiUtil.setMnemonicText(menu, caption);
		return menu;
	}
	
	private void createMenuBar() {
		// Create the menubar.
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		// menus
    	DJMenu menu;

    	// . file menu

    	menu = createMenu("File");
    	menuBar.add(menu);
		menu.setMnemonic(KeyEvent.VK_F);

		// . . items
		
		menu.add(new JMenuItem(actions.get("openImage")));
		menu.add(new JMenuItem(actions.get("acquireImage")));
		menu.add(new JMenuItem(actions.get("savePDF")));
		menu.add(new JMenuItem(actions.get("closePDF")));
		menu.addSeparator();
		// The "done" item sits below a separator, followed by Exit with Alt+X, which is handled by
		// ScanActionListener.
		menu.add(new JMenuItem(actions.get("done")));
		{
			JMenuItem item = new JMenuItem("Exit", KeyEvent.VK_X);
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK));
			item.addActionListener(new ScanActionListener(this));
			menu.add(item);
		}
		
		// . Document
		
		menu = createMenu("Document");
		menuBar.add(menu);
		menu.setMnemonic(KeyEvent.VK_D);

		// . . items

		menu.add(new JMenuItem(actions.get("removeImage")));
		menu.add(new JMenuItem(actions.get("movePageUp")));
		menu.add(new JMenuItem(actions.get("movePageDown")));

    	// . Page

		menu = createMenu("Page");
    	menuBar.add(menu);
		menu.setMnemonic(KeyEvent.VK_P);
		
		// . . items

		menu.add(new JMenuItem(actions.get("rotate90")));
		menu.add(new JMenuItem(actions.get("rotate180")));
		menu.add(new JMenuItem(actions.get("rotate270")));
		
		// The extra menu with the signup action is added only for the one product name.
		if (productName == "OnRamp"){
	    	menu = createMenu("DocQ");
	    	menuBar.add(menu);
			menu.setMnemonic(KeyEvent.VK_Q);
			
			// . . items

			menu.add(new JMenuItem(actions.get("freeAccount")));
		}
		
		// . Help
		
    	menuBar.add(Box.createHorizontalGlue());
		
    	// The horizontal glue added before this menu pushes Help to the right end of the menu bar.
    	menu = createMenu("Help");
		menuBar.add(menu);
		menu.setMnemonic(KeyEvent.VK_H);
		
		// . . items
		
		{
			String buffer = "Instructions";
			JMenuItem item = new JMenuItem(buffer, KeyEvent.VK_I);
			// F1 with no modifier opens Instructions, which is handled by EditActionListener.
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
			item.addActionListener(new EditActionListener(this));
			menu.add(item);
		}

		{
			String buffer = "About";
			JMenuItem item = new JMenuItem(buffer, KeyEvent.VK_A);
			// About is wired to SaveActionListener.
			item.addActionListener(new SaveActionListener(this));
			menu.add(item);
		}

	}
	
	// . main window
	
	private void buildMainPanel(Container contentPane) {
		// The content pane becomes the parent for the acquire action's error dialogs.
		acquireImageAction = new AcquireImageAction(this, contentPane);

		// construct main panel
		JPanel panel = new JPanel();
       	panel.setLayout(new BorderLayout());
       	
       	// add toolbar
       	JToolBar toolBar = new JToolBar(appName);
       	buildToolBar(toolBar);
       	panel.setPreferredSize(DimensionHelper.get("scan2pdf:mainpanel"));
       	panel.add(toolBar, BorderLayout.PAGE_START);

		// add center components
		JScrollPane imageScrollPane, thumbnailScrollPane;

		// . image pannel
		
		JPopupMenu imageMenu;

     	// imagePanel is assigned inside this expression, so it is set before the popup listener
     	// below is attached to it.
     	imageScrollPane = new JScrollPane(imagePanel = new ImagePanel(this));
		imageMenu = new JPopupMenu();
		imageMenu.add(new JMenuItem(actions.get("acquireImage")));
        imageMenu.addSeparator();
        
        imageMenu.add(new JMenuItem(actions.get("rotate90")));
        imageMenu.add(new JMenuItem(actions.get("rotate180")));
        imageMenu.add(new JMenuItem(actions.get("rotate270")));
        imageMenu.addSeparator();
        imageMenu.add(new JMenuItem(actions.get("savePDF")));
        imagePanel.addMouseListener(new PopupMenuMouseListener(imageMenu));
        
     	// . . thumbnails
     	
		JPopupMenu thumbMenu;
		
     	// The list reads its pages from the controller's document, so the controller must already
     	// exist.
     	thumbnails = new Thumbnails(controller.getDocument());
     	thumbnails.addListSelectionListener(new ThumbnailSelectionListener(this));
        thumbMenu = new JPopupMenu();
        thumbMenu.add(new JMenuItem(actions.get("removeImage")));
        thumbMenu.add(new JMenuItem(actions.get("movePageUp")));
        thumbMenu.add(new JMenuItem(actions.get("movePageDown")));
        thumbMenu.addSeparator();
        thumbMenu.add(new JMenuItem(actions.get("rotate90")));
        thumbMenu.add(new JMenuItem(actions.get("rotate180")));
        thumbMenu.add(new JMenuItem(actions.get("rotate270")));
        thumbnails.addMouseListener(new PopupMenuMouseListener(thumbMenu));
        
        // create scroll pane
     	thumbnailScrollPane = new JScrollPane(thumbnails);
     	
     	// Page image on the left, thumbnails on the right.
     	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, imageScrollPane, thumbnailScrollPane);
   	   	splitPane.setOneTouchExpandable(true);
   	   	// The divider starts 630 pixels from the left; resize weight 1 gives all extra width to
   	   	// the image pane.
   	   	splitPane.setDividerLocation(630);
   	   	splitPane.setResizeWeight(1);
   	   	
   	   	panel.add(splitPane, BorderLayout.CENTER);

		// add status bar
		panel.add(status = new JLabel(), BorderLayout.SOUTH);
		
		// done
		contentPane.add(panel);
	}
	
	/**
	 * Runs from buildMainPanel, after the controller exists, because it applies the starting paper
	 * size.
	 */
	private void buildToolBar(JToolBar toolBar) {
		toolBar.setFloatable(false);
		toolBar.add(new JButton(actions.get("acquireImage")));
		toolBar.add(new JButton(actions.get("savePDF")));
		toolBar.add(new JButton(actions.get("done")));
		// Large margins of 35 pixels on each side give the toolbar buttons extra room.
		toolBar.setMargin(new Insets(35, 35, 35, 35));

       	Dimension seperator = new Dimension(20, 20);
		
       	toolBar.addSeparator(seperator);
		
       	JLabel label;
     	// paper size
    	label = new JLabel("Paper Size:");
    	label.setDisplayedMnemonic(KeyEvent.VK_P);
    	toolBar.add(label);
    	paperSize = new PaperSizeSelector();
    	// Later changes of paper size go through RefreshActionListener; the starting size is
    	// applied to the controller directly below.
    	paperSize.addActionListener(new RefreshActionListener(this));
    	label.setLabelFor(paperSize);
    	toolBar.add(paperSize);

		// apply paper size
        controller.applyEdit(paperSize.getPageSize());

       	toolBar.addSeparator(seperator);
		
     	// source
    	label = new JLabel("Source:");
    	label.setDisplayedMnemonic(KeyEvent.VK_S);
    	toolBar.add(label);
       	// This selector's selected item is the value AcquireImageAction matches against the
       	// available sources.
       	twainSourceSelector = new TwainSourceSelector();
       	label.setLabelFor(twainSourceSelector);
       	toolBar.add(twainSourceSelector);
	}
	
	private ImageIcon loadIcon(String resName, String description) {
		// Icons load from the classpath, for example "rotate90" becomes "/images/rotate90.png".
		String path = "/images/" + resName + ".png";
        URL url = getClass().getResource(path);
        return new ImageIcon(url, description);
    }
	
	// . action helpers
	
	final void onCreated() {
		
	}
	
	private void runAcquireAction(ActionEvent event) {
		// The acquire action checks for a source and starts its own thread, so this call returns
		// without waiting for the scan.
		acquireImageAction.actionPerformed(event);
	}
	
	final void onSave() {
		controller.showHelp();
	}

	final void showAboutDialog() {
		// A new dialog is built on every call; being modal, show blocks until it is closed.
		adialog = new JDialog(this);
		adialog.setLocationRelativeTo(null);

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(10,  10));
		String label = "<html><head></head><body width=\"250\"><h3 align=\"center\">"
				+ appName
				+ "</h3><p align='center'>Version " + version + "</p><br>" + "</body></html>";
		JLabel about = new JLabel("<html><body>" + label + "</body></html>",
				JLabel.CENTER);
		JLabel copyright = new JLabel(
				"<html><body><p align=\"center\">Copyright &copy;2009 Acme Corporation</p><p align=\"center\"></p></body></html>",
				JLabel.CENTER);
		String linkURL = "<html><body><font color=\"blue\" size='4'><b><a href=''>"
				+ siteName + "</a></b></font><br><br></html></body>";
		JLabel link = new JLabel(linkURL, JLabel.CENTER);
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BorderLayout(1, 1));
		infoPanel.add(about, BorderLayout.NORTH);
		infoPanel.add(link, BorderLayout.CENTER);
		infoPanel.add(copyright, BorderLayout.SOUTH);

		// Make the OK button
		JButton okbutton = new JButton("OK");
		okbutton.setHorizontalAlignment(SwingConstants.CENTER);
		okbutton.setSize(30, 20);

		// Make a JPanel to enter this button into and center it
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okbutton);

		// Add the OK button event listener
		okbutton.addActionListener(new DialogCloseListener(this));
		getRootPane().setDefaultButton(okbutton);

		// Create our Diaog
		dialogPanel.add(infoPanel, BorderLayout.NORTH);
		dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Add in the Events
		UiUtil.makeClickable(link, new BrowseLinkAction(this));

		adialog.add(dialogPanel);
		adialog.setTitle("About " + appName);
		adialog.getRootPane().setDefaultButton(okbutton);
		adialog.setSize(300, 190);
		adialog.setModal(true);
		adialog.show();
	}

	final void closeWindow() {
		// For one product name, disposing skips the viewer launch. Otherwise the window closes
		// only if launchViewer returns true. The temp PDF handed on stays; the next start removes it.
		if (productName == "OnRamp" ? true : controller.launchViewer()) {
			dispose();
		}
	}
	final void returnToHost(){
		if(!controller.openDocument()) {return;}

	}
	final void exitApplication() {
		// Temp files are removed and the window disposed only when confirmSaved returns true;
		// otherwise the window stays open.
		if (controller.confirmSaved(false)) {
			controller.cleanupTempFiles();
			dispose();
		}
	}
	
	final DocumentListModel getThumbnailModel() {
		// Throws ClassCastException if the thumbnail list's model is not a DocumentListModel.
		return (DocumentListModel)thumbnails.getModel();
	}
	
	final void setStatus(String str) {
		// Safe to call from the acquisition thread, because the label is changed later on the
		// event thread, in posting order.
		javax.swing.SwingUtilities.invokeLater(new StatusUpdater(this, str));		
	}
	
}
