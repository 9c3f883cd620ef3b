/*
 * Builds and starts the main deskUNPDF Swing window. main exits with status 2 when
 * isInstancePresent(args) is true; otherwise it defers startup to the event thread through a
 * RunOnceHandler. The constructor only stores the arguments, and init must run afterwards: it
 * creates the Actions from the shared Controller, then buildWindow assembles menus and content,
 * sizes the frame, attaches the views, dialogs and callbacks to the controller, and finally opens
 * any files named in args. Menu, toolbar and layout choices branch on the controller's
 * single-document mode, its profile and purchase flags, and the OS code from OSNative.
 */
package com.galdalix.deskunpdf;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.common.app.AppInfo;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.os.OSNative;
import com.galdalix.controller.Ui;
import com.galdalix.deskunpdf.controller.CompositeDocumentListener;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.ControllerComponents;
import com.galdalix.deskunpdf.controller.DocumentListener2;
import com.galdalix.deskunpdf.controller.DocumentView;
import com.galdalix.deskunpdf.controller.EmptyCallback;
import com.galdalix.deskunpdf.controller.ShutdownHook;
import com.galdalix.deskunpdf.options.OCROptionsDialog;
import com.galdalix.deskunpdf.options.OptionsPanel;
import com.galdalix.deskunpdf.widgets.CurrentProfilePanel;
import com.galdalix.java6compat.Java6Compat;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.app.ApplicationWindowBase;
import com.galdalix.swingapp.app.GettingStartedDialog;
import com.galdalix.swingapp.app.NativeServices;
import com.galdalix.swingapp.app.RunOnceHandler;
import com.galdalix.swingapp.app.SwingAppController;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.LicenseDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXStatusBar;

/**
 * Application
 */
public class DeskUNPDFApplicationWindow extends ApplicationWindowBase {

  /**
   * Used as the base window's name and as the top toolbar's name.
   */
  private static final String APP_NAME = "deskUNPDF";

  /**
   * Nothing is built when isInstancePresent(args) is true and the process exits with status 2;
   * otherwise window creation is wrapped in a RunOnceHandler and deferred to the Swing event
   * thread.
   */
  public static void main(final String[] args) {
    if (isInstancePresent(args)) {
      System.exit(2);

    }

    final RunOnceHandler runOnceHandler =
        new RunOnceHandler(new ApplicationWindowLauncher(args));

    SwingUtilities.invokeLater(new ApplicationStarter(runOnceHandler));
  }//end main

  /**
   * Only stores the arguments; nothing is built until init runs, and buildWindow later passes args
   * to open.
   */
  public DeskUNPDFApplicationWindow(final String[] args) {
    super(APP_NAME);
    this.args = args;
  }

  /**
   * initActions has to come first, because createMenus and buildToolBar look up every entry in
   * actions, which is still null before this call.
   */
  public void init() {
    initActions();
    buildWindow();
  }

  /**
   * Sets the shared title and the 16, 32 and 128 pixel application icons; the icons are skipped
   * when OSNative.getOS() returns 2 or Controller.skipFrameIcons() is true.
   */
  static void initFrame(final JFrame frame) {
    frame.setTitle(AppInfo.title);
    if (OSNative.getOS() != 2
        && !Controller.skipFrameIcons()) {
      Java6Compat.setIconImages(frame, Arrays.asList(new Image[] { UiUtil.getIcon("image.appicon16").getImage(), UiUtil.getIcon("image.appicon32").getImage(), UiUtil.getIcon("image.appicon128").getImage() }));
    }
  }

  /**
   * Created with false during field initialization, so it already exists when init runs; the menu,
   * toolbar and view branches below query it.
   */
  Controller controller = new Controller(false);
  Actions actions;
  private String[] args;

  /**
   * Set in initApplication to the SwingAppController that is also attached to the controller.
   */
  Ui app;


  /**
   * Hidden help frame built in buildContent; it and the editor pane it holds are both handed to
   * SwingAppController.
   */
  private JFrame browserShell;
  private JEditorPane browser;

