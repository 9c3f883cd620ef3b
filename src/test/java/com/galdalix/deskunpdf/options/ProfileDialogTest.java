/*
 * Checks in a real Swing display that the rename dialog enables OK only for a changed, valid name
 * and returns that name once OK is pressed, and that a new-profile dialog has no result before OK.
 * The class setup skips every test when no display exists, then initialises shared test support.
 * The test builds and drives the dialogs on the event thread through invokeAndWait, and find walks
 * each dialog's component tree depth first to reach the OK button and the name field.
 */
package com.galdalix.deskunpdf.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdalix.deskunpdf.TestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Profile names: letters, digits and spaces only; a rename must change the name. */
public class ProfileDialogTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Assume marks the tests as skipped, not failed, when the environment is headless, so a
        // build machine with no display still passes.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestSupport.init();
    }

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // With text null the first component of the wanted type matches; otherwise its button
            // text must equal text. Children are searched depth first, so the first match in that
            // order wins.
            if (type.isInstance(k) && (text == null || text.equals(((JButton) k).getText()))) return type.cast(k);
            if (k instanceof Container) {
                T found = find((Container) k, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void renameNeedsANewValidName() throws Exception {
        // invokeAndWait runs the whole check on the event dispatch thread and waits for it, so an
        // assertion error inside still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            RenameProfileDialog d = new RenameProfileDialog(null, "Tax Forms");
            JButton ok = find(d.getContentPane(), JButton.class, "OK");
            JTextField name = find(d.getContentPane(), JTextField.class, null);
            assertEquals("Tax Forms", name.getText());
            assertFalse(ok.isEnabled());                 // same name
            name.setText("Tax/Forms");
            assertFalse(ok.isEnabled());                 // not a letter, digit or space
            name.setText("");
            assertFalse(ok.isEnabled());
            name.setText("Tax Forms 2024");
            assertTrue(ok.isEnabled());
            // doClick presses OK the way a user would, which is what makes getResult hold the
            // typed name.
            ok.doClick();
            assertEquals("Tax Forms 2024", d.getResult());
            d.dispose();

            NewProfileDialog n = new NewProfileDialog(null);
            assertNull(n.getResult());                   // nothing until OK
            n.dispose();
        });
    }
}
