/*
 * Receives either a request's response string or its Volley error.
 */
package sq.com.aizhuang.net;

import com.android.volley.VolleyError;

public interface VolleyCallbackHandler {
    void onSuccess(String response);
    void onError(VolleyError volleyError);
}