  private ApplicationWindowCallbacks callbacks;
  /**
   * Composite listener that forwards document events to both filesView and documentCollection;
   * this is the one attached to the controller.
   */
  private DocumentListener2 documentsCollection;
  private DocumentView previewView;
  /**
   * The single or tabbed document view chosen in buildContent.
   */
  private DocumentListener2 documentCollection;
  private DetailView detailView;

  OptionsPanel optionsView;
  /**
   * Never null once buildToolBar has run: a CurrentProfilePanel when the controller has profiles,
   * otherwise a DefaultProfileNameHolder.
   */
  ProfileNameHolder currentProfile;
  private FilesView filesView;

  /**
   * Holds the five recent-file entries added in createMenus.
   */
  JMenu openRecent;
  private JMenuItem optionsMenuItem;
  private PromptDisplayer status;
  /**
   * Built during field initialization with this window; createMenus runs it once the Open Recent
   * entries exist, and initApplication also hands it to the controller.
   */
  private ShutdownHook mruUpdater = new RecentMenuRefresher(this);

  /**
   * Menu with wider horizontal padding.
   */
  private class DJMenu extends JMenu {
    public DJMenu() {
    }

    /**
     * A new Insets is returned on every call, so each menu gets 12 pixels left and right and 2 top
     * and bottom in place of its border's insets.
     */
    @Override
    public Insets getInsets() {
      return new Insets(2,12,2,12);
    }
  }

  private void initActions() {
    actions = new Actions(controller);
  }

  /**
   * Order matters: menus and content need actions, initApplication needs the views and status set
   * by buildContent, and open(args) runs last so files reach an attached controller.
   */
  private void buildWindow() {
    createMenus();
    buildContent(getContentPane());

    // One named dimension serves as the minimum, preferred and current size, so the window opens
    // at its smallest allowed size.
    Dimension dimension = DimensionHelper.get("deskunpdf:main");
    setMinimumSize(dimension);
    setPreferredSize(dimension);
    setSize(dimension);

    initFrame(this);
    initApplication();
    addDNDSupport();

    addMultipleInstanceListener();

    // open up a file if requested
    open(args);
  }

  private class ImagePanel extends JPanel {
    private ImagePanel() {
    }
  }

  /**
   * Labels carry an & before the mnemonic letter, as in "&File", and are passed unchanged to
   * UiUtil.setMnemonicText.
   */
  private DJMenu createMenu(String text) {
    DJMenu jMenu = new DJMenu();
    UiUtil.setMnemonicText(jMenu, text);
    return jMenu;
  }

