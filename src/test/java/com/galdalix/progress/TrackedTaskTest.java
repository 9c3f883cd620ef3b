/*
 * Drives TrackedTask against a Panel that is both its TaskHost and its ProgressIndicator, so every
 * name, button pattern, error and lock call the task makes lands in fields the tests inspect. A
 * task takes the panel when pages() is called and must hand it back on reaching a final state or
 * an error, because Panel.lock refuses a second owner. The second test reuses one panel for two
 * tasks, so it only passes if the first task released it.
 */
package com.galdalix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class TrackedTaskTest {

    /** A progress panel that records what the task shows on it. */
    private static class Panel implements TaskHost, ProgressIndicator {
        Object owner;
        String task;
        List<String> subtasks = new ArrayList<String>();
        Throwable error;
        /**
         * Starts at -1 so a test can tell that enableButtons was never called.
         */
        int buttons = -1;
        boolean ended;

        public Object getOwner() { return owner; }
        public void lock(Object o) {
            // Locking again by the same owner is allowed; only a different owner while the panel
            // is held throws.
            if (owner != null && owner != o) throw new IllegalStateException();
            owner = o;
        }
        public void unlock(Object o) {
            // Anyone but the current owner throws, which also catches a second unlock, since owner
            // is then null.
            if (owner != o) throw new IllegalStateException();
            owner = null;
        }
        public void setTaskName(String name) { task = name; }
        /**
         * Names are appended rather than replaced so the whole sequence shown can be compared at
         * the end.
         */
        public void setSubtaskName(String name) { subtasks.add(name); }
        public void enableButtons(int pattern) { buttons = pattern; }
        public ProgressIndicator getProgressIndicator() { return this; }
        public void setError(String id, Throwable e) { error = e; }
        public void begin() { }
        public void setValue(int value) { }
        public void setFraction(double fraction) { }
        public void hide() { }
        public void end() { ended = true; }
        public void scheduleUpdate(int intervalMillis, Runnable onUpdate) { }
    }

    @Test
    public void showsPagesOnThePanelAndReleasesItWhenDone() {
        Panel panel = new Panel();
        PageSequence doc = new PageSequence("report.pdf", 2);
        TrackedTask task = new TrackedTask(doc, panel);

        task.setState(1, null);
        Iterator pages = task.pages();
        assertSame(task, panel.owner);
        assertEquals("report.pdf", panel.task);
        // running: pause and stop buttons
        assertEquals(TaskHost.BUTTON_FLAG_2 + TaskHost.BUTTON_FLAG_8, panel.buttons);
        while (pages.hasNext()) {
            ((Runnable) pages.next()).run();
        }
        task.setState(6, null);

        assertEquals(6, doc.getState());
        // With two pages the panel shows "k of 2" as each page runs and "Completed" once state 6
        // is set.
        assertEquals("[1 of 2, 2 of 2, Completed]", panel.subtasks.toString());
        assertEquals("", panel.task);
        assertNull(panel.owner);
        assertEquals(true, panel.ended);
    }

    @Test
    public void stopShowsStoppedAndAnErrorReachesThePanel() {
        Panel panel = new Panel();
        TrackedTask task = new TrackedTask(new PageSequence("a.pdf", 3), panel);
        task.pages();
        task.setState(5, null);
        assertEquals("Stopped", panel.subtasks.get(panel.subtasks.size() - 1));
        assertNull(panel.owner);

        // Same panel as above: lock would throw here if the stopped task still held it.
        TrackedTask failing = new TrackedTask(new PageSequence("b.pdf", 3), panel);
        failing.pages();
        Exception e = new Exception("broken page");
        failing.setError(null, e);
        assertSame(e, panel.error);
        assertNull(panel.owner);
    }
}
