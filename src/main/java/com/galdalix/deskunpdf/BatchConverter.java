/*
 * Runs a command-line batch conversion of PDF files in one of six modes, using either a Swing
 * window or console output for feedback. main counts file arguments and prints usage and exits
 * when there are none, then runs a BatchConvertTask once, directly in console mode or on the Swing
 * event thread otherwise. parseCommandLine picks the mode, creates the shared controller and lets
 * initMode wire window or console components into it. processInputs turns the remaining arguments
 * into files for a new BatchConverter, whose convertFiles converts them one by one or queues them
 * for a background loop. Collaborators live in static fields, so controller must exist before
 * initMode, and initMode must run before processInputs uses exitHandler.
 */
package com.galdalix.deskunpdf;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.app.AppInfo;
import com.galdalix.common.app.PromptFactory;
import com.galdalix.common.app.PromptableActionDecision;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.ArgumentList;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;
import com.galdalix.controller.DefaultInvocable;
import com.galdalix.controller.Invocable;
import com.galdalix.controller.Ui;
import com.galdalix.controller.console.ConsoleUi;
import com.galdalix.controller.console.NullActions;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.ControllerComponents;
import com.galdalix.deskunpdf.controller.ConversionPanel;
import com.galdalix.deskunpdf.controller.DocumentListener2;
import com.galdalix.deskunpdf.controller.EmptyAction;
import com.galdalix.deskunpdf.controller.EmptyCallback;
import com.galdalix.deskunpdf.controller.IOCROptionsDialog;
import com.galdalix.deskunpdf.controller.stub.NullConversionPanel;
import com.galdalix.deskunpdf.controller.stub.NullDocumentListener;
import com.galdalix.deskunpdf.controller.stub.NullLocalizer;
import com.galdalix.deskunpdf.controller.stub.NullMessageSink;
import com.galdalix.deskunpdf.controller.stub.NullPageView;
import com.galdalix.deskunpdf.controller.stub.NullRefreshable;
import com.galdalix.deskunpdf.controller.stub.NullView;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.deskunpdf.options.OCROptionsDialog;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.IndentedConsoleMonitor;
import com.galdalix.progress.LockingTaskHost;
import com.galdalix.progress.NullTaskListener;
import com.galdalix.progress.PrefixedConsoleMonitor;
import com.galdalix.progress.TaskHost;
import com.galdalix.progress.TaskListener;
import com.galdalix.progress.Threads;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionParams.OutputType;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.app.RunOnceHandler;
import com.galdalix.swingapp.app.SwingAppController;
import com.galdalix.swingapp.widget.LicenseDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Each run keeps one instance, recorded in instance by the constructor, while the command-line
 * handling and UI wiring are static.
 */
public class BatchConverter 
{
  /**
   * Mode values are set by parseCommandLine. initMode builds a window for GUI, MINIMAL and
   * ACTIVATE, and console components for CONSOLE, SILENT and API; reportError stays quiet in
   * SILENT and prints in API.
   */
  public static final int MODE_GUI      = 1;
  public static final int MODE_CONSOLE  = 2;
  public static final int MODE_SILENT   = 3;
  public static final int MODE_MINIMAL  = 4;
  public static final int MODE_ACTIVATE = 5;
  public static final int MODE_API      = 6;
  
  // Internal
  
  static List convertedOutputs = new ArrayList();

  /**
   * Shared controller, created in parseCommandLine as a PermissiveController; initMode,
   * processInputs and convertFiles all dereference it, so it must be set first.
   */
  static Controller controller;
  
  /**
   * Password prompt factory chosen by initMode, a dialog factory for window modes and a console
   * query factory otherwise; it is passed into the controller components.
   */
  static PromptFactory dialogHost;
    
  /**
   * Set by initMode to a SwingAppController for window modes or a ConsoleUi for console modes, and
   * left null for unlisted mode values, which is why main checks it before calling
   * finishConversion.
   */
  static Ui exitHandler;

  /**
   * Both flags come from -echoResults and -deleteOriginals in parseCommandLine and are read only
   * by finishConversion.
   */
  private static boolean echoResults;
  private static boolean deleteOriginals;

  /**
   * Last instance built; each constructor call overwrites it.
   */
  private static BatchConverter instance;

  File[] inputFiles;

  PdfDocumentModel currentDocument;
  

