/*
 * Small HTTP client for the union endpoints: request runs each call on a new thread with
 * HttpURLConnection and gives the status and body to a Callback on that same thread. buildQuery
 * encodes a map into a query string, and report sends tracking URLs as GETs whose outcome is
 * ignored.
 */
package com.albenia.saidunion.network;

import android.net.Uri;

import com.albenia.saidapi.request.NetClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * 聚合接口的网络请求, 在后台线程执行.
 */
public class UnionNetClient {
    // 聚合接口地址
    public static String baseUrl = "https://api.example";

    public static UnionNetClient instance;

    public interface Callback {
        void onFailure(int i, Boolean isCache, String res);

        void onResponse(int i, Boolean isCache, String res);
    }

    public static synchronized UnionNetClient getInstance() {
        if (instance == null) {
            instance = new UnionNetClient();
        }
        return instance;
    }

    /**
     * body为空时GET, 否则POST
     */
    public void request(final String url, final String body, final Map<String, String> headers, final Callback callback) {
        // Callbacks run on this background thread; callers that touch views must post to the main
        // thread themselves, as StrategyFetch does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // A non-empty body is written as UTF-8, which turns the request into a POST.
                    if (!"".equals(body)) {
                        connection.setDoOutput(true);
                        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, so their body
                    // still reaches onFailure.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    // A missing stream gives an empty body.
                    String res = in == null ? "" : NetClient.read(in);
                    // Only exactly 200 counts as success; 201 or 204 goes to onFailure with its
                    // body.
                    if (code == 200) {
                        callback.onResponse(code, false, res);
                    } else {
                        callback.onFailure(code, false, res);
                    }
                } catch (Exception e) {
                    // Connection and read errors report code -1, with the exception text as the
                    // body.
                    callback.onFailure(-1, false, e.toString());
                }
            }
        }).start();
    }

    public static String buildQuery(Map<String, Object> map) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // E.g. {cid: "a b", adtype: "5"} gives "cid=a%20b&adtype=5"; the pair order follows
            // the map's iteration, which a HashMap does not fix.
            if (query.length() > 0) {
                query.append('&');
            }
            // String.valueOf turns a null value into the text "null".
            query.append(Uri.encode(entry.getKey())).append('=')
                    .append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return query.toString();
    }

    /**
     * 上报监测地址, 不关心结果
     */
    public static void report(List<String> urls) {
        // Each URL gets its own thread; an empty list sends nothing.
        for (String url : urls) {
            getInstance().request(url, "", null, new Callback() {
                @Override
                public void onFailure(int i, Boolean isCache, String res) {
                }

                @Override
                public void onResponse(int i, Boolean isCache, String res) {
                }
            });
        }
    }
}
