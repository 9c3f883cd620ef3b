package com.galdalix.swingapp.widget;

import static org.junit.Assert.assertEquals;

import com.galdalix.deskunpdf.TestSupport;
import com.galdalix.swingapp.action.Actions;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The progress row with its pause, resume and stop buttons. */
public class ProgressItemCompositeFlatTest {

    @Test
    public void anErrorShowsItsMessage() throws Exception {
        TestSupport.init();
        ProgressItemCompositeFlat item = new ProgressItemCompositeFlat(
            new Actions(new TestSupport().fake(com.galdalix.controller.Controller.class)));
        item.setError("Disk full", null);
        assertEquals("Disk full", shown(item));
        item.setError(null, new IllegalStateException("Bad page"));
        assertEquals("Bad page", shown(item));
    }

    private static String shown(ProgressItemCompositeFlat item) throws Exception {
        // setError posts a task that posts the label change
        for (int i = 0; i < 2; i++) SwingUtilities.invokeAndWait(() -> { });
        return item.subtaskLabel.getText();
    }
}
