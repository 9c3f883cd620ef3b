/*
 * Base frame that restores and saves its bounds through OSAppPreferences, routes closing to the
 * app, and funnels files from drag and drop, a later launch of the program and the onOpen callback
 * into open(). A second launch calls isInstancePresent, which puts the file paths joined by "||"
 * on the system clipboard and signals an OS event named by pipeName(); the running instance's
 * MessageServer wakes and, through ClipboardOpenTask, calls pasteFromClipboard to split and open
 * them. setAppAndController must run before any file is opened, since open uses both fields it
 * sets.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.common.os.OSEvent;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.FileUtils;
import com.galdalix.controller.Controller;
import com.galdalix.controller.IActions;
import com.galdalix.controller.IOpener;
import com.galdalix.controller.Ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class ApplicationWindowBase extends JFrame implements 
        IOpener
{
    /**
     * The instance check and the event name both derive from this id, so the launching and the
     * running instance meet on the same name.
     */
    private static final int INSTANCE_ID    = 1;
    private static final String SEPARATOR   = "||";

    private MessageServer server;

    /**
     * Writes the same keys the constructor reads back on the next start.
     */
    public final void saveLocation()
    {
        Rectangle bounds = getBounds();
        OSAppPreferences.set("window.x", Integer.toString(bounds.x));
        OSAppPreferences.set("window.y", Integer.toString(bounds.y));
        OSAppPreferences.set("window.width", Integer.toString(bounds.width));
        OSAppPreferences.set("window.height", Integer.toString(bounds.height));
    }

    public final void close()
    {
        // Sends the event a user's close would, so WindowCloseAdapter handles both paths alike.
        processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    @Override
    public final void onOpen(String[] args)
    {
        open(args);
    }

    protected static boolean isInstancePresent(String[] args)
    {
        if (OSNative.isInstancePresent(INSTANCE_ID))
        {
            // Hand the files to the running instance via the clipboard
            File[] files = FileUtils.resolveFiles(args, true);
            // Two files "/x/a.pdf" and "/y/b.pdf" give "/x/a.pdf||/y/b.pdf".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < files.length; i++)
            {
                if (i > 0)
                {
                    builder.append(SEPARATOR);
                }
                builder.append(files[i].getAbsolutePath());
            }

            // On X11 the clipboard holds no copy: the text is fetched from this process, so it
            // stays until the running instance has read it (at most ten seconds).
            final CountDownLatch taken = new CountDownLatch(1);
            StringSelection stringSelection = new StringSelection(builder.toString())
            {
                @Override
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
                {
                    taken.countDown();
                    return super.getTransferData(flavor);
                }
            };
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, stringSelection);
            try
            {
                // Any exception here is swallowed; the method still returns true, since another
                // instance was found either way.
                OSEvent event = new OSEvent(pipeName());
                event.create();
                try
                {
                    event.signal();
                } catch (Exception e)
                {
                }
                // and a moment more, for the reply to reach it
                if (taken.await(10, TimeUnit.SECONDS))
                {
                    Thread.sleep(500);
                }
                event.dispose();
            } catch (Exception e)
            {
            }
            return true;
        }
        return false;
    }

    protected ApplicationWindowBase(String title)
    {
        super(title);
        // The frame never closes itself; WindowCloseAdapter decides what closing means.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
        try
        {
            // If any stored value cannot be parsed, parseInt throws, the whole set is skipped and
            // the default bounds stay.
            Rectangle bounds = new Rectangle(
                    Integer.parseInt(OSAppPreferences.get("window.x")),
                    Integer.parseInt(OSAppPreferences.get("window.y")),
                    Integer.parseInt(OSAppPreferences.get("window.width")),
                    Integer.parseInt(OSAppPreferences.get("window.height")));
            setBounds(bounds);
        } catch (RuntimeException re)
        {
            // ignored
        }
    }

    protected void setAppAndController(String command, Ui app,
            Controller controller, IActions actions)
    {
        this.app = app;
        this.controller = controller;

        // With OS code 2, the splash is cancelled on the event thread after the events already
        // queued.
        if (OSNative.getOS() == 2)
        {
            dismissSplashLater(command, actions);
        }
        if (OSNative.getOS() == 1)
        {
            initPlatformOs1(command, actions);
        }
    }

    protected void addDNDSupport()
    {
        Component c = getContentPane();
        ((JComponent) c).setTransferHandler(new MyTransferHandler(this));
    }

    protected void addMultipleInstanceListener()
    {
        // At most one server per window; a second call throws.
        if (server != null)
        {
            throw new IllegalStateException("Message Server already installed!");
        }
        server = new MessageServer(this);
        server.start();
    }

    protected void open(String[] args)
    {
        //
        // Bring the window to the front
        //
        setAlwaysOnTop(true);
        setAlwaysOnTop(false);
        toFront();

        File[] files = FileUtils.resolveFiles(args, controller.isReady());
        // While the controller is busy the whole list is passed on; otherwise the user is told and
        // only the first file is kept.
        if (files.length > 1)
        {
            if (!controller.isBusy())
            {
                app.showMessageDialog(2,
                        "Multiple Files Not Supported",
                        "This version of deskUNPDF only allows one open file at a time.\n"
                                + "Upgrade to a higher version to open several files at once.");
                files = new File[] { files[0] };
            }
        }
        controller.openFiles(files);
    }

    /**
     * Shared with MessageServer, which creates the event the second launch signals.
     */
    static String pipeName()
    {
        return OSNative.createUniqueName(INSTANCE_ID) + "_PIPE";
    }

    void pasteFromClipboard()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(clipboard);
        // An empty clipboard, or one without text, opens nothing; read errors are swallowed too.
        if (contents == null)
        {
            return;
        }
        if (!contents.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            return;
        }
        try
        {
            String data = (String) contents.getTransferData(DataFlavor.stringFlavor);
            // The pipes are escaped because a bare | in a regular expression means alternation;
            // this reverses the "||" join made in isInstancePresent.
            String[] tokens = data.split("\\|\\|");
            open(tokens);
        } catch (IOException ex)
        {
            return;
        } catch (UnsupportedFlavorException ex)
        {
            return;
        }
    }

    /**
     * Package-private so WindowCloseAdapter and MessageServerLoop can reach the app.
     */
    Ui app;

    private void dismissSplashLater(String command, IActions actions)
    {
        SwingUtilities.invokeLater(new SplashCanceller(this));
    }

    private void initPlatformOs1(String command, IActions actions)
    {
    }

    private Controller controller;
}
