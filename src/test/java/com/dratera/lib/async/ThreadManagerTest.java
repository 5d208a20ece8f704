/*
 * Checks that cancelTasks removes the queued tasks of one tag and leaves other queued tasks to
 * run. Latches hold the manager's workers busy while the tasks queue.
 */
package com.dratera.lib.async;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadManagerTest {

    @Test
    public void cancelTasksDropsOnlyThatTagsTasks() throws Exception {
        ThreadManager tm = ThreadManager.getInstance();
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch busy = new CountDownLatch(4);
        // 占满线程池，后面的任务只能排队
        for (int i = 0; i < 4; i++) {
            tm.execute(new Runnable() {
                @Override
                public void run() {
                    busy.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }, 5, "busy");
        }
        // Waits until all four busy tasks are running, so the two tasks below are sure to queue
        // rather than start.
        assertTrue(busy.await(5, TimeUnit.SECONDS));

        final AtomicBoolean cancelledRan = new AtomicBoolean();
        final CountDownLatch otherRan = new CountDownLatch(1);
        tm.execute(new Runnable() {
            @Override
            public void run() {
                cancelledRan.set(true);
            }
        }, 9, "page");
        tm.execute(new Runnable() {
            @Override
            public void run() {
                otherRan.countDown();
            }
        }, 1, "other");

        // The cancel comes before the release, while both tasks are still waiting.
        tm.cancelTasks("page", true);
        release.countDown();

        // The other task running shows that the cancel left it alone; the 50 ms pause then gives
        // any page task that escaped the cancel time to run before the check.
        assertTrue(otherRan.await(5, TimeUnit.SECONDS));
        Thread.sleep(50);
        assertFalse(cancelledRan.get());
    }
}
