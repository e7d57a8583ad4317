/*
 * Adapts HttpCallback so subclasses only implement onSuccess: an exception thrown there is routed
 * to onError with a null request and code -1, and onError forwards to handleError, which does
 * nothing unless overridden.
 */
package com.fenvolio.launcherlibrary.http.callback;

import com.fenvolio.launcherlibrary.utils.http.okHttp.callback.HttpCallback;
import com.squareup.okhttp.Request;

public abstract class ResponseCallback extends HttpCallback {
    @Override
    public void onResponse(String response) {
        try {
            onSuccess(response);
        } catch (Exception e) {
            // The request is null here, so a handleError override must not rely on having one.
            onError(null, -1, e);
        }
    }

    @Override
    public void onError(Request request, int error, Exception e) {
        handleError(request, e);
    }

    public void handleError(Request request, Exception e) {

    }

    public abstract void onSuccess(String response) throws Exception;
}
