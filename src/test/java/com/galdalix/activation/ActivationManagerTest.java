/*
 * Tests activation in child JVMs started through run. Each child has its own user.home, so its
 * preferences folder starts empty, and a hosts file that resolves only localhost. Most children
 * run this class's main, which loads the plaintext app properties, can point app.server and
 * app.serverip at test URLs, performs one action and prints KEY=value lines for the tests to
 * search. The machine-id tests also start the program's own Main to write preferences, then
 * inspect them from a later child with the same home.
 */
package com.galdalix.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.crypto.TripleDesCipher;
import com.galdalix.common.util.AppSettings;
import com.galdalix.deskunpdf.BatchConverterTest;
import com.galdalix.server.LicenseServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Activation: wrong codes are rejected, and the licence server's refusal (the stand-in always
 * refuses) leaves the program unactivated. Each case runs in its own JVM (main below) with its own
 * settings and preferences folder.
 */
public class ActivationManagerTest {

    /**
     * TemporaryFolder gives each test fresh folders and deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wrongCodesAreRejected() throws Exception {
        // Four codes are tried: an empty one, a serial-shaped one, a forty-character hex string
        // and free text; the null server leaves test.server empty.
        String out = child(null, null, "validate", "", "1234-5678-9012",
                "DA39A3EE5E6B4B0D3255BFEF95601890AFD80709", "not a code");
        // Each code prints one line, so exactly four REJECTED lines means none was accepted.
        assertEquals(out, 4, count(out, "REJECTED"));
        assertTrue(out, out.contains("ACTIVATED=false"));
    }

    @Test
    public void serverRefusalLeavesProgramUnactivated() throws Exception {
        // The server is created with port 0, and the port in use is read back with getPort to
        // build both URLs.
        LicenseServer server = new LicenseServer(0);
        server.start();
        try {
            // The server name does not resolve (hosts file without it), so the request is
            // retried at app.serverip, which reaches the stand-in.
            String url = "http://127.0.0.1:" + server.getPort() + "/activate";
            String out = child("http://activation-server.invalid:" + server.getPort() + "/activate", url,
                    "request", "ABCD-EFGH-1234");
            // The client lower-cases the answer of the retry.
            assertTrue(out, out.contains("MESSAGE=the activation code abcd-efgh-1234 is not valid"));
            assertTrue(out, out.contains("ACTIVATED=false"));
            assertTrue(out, out.contains("STORED=false"));
            // One recorded form means the server got exactly one request, carrying the typed code
            // and a non-empty serial.
            List<Map<String, String>> forms = server.getReceived();
            assertEquals(1, forms.size());
            assertEquals("ABCD-EFGH-1234", forms.get(0).get("actcode"));
            assertFalse(forms.get(0).get("serial").isEmpty());
        } finally {
            // stop runs even when an assertion fails, so the server does not outlive the test.
            server.stop();
        }
    }

    @Test
    public void resetCode9994StoresThisMachinesId() throws Exception {
        File home = tmp.newFolder();
        // Starts the program itself with the argument 9994; the empty -Dtest.server= fills run's
        // second settings slot.
        String out = run(home, "com.galdalix.deskunpdf.Main", "-DisDebug=true", "-Dtest.server=", "9994");
        // Properties.store writes ISO-8859-1, so the file is read back in that encoding.
        assertTrue(out, new String(Files.readAllBytes(new File(home, ".galdalix/preferences.properties").toPath()),
                StandardCharsets.ISO_8859_1).contains("mid="));
        // A second child with the same home then compares the stored id with this machine's.
        out = run(home, ActivationManagerTest.class.getName(), "-Dtest.server=", "-Dtest.serverip=", "machine");
        assertTrue(out, out.contains("MACHINE_ID_CHANGED=false"));
        assertTrue(out, out.contains("ACTIVATED=false"));
    }

    @Test
    public void startOnAnotherMachineStoresThisMachinesId() throws Exception {
        File home = tmp.newFolder();
        Properties prefs = new Properties();
        // The preferences file is written by hand with a mid encrypted for a different machine
        // name, so the next child must report a changed id.
        prefs.setProperty("mid", new TripleDesCipher("CHANGE_ME_ACTIVATION_KEY").encrypt("ANOTHERMACHINE"));
        new File(home, ".galdalix").mkdirs();
        try (java.io.OutputStream o = new java.io.FileOutputStream(new File(home, ".galdalix/preferences.properties"))) {
            prefs.store(o, null);
        }
        String out = run(home, ActivationManagerTest.class.getName(), "-Dtest.server=", "-Dtest.serverip=", "machine");
        assertTrue(out, out.contains("MACHINE_ID_CHANGED=true"));
        // After a program start with -convert, the next child is expected to find the stored id
        // matching this machine again.
        run(home, "com.galdalix.deskunpdf.Main", "-DisDebug=true", "-Dtest.server=", "-convert");
        out = run(home, ActivationManagerTest.class.getName(), "-Dtest.server=", "-Dtest.serverip=", "machine");
        assertTrue(out, out.contains("MACHINE_ID_CHANGED=false"));
        assertTrue(out, out.contains("ACTIVATED=false"));
    }

    private static int count(String s, String word) {
        int n = 0;
        // Counts overlapping matches too, because the search restarts one character after each
        // match: "aaa" holds "aa" twice.
        for (int i = s.indexOf(word); i >= 0; i = s.indexOf(word, i + 1))
            n++;
        return n;
    }

    /**
     * A null server gives test.server an empty value, which main reads as keeping the configured
     * servers; serverIp is then ignored.
     */
    private String child(String server, String serverIp, String... args) throws Exception {
        return run(tmp.newFolder(), ActivationManagerTest.class.getName(),
                "-Dtest.server=" + (server == null ? "" : server), "-Dtest.serverip=" + serverIp, args);
    }

