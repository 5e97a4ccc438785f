/*
 * A working replacement for xUtils 2's HttpUtils, which no registry serves: real HTTP through
 * HttpURLConnection on a background thread, the answer handed to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "xutils-http");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub
     * returns nothing, so a request cannot be cancelled once sent.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                HttpEntity entity = params == null ? null : params.getEntity();
                if (entity != null) {
                    conn.setDoOutput(true);
                    if (entity.getContentType() != null) {
                        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        entity.writeTo(out);
                    }
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    String msg = code + " " + conn.getResponseMessage();
                    mainHandler.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
                    return;
                }
                String body = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>((T) body)));
            } catch (IOException e) {
                mainHandler.post(() -> callBack.onFailure(new HttpException(0, e.toString()), e.toString()));
            }
        });
    }
}
