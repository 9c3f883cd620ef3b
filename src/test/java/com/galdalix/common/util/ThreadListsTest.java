package com.galdalix.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/** The per-thread lists that conversions record their errors and warnings in. */
public class ThreadListsTest {

    @Test
    public void anOverrideSetByAnotherThreadLeavesThisThreadsListAlone() throws Exception {
        Thread other = new Thread(() -> ThreadLists.setThread(new Thread()));
        other.start();
        other.join();
        try {
            ThreadLists.add("mine");
            assertEquals(Collections.singletonList("mine"), ThreadLists.snapshot());
        } finally {
            ThreadLists.clear();
        }
    }
}
