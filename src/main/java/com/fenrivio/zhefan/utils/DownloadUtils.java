/*
 * download enqueues one request on the shared OkHttp client and streams the body into target on
 * OkHttp's thread. Every listener call is posted to the main looper. A listener hears zero or more
 * progress steps, then exactly one of success or failure.
 */
package com.fenrivio.zhefan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file with OkHttp; the listener is called on the main thread.
 */
public class DownloadUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /** Percent done, when the server tells the length. */
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public static void download(Context context, String url, File target, OnDownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(listener::onDownloadFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is thrown here so that it takes the same path as a broken
                    // stream: the partial file is deleted and onDownloadFailed is posted.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = body.contentLength(), done = 0;
                    int percent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        for (int n; (n = in.read(buffer)) >= 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Progress is posted only when the whole percent changes: with total
                            // 200000, the first 8192 bytes give 4. With no content length p stays
                            // -1, equal to the start value, so onDownloading never fires.
                            int p = total > 0 ? (int) (done * 100 / total) : -1;
                            if (p != percent) {
                                percent = p;
                                // p is a new local on each pass, so each posted lambda keeps its
                                // own value.
                                mainHandler.post(() -> listener.onDownloading(p));
                            }
                        }
                    }
                    mainHandler.post(() -> listener.onDownloadSuccess(target));
                } catch (Exception e) {
                    // Any error, including failing to open target, removes what was written, so no
                    // partial file remains.
                    target.delete();
                    mainHandler.post(listener::onDownloadFailed);
                }
            }
        });
    }
}
