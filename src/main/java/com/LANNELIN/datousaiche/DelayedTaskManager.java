/*
 * Runs a Callback2 on the main thread 2000 ms after postTask, unless cancelTask is called first
 * with the same key. Pending tasks are tracked in a concurrent map keyed by the caller's object.
 * Posting again with an existing key replaces the map entry, but the earlier runnable stays
 * queued. Entries are not removed when a task fires; only cancelTask removes them.
 */
package com.LANNELIN.datousaiche;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

public class DelayedTaskManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile DelayedTaskManager instance;

    private ConcurrentHashMap<Object, DelayedTask> tasks;

    private Handler mHandler;

    private DelayedTaskManager() {
        tasks = new ConcurrentHashMap<>();
        // Bound to the main looper, so callbacks always run on the UI thread, whatever thread
        // posted them.
        mHandler = new Handler(Looper.getMainLooper());

    }

    public static DelayedTaskManager getInstance() {
        if (instance == null) {
            synchronized (DelayedTaskManager.class) {
                if (instance == null) {
                    instance = new DelayedTaskManager();
                }
            }
        }
        return instance;
    }

    private static final int DELAY  = 2000;

    /**
     * A null key throws NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public void postTask(Object obj,Callback2 callback2) {
        DelayedTask delayedTask = new DelayedTask(callback2);
        tasks.put(obj, delayedTask);
        mHandler.postDelayed(delayedTask, DELAY);
    }

    public void cancelTask(Object obj) {

        // Cancelling a task that has already fired only drops the entry; removeCallbacks on a
        // finished runnable has no effect.
        DelayedTask delayedTask = tasks.get(obj);
        tasks.remove(obj);
        if (delayedTask != null) {
            mHandler.removeCallbacks(delayedTask);
        }
    }

    class DelayedTask implements Runnable {

        Callback2 callback;

        public DelayedTask(Callback2 callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null callback is allowed and simply does nothing when the delay ends.
            if (callback != null) {
                callback.onTimeout();
            }
        }
    }



    public interface Callback2 {
        public void onTimeout();
    }

}
