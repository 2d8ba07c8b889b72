/*
 * Sends Volley string requests (GET, POST with form fields, POST without a body) and a multipart
 * file upload through one shared request queue, with a loading dialog shown while each request is
 * in flight. Each method first runs checkNet, which only shows a prompt when offline and does not
 * stop the request from being queued. The dialog from TranslateDialog.getInstance is displayed
 * before queuing and relieved in both the success and the error listener, after the caller's
 * VolleyCallbackHandler has run. The GET and both POST methods pass the raw response string
 * through unchanged, while upLoad unwraps a JSON reply first.
 */
package com.netease.demo.live.net;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.demo.live.R;
import com.netease.demo.live.activity.view.CustomDialog;
import com.netease.demo.live.activity.view.TranslateDialog;
import com.netease.demo.live.util.network.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStringRequset {

    /**
     * Queues a GET whose raw body goes to response.onSuccess, or whose VolleyError goes to
     * response.onError; a null handler just skips the callback.
     */
    public static void get(final String url, final VolleyCallbackHandler response, AppCompatActivity activity) {
        // Once the activity is finishing, neither the offline prompt nor the loading dialog is
        // shown and no request is sent.
        if (activity.isFinishing()) return;
        checkNet(activity);
        final TranslateDialog translate = TranslateDialog.getInstance(activity);
        // getInstance may return null, so every later use of the dialog is null-checked.
        if (translate != null) translate.display();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (response != null) {
                    response.onSuccess(s);
                }
                // The dialog is relieved only after the caller's callback has returned, so it
                // stays up while the result is handled.
                if (translate != null) translate.relieve();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (response != null) {
                    response.onError(volleyError);
                }
                if (translate != null) translate.relieve();
            }
        });
        // All requests share the single queue held by RequesrQueueInstace, whatever activity is
        // passed.
        RequesrQueueInstace.getInstance(activity).add(stringRequest);
    }

    /**
     * POST variant that sends params as the form body; apart from that and the longer retry policy
     * it behaves like get.
     */
    public static void post(final String url, final Map<String, String> params, final VolleyCallbackHandler response, AppCompatActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        checkNet(activity);
        final TranslateDialog translate = TranslateDialog.getInstance(activity);
        if (translate != null) {
            translate.display();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (response != null) {
                    response.onSuccess(s);
                }
                if (translate != null) translate.relieve();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (response != null) {
                    response.onError(volleyError);
                }
                if (translate != null) translate.relieve();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                // Volley reads this map when it builds the request body and form-encodes it, so
                // the caller's map is what the server receives.
                return params;
            }
        };
        // Initial timeout of 30000 ms with one retry and backoff multiplier 1.0; Volley grows the
        // timeout by timeout times multiplier, so the retry waits up to 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequesrQueueInstace.getInstance(activity).add(stringRequest);

    }


    /**
     * POST with no form fields; with no retry policy set, Volley's default timeout and retry count
     * apply.
     */
    public static void post(final String url, final VolleyCallbackHandler response, AppCompatActivity activity) {
        if (activity.isFinishing()) return;
        checkNet(activity);
        final TranslateDialog translate = TranslateDialog.getInstance(activity);
        if (translate != null) translate.display();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (response != null) {
                    response.onSuccess(s);
                }
                if (translate != null) translate.relieve();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (response != null) {
                    response.onError(volleyError);
                }
                if (translate != null) translate.relieve();
            }
        });
        RequesrQueueInstace.getInstance(activity).add(stringRequest);
    }


    /**
     * Uploads file as a multipart part named "photo" to a fixed endpoint; only a reply whose
     * status is "1" reaches onSuccess, with the reply's data field as the string. Every failure,
     * network or parsing, reaches onError as a new VolleyError with a fixed message, so the
     * original error detail is not passed on. Unlike the other methods, handler is called without
     * a null check.
     */
    public static void upLoad(File file, final VolleyCallbackHandler handler, AppCompatActivity activity) {
        if (activity.isRestricted()) return;
        checkNet(activity);
        final TranslateDialog translate = TranslateDialog.getInstance(activity);
        if (translate != null) translate.display();
        List<Part> params = new ArrayList<Part>();
        try {
            // If the file cannot be opened, the exception is printed, the list stays empty and the
            // request is still sent with no parts.
            params.add(new FilePart("photo", file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        MultipartRequest multipartRequest = new MultipartRequest("http://www.app-server.example/LoveBump/index.php?g=Account&m=Common&a=uploadFile", params.toArray(new Part[params.size()]), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Drops anything before the first "{", e.g. "ok{...}" becomes "{...}"; with no "{"
                // indexOf gives -1, clamped to 0, so the whole string is kept.
                String data = s.substring(Math.max(0, s.indexOf("{")));
                try {
                    JSONObject object = new JSONObject(data);
                    // get(...).toString() matches a numeric 1 as well as the string "1"; a missing
                    // status key throws JSONException and lands in the catch below.
                    String status = object.get("status").toString();
                    if ("1".equals(status)) {
                        data = object.getString("data");
                        handler.onSuccess(data);
                    } else {
                        handler.onError(new VolleyError("上传失败"));
                    }
                    // Relieved in both the success and the catch branch, so the dialog is closed
                    // whichever way parsing ends.
                    if (translate != null) translate.relieve();
                } catch (JSONException e) {
                    handler.onError(new VolleyError("上传失败"));
                    if (translate != null) translate.relieve();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onError(new VolleyError("上传失败"));
                if (translate != null) translate.relieve();
            }
        });
        RequesrQueueInstace.getInstance(activity).add(multipartRequest);
    }

    /**
     * When offline, shows a CustomDialog whose confirm button closes it and opens the system
     * settings screen and whose cancel button only closes it. It returns at once either way, so
     * the caller goes on to queue its request.
     */
    private static void checkNet(final AppCompatActivity activity) {
        if (!NetworkUtils.isNetworkConnected(false)) {
            final CustomDialog dialog = CustomDialog.getInstance(activity);
            dialog.setsTitle(activity.getString(R.string.tip3));
            dialog.setsContent(activity.getString(R.string.tip4));
            dialog.setListener(new CustomDialog.CustomDialogListener() {
                @Override
                public void onSure() {
                    dialog.relieve();
                    // "android.settings.SETTINGS" is the standard action for the main system
                    // Settings screen.
                    Intent i = new Intent("android.settings.SETTINGS");
                    activity.startActivity(i);
                }

                @Override
                public void onCancel() {
                    dialog.relieve();
                }
            }, "去检测", "继续浏览");
            dialog.display();
        }
    }
}
