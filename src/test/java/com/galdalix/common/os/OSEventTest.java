/*
 * Tests OSEvent, a named event where each signal wakes one wait, within one process and across
 * two, and also OSNative.isInstancePresent. The second process is this class's main, started by
 * runOtherProcess with the same class path and temp folder, so both look up the same names. A
 * child that exits with a non-zero status fails the test.
 */
package com.galdalix.common.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class OSEventTest {

    /** Runs in a second JVM: "signal NAME" signals the event, "instance ID" prints isInstancePresent(ID). */
    public static void main(String[] args) {
        if (args[0].equals("signal")) {
            OSEvent event = new OSEvent(args[1]);
            event.create();
            event.signal();
            event.dispose();
        } else {
            System.out.print(OSNative.isInstancePresent(Integer.parseInt(args[1])));
        }
    }

    private static String runOtherProcess(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[5 + args.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Passing java.io.tmpdir on keeps the child on the folder that the last test set, so both
        // processes use the same place.
        cmd[1] = "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir");
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = OSEventTest.class.getName();
        System.arraycopy(args, 0, cmd, 5, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        // All output is read before waitFor, so a child that prints a lot cannot block on a full
        // pipe.
        String out = new String(in.readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void eachSignalWakesOneWait() {
        // The nanoTime suffix keeps this name apart from events of other runs.
        OSEvent event = new OSEvent("OSEventTest_" + System.nanoTime());
        event.create();
        // Before any signal, a short wait times out and returns false.
        assertFalse(event.waitFor(50));
        event.signal();
        assertTrue(event.waitFor(1000));
        assertFalse("the signal was taken", event.waitFor(50));
        event.dispose();
    }

    @Test
    public void signalFromAnotherProcessWakesTheWaiter() throws Exception {
        // as MessageServer (first instance) and ApplicationWindowBase.isInstancePresent (second)
        String name = OSNative.createUniqueName(99) + "_" + System.nanoTime() + "_PIPE";
        OSEvent event = new OSEvent(name);
        event.create();
        runOtherProcess("signal", name);
        assertTrue(event.waitFor(5000));
        event.dispose();
    }

    @Test
    public void secondProcessFindsTheInstancePresent() throws Exception {
        // a folder of its own, so that no other program on this machine holds the lock
        System.setProperty("java.io.tmpdir", java.nio.file.Files.createTempDirectory("instance").toString());
        // A first and a repeated call in this process both give false; only another process sees
        // the instance present.
        assertFalse(OSNative.isInstancePresent(7));
        assertFalse("asking again from the same process", OSNative.isInstancePresent(7));
        assertEquals("true", runOtherProcess("instance", "7"));
    }
}
