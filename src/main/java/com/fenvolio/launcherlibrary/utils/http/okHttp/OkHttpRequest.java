/*
 * Wraps one built OkHttp request and sends it asynchronously; requests come from this class's
 * Builder, which always makes a POST, or from OkHttpUtils. Timeouts set before execute apply only
 * to that send, through a cloned client. execute enqueues the call, moves each outcome onto the
 * main looper and returns an HttpCall whose cancel silences the callback.
 */
package com.fenvolio.launcherlibrary.utils.http.okHttp;

import android.os.Handler;
import android.os.Looper;

import com.fenvolio.launcherlibrary.utils.http.okHttp.callback.HttpCallback;
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * One request, sent on the shared client. Its callback runs on the main thread: onResponse with
 * the body of a 2xx answer, onError with the HTTP status of any other answer, or with 0 when no
 * answer came. A cancelled call reports nothing.
 */
public final class OkHttpRequest {

    private final Request request;
    /**
     * Zero, the default, keeps the shared client's timeout; only positive values take effect.
     */
    private long connTimeOut;
    private long readTimeOut;

    OkHttpRequest(Request request) {
        this.request = request;
    }

    public static Builder builder() {
        return new Builder();
    }

    public OkHttpRequest connTimeOut(long millis) {
        this.connTimeOut = millis;
        return this;
    }

    public OkHttpRequest readTimeOut(long millis) {
        this.readTimeOut = millis;
        return this;
    }

    public HttpCall execute(final HttpCallback callback) {
        OkHttpClient client = OkHttpUtils.getClient();
        if (connTimeOut > 0 || readTimeOut > 0) {
            // The clone gets the timeouts, so the shared client, and every other request on it,
            // keeps its own.
            client = client.clone();
            if (connTimeOut > 0) {
                client.setConnectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                client.setReadTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
        }
        final Call call = client.newCall(request);
        // OkHttp answers on its own worker threads; posting through this handler is what puts the
        // callbacks on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Request failed, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the runnable runs, so a cancel made after the answer
                        // arrived but before the main thread reached it still suppresses the
                        // callback.
                        if (!call.isCanceled()) {
                            callback.onError(failed, 0, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int code = response.code();
                // The body is read here, off the main thread, since string() reads the whole
                // stream and blocks.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        // E.g. 204 calls onResponse with the body, possibly empty; 404 calls
                        // onError with status 404 and an IOException saying "HTTP 404".
                        if (code >= 200 && code < 300) {
                            callback.onResponse(body);
                        } else {
                            callback.onError(request, code, new IOException("HTTP " + code));
                        }
                    }
                });
            }
        });
        return new HttpCall(call);
    }

    public static final class Builder {
        private String url;
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * A JSON text, posted as application/json.
         */
        public Builder body(String json) {
            this.body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public OkHttpRequest build() {
            // Always a POST; Request.Builder rejects a null url or a POST without a body, so both
            // must be set first.
            return new OkHttpRequest(new Request.Builder().url(url).post(body).build());
        }
    }
}