  int pendingCount;
  
  private int mode;

  ConvertibleDocument conversionResult;

  // Options
  
  private String profileName;
  String outputDir;
  String outputFileName;
  private OutputType outputType;
  private String autoLaunch;
  private String overwritePolicy;
  
  boolean showWindow;

  // GUI

  static MyApplicationWindow applicationWindow;
  static Actions actions;
  static ConversionPanel fileView;
  static boolean isBusy = false;

  public BatchConverter(File[] inputFiles,
                        int mode,
                        String profileName,
                        String outputDir, String outputFileName,
                        OutputType outputType, String autoLaunch,
                        String overwritePolicy, boolean showWindow)
  {
    this.inputFiles = inputFiles;

    this.mode = mode;

    // A null profile becomes the literal placeholder text, which convertFiles later passes to
    // selectProfile unchanged.
    this.profileName = (profileName == null ? "<select profile>" : profileName);

    this.outputDir = outputDir;
    this.outputFileName = outputFileName;
    this.outputType = outputType;

    this.autoLaunch = autoLaunch;
    this.overwritePolicy = overwritePolicy;

    this.showWindow = showWindow;

    instance = this;
  }

  /**
   * Applies the command-line overrides, then converts. When hadTimedOut is true or the controller
   * reports standard, each file is opened, converted and closed in turn on the calling thread;
   * otherwise up to 50 files are opened and marked pending and a new thread runs ConversionLoop.
   * processInputs passes true exactly when no window exists, so console modes take the sequential
   * path.
   */
  public final void convertFiles(boolean hadTimedOut)
  {
    // Apply the selected profile and the global options given on the command line.
    controller.selectProfile(profileName);

    // A null value leaves the current params unchanged; each override is applied to the params
    // current after the profile has been selected.
    if (outputType != null)
      controller.getCurrentParams().setOutputType(outputType);

    if (autoLaunch != null)
      DeskModel.getGlobalOptions().setAutoLaunchAfterConversion
        (Utils.toBoolean(autoLaunch));

    if (overwritePolicy != null)
    {
      PromptableActionDecision decision =
        PromptableActionDecision.fromString(overwritePolicy);

      // An unrecognized policy gives null here; the warning goes to stderr and the global
      // overwrite option keeps its previous value.
      if (decision == null)
	System.err.println("Ignoring unrecognized -overwrite value: " +
			   overwritePolicy);
      else
	DeskModel.getGlobalOptions().setOverwriteOutput(decision);
    }

    controller.refreshUi();

    if (hadTimedOut || controller.isStandard())
    {
      for(int i = 0;
          i < inputFiles.length;
          i++)
      {
        File file = inputFiles[i];

        // When openFilesInternal returns no document, startConversion still receives the empty
        // array and the close step is skipped before the loop moves to the next file.
        PdfDocumentModel[] documents =
	  controller.openFilesInternal(new File[] {file},
                               0,
			       true);
        controller.startConversion(documents, outputDir, outputFileName,
                                    hadTimedOut, null);
        if (documents.length > 0)
          controller.closeDocument(documents[0]);
      }
      
      // DelayedCloseTask2 receives this instance and runs on a new thread named Close, started
      // only after every file in the loop has been handled.
      if (applicationWindow != null) // if GUI
        Threads.newThread("Close", new DelayedCloseTask2(this)).start();
      
    }
    else
    {
      // Only the first 50 files are queued for conversion
      for(int i = 0;
          i < Math.min(inputFiles.length, 50);
          i++)
      {
        File file = inputFiles[i];
        // Files are opened with the last argument false here, unlike the sequential path, and
        // marked pending; with 120 inputs only indexes 0 to 49 are opened and the other 70 are not
        // converted by this call.
        PdfDocumentModel[] opened = controller.openFilesInternal(new File[]{file}, 0, false);
        if (opened.length > 0)
          opened[0].setPending(true);
        // A RepaintTask is queued on the Swing event thread for every file in the loop, including
        // ones that opened nothing.
        SwingUtilities.invokeLater(new RepaintTask(this));
      }

      // The loop thread starts only after all pending marks have been set.
      Threads.newThread("Batch Convert",
                        new ConversionLoop(this)).start();
    }
  }

