/*
 * Callback pair through which request results reach the caller.
 */
package com.netease.demo.live.net;

import com.android.volley.VolleyError;

public interface VolleyCallbackHandler {
    void onSuccess(String response);
    void onError(VolleyError error);
}
