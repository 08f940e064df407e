/*
 * Builds a multipart/form-data body by hand on an HttpURLConnection. prepareHttpsConnection must
 * run first, as it sets the URL and the TLS context that uploadFile reads. uploadFile then writes
 * one part per param, one file part and the closing boundary. It checks the status and returns the
 * reply decoded as UTF-8.
 */
package com.ralsaria.bncx.utils.uploadfile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Uploads one file as a multipart form POST (part "fileName", plus any params) and returns the
 * reply's body. Works for https:// and http:// URLs; the TLS context applies only to https.
 */
public class HttpsHelper {
    private static final String LINE_END = "\r\n";

    private String url;
    private SSLContext sslContext;

    public void prepareHttpsConnection(String url) throws KeyManagementException, NoSuchAlgorithmException {
        this.url = url;
        sslContext = SSLContext.getInstance("TLS");
        // Null arguments make the TLS context use the platform's default keys, trust store and
        // random source.
        sslContext.init(null, null, null);
    }

    public String uploadFile(String path) throws IOException {
        return uploadFile(path, null);
    }

    /** Entries of params whose value is null are left out. A reply other than 2xx throws. */
    public String uploadFile(String path, Map<String, String> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection && sslContext != null) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        // A random boundary, unlikely to occur inside the file or the values.
        String boundary = UUID.randomUUID().toString();
        try {
            // Ten seconds to connect, thirty between reads of the reply.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Makes the connection send a request body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // Each part has a boundary line, a Content-Disposition with the key, a blank
                    // line, then the value and a line end.
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
                }
            }
            File file = new File(path);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            // The file part's header; the file bytes follow right after its blank line.
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"fileName\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            // Throws FileNotFoundException, an IOException, when path does not name a readable
            // file.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The closing boundary ends with two dashes and follows the file's bytes after a line
            // end.
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Reading the status completes the request.
            int code = conn.getResponseCode();
            // For example 200 or 204 pass; 404 or 500 throw with the status line.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream reply = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                copy(reply, body);
            } finally {
                reply.close();
            }
            return body.toString("UTF-8");
        } finally {
            // Frees the connection whether the upload worked or threw.
            conn.disconnect();
        }
    }

    /**
     * Copies until end of stream; neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