    /**
     * Entry point for batch-converting files from the command line.
     *
     * \param argv command-line arguments
     *
     */
    public static void main(String[] argv)
    {
        // Counting starts at index 1, so argv[0] is never counted; option values count too, e.g.
        // -convert -outDir out a.pdf gives 2 because out does not start with a dash.
        int fileCount = 0;
        for (int i = 1; i < argv.length; ++i)
        {
            if (!argv[i].startsWith("-"))
                ++fileCount;
        }

        // Without any file (activate mode takes none) only the usage is printed.
        if ((fileCount == 0) && !Arrays.asList(argv).contains("-activate"))
            printUsage();

        // In console mode the task runs synchronously and finishConversion follows only if
        // exitHandler has been set; otherwise the handler is passed to ProfileTask on the Swing
        // event thread.
        RunOnceHandler rtOnceTask = new RunOnceHandler(
                new BatchConvertTask(argv));

        if (Controller.isConsoleMode())
        {
            rtOnceTask.runOnce();
            if (exitHandler != null)
                finishConversion();
        }
        else
        {
            SwingUtilities.invokeLater(new ProfileTask(rtOnceTask));
        }
    }
  

  // ---- OUTPUT ------------------------------------------------------------

  private static void printLine(String s)
  {
    System.out.println(s);
  }

  private static void printBlankLine()
  { printLine(""); }

  private static void printError(String error)
  {
    // A null message prints nothing at all.
    if (error != null)
      printLine("[ERROR]: " + error);
  }

  /**
   * Prints the option summary and always ends the JVM with status 1, so a caller never continues
   * past it.
   */
  private static void printUsage()
  {
    printBlankLine();
    
    printLine("Usage: " + AppInfo.appName + " -convert [-outType < file extension>] [-outDir <directory>]");
    printLine("        [-outFile < file name>] [-autoLaunch true|false] [-overwrite yes|no|ask]");
    printLine("        [-closeOnExit] [-gui | -console | -silent]");
    printLine("        [-echoResults] [-deleteOriginals] [-profile <profile>]");
    printLine("        <file1> <file2>...");
    printBlankLine();
    printLine("  Invokes the " + AppInfo.title + " batch converter");
    printLine("    ex: " + AppInfo.appName + " -convert -outType doc -outDir c:\\ c:\\Proposal.pdf");
    printLine("    ex: " + AppInfo.appName + " -convert -outType oasis -outPrompt");
    printBlankLine();
    printLine("  -outType    : the output file type");
    printLine("    if no profile is specified, default values are used");
    printLine(buildOutputTypeList());
    printBlankLine();
    printLine("  -outDir     : the output file directory");
    printLine("    if unspecified, the directory specified in the global options is used");
    printBlankLine();
    printLine("  -outFile    : the output file name");
    printLine("    if unspecified, the output filename is derived from the input filename");
    printLine("    This option is valid only if converting exactly one file.");
    printBlankLine();
    printLine("  -autoLaunch : automatically open the converted file after conversion");
    printLine("    if unspecified, the value specified in the global options is used");
    printBlankLine();
    printLine("  -overwrite  : overwrite already existing output files?");
    printLine("    if unspecified, the value specified in the global options is used");
    printBlankLine();
    printLine("  -profile    : the conversion profile to use");
    printLine("    if unspecified, the default profile (\"Standard\") is used");
    printBlankLine();
    printLine("  -gui        : displays a GUI progress dialog during conversion");
    printLine("  -console    : displays conversion progress in the command window");
    printLine("  -silent     : silent conversion (no progress information)");
    printLine("    if unspecified, -gui is the default");
    printBlankLine();
    printLine("  -deleteOriginals");
    printLine("              : delete input files upon successful conversion");
    printLine("  -echoResults");
    printLine("              : echo list of successfully-converted files");
    printLine("  -closeOnExit: (GUI only) exits the GUI application on completion");

    System.exit(1);
  }

  
  /**
   * Builds the comma-separated class names of all output types, indented by six spaces, wrapping
   * when five more characters would push the string's total length across a multiple of 80.
   * Example: at length 77, 77/80 is 0 but 82/80 is 1, so a newline and indent replace the comma;
   * at length 70 both give 0 and ", " is appended. The length includes earlier lines, so breaks
   * fall near, not exactly at, 80 columns.
   */
  private static String buildOutputTypeList()
  {
    String list = "      ";

    OutputType[] types = ConversionParams.OUTPUT_TYPE_UNIVERSE;

    for(int i = 0;
        i < types.length;
        i++)
    {
      OutputType type = types[i];

      int lineNo1 = list.length() / 80;
      int lineNo2 = (list.length() + 5) / 80;
      
      if (lineNo1 != lineNo2)
        list += "\n      ";
      else if (i > 0)
        list += ", ";

      list += type.getClassName();
    }

    return list;
  }
  
