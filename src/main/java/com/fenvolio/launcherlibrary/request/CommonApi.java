/*
 * Singleton that issues two GET requests and passes each response to the supplied callback,
 * returning the HttpCall. The first is a signed request to the check-version URL carrying the
 * current user, app and version parameters. The second is a token-authorized request to the module
 * URL carrying this device's serial.
 */
package com.fenvolio.launcherlibrary.request;

import android.content.Context;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.constants.ApiUrls;
import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.http.callback.ResponseCallback;
import com.fenvolio.launcherlibrary.utils.apps.AppInfoUtils;
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpUtils;
import com.fenvolio.launcherlibrary.utils.http.okHttp.callback.HttpCallback;
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall;
import com.fenvolio.launcherlibrary.utils.launcher.LauncherUtils;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.sign.SignatureBuilder;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 公共接口
 */
final public class CommonApi {

    static public final CommonApi INSTANCE = new CommonApi();

    private CommonApi() {
    }

    @NotNull
    public final HttpCall postCommonParams(@NotNull Context context, @NotNull ResponseCallback stringCallback) {
        Long userId = DbManager.INSTANCE.getUserRepository().getCurrentJid();
        HashMap<String, String> hashMap = new HashMap<>();
        // String.valueOf on a null Long yields the text "null", so a missing current jid is still
        // sent as that text.
        hashMap.put("jid", String.valueOf(userId));

        String appId = SharedPrefs.getString(context, PrefKeys.ConfigKeys.INSTANCE.getAppIdKey(), "x");
        hashMap.put("appId", appId);
        hashMap.put("deviceType", "2");
        String version = AppInfoUtils.getAppVersion(context);
        hashMap.put("version", version);
        // The current time in milliseconds is part of the signed set, so the signature changes
        // from one millisecond to the next.
        hashMap.put("time", String.valueOf(System.currentTimeMillis()));
        // The secret is set statically on SignatureBuilder right before signing, so signParams
        // uses the common key. The sign is computed over the map before it is added, so it does
        // not cover itself.
        SignatureBuilder.setSecret(context.getResources().getString(R.string.http_key_common));
        String sign = SignatureBuilder.signParams(ApiUrls.INSTANCE.getKeyVersion(), hashMap);
        hashMap.put("sign", sign);
        return OkHttpUtils.get().url(ApiUrls.INSTANCE.getCheckVersionUrl()).params(hashMap).build().execute(stringCallback);
    }

    @NotNull
    public final HttpCall getWithToken(@NotNull Context context, @NotNull String accessToken, @NotNull HttpCallback stringCallback) {
        return OkHttpUtils.get().url(ApiUrls.INSTANCE.getProtocol(context) + ApiUrls.INSTANCE.getModuleUrl()).addHeader("Authorization", "Bearer " + accessToken).addParams("sn", LauncherUtils.INSTANCE.getDeviceSerial()).build().connTimeOut(10000L).readTimeOut(30000L).execute(stringCallback);
    }
}
