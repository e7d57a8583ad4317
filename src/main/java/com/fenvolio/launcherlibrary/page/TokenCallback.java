/*
 * Handles the server reply to a token refresh by parsing it as JSON into a TokenBean. Only a reply
 * with code 1 and a data block is passed on to SaveTokenThread, which stores it off the callback
 * thread.
 */
package com.fenvolio.launcherlibrary.page;

import com.fenvolio.launcherlibrary.http.callback.ResponseCallback;
import com.fenvolio.launcherlibrary.bean.TokenBean;
import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.jetbrains.annotations.Nullable;

public final class TokenCallback extends ResponseCallback {

    TokenCallback() {
    }

    @Override
    public void onSuccess(@Nullable String response) {
        Logger.testLog("response received");
        TokenBean tokenBean = new Gson().fromJson(response, TokenBean.class);
        if (tokenBean.getCode() == 1 && tokenBean.getData() != null) {
            // The database write runs on a new thread instead of inside the response callback.
            new SaveTokenThread(tokenBean).start();
        }
    }

    @Override
    public void handleError(@Nullable Request request, @Nullable Exception e) {
        // Failures are only logged, so the stored tokens stay unchanged until the next scheduled
        // refresh.
        Logger.testLog("e " + e);
    }
}