  /**
   * Chooses the feedback components for mode and attaches them to controller in one
   * ControllerComponents bundle. Window modes get a real window, FilesView, dialogs and a
   * SwingAppController; console modes get console implementations and a ConsoleUi. A mode value
   * outside the listed cases leaves the listener, document listener, file view and license and OCR
   * dialogs null. controller must already exist.
   */
  private static void initMode(int mode, boolean closeOnExit)
  {
    // Components
    
    TaskHost taskHost = null;
    TaskListener listener = null;
    DocumentListener2 documentListener = null;
    fileView = null;
    Invocable askLicenseDialog = null;
    Invocable aboutDialog = new DefaultInvocable();
    Invocable activationDialog = new DefaultInvocable();
    IOCROptionsDialog ocrOptionsDialog = null;

    switch(mode)
    {
      case MODE_GUI:
      case MODE_MINIMAL:
      case MODE_ACTIVATE:
        // The window is created first because the exit handler, FilesView and each dialog below
        // take it as a constructor argument.
        createWindow(); // for GUI feedback

        exitHandler = new SwingAppController(applicationWindow, controller,
                                             new EmptyCallback(), null, null, true, null);

        listener = new EmptyCallbacks();
        
        FilesView itemView = new FilesView(actions, controller);
        itemView.setBorder(new EmptyBorder(8, 8, 8, 8));
        applicationWindow.add(itemView, BorderLayout.CENTER);

        itemView.getProgressPanel();

        documentListener = itemView;
        fileView = itemView;

        aboutDialog = new AboutDialog(applicationWindow, controller);
        askLicenseDialog = new LicenseDialog(applicationWindow);
        ocrOptionsDialog = new OCROptionsDialog(applicationWindow);
        dialogHost = new PDFPasswordDialogFactory();

        // In activate mode the window is visible only while the activation dialog is being
        // constructed, and it is hidden again right after.
        if (mode == MODE_ACTIVATE)
          applicationWindow.setVisible(true);

        // The activation dialog is skipped in minimal mode and when already activated outside
        // activate mode; otherwise the window is shrunk to zero size, which lasts only until width
        // and height are set further down.
        if ((mode == MODE_MINIMAL) ||
            ((ActivationManager.isActivated()) && (mode != MODE_ACTIVATE)))
        {
          activationDialog = new DefaultInvocable();
        }
        else
        {
          /* Shrink the window to nothing while the activation
           * dialog is shown. */

          applicationWindow.setSize(0,0);
          activationDialog = new ActivationDialog(applicationWindow, controller,
                                                  exitHandler);
        }
        
        if (mode == MODE_ACTIVATE)
          applicationWindow.setVisible(false);


        // Width grows from 500 to 600 when OSNative.getOS() returns 2; height is 250 outside
        // console mode and 125 in it.
        int width = 500;
        if (OSNative.getOS() == 2)
          width += 100;

        if (!Controller.isConsoleMode())
        {
          applicationWindow.setSize(width, 250);
        }
        else
        {
          applicationWindow.setSize(width, 125);
        }

        break;

      case MODE_CONSOLE:
      case MODE_SILENT:
      case MODE_API:

        // API mode reports progress through PrefixedConsoleMonitor, console mode through
        // IndentedConsoleMonitor and silent mode through LockingTaskHost; NullConversionPanel
        // receives whichever host was chosen.
        if (mode == MODE_API)
          taskHost = new PrefixedConsoleMonitor();
        if (mode == MODE_CONSOLE)
          taskHost = new IndentedConsoleMonitor();
          
        exitHandler = new ConsoleUi(controller, new EmptyCallback());

        listener = new NullTaskListener();

        if (mode == MODE_SILENT)
          taskHost = new LockingTaskHost();

        documentListener = new NullDocumentListener();
        askLicenseDialog = new ConsoleLicenseCheck();
        ocrOptionsDialog = new NoOpOCROptions();
        dialogHost = new PasswordQueryFactory();
        fileView   = new NullConversionPanel(taskHost);

      // CONSOLE, SILENT and API fall through to here, which only breaks. Unlisted mode values leave every
      // component at its initial value.
      default:

      break;
    }

    // init runs only when a window was created, after FilesView has been added to it.
    if (applicationWindow != null)
      applicationWindow.init();
    
    controller.setSaveSuspended(true);

    // The bundle carries the per-mode exit handler, document listener, file view, dialogs,
    // password factory and task listener; the other slots get the same components in every mode,
    // plus one null argument.
    controller.attach
    (
      new ControllerComponents(new NullActions(),
                                     exitHandler,
                                     documentListener,
                                     new NullPageView(),
                                     new GlobalOptionsCopier(),
                                     new NullMessageSink(),
                                     new NullView(),
                                     new NullLocalizer(),
                                     new NullRefreshable(),
                                     new ConsoleMessageHandler(),
                                     fileView,
                                     new ConvertListener(),
                                     aboutDialog,
                                     activationDialog,
                                     askLicenseDialog,
				     null,
                                     ocrOptionsDialog,
                                     dialogHost,
				     listener,
				     new EmptyAction())
    );
    
    
  }
  
