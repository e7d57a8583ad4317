/*
 * Singleton that sends account requests through OkHttpUtils, passes each response to the caller's
 * HttpCallback and returns the HttpCall. The two login methods build a JSON object of credentials
 * and device identifiers, then encrypt its text with DesCipher keyed by the des_key string
 * resource. They post only the resulting hex sign parameter. The token-based methods instead put
 * the token in a Bearer Authorization header. Every request uses a connect timeout of 10000 and a
 * read timeout of 30000.
 */
package com.fenvolio.launcherlibrary.request;

import android.content.Context;
import android.os.Build;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.constants.ApiUrls;
import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.utils.apps.AppInfoUtils;
import com.fenvolio.launcherlibrary.utils.crypto.DesCipher;
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpUtils;
import com.fenvolio.launcherlibrary.utils.http.okHttp.callback.HttpCallback;
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall;
import com.fenvolio.launcherlibrary.utils.launcher.LauncherUtils;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 账户相关的接口
 */
final public class AccountApi {

    static public final AccountApi INSTANCE = new AccountApi();

    private AccountApi() {

    }

    /**
     * 登录
     */
    @NotNull
    public final HttpCall login(@NotNull Context context, @NotNull String name, @NotNull String pwd, @NotNull HttpCallback stringCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("password", pwd);
            // SN comes from LauncherUtils.getDeviceSerial, whereas deviceId is taken straight from
            // Build.SERIAL and SNType from Build.BRAND.
            jsonObject.put("SN", LauncherUtils.INSTANCE.getDeviceSerial());
            jsonObject.put("SNType", Build.BRAND);
            jsonObject.put("deviceId", Build.SERIAL);
            String secretKey = context.getString(R.string.des_key);
            DesCipher desCipher = new DesCipher(secretKey);
            // The whole JSON text, including name and password, is encrypted, so the server must
            // use the same key to read it. Only the sign parameter travels in the request body.
            String sign = desCipher.encryptToHex(jsonObject.toString());
            return OkHttpUtils.post().url(ApiUrls.INSTANCE.getTeacherLoginUrl()).addParams("sign", sign).build().connTimeOut(10000L).readTimeOut(30000L).execute(stringCallback);
        } catch (Throwable thrown) {
            // JSONObject.put declares JSONException, and rethrowUnchecked never returns normally.
            // The throw keyword here only tells the compiler that this path ends.
            throw rethrowUnchecked(thrown);
        }
    }

    @NotNull
    public final HttpCall loginAlternate(@NotNull Context context, @NotNull String name, @NotNull String pwd, @NotNull HttpCallback stringCallback) {
        try {
            JSONObject jsonMap = new JSONObject();
            jsonMap.put("name", name);
            jsonMap.put("password", pwd);
            jsonMap.put("SN", LauncherUtils.INSTANCE.getDeviceSerial());
            jsonMap.put("SNType", Build.BRAND);
            jsonMap.put("deviceId", Build.SERIAL);
            String secretKey = context.getString(R.string.des_key);
            DesCipher desCipher = new DesCipher(secretKey);
            String sign = desCipher.encryptToHex(jsonMap.toString());
            return OkHttpUtils.post().url(ApiUrls.INSTANCE.getStudentLoginUrl()).addParams("sign", sign).build().connTimeOut(10000L).readTimeOut(30000L).execute(stringCallback);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @NotNull
    public final HttpCall checkAuthority(@NotNull Context context, @NotNull String accessToken, long time, @NotNull HttpCallback stringCallback) {
        // The URL is getProtocol followed by the authority path. The time is sent as decimal text,
        // so 1500 becomes "1500", and appId falls back to "x" when no value is stored.
        return OkHttpUtils.post().url(ApiUrls.INSTANCE.getProtocol(context) + ApiUrls.INSTANCE.getAuthorityUrl()).addHeader("Authorization", "Bearer " + accessToken)
                .addParams("time", String.valueOf(time))
                .addParams("sn", LauncherUtils.INSTANCE.getDeviceSerial())
                .addParams("appId", SharedPrefs.getString(context, PrefKeys.ConfigKeys.INSTANCE.getAppIdKey(), "x"))
                .addParams("deviceType", "2")
                .addParams("version", AppInfoUtils.getAppVersion(context)).build().connTimeOut(10000L).readTimeOut(30000L).execute(stringCallback);
    }

    /**
     * 刷新token
     */
    @NotNull
    public final HttpCall refreshToken(@NotNull Context context, @NotNull String refreshToken, @NotNull HttpCallback stringCallback) {
        return OkHttpUtils.post()
                .url(ApiUrls.INSTANCE.getProtocol(context) + ApiUrls.INSTANCE.getTokensUrl())
                .addHeader("Authorization", "Bearer " + refreshToken)
                .build()
                .connTimeOut(10000L)
                .readTimeOut(30000L)
                .execute(stringCallback);
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
