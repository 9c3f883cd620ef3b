/*
 * Implements the application's Ui interface with Swing, on top of the file dialogs inherited from
 * FileDialogBase. Title and status changes go to the window. Alerts go through JOptionPane, and
 * questions with a remembered answer go through MessageDialogWithToggle, whose choices are kept by
 * key in rememberedChoices. Work is run on the Swing event thread, either queued or waited for,
 * and delayed work uses one Swing Timer per task, kept in the timers map. The remaining methods
 * end the application by closing the window, exiting the JVM, or starting a relaunch before
 * exiting.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.Utils;
import com.galdalix.controller.Controller;
import com.galdalix.controller.FileChooser;
import com.galdalix.controller.QuitHandler;
import com.galdalix.controller.Ui;
import com.galdalix.java6compat.Java6Compat;
import com.galdalix.swingapp.resources.TextRegistry;
import com.galdalix.swingapp.widget.MessageDialogWithToggle;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SwingAppController extends FileDialogBase
    implements Ui
{
    /**
     * Static and public, so it is shared by every instance and any class can change it; refresh
     * sets it to true before hiding the window.
     */
    public static boolean shutdownPending = true;
    /**
     * Static flag read through isClosing; each new controller resets it to false.
     */
    static boolean closing;
    ApplicationWindowBase window;
    /**
     * Looked up by key from AppSettings when the class is first loaded; the cast fails at that
     * point if the stored object is not a NativeServices.
     */
    private static final NativeServices nativeServices
        = (NativeServices) AppSettings.getInstance().getObject("app.swingapp.nativeservices");
    private Controller taskQueue;
    private JFrame frame;
    private JEditorPane editorPane;
    /**
     * Holds the answers the user asked to remember, looked up by the same key that the dialogs
     * were given.
     */
    private TextRegistry rememberedChoices = new TextRegistry();
    /**
     * Maps each task to its Timer so that repeated postDelayed calls for one task reuse or cancel
     * that timer.
     */
    private Map timers = new HashMap();

    public SwingAppController(ApplicationWindowBase window, Controller taskQueue, QuitHandler quitHandler, JFrame frame, JEditorPane editorPane, boolean GUIonly, FileChooser fileSelector)
    {
        super(window, fileSelector);

        closing = false;
        this.window = window;
        this.taskQueue = taskQueue;
        this.frame = frame;
        this.editorPane = editorPane;
    }

    // Ui
    @Override
    public final void init()
    {
        // Cursor type 0 is the default arrow; shutdown switches to type 3, the wait cursor.
        window.setCursor(Cursor.getPredefinedCursor(0));
    }

    @Override
    public void quit()
    {
    }

    @Override
    public void shutdown()
    {
        window.setCursor(Cursor.getPredefinedCursor(3));
    }

    @Override
    public final void setStatus(String value)
    {
        window.setTitle(value);
    }

    @Override
    public final void setTitle(String applicationTitle)
    {
        if (window == null)
        {
            return;
        }

        // Keeps only the text before the first hyphen, so "App - Doc1" with "Doc2" becomes "App -
        // Doc2", and with a blank title becomes "App".
        String newTitle = window.getTitle();
        int spacePos = newTitle.indexOf("-");
        if (spacePos != -1)
        {
            newTitle = newTitle.substring(0, spacePos).trim();
        }

        if (!Utils.isBlank((CharSequence) applicationTitle))
        {
            newTitle = newTitle + " - " + applicationTitle;
        }

        setStatus(newTitle);
    }

    @Override
    public final void setLabel(String value)
    {
    }

    @Override
    public final void openExternal(String url)
    {
        NativeServices.instance.openExternal(url);
    }

    @Override
    public final boolean showMessageDialog(int messageType, String title, String message)
    {
        return showDialog(window, messageType, title, message);
    }

    // Types 1 and 4 ask for confirmation, 2, 3 and 5 only show a message
    public static final boolean showDialog(Window parent, int messageType, String title, String message)
    {
        // Wraps the text in a 400-wide HTML block so long messages wrap; newlines become spaces,
        // which means they do not start new lines.
        String msg = "<html><body>"
            + "<div width=400 style='word-wrap: break-word; padding: 6px; text-align: left; "
            + "font-weight:bold; font-sie: 12pt;'>"
            + message.replace("\n", " ") + "</div></body></html>";

        boolean confirmed;

        // Any parent that is not a JDialog is dropped, so JOptionPane uses a default frame instead
        // of that window.
        if (!(parent instanceof JDialog))
        {
            parent = null;
        }

        switch (messageType)
        {
        default:
            // Any type other than 1 to 5 throws, so callers must pass one of those values.
            throw new IllegalArgumentException();
        case 1:
            confirmed = ((JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.OK_CANCEL_OPTION))
                == JOptionPane.OK_OPTION);
            break;
        case 2:
            JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
            return true;
        case 3:
            JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
            return true;
        case 4:
            confirmed = ((JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION))
                == JOptionPane.YES_OPTION);
            break;
        case 5:
            JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return confirmed;
    }

    @Override
    public final boolean showMessage(ProductInfo messagePanel)
    {
        String key = messagePanel.getLabel();
        MessageDialogWithToggle.openError(window, messagePanel.getTitle(), messagePanel.getTooltip(),
                "Don't show this message again.", false, rememberedChoices, messagePanel.getLabel());
        // Returns false once the user has ticked the toggle, when the stored value under the
        // panel's label is "ALWAYS"; in every other case it returns true.
        return !Utils.equalsNullSafe(rememberedChoices.getValue(key), "ALWAYS");
    }

    @Override
    public final int askYesNoAlways(String key, String title, String question)
    {
        MessageDialogWithToggle ok =
                MessageDialogWithToggle.openYesNoQuestion(window, title, question,
                "Remember my choice.", false, rememberedChoices, key);
        String rememberedResponse = rememberedChoices.getValue(key);
        // Bit 4 means an answer was remembered ("ALWAYS" or "NEVER"), bit 1 means return code 0,
        // and otherwise bit 2 is set; so a remembered return code 0 gives 5, and an unremembered
        // other code gives 2.
        int exitCode = Utils.equalsNullSafe(rememberedResponse,
            "ALWAYS") || Utils.equalsNullSafe(rememberedResponse, "NEVER")
            ? 0x0004 : 0x0000;
        exitCode |= (ok.getReturnCode() == 0) ? 1 : 2;
        return exitCode;
    }

    @Override
    public final boolean askYesNo(String title, String question)
    {
        return showMessageDialog(4, title, question);
    }

    // Openers
    @Override
    public final void openUrl(String url)
    {
        // Directories are opened directly and skip the extension lookup below.
        if (new File(url).isDirectory())
        {
            Java6Compat.open(new File(url));
            return;
        }

        int extPos = url.lastIndexOf(".");

        // A path with no dot, or an ".lrf" path, goes straight to the native opener without
        // checking for an associated program.
        if ((extPos == -1) || url.toLowerCase().endsWith(".lrf"))
        {
            nativeServices.openExternal(url);
        }
        else
        {
            String res;
            String extension = url.substring(extPos);
            if (url.indexOf("http://") != -1)
            {
                extension = "html";
            }
            res = nativeServices.readResourceText(extension);
            // A null result means no associated program was found, and the file is reported
            // instead of opened. Otherwise, for ".doc" or ".rtf", a warning is shown unless the
            // text contains both "microsoft" and "word", and the file is opened either way.
            if (res != null)
            {
                if (((extension.compareToIgnoreCase(".doc")) == 0) || ((extension.compareToIgnoreCase(".rtf")) == 0))
                {
                    res = res.toLowerCase();
                    if ((res.indexOf("microsoft") == -1) || (res.indexOf("word") == -1))
                    {
                        String title = "Microsoft Word Not Found";
                        String msg = "deskUNPDF was optimized for creating doc/rtf output to be viewed with Microsoft Word 97 or "
                            + "newer.  Other applications may not fully implement the RTF specification, causing "
                            + "the document to be missing formatting and elements or not to open at all.";

                        showMessageDialog(5, title, msg);
                    }
                }

                nativeServices.openExternal(url);
            }
            else
            {
                showMessageDialog(2, "No Associated Program Found",
                        "No program was found to launch " + new File(url).getName());
            }

        }
    }

    @Override
    public void submit(Runnable task)
    {
        SwingUtilities.invokeLater(task);
    }

    @Override
    public void post(Runnable task)
    {
        try
        {
            // Runs at once on the event thread, because invokeAndWait called from that thread
            // would throw. Other threads block until the task has finished.
            if (SwingUtilities.isEventDispatchThread())
            {
                task.run();
            }
            else
            {
                SwingUtilities.invokeAndWait(task);
            }
        }
        catch (InvocationTargetException e)
        {
            // Checked failures from the task or from the wait are rethrown as unchecked
            // DDException code 1.
            throw new DDException(1, e);
        }
        catch (InterruptedException e)
        {
            throw new DDException(1, e);
        }
    }

    /**
     * Synchronized so that callers on different threads do not race on the timers map. A delay of
     * -1 cancels the task's timer, or does nothing if there is none. Otherwise the first call
     * starts a timer, and later calls for the same task restart it with the new delay: calling
     * with 500 twice leaves one timer counting 500 ms from the second call.
     */
    @Override
    public final synchronized void postDelayed(int msec, Runnable task)
    {
        Timer timer = (Timer) timers.get(task);
        if (timer == null)
        {
            if (msec == -1)
            {
                return;
            }
            timer = new Timer(msec, new RunnableTimerListener(this, task));
            timers.put(task, timer);
            timer.start();
        }
        else
        if (msec == -1)
        {
            timer.stop();
            timers.remove(task);
        }

        else
        {
            timer.stop();
            timer.setDelay(msec);
            timer.setInitialDelay(msec);
            timer.restart();
        }
    }

    public static boolean isClosing()
    {
        return closing;
    }

    @Override
    public final void refresh()
    {
        shutdownPending = true;
        SwingUtilities.invokeLater(new HideWindowTask(this));
    }

    @Override
    public final void exitLater(int exitCode)
    {
        // Closing is queued through the task queue rather than done here, and
        // RunOnceHandler.runOnce is called right after queuing.
        taskQueue.runOnUi(new CloseWindowTask(this, exitCode));
        RunOnceHandler.getInstance().runOnce();
    }

    @Override
    public final void exit(int exitCode)
    {
        System.exit(exitCode);
    }

    /**
     * Runs the same java command (JVM options, class path, main class or jar, arguments) again
     * through RestartLauncher, which waits until this process has ended, then exits this one the
     * normal way.
     */
    @Override
    public final void restart()
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List command = new ArrayList();
        command.add(java);
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // The launch line is split on runs of spaces, so "app.jar --x" gives the tokens "app.jar"
        // and "--x", and "-jar" is inserted before them because the first token ends in ".jar".
        List mainAndArgs = Arrays.asList(System.getProperty("sun.java.command", "").trim().split(" +"));
        if (((String) mainAndArgs.get(0)).endsWith(".jar"))
        {
            command.add("-jar");
        }
        command.addAll(mainAndArgs);

        List launcher = new ArrayList();
        launcher.add(java);
        launcher.add("-cp");
        launcher.add(System.getProperty("java.class.path"));
        launcher.add(RestartLauncher.class.getName());
        // RestartLauncher gets this process's id first and then the full relaunch command as its
        // remaining arguments.
        launcher.add(Long.toString(ProcessHandle.current().pid()));
        launcher.addAll(command);
        try
        {
            new ProcessBuilder(launcher).inheritIO().start();
        }
        catch (IOException e)
        {
            // If the launcher cannot start, the IOException becomes DDException code 1 and
            // exitLater is not reached, so the application keeps running.
            throw new DDException(1, e);
        }
        exitLater(0);
    }

}
