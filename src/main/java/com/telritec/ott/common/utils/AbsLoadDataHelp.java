package com.telritec.ott.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads data off the main thread: {@link #loadData()} runs on a worker, and its result reaches
 * {@link #loadDataCompleted(Object)} on the main thread unless {@link #notifyInterrupt()} came first.
 */
public abstract class AbsLoadDataHelp implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean interrupted;

    public abstract Object loadData();

    public abstract void loadDataCompleted(Object obj);

    /** Starts loading on a new thread; returns this, for a caller that keeps it to interrupt. */
    public AbsLoadDataHelp start() {
        new Thread(this).start();
        return this;
    }

    public void notifyInterrupt() {
        interrupted = true;
    }

    @Override
    public void run() {
        final Object result = loadData();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!interrupted) {
                    loadDataCompleted(result);
                }
            }
        });
    }
}
