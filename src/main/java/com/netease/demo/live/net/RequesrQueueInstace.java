/*
 * Lazily creates one Volley RequestQueue with double-checked locking and hands the same queue to
 * every caller; the context passed on the first call is the one the queue is built from.
 */
package com.netease.demo.live.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequesrQueueInstace {

    /**
     * volatile so a thread that sees a non-null value also sees the fully built queue.
     */
    private volatile static RequestQueue instance = null;

    private RequesrQueueInstace() {
    }

    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (RequesrQueueInstace.class) {
                if (instance == null) {
                    instance = Volley.newRequestQueue(context);
                }
            }
        }
        return instance;
    }

}
