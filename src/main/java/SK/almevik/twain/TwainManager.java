/*
 * On macOS the static initializer first unpacks a bundled tar into a versioned TwainProxy app
 * directory under ~/.morena. On Windows or macOS it then loads the native library, choosing the
 * 64-bit variant on 64-bit Windows, registers CloseHook and initializes the native side with the
 * first license entry it accepts. A failed extraction or initialization throws an Error, so the
 * class fails to load. selectSource(Component, TwainSource) wraps listSources in a Swing chooser,
 * and CloseHook calls close when run.
 */
package SK.almevik.twain;

import SK.almevik.morena.Morena;
import SK.almevik.morena.MorenaBase;
import SK.almevik.morena.MorenaLicense;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public class TwainManager extends MorenaBase implements TwainConstants
{
    private static Object sources;

    static {
        // os is the lowercased os.name from MorenaBase, so "os x" matches a name such as "Mac OS
        // X".
        if (os.indexOf("os x") >= 0) {
            File proxyApp = new File
                (userHome + "/.morena/TwainProxy_" + Integer.toHexString(VERSION) + ".app");
            // Extraction happens once per VERSION; an existing directory is reused as it is.
            if (!proxyApp.exists()) {
                String twainTar = "resources/twain.tar";
                if (debug)
                    System.err.println("Extracting twain.tar to " + proxyApp);
                try {
                    proxyApp.mkdirs();
                    // "-" makes tar read the archive from its standard input, and proxyApp is its
                    // working directory, so the files land there; the resource bytes are piped in
                    // below.
                    Process   tar = Runtime.getRuntime().exec("/usr/bin/tar xf -", null, proxyApp);
                    InputStream is = Morena.class.getClassLoader().getResourceAsStream(twainTar);
                    // This local os hides the inherited os field inside this block.
                    OutputStream  os = tar.getOutputStream();
                    byte[]         b = new byte[1024];
                    int            l;
                    while ((l = is.read(b, 0, b.length)) != -1)
                        os.write(b, 0, l);
                    is.close();
                    // Closing tar's stdin marks the end of the archive; waitFor before this would
                    // block.
                    os.close();
                    try {
                        if (tar.waitFor() != 0)
                            throw new IOException("tar exited with " + tar.exitValue());
                    }
                    catch (InterruptedException ie) {
                        // Restores the interrupt flag before converting to IOException.
                        Thread.currentThread().interrupt();
                        throw new IOException(ie.toString());
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // An Error from a static initializer makes the class fail to initialize, and
                    // later uses of TwainManager fail as well.
                    throw new Error("Can't extract TwainProxy.app");
                }
            }
        }
        if ((os.indexOf("windows") >= 0)||(os.indexOf("os x") >= 0)) {
            // arch is the lowercased os.arch; for example "amd64" contains "64" and selects
            // twain64, while "x86" selects twain.
            if ((os.indexOf("windows") >= 0)&&(arch.indexOf("64") >= 0))
                loadLibrary("twain64");
            else
                loadLibrary("twain");
            addCloseHook(CloseHook.class);
            boolean initialized = false;
            try {
                // An IOException here is ignored; the loop below still tries whatever
                // MorenaLicense.enumerate returns.
                new MorenaLicense(TwainManager.class);
            }
            catch (IOException e) {}
            // Entries are tried in order; the first that initialize accepts ends the loop, and
            // each rejection's message is printed.
            for (Enumeration e = MorenaLicense.enumerate(); e.hasMoreElements(); ) {
                try {
                    MorenaLicense l = (MorenaLicense)e.nextElement();
                    initialize(VERSION, l.getText(), l.getSignature(), debug);
                    initialized = true;
                    break;
                }
                catch (TwainException e1) {
                    System.err.println("\n" + e1.getMessage() + "\n");
                }
            }
            if (!initialized)
                throw new Error("Can't initialize Twain JNI library");
        }
    }
    
    private   static native void                 initialize(int version, byte[] license, 
        byte[] signature, boolean debug) throws TwainException;     
    public    static native int                          getState() throws TwainException;
    public    static native int                     getResultCode() throws TwainException;
    public    static native int                  getConditionCode() throws TwainException;    
    public    static native int                       getIdentity();
    public    static native boolean                  isAvailable() throws TwainException;
    public    static native TwainSource            selectSource(TwainSource source) throws TwainException;
    public    static native TwainSource            getDefaultSource() throws TwainException;
    public    static native TwainSource[]            listSources() throws TwainException;
    public    static native void                         close() throws TwainException;    
    
    /**
     * Returns the chosen source with defaultSource preselected, or null when listing fails (after
     * an error dialog) or the user cancels the dialog.
     */
    public static TwainSource selectSource(Component parent, TwainSource defaultSource)
    {
        TwainSource[] sources = null;
        try {
            sources = listSources();
        }
        catch (Exception e) {
            sources = null;
            JOptionPane.showMessageDialog
                    (parent, MORENA_MESSAGES.getString("FAILED_TO_GET_LIST_OF_TWAIN_SOURCES") + e, 
                    MORENA_MESSAGES.getString("SOURCE_SELECTOR_TITLE"), JOptionPane.ERROR_MESSAGE);
        }
        if (sources != null)
            return (TwainSource) JOptionPane.showInputDialog
                   (parent, MORENA_MESSAGES.getString("SELECT_TWAIN_SOURCE"), MORENA_MESSAGES.getString("SOURCE_SELECTOR_TITLE"),
                   JOptionPane.PLAIN_MESSAGE, null, sources, defaultSource);
        return null;
    }
    
    /**
     * Stored in closeRegister by addCloseHook and run as a shutdown hook only when that is
     * enabled; every Throwable from close is swallowed, so the hook finishes quietly.
     */
    public static class CloseHook extends Thread
    {
        public void run()
        {
            // getClass gives the runtime class, so a subclass would print its own name.
            if (debug)
                System.err.println(getClass().getName() + " started ...");
            try {
                close();
            }
            catch (Throwable e) {}
        }
    }
}
