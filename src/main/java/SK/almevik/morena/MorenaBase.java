/*
 * Extracts bundled native libraries from the classpath folder "resources/" into a per-user cache
 * and loads them, falling back to a temporary copy when the cached one can't be installed or
 * linked. The static initializer reads the debug flag, OS name, architecture and home directory
 * once, and loadLibrary relies on these fields. addCloseHook instantiates a Thread subclass, keeps
 * it in the shared closeRegister and optionally registers it as a JVM shutdown hook.
 */
package SK.almevik.morena;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class MorenaBase implements MorenaConstants
{
    protected static boolean debug = false;
    protected static String  os;
    protected static String  arch;
    protected static String  userHome;
    protected static Vector  closeRegister = new Vector();
    
    static {
        try {
            // Only the exact value "true" turns debug on; a missing property or any other value
            // leaves it false.
            debug = System.getProperty("morena.debug", "false").equals("true");
            // Lowercased so that subclasses can match substrings such as "windows" or "os x"
            // regardless of case.
            arch = System.getProperty("os.arch").toLowerCase();
            os = System.getProperty("os.name").toLowerCase();
            userHome = System.getProperty("user.home");
            Toolkit.getDefaultToolkit();
        }
        catch (SecurityException e) {
            // If a property read is denied, the fields assigned after it stay null.
            e.printStackTrace();
        }
    }
    
    protected static void installLibrary(String name, File file) throws Exception
    {
        // An existing file is reused unchanged, so its name must change whenever its content does;
        // loadLibrary puts VERSION in the name for this.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // mapLibraryName adds the platform prefix and suffix, for example "twain" becomes
            // "twain.dll" on Windows.
            String res = "resources/" + System.mapLibraryName(name);
            if (debug)
                System.err.println("Installing " + res + " to " + file + " ...");
            InputStream    input = Morena.class.getClassLoader().getResourceAsStream(res);
            if (input == null) 
                throw new Exception("No such file " + res + " in archive");
            OutputStream output = null;
            boolean      done = false;
            try {
                output = new FileOutputStream(file);
                byte[]             b = new byte[1024];
                int                l;
                while ((l = input.read(b, 0, b.length)) != -1)
                    output.write(b, 0, l);
                output.close();
                // done becomes true only after the copy and close succeed; otherwise the finally
                // block deletes the partial file, so a later call extracts it again.
                done = true;
            }
            finally {
                if (output != null)
                    output.close();
                if (!done)
                    file.delete();
                input.close();
            }
        }
        else
            if (debug)
                System.err.println(file + " found ...");
    }    
    
    protected static void loadLibrary(String name)
    {        
        try {
            // A hypothetical VERSION of 255 with name "twain" would give ~/.morena/twain_ff.dll on
            // Windows.
            File file = new File(userHome + "/.morena/" + System.mapLibraryName(name + "_" + Integer.toHexString(VERSION)));
            try {
                installLibrary(name, file);
                System.load(file.getAbsolutePath());
            }
            catch (UnsatisfiedLinkError e) {
                if (debug)
                    System.err.println(e.getMessage());
                // A cached file that fails to link, or a failed install, leads to a fresh
                // temporary copy; a failure there is only printed, and the method returns without
                // the library loaded.
                loadTempLibrary(name);
            }
            catch (Exception e) {
                loadTempLibrary(name);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void loadTempLibrary(String name) throws Exception
    {
        File file = File.createTempFile("morena", ".dll");
        // createTempFile reserves a unique name, and deleting the file lets installLibrary extract
        // into it, since installLibrary skips existing files.
        file.delete();
        installLibrary(name, file);
        file.deleteOnExit();
        System.load(file.getAbsolutePath());
    }
    
    protected static void   addCloseHook(Class closeHook)
    {
        try {
            // The class needs a public no-argument constructor and must extend Thread; otherwise
            // the exception is printed and nothing is registered.
            Thread hook = (Thread)closeHook.newInstance();
            closeRegister.add(hook);      
            // Registering it as a shutdown hook is opt-in through morena.shutdown.hook=true;
            // otherwise the hook is only stored in closeRegister.
            if (System.getProperty("morena.shutdown.hook", "false").equals("true"))
                Runtime.getRuntime().addShutdownHook(hook);
            if (debug)
                System.err.println(closeHook.getName() + " registered ...");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
