/*
 * Keeps a process-wide map of started HandlerThreads, one per name, created on first request and
 * not stopped here; getHandler wraps a new Handler around the named thread's Looper on each call.
 */
package com.netease.neliveplayer.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

public final class HandlerManager {
    private static HandlerManager instance;
    private final HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();

    private HandlerManager(){}

    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    public final Handler getHandler(String name) {
        return new Handler(getThread(name).getLooper());
    }

    private final HandlerThread getThread(String name) {
        synchronized (threads) {
            HandlerThread thread = threads.get(name);
            if (thread == null) {
                // A null or empty name gives a thread called Default, but the map key is the name
                // as passed, so null and "" each get their own thread.
                thread = new HandlerThread("" + (TextUtils.isEmpty(name) ? "Default" : name));
                thread.start();
                threads.put(name, thread);
            }

            return thread;
        }
    }
}
