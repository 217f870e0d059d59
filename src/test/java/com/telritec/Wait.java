package com.telritec;

import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Runs the main looper until a condition holds, for work that finishes on other threads. */
public final class Wait {

    private Wait() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs the main looper until no other thread runs the app's code: what such a thread posts
     * after the test would run in the next test's set-up, before Robolectric's environment is.
     */
    public static void forAppThreads() throws Exception {
        AtomicReference<Thread> busy = new AtomicReference<Thread>();
        try {
            until(() -> {
                boolean none = appThread() == null;
                ShadowLooper.idleMainLooper();
                busy.set(appThread());
                return none && busy.get() == null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("app thread still running: " + busy.get() + " at "
                    + Arrays.toString(busy.get().getStackTrace()));
        }
    }

    private static Thread appThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    String name = frame.getClassName();
                    if (!name.startsWith("com.telritec.stubs.") && !name.startsWith("com.dratatix.")
                            && (name.startsWith("com.telritec.") || name.startsWith("com.pgyersdk."))) {
                        return thread.getKey();
                    }
                }
            }
        }
        return null;
    }
}
