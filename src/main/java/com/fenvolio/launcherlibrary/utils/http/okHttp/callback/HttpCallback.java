/*
 * Subclasses implement both methods; OkHttpRequest.execute calls one of them per uncancelled
 * request, giving onError the request and the status.
 */
package com.fenvolio.launcherlibrary.utils.http.okHttp.callback;

import com.squareup.okhttp.Request;

/**
 * Result of an OkHttpRequest, delivered on the main thread.
 */
public abstract class HttpCallback {

    public abstract void onResponse(String response);

    /**
     * status is the HTTP status of a non-2xx answer, or 0 when no answer came.
     */
    public abstract void onError(Request request, int status, Exception e);
}