  /**
   * Three switches shape the menus: single-document mode swaps the batch entries (convert all,
   * close selected or all, launch, remove, pause, resume, stop) for single-document ones, OS code
   * 2 drops preferences, exit and about, and OS code 1 adds the scan entries.
   */
  private void createMenus() {
    JMenuBar bar = new JMenuBar();
    setJMenuBar(bar);

    // A 7 pixel strut keeps the first menu off the window's left edge.
    bar.add(Box.createHorizontalStrut(7));

    JMenu menu = createMenu("&File");
    bar.add(menu);
    menu.add(actions.getActionOrMenu("open"));
    openRecent = createMenu("Open &Recent");
    menu.add(openRecent);
    openRecent.add(actions.getActionOrMenu("recent1"));
    openRecent.add(actions.getActionOrMenu("recent2"));
    openRecent.add(actions.getActionOrMenu("recent3"));
    openRecent.add(actions.getActionOrMenu("recent4"));
    openRecent.add(actions.getActionOrMenu("recent5"));

    // Runs the RecentMenuRefresher as soon as the five recent entries are in place.
    mruUpdater.onShutdown();
    menu.addSeparator();
    menu.add(actions.getActionOrMenu("convertAndSaveCurrent"));
    if (!controller.isSingleDocumentMode()) {
      menu.add(actions.getActionOrMenu("convertAndSaveAll"));
    } // if

    menu.addSeparator();
    if (!controller.isSingleDocumentMode()) {
      menu.add(actions.getActionOrMenu("closeSelected"));
      menu.add(actions.getActionOrMenu("closeAll"));
    } else {
      menu.add(actions.getActionOrMenu("close"));
    }
    if (OSNative.getOS() != 2) {
      menu.addSeparator();
      menu.add(actions.getActionOrMenu("preferences"));
      menu.add(actions.getActionOrMenu("exit"));
    } // if


    menu = createMenu("&View");
    bar.add(menu);
    menu.add(actions.getActionOrMenu("refresh"));
    menu.add(new JCheckBoxMenuItem(actions.getActionOrMenu("autorefresh")));
    menu.add(new JCheckBoxMenuItem(actions.getActionOrMenu("previewEnabled")));

    JMenu subMenu = createMenu("Page Size Display &Units");
    menu.add(subMenu);

    subMenu.add(new JCheckBoxMenuItem(actions.getActionOrMenu("inches")));
    subMenu.add(new JCheckBoxMenuItem(actions.getActionOrMenu("centimeters")));

    if (!controller.isSingleDocumentMode()) {
      menu.addSeparator();
      menu.add(new JCheckBoxMenuItem(actions.getActionOrMenu("viewFilesPane")));
    }

    optionsMenuItem = createMenu("&Options");


    menu = createMenu("&Tools");
    bar.add(menu);
    if (OSNative.getOS() == 1) {
      menu.add(actions.getActionOrMenu("scan2PDF"));
      menu.addSeparator();
    }
    menu.add(new JCheckBoxMenuItem(actions.getActionOrMenu("marginTool")));
    menu.add(new JCheckBoxMenuItem(actions.getActionOrMenu("tableTool")));

    menu = createMenu("&Actions");
    bar.add(menu);

    if (!controller.isSingleDocumentMode()) {
      menu.add(actions.getActionOrMenu("convertSelected"));
      menu.add(actions.getActionOrMenu("convertAll"));
    } else {
      menu.add(actions.getActionOrMenu("convertCurrent"));
    }
    menu.addSeparator();
    menu.add(actions.getActionOrMenu("convertCurrentPage"));
    menu.add(actions.getActionOrMenu("convertSelectedPages"));

    menu.addSeparator();

    if (!controller.isSingleDocumentMode()) {
      menu.add(actions.getActionOrMenu("launch"));
      menu.add(actions.getActionOrMenu("launchDirectory"));

      menu.add(actions.getActionOrMenu("remove"));
      menu.add(actions.getActionOrMenu("showConversionMessages"));

      menu.addSeparator();

      menu.add(actions.getActionOrMenu("pause"));
      menu.add(actions.getActionOrMenu("resume"));
      menu.add(actions.getActionOrMenu("stop"));
    }

    // The Profile menu exists only when the controller has profiles; buildToolBar makes the same
    // check for its profile panel.
    if (controller.hasProfiles()) {
      menu = createMenu("&Profile");
      bar.add(menu);
      menu.add(actions.getActionOrMenu("profileSave"));
      menu.add(actions.getActionOrMenu("profileNew"));
      menu.add(actions.getActionOrMenu("profileRename"));
      menu.add(actions.getActionOrMenu("profileDelete"));

    }


    menu = createMenu("&Help");
    bar.add(menu);
    menu.add(actions.getActionOrMenu("gettingStarted"));
    menu.addSeparator();
    menu.add(actions.getActionOrMenu("userGuidePDF"));
    menu.add(actions.getActionOrMenu("userGuideHTML"));
    menu.add(actions.getActionOrMenu("onlineSupport"));

    menu.addSeparator();
    menu.add(actions.getActionOrMenu("activate"));
    menu.add(actions.getActionOrMenu("upgrade"));

    if (OSNative.getOS() == 1) {
      menu.add(actions.getActionOrMenu("scanocr"));
    }
    if (OSNative.getOS() != 2) {
      menu.add(actions.getActionOrMenu("about"));
    }
  }

