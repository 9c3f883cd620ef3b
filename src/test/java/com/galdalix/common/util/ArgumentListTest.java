/*
 * Checks how the command-line parser sorts arguments into standalone flags, flags that take the
 * next argument as their value, and the remaining arguments. Flag names are matched in any case.
 */
package com.galdalix.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArgumentListTest {

    /**
     * The first array holds flags that stand alone; the second holds flags that consume the
     * following argument as their value.
     */
    private static ArgumentList parse(String... argv) {
        // the flag sets of the batch converter's command line
        return new ArgumentList(argv,
                new String[] { "gui", "console", "closeOnExit", "echoResults" },
                new String[] { "outDir", "outType", "overwrite" });
    }

    @Test
    public void flagsAndValuesAreFoundInAnyCase() {
        ArgumentList args = parse("-CONSOLE", "-OutDir", "/tmp/Out", "a.pdf", "-closeonexit");
        assertTrue(args.hasFlag("console"));
        assertTrue(args.hasFlag("closeOnExit"));
        assertFalse(args.hasFlag("gui"));
        // the value keeps its case
        assertEquals("/tmp/Out", args.getValue("outDir"));
        assertNull(args.getValue("outType"));
    }

    @Test
    public void valueFlagWithoutValueGivesMissingValue() {
        // A value flag in last place has no next argument, so the parser gives the MISSING_VALUE
        // constant. A flag that was never passed gives null instead.
        assertEquals(ArgumentList.MISSING_VALUE, parse("a.pdf", "-outType").getValue("outType"));
    }

    @Test
    public void remainingArgsAreTheFilesWithoutFlagsAndTheirValues() {
        ArgumentList args = parse("-gui", "a.pdf", "-outType", "rtf", "b.pdf", "-overwrite", "true", "-unknown");
        // "-unknown" is in neither set, so it stays a plain argument. "rtf" and "true" are dropped
        // as the values of outType and overwrite.
        assertArrayEquals(new String[] { "a.pdf", "b.pdf", "-unknown" }, args.getRemainingArgs());
    }
}
