/*
 * Checks the process-wide BackgroundTaskManager. Four tasks are submitted, each blocked on a
 * latch, so only three start, which shows the pool size; after release all four finish on three
 * threads. Shutdown then makes submit throw CoreConflictException, and init makes the manager
 * accept work again.
 */
package com.hp.sync.backgroundtask.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.sync.exceptions.CoreConflictException;
import com.hp.test.TestSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The background pool runs background.taskmanager.thread.pool.size (3) tasks at once, refuses work
 * once shut down and takes it again after init.
 */
public class BackgroundTaskManagerTest {
    @Test
    public void runsTasksOnItsPoolAndRefusesWorkWhenShutDown() throws Exception {
        TestSettings.load();
        BackgroundTaskManager manager = BackgroundTaskManager.getInstance();
        // Each task waits on this latch for up to 30 seconds, so it holds its pool thread until
        // countDown.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger started = new AtomicInteger();
        Set<String> threads = ConcurrentHashMap.newKeySet();
        List<Future<Integer>> futures = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            futures.add(manager.submit(() -> {
                threads.add(Thread.currentThread().getName());
                // Tasks number themselves 1 to 4 in start order, so the sum of 10 checked below
                // shows each ran exactly once.
                int n = started.incrementAndGet();
                release.await(30, TimeUnit.SECONDS);
                return n;
            }));
        }
        // Polls for up to 100 × 50 ms = 5 s until three tasks have started. The extra 200 ms gives
        // a fourth task time to start if the pool were larger.
        for (int i = 0; i < 100 && started.get() < 3; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertEquals(3, started.get());
        // The fourth future is still queued behind the three blocked tasks, so its status is
        // expected to be false.
        assertTrue(!manager.getTaskStatus(futures.get(3)));
        release.countDown();
        int sum = 0;
        for (Future<Integer> future : futures) {
            sum += future.get(30, TimeUnit.SECONDS);
        }
        assertEquals(1 + 2 + 3 + 4, sum);
        // Three thread names for four tasks means the fourth ran on a thread freed by an earlier
        // task.
        assertEquals(3, threads.size());

        manager.shutdown();
        try {
            manager.submit(() -> 1);
            fail();
        } catch (CoreConflictException expected) {
        }
        manager.init();
        assertEquals(Integer.valueOf(1), manager.submit(() -> 1).get(30, TimeUnit.SECONDS));
    }
}
