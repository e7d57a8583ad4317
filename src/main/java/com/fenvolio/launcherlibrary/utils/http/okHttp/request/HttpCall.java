/*
 * Hides the OkHttp Call behind cancel alone, so callers of OkHttpRequest.execute hold no OkHttp
 * type.
 */
package com.fenvolio.launcherlibrary.utils.http.okHttp.request;

import com.squareup.okhttp.Call;

/**
 * A request in flight; cancelling it drops its callback.
 */
public final class HttpCall {

    private final Call call;

    public HttpCall(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
