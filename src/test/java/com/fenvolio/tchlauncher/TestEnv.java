/*
 * The state the tests share. One SchoolServer is held statically and is restarted by backend().
 * The app reaches it through an OkHttp interceptor that rewrites each request's scheme, host and
 * port. signIn() fills the database the way a login does. reset() clears the app's statics by
 * reflection. settle() and waitFor() pump the main looper while real threads do network work.
 * Tests call them in this order: reset, then backend, then signIn, then the test itself, and
 * settle at the end.
 */
package com.fenvolio.tchlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvolio.launcherlibrary.bean.LoginBean;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.constants.ApiUrls;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.http.callback.ResponseCallback;
import com.fenvolio.launcherlibrary.request.AccountApi;
import com.fenvolio.launcherlibrary.utils.ActivityStack;
import com.fenvolio.launcherlibrary.utils.ClickGuard;
import com.fenvolio.launcherlibrary.utils.DeviceUtils;
import com.fenvolio.launcherlibrary.utils.TimeGuard;
import com.fenvolio.launcherlibrary.utils.ToastUtils;
import com.fenvolio.launcherlibrary.utils.crypto.DesCoder;
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpUtils;
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs;
import com.fenvolio.redis.RedisManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.LcLoginProvider;
import stub.SchoolServer;

/**
 * What the tests share: the school stand-in in this JVM with the app's hosts pointed at it, the
 * app's static state put back between tests, and waiting on the main looper.
 */
public final class TestEnv {
    /**
     * Only one server is ever running, because backend() stops the previous one first.
     */
    private static SchoolServer server;

    private TestEnv() {
    }

    /** Starts a fresh stand-in and points every app request at it. */
    public static SchoolServer backend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (server != null) {
            server.stop();
        }
        // The server gets the same DES key, common HTTP key and key version as the app, so the two
        // agree on encoding. The data path is relative to the working directory.
        server = new SchoolServer(Paths.get("stubs/data"), context.getString(R.string.des_key),
                context.getString(R.string.http_key_common), ApiUrls.INSTANCE.getKeyVersion());
        pointAppAt(server.start());
        return server;
    }

    /** The app's hosts go to 127.0.0.1:port, over plain HTTP, keeping path and query. */
    public static void pointAppAt(int port) {
        // Clearing first keeps repeated calls from stacking interceptors that point at old ports.
        OkHttpUtils.getClient().interceptors().clear();
        OkHttpUtils.getClient().interceptors().add(chain -> {
            Request request = chain.request();
            HttpUrl url = request.httpUrl().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
    }

    /**
     * Logs the account in at the stand-in and stores the answer as the login page does: the user
     * (with its password DES-encrypted) and its enabled modules.
     */
    public static User signIn(String name, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback store the answer. Only onSuccess is
        // overridden, so on a failure body[0] stays null and waitFor fails after 10 s.
        String[] body = new String[1];
        AccountApi.INSTANCE.login(context, name, password, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                body[0] = response;
            }
        });
        waitFor(() -> body[0] != null);
        // The answer is parsed as a LoginBean, and its data is the user.
        User user = new Gson().fromJson(body[0], LoginBean.class).getData();
        // The password is stored encrypted with the app's own DES key, and the plain login name is
        // set before saving.
        user.setPassword(DesCoder.encrypt(password, context.getString(R.string.des_key)));
        user.setLoginName(name);
        DbManager.INSTANCE.getUserRepository().saveUser(user);
        // Each enabled module is saved on its own.
        for (Module module : user.getList()) {
            DbManager.INSTANCE.getModuleRepository().saveModule(module);
        }
        return user;
    }

    /** Puts back the static state that the app keeps across activities, as a new process has it. */
    public static void reset() throws Exception {
        set(ClickGuard.class, "locked", false);
        set(TimeGuard.class, "shortLocked", false);
        set(TimeGuard.class, "longLocked", false);
        set(DeviceUtils.class, "deviceType", -1);
        set(StorageDirs.class, "filesDirPath", null);
        set(StorageDirs.class, "cacheDirPath", null);
        set(ToastUtils.class, "toast", null);
        set(RedisManager.class, "instance", null);
        ((List<?>) get(ActivityStack.class, "activities")).clear();
        // The ActivityStack list above is cleared in place, because the field is read rather than
        // reset. The login provider's signOut runs last.
        LcLoginProvider.signOut();
    }

    /**
     * Lets the requests that a test started, and the work their answers start, end within the
     * test (until nothing has been in flight for 300 ms): an answer arriving after the test would
     * store its user and modules in the next test's database.
     */
    public static void settle() throws InterruptedException {
        // The whole settling is capped at 5 s, even if calls keep arriving.
        long end = System.currentTimeMillis() + 5000;
        // Ten quiet checks in a row, 30 ms apart, about 300 ms, end the loop. The sleep sits in
        // the update clause, so it runs after each check.
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dispatcher dispatcher = OkHttpUtils.getClient().getDispatcher();
            // A check counts as quiet when the dispatcher has no calls running and none queued.
            // Any busy check sets the count back to 0.
            quiet = dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() == 0 ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s. The condition is tested after idling, so callbacks posted by
        // background threads have already run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            // The 20 ms sleep gives background threads time to move on before the next idle.
            Thread.sleep(20);
        }
    }

    /**
     * Works only on static fields, since it passes a null receiver. The value must fit the field's
     * type, for example -1 for deviceType.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reads a static field. NoSuchFieldException is thrown if the name no longer exists.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
