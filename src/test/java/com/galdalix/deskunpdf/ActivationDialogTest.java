package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.util.AppSettings;
import com.galdalix.controller.Ui;
import com.galdalix.server.LicenseServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Activating from the activation dialog posts the code to the licence server (the stand-in, which
 * always refuses), shows the refusal and leaves the program in trial mode; Purchase and Contact
 * Support open their pages. Runs in its own JVM (main
 * below), whose settings point app.server at the stand-in.
 */
public class ActivationDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void activateShowsTheServersRefusal() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        LicenseServer server = new LicenseServer(0);
        server.start();
        try {
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Duser.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"),
                    ActivationDialogTest.class.getName(),
                    "http://127.0.0.1:" + server.getPort() + "/activate").redirectErrorStream(true).start();
            String out = BatchConverterTest.finish(p);
            assertTrue(out, out.contains("SHOWN Activation Error: The activation code WXYZ-0000 is not valid"));
            assertTrue(out, out.contains("ACTIVATED=false"));
            // Purchase and Contact Support open their pages (the Ui only records them here).
            assertTrue(out, out.contains("OPENED http://www.vendor.example/purchase"));
            assertTrue(out, out.contains("OPENED http://www.vendor.example/contact3.shtml?ddtype=8192&dac=WXYZ-0000&diid="));
            assertEquals(1, server.getReceived().size());
            assertEquals("WXYZ-0000", server.getReceived().get(0).get("actcode"));
        } finally {
            server.stop();
        }
    }


    /** Child JVM: enters a code in the dialog and presses Activate; messages go to stdout. */
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        props.load(ActivationDialogTest.class.getResourceAsStream("/app.properties.plaintext"));
        props.setProperty("app.server", args[0]);
        AppSettings.getInstance().registerProperties("/app.properties", props);

        final Ui ui = (Ui) Proxy.newProxyInstance(Ui.class.getClassLoader(), new Class[] { Ui.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) {
                        if (m.getName().equals("showMessageDialog"))
                            System.out.println("SHOWN " + a[1] + ": " + a[2]);
                        if (m.getName().equals("openUrl"))
                            System.out.println("OPENED " + a[0]);
                        if (m.getReturnType() == boolean.class)
                            return Boolean.TRUE;
                        return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
                    }
                });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ActivationDialog dialog = new ActivationDialog(new JFrame(), null, ui);
                dialog.activationCode.setText("WXYZ-0000");
                new ActivateButtonListener(dialog).actionPerformed(null);
                new PurchaseHelpListener(dialog).actionPerformed(null);
                new ContactUrlTask(dialog).run();
            }
        });
        // The refusal is shown by a task posted to the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { }
        });
        System.out.println("ACTIVATED=" + ActivationManager.isActivated());
        System.exit(0);
    }
}
