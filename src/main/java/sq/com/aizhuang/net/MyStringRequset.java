/*
 * Wraps Volley string and multipart requests behind static helpers, and every helper adds its
 * request to the single queue from RequesrQueueInstace. Each helper first checks the activity's
 * state and then calls checkNet. checkNet only shows a dialog when the device is offline and does
 * not stop the request. GET and POST results go straight to VolleyCallbackHandler, skipping a null
 * callback. upLoad parses the reply itself and passes on only its data field.
 */
package sq.com.aizhuang.net;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.view.CustomDialog;

public class MyStringRequset {
    public static void get(String url, final VolleyCallbackHandler callback, final AppCompatActivity activity){
        // A finishing activity sends nothing and calls no callback.
        if (activity.isFinishing()) return;
        // The request is still queued when offline, so the user can see the dialog and the
        // callback can later receive onError.
        checkNet(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) callback.onError(error);
                    }
                });
        RequesrQueueInstace.getInstance(activity).add(stringRequest);
    }

    /**
     * The map is sent as form fields in the POST body.
     */
    public static void post(String url, final Map<String, String> params, final VolleyCallbackHandler callback, AppCompatActivity activity) {
        if (activity.isFinishing()) return;
        checkNet(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) callback.onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {//请求参数
                // Volley calls this while building the body and encodes the returned map.
                return params;
            }
        };
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff. The
        // other helpers keep Volley's default policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,                                               //设置超时时间
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));      // 设置重连次数  倍数
        RequesrQueueInstace.getInstance(activity).add(stringRequest);
    }
    /**
     * Sends a POST with no form fields.
     */
    public static void post(String url, final VolleyCallbackHandler callback, AppCompatActivity activity) {
        if (activity.isFinishing()) return;
        checkNet(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) callback.onError(error);
                    }
                });
        RequesrQueueInstace.getInstance(activity).add(stringRequest);
    }
    public static void upLoad(File file,
                              final VolleyCallbackHandler callback,
                              AppCompatActivity activity){
        if (activity.isRestricted()) return;
        checkNet(activity);
        List<Part> params = new ArrayList<>();
        // If the file cannot be opened, the exception is only logged and the request is still sent
        // with an empty parts array.
        try {
            // The server receives the file under the field name "photo".
            params.add(new FilePart("photo",file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        MultipartRequest  multipartRequest = new MultipartRequest("http://www.api.example/app/index.php?g=Account&m=Common&a=uploadFile",
                params.toArray(new Part[params.size()]),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // skip anything before the JSON body
                        response = response.substring(Math.max(0, response.indexOf("{")));
                        try {
                            JSONObject object = new JSONObject(response);
                            // get(...).toString() matches both a numeric 1 and a string "1". A
                            // missing status throws and is handled as a failure.
                            String code = object.get("status").toString();
                            if(  "1".equals(code)){
                                String data = object.getString("data");
                                // Only the data field goes to onSuccess, not the whole reply.
                                callback.onSuccess(data);
                            }else{
                                callback.onError(new VolleyError("上传失败"));
                            }
                        } catch (JSONException e) {
                            callback.onError(new VolleyError("上传失败"));
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The original network error is dropped and a fixed message is reported instead.
                callback.onError(new VolleyError("上传失败"));

            }
        });
        RequesrQueueInstace.getInstance(activity).add(multipartRequest);
    }
    /**
     * Offline only: the confirm button closes the dialog and opens system Settings, and the cancel
     * button just closes it.
     */
    private static void checkNet(final AppCompatActivity activity) {
        if (!SomeUtils.isConnected(activity)) {//检查网络
            final CustomDialog dialog = CustomDialog.getInstance(activity);
            dialog.setsTitle(activity.getString(R.string.tip3));
            dialog.setsContent(activity.getString(R.string.tip4));
            dialog.setListener(new CustomDialog.CustomDialogListener() {
                @Override
                public void onSure() {
                    dialog.relieve();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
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
