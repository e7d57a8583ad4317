/*
 * Activity whose only content is a button; each click sends one request through the OkHttpRequest
 * builder with a fixed URL and a JSON login body. The outcome is reported through an HttpCallback,
 * and both the error and the response paths write a test log line and show a long toast.
 */
package com.fenvolio.launcherlibrary.utils.http.okHttp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolio.launcherlibrary.utils.ToastUtils;
import com.fenvolio.launcherlibrary.utils.http.okHttp.callback.HttpCallback;
import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.squareup.okhttp.Request;

public class OkHttpDemo extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        // The button is the whole content view, so there is no layout file behind it.
        setContentView(button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://192.168.10.28/pub?id=ch1";

                // A new request is built on every click, so repeated taps send repeated requests
                // with no de-duplication.
                OkHttpRequest.builder()
                        .url(url)
                        .body("{\"username\":\"demo_user\", \"password\":\"123\"}")
                        .build()
                        .execute(new HttpCallback() {
                            @Override
                            public void onError(Request request, int status, Exception exception) {
                                Logger.testLog("onError " + exception.toString());
                                // The application context is used for the toast rather than the
                                // activity itself.
                                ToastUtils.showLong(OkHttpDemo.this.getApplicationContext(), exception.toString());
                            }

                            @Override
                            public void onResponse(String response) {
                                Logger.testLog("onResponse " + response);
                                ToastUtils.showLong(OkHttpDemo.this.getApplicationContext(), "Y: " + response);
                            }
                        });
            }
        });
    }
}
