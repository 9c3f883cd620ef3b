package com.galdalix.swingapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.swingapp.app.ReportableDialog;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Test;

public class PageSelectorTest {

    private int fired;

    @Test
    public void movesOnlyWithinItsPagesAndResetsBadEntries() {
        PageSelector selector = new PageSelector();
        selector.setMinimum(1);
        selector.setMaximum(5);
        selector.setSelection(1);
        selector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fired++;
            }
        });

        new NextPageRunnable(selector).run();
        new LastPageRunnable(selector).run();
        assertEquals(5, selector.getSelection());
        assertEquals(2, fired);
        // past the last page nothing happens
        new NextPageRunnable(selector).run();
        assertEquals(5, selector.getSelection());
        assertEquals(2, fired);

        selector.page.setText("3");
        selector.commitPageEntry();
        assertEquals(3, selector.getSelection());
        selector.page.setText("9");
        selector.commitPageEntry();
        assertEquals("3", selector.page.getText());
        selector.page.setText("three");
        selector.commitPageEntry();
        assertEquals("3", selector.page.getText());
        assertEquals(3, fired);

        new SelectMinPageTask(selector).run();
        assertEquals(1, selector.getSelection());
        new SelectPreviousPageTask(selector).run();
        assertEquals(1, selector.getSelection());
    }

    @Test
    public void progressDialogLeavesNoWorkerThreadBehind() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final Thread[] worker = new Thread[1];
        SwingUtilities.invokeAndWait(() -> new ProgressMonitorDialog((JFrame) null, "Work").run(false, monitor -> {
            worker[0] = Thread.currentThread();
            monitor.done();
        }));
        // a worker left waiting for more work keeps the program from exiting
        worker[0].join(5000);
        assertFalse(worker[0].isAlive());
    }

    @Test
    public void errorsDialogListsEachKeyOnceWhenOpenedAgain() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final SuppressedErrorAndWarnings[] out = new SuppressedErrorAndWarnings[1];
        SwingUtilities.invokeAndWait(() -> {
            ReportableDialog d = new ReportableDialog((JDialog) null);
            Timer ok = new Timer(200, e -> d.getRootPane().getDefaultButton().doClick());
            ok.start();
            out[0] = d.invoke(d.invoke(new SuppressedErrorAndWarnings(false, "ocr.missing")));
            ok.stop();
            d.dispose();
        });
        assertEquals(Arrays.asList("ocr.missing"), out[0].asList());
    }
}
