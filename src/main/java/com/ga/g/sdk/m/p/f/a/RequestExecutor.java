/*
 * Runs the ad SDK's HTTP requests on one background thread and hands each outcome to the listener
 * as a RequestResult. execute queues a task on the static single-thread executor, so requests from
 * every RequestExecutor run one after another in the order they were submitted. send opens the
 * connection, writes the body when mPost is set, reads the whole response and disconnects in
 * finally. Any exception becomes a result with code -1 and the exception text, so the listener is
 * called once for each request.
 */
package com.ga.g.sdk.m.p.f.a;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request of the ad SDK off the main thread, one at a time in the order given, and hands
 * its result to the listener. With post set the body goes as a POST, else the request is a GET.
 */
public class RequestExecutor {
    /**
     * Static, so it is shared by all instances: requests from different executors never overlap
     * either.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private final boolean mPost;
    private final Listener mListener;

    public interface Listener {
        void onResult(RequestResult result);
    }

    public RequestExecutor(boolean post, Listener listener) {
        mPost = post;
        mListener = listener;
    }

    public void execute(final Request request) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The listener runs on the worker thread, not the main thread, so UI work in
                // onResult must be posted back.
                mListener.onResult(send(request));
            }
        });
    }

    private RequestResult send(Request request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (mPost) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    // A null body still sends a POST, with an empty body.
                    out.write(request.body == null ? new byte[0] : request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // For a status of 400 or above the error stream is read, so the server's error text
            // reaches the listener along with its status; getErrorStream may return null, which
            // the check below covers.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            return new RequestResult(status, text.toString("UTF-8"));
        } catch (Exception e) {
            // For example, an unknown host or a 10 s timeout gives code -1 with the exception's
            // text.
            return new RequestResult(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
