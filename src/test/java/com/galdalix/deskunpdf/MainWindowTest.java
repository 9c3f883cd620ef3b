package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window opens with its menus, toolbar, options pane and document area. */
public class MainWindowTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestSupport.init();
    }

    @Test
    public void windowOpensWithMenusToolbarAndPanes() throws Exception {
        open(false);
    }

    @Test
    public void standardEditionWindowHasOneDocumentAndNoProfiles() throws Exception {
        open(true);
    }

    private static void open(final boolean standard) throws Exception {
        final DeskUNPDFApplicationWindow[] w = new DeskUNPDFApplicationWindow[1];
        final List<String> menus = new ArrayList<String>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                w[0] = new DeskUNPDFApplicationWindow(new String[0]);
                w[0].controller.setStandardOverride(standard);
                w[0].init();
                w[0].setVisible(true);
                JMenuBar bar = w[0].getJMenuBar();
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    JMenu m = bar.getMenu(i);
                    if (m != null) menus.add(m.getText());
                }
            });
            List<String> expected = new ArrayList<String>();
            for (String m : new String[] { "File", "View", "Tools", "Actions", "Profile", "Help" }) {
                if (!m.equals("Profile") || w[0].controller.hasProfiles()) expected.add(m);
            }
            assertEquals(expected, menus);
            assertEquals(standard, w[0].controller.isSingleDocumentMode());
            assertEquals(!standard, menus.contains("Profile"));
            assertTrue(w[0].isShowing());
            assertTrue(w[0].optionsView.isShowing());
            assertTrue(w[0].optionsView.getComponentCount() > 0);
            assertNotNull(w[0].actions.getAction("open"));
            JMenuBar bar = w[0].getJMenuBar();
            JMenu help = bar.getMenu(bar.getMenuCount() - 1);
            assertEquals(w[0].actions.getActionOrMenu("gettingStarted"), help.getItem(0).getAction());
            assertNotNull(w[0].app);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window win : Window.getWindows()) win.dispose();
            });
        }
    }
}
