/* Small working replacement for the hidden framework class com.android.internal.http.multipart.FilePart (removed
 * from Android; not served by any registry): a file sent as one multipart/form-data part. */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends Part {

    private static final String CONTENT_TYPE = "application/octet-stream";

    private final String name;
    private final File file;

    public FilePart(String name, File file) throws FileNotFoundException {
        if (name == null) {
            throw new IllegalArgumentException("name may not be null");
        }
        if (file == null) {
            throw new FileNotFoundException("file may not be null");
        }
        if (!file.isFile()) {
            throw new FileNotFoundException("not a file: " + file);
        }
        if (!file.canRead()) {
            throw new FileNotFoundException("cannot read: " + file);
        }
        this.name = name;
        this.file = file;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void send(OutputStream out, byte[] boundary) throws IOException {
        out.write(DASHES);
        out.write(boundary);
        out.write(CRLF);
        // No Content-Transfer-Encoding header or charset parameter is written, and headers go out
        // as UTF-8 bytes; the HttpClient-based framework class writes both and sends headers as
        // ASCII.
        String headers = "Content-Disposition: form-data; name=\"" + quote(name)
                + "\"; filename=\"" + quote(file.getName()) + "\"\r\n"
                + "Content-Type: " + CONTENT_TYPE + "\r\n"
                + "\r\n";
        out.write(headers.getBytes(UTF8));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.write(CRLF);
    }

    /** A quote or line break would end the header value early; escape them as browsers do. */
    private static String quote(String value) {
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }
}