  /**
   * In single-document mode one SingleDocumentView fills the collection, preview, panel and status
   * roles; in batch mode a TabbedDocumentsView does so and sits inside a JDesktopPane with the
   * DetailView internal frame laid over it.
   */
  private void buildContent(final Container container) {
    final JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());


    browser = new JEditorPane();
    browserShell = new JFrame("deskUNPDF Converter Help");
    // HIDE_ON_CLOSE keeps the help frame and its content for reuse rather than disposing of it.
    browserShell.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    browserShell.setLayout(new BorderLayout());
    browserShell.add(browser);
    browserShell.setSize(800, 600);
    // A null argument centres the help frame on the screen.
    browserShell.setLocationRelativeTo(null);


    final JToolBar topToolBar = new JToolBar(APP_NAME);

    buildToolBar(topToolBar);
    mainPanel.add(topToolBar, BorderLayout.PAGE_START);

    JPanel viewPanel;
    if (controller.isSingleDocumentMode()) {
      final SingleDocumentView documentView = new SingleDocumentView(actions, controller);
      documentCollection = documentView;
      previewView = documentView;
      viewPanel = documentView;
      status = documentView;
    } else {
      final TabbedDocumentsView documentsView = new TabbedDocumentsView(actions, controller);
      documentCollection = documentsView;
      previewView = documentsView;
      viewPanel = documentsView;
      status = documentsView;
    }

    // In batch mode filesView is read from the DetailView, so detailView must exist first; in
    // single-document mode a standalone FilesView is created and detailView stays null.
    if (!controller.isSingleDocumentMode()) {
      detailView = new DetailView(actions, controller);
    } else {
      filesView = new FilesView(actions, controller);
    }
    if (!controller.isSingleDocumentMode()) {
      filesView = detailView.getFilesView();
    }

    // One listener reaches both the files list and the document view.
    documentsCollection = new CompositeDocumentListener(new DocumentListener2[] { filesView, documentCollection });

    final JComponent preview;
    if (controller.isSingleDocumentMode()) {
      preview = (JComponent) previewView;
    } else {
      // DetailView starts hidden, so when its layoutPanes runs the document view gets the whole
      // desktop area.
      detailView.setVisible(false);
      final JDesktopPane desktopPane = new JDesktopPane();
      preview = desktopPane;
      desktopPane.add(viewPanel);
      if (OSNative.getOS() == OSNative.getOS()) {
        desktopPane.setBackground(ViewerColors.lightBackground);
      }
      desktopPane.add(detailView);
      // This call must follow desktopPane.add(detailView), because setLeftComponent registers a
      // resize listener on the frame's parent.
      detailView.setLeftComponent(viewPanel);
    }

    final JPanel center = new JPanel();
    center.setLayout(new BorderLayout());

    // The options panel sits on the west side of the centre panel, at its named preferred size.
    optionsView = new OptionsPanel(controller);

    center.add(optionsView, BorderLayout.WEST);
    center.add(preview, BorderLayout.CENTER);

    optionsView.setPreferredSize(DimensionHelper.get("deskunpdf:optionsview"));

    final JXStatusBar statusBar = new JXStatusBar();
    statusBar.setPreferredSize(DimensionHelper.get("deskunpdf:statusbar"));
    center.add(statusBar, BorderLayout.SOUTH);

    mainPanel.add(center, BorderLayout.CENTER);

