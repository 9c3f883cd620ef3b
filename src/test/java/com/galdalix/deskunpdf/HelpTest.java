package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.app.AppInfo;
import com.galdalix.deskunpdf.controller.Controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.galdalix.swingapp.app.GettingStartedDialog;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Help menu: user guide, online support, purchase, About, Getting Started. */
public class HelpTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestSupport.init();
    }

    private static String opened(TestSupport ts) {
        for (String c : ts.calls) {
            if (c.startsWith("openUrl ")) return c.substring(8);       // Ui.openUrl: files, folders, urls
            if (c.startsWith("openExternal ")) return c.substring(13); // Ui.openExternal: opens in the browser
        }
        return null;
    }

    @Test
    public void helpAddressesGoThroughTheLauncher() throws Exception {
        File base = new File(System.getProperty("java.io.tmpdir"), "guides");
        System.setProperty("help.doc.base", base.getPath());
        try {
            TestSupport ts = new TestSupport();
            Controller c = new Controller(false);
            c.attach(ts.components());
            c.openHelp(false, null);
            String key = c.isProfessional() ? "help.url.userguide.Professional.pdf" : "help.url.userguide.Standard.pdf";
            assertEquals(new File(base, c.getHelp(key, true)).getAbsolutePath(), opened(ts));

            ts.calls.clear();
            c.openHelp(true, "#options");
            String html = c.isProfessional() ? "help.url.userguide.Professional.html" : "help.url.userguide.Standard.html";
            assertEquals(new File(base, c.getHelp(html, true)).getAbsolutePath() + "#options", opened(ts));

            ts.calls.clear();
            c.openOnlineSupport();
            assertEquals("http://www.vendor.example/support", opened(ts));

            ts.calls.clear();
            c.openPurchase();
            assertTrue(opened(ts), opened(ts).startsWith("http://www.vendor.example/purchase?DDTYPE="));
        } finally {
            System.clearProperty("help.doc.base");
        }
    }

    private static void texts(Container c, List<String> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel) out.add(((JLabel) k).getText());
            if (k instanceof JEditorPane) out.add(((JEditorPane) k).getText());
            if (k instanceof Container) texts((Container) k, out);
        }
    }

    @Test
    public void aboutAndGettingStartedShowTheProduct() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final List<String> about = new ArrayList<String>();
        final List<String> start = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            AboutDialog d = new AboutDialog(null, new Controller(false));
            texts(d.getContentPane(), about);
            d.dispose();
            GettingStartedDialog g = new GettingStartedDialog(null, "Getting Started");
            g.setPro(true);
            texts(g.getContentPane(), start);
            g.dispose();
        });
        assertTrue(about.toString(), about.toString().contains(AppInfo.title));
        assertTrue(about.toString(), about.toString().contains("Version " + AppInfo.userVersion));
        assertTrue(start.toString(), start.toString().contains("Getting Started with deskUNPDF Professional"));
    }
}
