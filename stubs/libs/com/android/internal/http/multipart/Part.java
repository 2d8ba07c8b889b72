/* Small working replacement for the hidden framework class com.android.internal.http.multipart.Part (removed from
 * Android; not served by any registry): one part of a multipart/form-data body, and the writer of a whole body. */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class Part {

    static final Charset ASCII = Charset.forName("US-ASCII");
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final byte[] CRLF = "\r\n".getBytes(ASCII);
    static final byte[] DASHES = "--".getBytes(ASCII);

    public abstract String getName();

    /** Writes this part: "--boundary\r\n", its headers, a blank line, its content and "\r\n". */
    public abstract void send(OutputStream out, byte[] boundary) throws IOException;

    /** Writes every part, then the closing "--boundary--\r\n". */
    public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
        if (parts == null) {
            throw new IllegalArgumentException("parts may not be null");
        }
        if (boundary == null || boundary.length == 0) {
            throw new IllegalArgumentException("boundary may not be empty");
        }
        for (Part part : parts) {
            part.send(out, boundary);
        }
        out.write(DASHES);
        out.write(boundary);
        out.write(DASHES);
        out.write(CRLF);
    }
}
