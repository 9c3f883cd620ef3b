package com.galdalix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorkQueueTest {

    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private WorkQueue queue;

    /** Pages that log themselves as they run; one page can be held until released. */
    private class LoggedPages extends PageSequence {
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final int holdAt;
        final int failAt;
        Throwable error;

        LoggedPages(String name, int pages, int holdAt, int failAt) {
            super(name, pages);
            this.holdAt = holdAt;
            this.failAt = failAt;
        }

        @Override
        protected boolean isLastPage(int index) {
            if (index == holdAt) {
                reached.countDown();
                await(release);
            }
            if (index == failAt) {
                throw new IllegalStateException("page " + index + " failed");
            }
            log.add(getName() + index);
            return false;
        }

        @Override
        public void setError(String message, Throwable error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() {
        // 1 percent: pause and stop requests are looked at before every page
        queue = new WorkQueue(1, new NullTaskListener());
    }

    @After
    public void tearDown() {
        queue.shutdown();
    }

    @Test
    public void runsQueuedWorkInOrder() {
        LoggedPages a = new LoggedPages("a", 3, -1, -1);
        LoggedPages b = new LoggedPages("b", 2, -1, -1);
        queue.add(bind(a));
        queue.add(bind(b));
        waitForState(b, 6);
        assertEquals(Arrays.asList("a0", "a1", "a2", "b0", "b1"), log);
        assertEquals(6, a.getState());
        assertFalse(queue.hasItems());
    }

    @Test
    public void pausedWorkHoldsUpTheQueueUntilResumed() throws Exception {
        LoggedPages a = new LoggedPages("a", 3, 1, -1);
        LoggedPages b = new LoggedPages("b", 1, -1, -1);
        queue.add(bind(a));
        queue.add(bind(b));
        assertTrue(a.reached.await(5, TimeUnit.SECONDS));
        queue.setState(a, 2);
        a.release.countDown();
        waitForState(a, 3);
        Thread.sleep(300);
        assertEquals(Arrays.asList("a0", "a1"), log);
        assertEquals(0, b.getState());
        assertSame(a, queue.findActive());

        queue.setState(a, 0);
        waitForState(b, 6);
        assertEquals(Arrays.asList("a0", "a1", "a2", "b0"), log);
        assertEquals(6, a.getState());
    }

    @Test
    public void stoppedWorkEndsAndTheNextRuns() throws Exception {
        LoggedPages a = new LoggedPages("a", 3, 1, -1);
        LoggedPages b = new LoggedPages("b", 1, -1, -1);
        queue.add(bind(a));
        queue.add(bind(b));
        assertTrue(a.reached.await(5, TimeUnit.SECONDS));
        queue.setState(a, 4);
        a.release.countDown();
        waitForState(b, 6);
        assertEquals(Arrays.asList("a0", "a1", "b0"), log);
        assertEquals(5, a.getState());
    }

    @Test
    public void failingPageMarksWorkFailedAndReportsTheError() {
        LoggedPages a = new LoggedPages("a", 3, -1, 1);
        LoggedPages b = new LoggedPages("b", 1, -1, -1);
        queue.add(bind(a));
        queue.add(bind(b));
        waitForState(b, 6);
        assertEquals(7, a.getState());
        assertEquals("page 1 failed", a.error.getMessage());
        assertEquals(Arrays.asList("a0", "b0"), log);
    }

    @Test
    public void rejectsWorkNotReadyAndRequestsItCannotTake() {
        LoggedPages done = new LoggedPages("done", 1, -1, -1);
        done.setState(6, null);
        try {
            queue.add(bind(done));
            fail("work that is not ready was queued");
        } catch (IllegalStateException expected) {
        }
        try {
            queue.setState(new LoggedPages("x", 1, -1, -1), 2);
            fail("a request for work not in the queue was taken");
        } catch (IllegalArgumentException expected) {
        }
        LoggedPages held = new LoggedPages("held", 2, 0, -1);
        queue.add(bind(held));
        try {
            queue.setState(held, 6);
            fail("only ready, pause and stop may be requested");
        } catch (IllegalStateException expected) {
        } finally {
            held.release.countDown();
        }
    }

    @Test
    public void pauseAskedWhileWorkStartsDoesNotHangTheQueue() throws Exception {
        final WorkQueue q = new WorkQueue(1, new NullTaskListener());
        final Thread[] asker = new Thread[1];
        final LoggedPages held = new LoggedPages("a", 2, 0, -1);
        ConvertibleDocument a = new DelegatingTask(held) {
            @Override
            public Iterator pages() {
                // the worker holds the work here; the pause request waits for a lock meanwhile
                asker[0] = new Thread(() -> q.setState(this, 2));
                asker[0].start();
                while (asker[0].getState() != Thread.State.BLOCKED) Thread.yield();
                return super.pages();
            }
        };
        q.add(bind(a));
        // the first page is held until the request is in, so the checkpoint before the second takes it
        held.reached.await(5, TimeUnit.SECONDS);
        asker[0].join(5000);
        assertFalse("the pause request hangs", asker[0].isAlive());
        held.release.countDown();
        waitForState(a, 3);
        q.shutdown();
    }

    private static TaskBinding bind(ConvertibleDocument doc) {
        return new TaskBinding(doc, new NullProgressIndicator());
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void waitForState(ConvertibleDocument doc, int state) {
        long end = System.currentTimeMillis() + 10000;
        while (doc.getState() != state) {
            if (System.currentTimeMillis() > end) {
                fail(doc.getName() + " has state " + doc.getState() + ", expected " + state);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
