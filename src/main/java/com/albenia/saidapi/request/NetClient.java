/*
 * Sends HTTP requests through one shared instance with no state of its own. post starts a new
 * thread for each request and answers the callback on that thread, never on the caller's, so a
 * callback that touches views must hand over to the main thread. get blocks the caller and
 * discards the answer, and read drains a stream into a UTF-8 string and closes it. isCache is
 * false on every callback here.
 */
package com.albenia.saidapi.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP请求.
 */
public class NetClient {
    private static final NetClient instance = new NetClient();

    public interface Callback {
        void onResponse(int code, Boolean isCache, String res);

        void onFailure(int code, Boolean isCache, String res);
    }

    public static NetClient getInstance() {
        return instance;
    }

    /**
     * POSTs the JSON body on a thread of its own and answers the callback there: onResponse with
     * the body for status 200, else onFailure (code -1 when no answer came).
     */
    public void post(final String url, final String body, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = c.getResponseCode();
                    // Only exactly 200 counts as success; any other status, 204 included, goes to
                    // onFailure with the status line's message.
                    if (code == 200) {
                        callback.onResponse(code, false, read(c.getInputStream()));
                    } else {
                        callback.onFailure(code, false, c.getResponseMessage());
                    }
                } catch (IOException e) {
                    callback.onFailure(-1, false, e.toString());
                }
            }
        }).start();
    }

    /**
     * GETs the URL with the headers on the calling thread; the answer is not read.
     */
    public void get(String url, Map<String, String> headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                c.setRequestProperty(header.getKey(), header.getValue());
            }
            // Reading the response code is what sends the request; without it the connection is
            // never made.
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