  /**
   * Turns the leftover arguments, plus any files picked through the exit handler's chooser when
   * openPrompt is set, into existing files, expanding each directory one level into its regular
   * files, and starts a BatchConverter on them. Exit codes requested through exitLater are 4 for
   * an output directory with an absolute output file name, 5 for an output file name with several
   * accepted files, and 3 when convertFiles throws.
   */
  static void processInputs(ArgumentList args,
                            int mode,
                            String profile,
                            String outDir,
                            String outputFileName,
                            OutputType outputType,
                            String autoLaunch,
                            String overwrite,
                            boolean openPrompt,
                            boolean showWindow)
  {
    if ((outDir != null) && (outputFileName != null) &&
	new File(outputFileName).isAbsolute())
    {
      reportError(mode, 
                  "Can't specify both an output directory "
                  + "and an absolute output filename.");
      exitHandler.exitLater(4);
    }

    String[] argsList = args.getRemainingArgs();

    if (openPrompt)
    {
      // Chosen files are appended after the command-line arguments as absolute paths; an empty
      // choice keeps argsList as it was.
      File[] moreFiles = exitHandler.chooseFiles(DeskModel.pdfFileFilters);
      if (moreFiles.length > 0)
      {
        List files = new ArrayList();
        files.addAll(Arrays.asList(argsList));

        for(int i = 0;
            i < moreFiles.length;
            i++)
          files.add(moreFiles[i].getAbsolutePath());

        argsList = (String[])files.toArray(new String[0]);
      }
    }

    File[] resolved = FileUtils.resolveFiles
      (argsList, controller.isProfessional());

    // resolveFiles can return fewer files than arguments and the difference is counted, e.g. 3
    // arguments and 2 resolved files report that 1 input file was not valid; API mode prints the
    // marker #IFE without a newline instead.
    if (argsList.length != resolved.length)
    {
      int num = argsList.length - resolved.length;
      
      if (mode == MODE_API)
        System.out.print("#IFE");
      else
        reportError(mode, 
                    num + (num == 1 ? " input file was " : " input files were ")
                    + "not valid.");
    }

    List accepted = new ArrayList();
    boolean hadRejects = false;

    for(int i = 0;
        i < resolved.length;
        i++)
    {
      File file = resolved[i];

      // Directories are expanded one level only: subdirectories inside fail the isFile test, and a
      // directory whose listing is null is skipped entirely.
      if (file.isDirectory())
      {
        File[] folderFiles = file.listFiles();
        if (folderFiles == null)
          continue;

        for(int j = 0;
            j < folderFiles.length;
            j++)
        {
          if (folderFiles[j].isFile() &&
              !addInputFile(accepted, folderFiles[j], mode))
            hadRejects = true;
        }
      }
      else
      {
        if (!addInputFile(accepted, file, mode))
          hadRejects = true;
      }
    }

    // The check counts files after directory expansion, so one directory holding three files with
    // -outFile is rejected with exit code 5 and nothing is converted.
    if ((outputFileName != null) && (accepted.size() > 1))
    {
      reportError(mode, "You can only specify an output filename when "
                  + "converting exactly one file.");
      exitHandler.exitLater(5);
      return;
    }

    BatchConverter converter =
      new BatchConverter((File[])accepted.toArray
                         (new File[accepted.size()]),
			 mode, profile,
                         outDir, outputFileName,
			 outputType, autoLaunch,
                         overwrite, showWindow);

    // The argument is true exactly when no window exists, which selects the sequential path in
    // convertFiles; an exception becomes an error report, where a null message shows as the text
    // null, followed by exit code 3.
    try
    { converter.convertFiles(applicationWindow == null); }
    catch(Exception e)
    {
      reportError(mode, e.getMessage() + "");
      exitHandler.exitLater(3);
    }
  }
  
