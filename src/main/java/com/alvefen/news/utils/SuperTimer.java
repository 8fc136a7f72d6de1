package com.alvefen.news.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer that can be paused: while paused its task does not run, and a one-shot task that fell
 * due meanwhile runs on unPause. Delays and periods are in seconds.
 */
public class SuperTimer {

    /**
     * Daemon thread, so a pending task never keeps the process alive.
     */
    private final Timer timer = new Timer(true);
    private boolean paused;
    private boolean missedOneShot;
    private TimerTask task;

    public synchronized void schedule(final TimerTask task, long delay, long period, final boolean repeat) {
        this.task = task;
        TimerTask tick = new TimerTask() {
            @Override
            public void run() {
                synchronized (SuperTimer.this) {
                    if (paused) {
                        // A repeating tick that falls due while paused is dropped. A one-shot tick
                        // is remembered and run by unPause.
                        missedOneShot = !repeat;
                        return;
                    }
                }
                // Runs outside the lock, so pause and unPause are not blocked while the task runs.
                task.run();
            }
        };
        if (repeat) {
            // Seconds to milliseconds, e.g. a delay of 5 becomes 5000.
            timer.scheduleAtFixedRate(tick, delay * 1000L, period * 1000L);
        } else {
            timer.schedule(tick, delay * 1000L);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public void unPause() {
        TimerTask missed = null;
        synchronized (this) {
            paused = false;
            if (missedOneShot) {
                missedOneShot = false;
                missed = task;
            }
        }
        if (missed != null) {
            // Runs on the thread that called unPause, outside the lock.
            missed.run();
        }
    }

    public void cancel() {
        timer.cancel();
    }
}
