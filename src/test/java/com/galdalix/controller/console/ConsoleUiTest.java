package com.galdalix.controller.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class ConsoleUiTest {

    private final InputStream oldIn = System.in;
    private final PrintStream oldOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ConsoleUi ui = new ConsoleUi(null, null);

    /** Hands out one line per read, as a terminal does. */
    private static class TerminalInput extends InputStream {
        private final byte[] data;
        private int pos;

        TerminalInput(String text) {
            data = text.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public int read() {
            return pos < data.length ? data[pos++] : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (pos >= data.length) {
                return -1;
            }
            int n = 0;
            while (n < len && pos < data.length) {
                b[off + n++] = data[pos++];
                if (data[pos - 1] == '\n') {
                    break;
                }
            }
            return n;
        }
    }

    private void type(String lines) {
        System.setIn(new TerminalInput(lines));
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        System.setIn(oldIn);
        System.setOut(oldOut);
    }

    @Test
    public void yesNoAlwaysNeverAnswersInAnyCase() {
        type("y\n");
        assertEquals(1, ui.askYesNoAlways("k", "T", "Go?"));
        type("No\n");
        assertEquals(2, ui.askYesNoAlways("k", "T", "Go?"));
        type("A\n");
        assertEquals(5, ui.askYesNoAlways("k", "T", "Go?"));
        type("v\n");
        assertEquals(6, ui.askYesNoAlways("k", "T", "Go?"));
    }

    @Test
    public void otherAnswersRepeatThePrompt() {
        type("\nmaybe\nalways\nYES\n");
        assertTrue(ui.askYesNo("Overwrite", "Replace out.doc?"));
        String shown = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // "", "maybe" and "always" ask again, "YES" ends it
        assertEquals(4, shown.split("\\[Overwrite\\]: Replace out.doc\\?", -1).length - 1);
        type("x\nn\n");
        assertFalse(ui.askYesNo("T", "Go?"));
    }

    @Test
    public void textPromptReturnsTheLineAndDashCancels() {
        type("secret pass\n");
        assertEquals("secret pass", ui.askText("Password", "Enter it", null, null, null));
        type("-\n");
        assertNull(ui.askText("Password", "Enter it", null, null, null));
    }

    @Test
    public void answersPipedAtOnceReachEachPromptUntilTheInputEnds() {
        // a pipe hands over all it holds at once
        System.setIn(new ByteArrayInputStream("secret\ny\n".getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(out, true));
        assertEquals("secret", ui.askText("Password", "Enter it", null, null, null));
        assertTrue(ui.askYesNo("Overwrite", "Replace out.doc?"));
        assertFalse(ui.askYesNo("Overwrite", "Replace out.doc?"));
    }
}
