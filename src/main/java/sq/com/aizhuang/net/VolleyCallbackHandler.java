package sq.com.aizhuang.net;

import com.android.volley.VolleyError;

public interface VolleyCallbackHandler {
    void onSuccess(String o);
    void onError(VolleyError volleyError);
}