    /** Runs mainClass in a JVM (with the given -D settings) whose preferences live in home. */
    private static String run(File home, String mainClass, String setting1, String setting2, String... args)
            throws Exception {
        // jdk.net.hosts.file makes the child resolve names from this file alone, so any host name
        // other than localhost does not resolve.
        File hosts = new File(home, "hosts");
        Files.write(hosts.toPath(), "127.0.0.1 localhost\n".getBytes(StandardCharsets.US_ASCII));
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-Djdk.net.hosts.file=" + hosts, "-Djava.awt.headless=true",
                setting1, setting2, "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into the output, so the returned text also holds any exception
        // the child prints.
        return BatchConverterTest.finish(new ProcessBuilder(cmd).directory(home).redirectErrorStream(true).start());
    }


    /** Child JVM: "validate code..." tries each code offline; "request code" asks the server. */
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        props.load(ActivationManagerTest.class.getResourceAsStream("/app.properties.plaintext"));
        // getProperty gives null when the property is unset, so every start of this main must pass
        // -Dtest.server, even with an empty value.
        if (System.getProperty("test.server").length() > 0) {
            props.setProperty("app.server", System.getProperty("test.server"));
            props.setProperty("app.serverip", System.getProperty("test.serverip"));
        }
        // Registered under the /app.properties name before any ActivationManager call is made.
        AppSettings.getInstance().registerProperties("/app.properties", props);

        if (args[0].equals("machine")) {
            System.out.println("MACHINE_ID_CHANGED=" + ActivationManager.isMachineIdChanged());
        } else if (args[0].equals("validate")) {
            for (int i = 1; i < args.length; i++) {
                ActivationResult result = ActivationManager.activate(args[i]);
                System.out.println(result.isActivated() ? "ACCEPTED" : "REJECTED");
            }
        } else {
            ActivationResult result = ActivationManager.requestActivation(args[1]);
            System.out.println("MESSAGE=" + result.getMessage());
        }
        System.out.println("ACTIVATED=" + ActivationManager.isActivated());
        // What a later start of the program reads back.
        ActivationManager.initializeActivation();
        System.out.println("STORED=" + ActivationManager.isActivated());
    }
}
