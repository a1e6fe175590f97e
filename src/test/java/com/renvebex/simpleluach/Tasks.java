package com.renvebex.simpleluach;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's AsyncTasks on a pool the tests can wait for, and idles the main looper after them. */
public final class Tasks {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final List<Future<?>> RUNNING = new CopyOnWriteArrayList<>();

    private Tasks() {}

    /** Call before the app starts a task (Robolectric resets the executor after each test). */
    public static void install() {
        ShadowPausedAsyncTask.overrideExecutor(r -> RUNNING.add(POOL.submit(r)));
    }

    /** Waits until every started task has finished and the main looper has nothing left to run now. */
    public static void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean waited = false;
            for (Future<?> f : RUNNING) {
                try {
                    f.get(20, TimeUnit.SECONDS);
                } catch (Exception e) {
                    throw new AssertionError("background task failed", e);
                }
                RUNNING.remove(f);
                waited = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!waited && RUNNING.isEmpty()) return;
        }
    }
}