    container.add(mainPanel);
  }

  /**
   * Adds open, convert, an optional profile panel, refresh, user guide, and the purchase, issue
   * and scan buttons as the controller and OS allow; either branch sets currentProfile.
   */
  private void buildToolBar(final JToolBar topToolBar) {
    topToolBar.setFloatable(false);
    topToolBar.setAlignmentY(0.5f);
    topToolBar.setBorder(new EmptyBorder(new Insets(10, 8, 8, 8)));

    final Dimension separatorDimension = DimensionHelper.get("deskunpdf:toolbarseparator");
    addLabeledToolBarButton(topToolBar, "open");

    // Present in both modes; convertAll is added only outside single-document mode.
    addLabeledToolBarButton(topToolBar, "convertSelected");
    if (!controller.isSingleDocumentMode()) {
      addLabeledToolBarButton(topToolBar, "convertAll");
    } // if

    if (controller.hasProfiles()) {
      topToolBar.addSeparator(separatorDimension);
      currentProfile = new CurrentProfilePanel(topToolBar, controller);
    } else {
      currentProfile = new DefaultProfileNameHolder();
    }

    topToolBar.addSeparator();
    addLabeledToolBarButton(topToolBar, "refresh");

    addLabeledToolBarButton(topToolBar, "userGuidePDF");

    if (!controller.isPurchased()) {
      topToolBar.addSeparator(separatorDimension);
      addLabeledToolBarButton(topToolBar, "purchase");
    }

    if (controller.isIssueReportingEnabled()) {
      topToolBar.addSeparator(separatorDimension);
      // The @ prefix lifts the size cap and false drops the label, so the issue button shows its
      // icon alone.
      addToolBarButton(topToolBar, "@issue", false);
    }

    topToolBar.addSeparator(separatorDimension);

    if (OSNative.getOS() == 1) {
      addLabeledToolBarButton(topToolBar, "scanocr");
    }
  }

  private void addToolBarButton(final JToolBar toolbar, String key, final boolean textAndIcon) {
    boolean limitSize = true;
    if (key.startsWith("@")) {
      limitSize = false;
      key = key.substring(1);
    }
    final JButton button = new JButton(actions.getAction(key));
    button.setMargin(new Insets(5, 5, 5, 5));
    if (textAndIcon) {
      button.setHorizontalTextPosition(AbstractButton.CENTER);
      button.setVerticalTextPosition(AbstractButton.BOTTOM);
    } else {
      button.setText(null);
    }
    // On OS code 2 a zero-width empty border replaces the look and feel's button border.
    if (OSNative.getOS() == 2) {
      button.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    }
    toolbar.add(button);
    // Without this cap the toolbar's box layout could stretch the button.
    if (limitSize) {
      button.setMaximumSize(DimensionHelper.get("deskunpdf:toolbarbutton"));
    }
    // -1 hides any mnemonic underline the action's text carries.
    button.setDisplayedMnemonicIndex(-1);
  }

  private void addLabeledToolBarButton(final JToolBar toolbar, final String key) {
    addToolBarButton(toolbar, key, true);
  }

  /**
   * Must run after buildContent, since every view, the status displayer and filesView handed to
   * the controller come from there; one ApplicationWindowCallbacks fills four callback slots, and
   * detailView is passed even when it is null in single-document mode.
   */
  private void initApplication() {
    callbacks = new ApplicationWindowCallbacks(this);

    // The flag passed here is true only outside single-document mode, and the file selector is
    // created for this window.
    Ui app = new SwingAppController(this, controller, new EmptyCallback(), this.browserShell, this.browser,
        !controller.isSingleDocumentMode(), NativeServices.instance.createFileSelector(this));

    this.app = app;
    controller.attach(new ControllerComponents(
        actions, app,
        documentsCollection, previewView,
        callbacks, callbacks,
        detailView,
        callbacks,
        callbacks,
        status,
        filesView,
        null,
        new AboutDialog(this, this.controller),
        new ActivationDialog(this, this.controller, app),
         new LicenseDialog(this),
        new GettingStartedDialog(this, "Getting Started with deskUNPDF"),
        new OCROptionsDialog(this),
        new PDFPasswordDialogProvider(this),
        new EmptyCallbacks(),
        mruUpdater
    ));

    // now complete the controller part
    controller.showActivationDialog();

    // Registers the title, app, controller and actions with the base window only after the
    // controller is attached and the activation dialog requested.
    setAppAndController(AppInfo.title, app, controller, actions);
  }

}