  /**
   * Silent mode drops the message, API mode prints it with the [ERROR] prefix, and every other
   * mode shows a modal error dialog if a window exists or prints it otherwise.
   */
  private static void reportError(int mode, String message)
  {
    switch(mode)
    {
      case MODE_SILENT:
      break;

      case MODE_API:
      printError(message);
      break;
      
      default:

        if (applicationWindow != null)
          JOptionPane.showMessageDialog(applicationWindow, message,
                                        "Error", JOptionPane.ERROR_MESSAGE);
        else
          printError(message);
    }
  }

  /**
   * Builds the shared frame for the window modes and replaces its first registered window listener
   * with WindowCloseHandler; at least one listener must be present after initFrame, or the index
   * access throws.
   */
  private static void createWindow()
  {
    applicationWindow = new MyApplicationWindow();

    applicationWindow.setLayout(new BorderLayout());
    DeskUNPDFApplicationWindow.initFrame(applicationWindow);

    applicationWindow.removeWindowListener(applicationWindow.getWindowListeners()[0]);
    applicationWindow.addWindowListener(new WindowCloseHandler());
  }

  /**
   * Rejects only files that do not exist, reporting each by name; a file given twice is accepted
   * twice.
   */
  private static boolean addInputFile(List accepted, File file, int mode)
  {
    if (!file.exists())
    {
      reportError(mode, file.getName() +
                  " does not exist.");
      return false;
    }

    accepted.add(file);
    return true;
  }


