/*
 * Sends one hand-built multipart/form-data POST. The body holds optional text fields from
 * buildFormText, then each file streamed from disk as its own part, then the closing delimiter.
 * The constructor copies both maps, and the two flags passed to upload decide which sections are
 * written. The result is true only for an HTTP 200 reply with no exception; the response body is
 * read but not returned.
 */
package com.netease.neliveplayer.proxy.upload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * http 方法 上传采用 FORM 格式
 */
public final class HttpUploader {

    /**
     * PreBoundary has two more leading hyphens than Boundary. The header announces Boundary, and
     * each delimiter line in the body is two hyphens plus that boundary, with two more hyphens
     * after the final one.
     */
    private static final String Boundary = "---------------------------7df2ad12508cc";
    private static final String PreBoundary = "-----------------------------7df2ad12508cc";
    private static final String Crlf = "\r\n";

    private Map<String, String> formFields;
    /**
     * Package-private map from field name to file path; LogUploader reads its size to decide
     * whether there are files to send.
     */
    Map<String, String> files;
    private String url;

    /**
     * putAll copies the entries, so later changes to the caller's maps do not affect the request;
     * a null map throws NullPointerException.
     */
    public HttpUploader(String url, Map<String, String> formFields, Map<String, String> files) {
        this.formFields = new HashMap<>();
        this.files = new HashMap<>();
        this.files.putAll(files); // 通过 files 上传的文件列表
        this.url = url;
        this.formFields.putAll(formFields); // 不通过 Files的 表单信息
    }

    final boolean hasFormFields() {
        return formFields.size() > 0;
    }

    final boolean upload(boolean canFilesUpload, boolean canFormFieldsUpload) {
        URL connectUrl;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String result = "";
        boolean ok = true;
        try {
            connectUrl = new URL(url);
            conn = (HttpURLConnection) connectUrl.openConnection();
            //打开输入流，以读取服务器返回结果
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // A connect timeout of 3 s and a read timeout of 4 s; exceeding either throws into the
            // catch, and the result is false.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(4000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + Boundary);
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

            if (canFormFieldsUpload) {
                String form = buildFormText();
                outStream.write(form.getBytes());
            }
            if (canFilesUpload) {

                for (String sdkFileKey : files.keySet()) {
                    StringBuffer sb = new StringBuffer("");
                    String filePath = files.get(sdkFileKey);
                    // The filename is the text after the last '/', so "/sdcard/log/a.log" gives
                    // "a.log"; a path with no slash gives index -1 and is used whole.
                    int splitIndex = filePath.lastIndexOf("/");
                    String fileName = filePath.substring(splitIndex + 1);
                    sb = sb.append(PreBoundary);
                    sb = sb.append(Crlf);
                    sb = sb.append("Content-Disposition: form-data; name=\"" + sdkFileKey
                            + "\"; filename=\"" + fileName + "\"" + Crlf);
                    sb = sb.append("Content-Type:application/octet-stream;charset=utf-8" + Crlf);
                    sb = sb.append(Crlf);
                    outStream.write(sb.toString().getBytes());
                    //写入需要上传的文件参数的内容
                    InputStream is = new FileInputStream(new File(filePath));
                    // Copies the file in chunks of up to 10000 bytes; a missing file throws in the
                    // FileInputStream constructor and fails the whole upload.
                    byte[] buffer = new byte[10000];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    //表单结束符
                    outStream.write(Crlf.getBytes());
                    //关闭输入流
                    is.close();
                }

            }
            //写入参数结束标志
            outStream.write((PreBoundary + "--" + Crlf).getBytes());
            // The terminator is written even when both flags are false, so the body is never
            // empty.
            outStream.flush();
            //关闭流,释放资源
            outStream.close();

            int resCode = conn.getResponseCode();
            if (resCode == 200) {
                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
            } else {
                // Any status other than 200 disconnects here and sets conn to null, so the finally
                // block does not disconnect again.
                ok = false;
                conn.disconnect();
                conn = null;
            }
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Each field becomes a delimiter line, a Content-Disposition header naming the field, a blank
     * line and the value, each ending in CRLF. Field order follows HashMap iteration, and an empty
     * map gives an empty string.
     */
    private String buildFormText() {
        StringBuilder formTextBuilder = new StringBuilder();
        if (hasFormFields()) {
            for (String name : formFields.keySet()) {
                StringBuffer sb = new StringBuffer("");
                sb.append(PreBoundary);
                sb.append(Crlf);
                sb.append("Content-Disposition: form-data; name=\"" + name + "\"" + Crlf);
                sb.append(Crlf);
                sb.append(formFields.get(name) + Crlf);
                formTextBuilder.append(sb.toString());
            }
        }

        return formTextBuilder.toString();
    }
}
