/*
 * Volley request that POSTs a multipart/form-data body built from the given Part array and passes
 * the response text to the success listener. getBodyContentType and getBody read the same
 * boundary, fixed when the request is created, so the header always names the separator used in
 * the encoded body. Volley calls parseNetworkResponse on a worker thread and then deliverResponse
 * on the main thread with the decoded string.
 */
package sq.com.aizhuang.net;

import com.android.internal.http.multipart.Part;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 以 multipart/form-data 上传文件的请求
 */
public class MultipartRequest extends Request<String> {

    private final Part[] parts;
    private final Response.Listener<String> listener;
    /**
     * Built once per instance from the current millisecond time; it must not occur inside any
     * part's content, or the body would be split in the wrong place.
     */
    private final String boundary = "----AiZhuang" + System.currentTimeMillis();

    public MultipartRequest(String url, Part[] parts, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.parts = parts;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Part.sendParts(out, parts, boundary.getBytes("US-ASCII"));
        } catch (IOException e) {
            // Volley's getBody may only throw AuthFailureError, so a write failure while encoding
            // the parts is rethrown as that type, carrying the original message.
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the Content-Type header, or with UTF-8 when the
            // header names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to the platform default
            // charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