    /**
     * Parses flags and valued options, picks the mode, creates the controller and wires the
     * components, then builds the conversion runnable and runs it at once or queues it on the
     * event thread when a window exists. The run ends early when unactivated API use in console
     * mode prints #NOT_ACTIVATED, when the output type is unknown, or when a standard controller
     * is used outside minimal and activate modes.
     */
    static void parseCommandLine(String[] argv)
    {
        // Parse options
        ArgumentList args = new ArgumentList(argv,
                new String[] { 
                               "noSplash", "gui", "minimal", "word",
                               "console", "silent", "convert", "closeOnExit", "openPrompt",
                               "echoResults", "deleteOriginals", 
                               "api", "office",
                },
                new String[] { "outDir", "outFile", "outType", "outputType", "profile",
                        "autoLaunch", "overwrite"
                }
        );

        String outDir = args.getValue("outDir");
        String outFile = args.getValue("outFile");
        String profile = args.getValue("profile");
        // -word implies auto launch and, further down, minimal mode; -outType wins over
        // -outputType when both are given.
        String autoLaunch = (args.hasFlag("word") ? "true" : args.getValue("autoLaunch"));
        String overwrite = args.getValue("overwrite");

        String outType = args.getValue("outType");
        String outputType = args.getValue("outputType");

	String typeName = outType != null ? outType : outputType;
	
        boolean closeOnExit = args.hasFlag("closeOnExit");
        boolean openPrompt = args.hasFlag("openPrompt");
        boolean convertEnabled = true;

        echoResults = args.hasFlag("echoResults");
	deleteOriginals = args.hasFlag("deleteOriginals");

        int mode = MODE_GUI;

        boolean showWindow = true;

        // The first matching flag wins, in this order: gui, console, api, silent, minimal or word,
        // activate. The default is GUI. The api, silent and minimal modes force overwrite to
        // "Yes", overriding -overwrite.
        if (args.hasFlag("gui"))
            mode = MODE_GUI;
        else if (args.hasFlag("console"))
            mode = MODE_CONSOLE;
	else if (args.hasFlag("api"))
	{
	  mode = MODE_API;
	  overwrite = "Yes";
	}
        else if (args.hasFlag("silent"))
        {
            mode = MODE_SILENT;
            overwrite = "Yes";
        }
        else if (args.hasFlag("minimal") || args.hasFlag("word"))
        {
            mode = MODE_MINIMAL;
            overwrite = "Yes";
        }
        else if (args.hasFlag("activate"))
        {
            mode = MODE_ACTIVATE;
        }

        // This check runs before any controller or window exists, so only the marker is printed.
        if (Controller.isConsoleMode() &&
            (!ActivationManager.isActivated()) &&
            (mode == MODE_API))
	{
	  System.out.println("#NOT_ACTIVATED");

          return;
	}
	  
	// Standard override starts false; minimal mode switches it on further down, after initMode has
	// already used the controller.
	controller = new PermissiveController(true);
        controller.setStandardOverride(false);

        actions = new Actions(controller);

        initMode(mode, closeOnExit);

        // Batch conversion proceeds in minimal and activate modes whatever the controller reports,
        // and in other modes only when the controller is not standard.
        if ((mode == MODE_MINIMAL) || (mode == MODE_ACTIVATE) ||
	    !controller.isStandard())
        {
            OutputType type = null;

            // A null type name keeps type null, so convertFiles leaves the output type of the
            // selected profile in place.
            if (typeName != null)
            {
                try
                { type = OutputType.fromString(typeName); }
                catch(IllegalArgumentException e)
                {
		  reportError(mode, "Unknown output type \"" + typeName + "\"");
                  return;
                }
            }

            // Minimal mode hides the window and closes on exit; activate mode does the same and
            // also turns conversion off.
            switch(mode)
            {
		case MODE_MINIMAL:
		showWindow = false;
		controller.setStandardOverride(true);

		closeOnExit = true;
		break;

		case MODE_ACTIVATE:
		showWindow = false;
		convertEnabled = false;

		closeOnExit = true;
		break;

		// GUI, etc
		default:
            }
	    
            Runnable r = new BatchConvertRunnable(convertEnabled, args, mode,
				profile, outDir, outFile,
				type, autoLaunch, overwrite, openPrompt,
				closeOnExit);
	    
	    // Without activation, and unless the controller reports a limited entitlement, the
	    // runnable is wrapped in PasswordCheckTask together with the mode.
	    if ((!ActivationManager.isActivated()) &&
                (!controller.isLimitedEntitlement()))
	    {
	      r = new PasswordCheckTask(r, mode);
	    }
	    
            // With a window, r is queued on the event thread before the splash is cancelled and
            // the window shown, and RefreshTask is queued after r, so it runs after it; without a
            // window r runs at once on the current thread.
            if (applicationWindow != null)
            {
                minimizeWindow(showWindow);

                SwingUtilities.invokeLater(r);

		OSNative.cancelSplash();

                applicationWindow.setVisible(true);
		
                SwingUtilities.invokeLater(new RefreshTask
                           (showWindow));
            }
            else r.run();
        }
        else
        {
	  reportError(mode, "Batch mode is not supported for this version of " +
                      AppInfo.title + ".\n" + 
                      "Visit www.pdfvendor.example to upgrade.");

          return;
        }
    }

    /**
     * Hiding means a zero-size window, which is also iconified unless OSNative.getOS() returns 2;
     * a window meant to be shown is left as it is.
     */
    static void minimizeWindow(boolean showWindow)
    {
        if (!showWindow)
        {
            applicationWindow.setSize(0,0);

            if (OSNative.getOS() != 2)
                applicationWindow.setState(Frame.ICONIFIED);
        }
    }
  
  public static void finishConversion()
  {
    if (echoResults)
    {
      System.out.print("@@CONVERTED: ");

      for(int i = 0;
          i < convertedOutputs.size();
          i++)
      {
	RenderJob renderer = (RenderJob)convertedOutputs.get(i);

        if (i > 0)
          System.out.print("|");

        PageOutputFiles pageFiles = (PageOutputFiles)renderer.getRenderer();
        System.out.print(pageFiles.getOutputFile().getAbsolutePath());
      }

      printBlankLine();
    }

    if (deleteOriginals)
    {
      for(int i = 0;
          i < convertedOutputs.size();
          i++)
      {
        ((RenderJob)convertedOutputs.get(i)).
          getDocument().getFile().delete();
      }
    }

    exitHandler.exit(0);
  }
}
