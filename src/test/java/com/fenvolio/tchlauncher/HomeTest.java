/*
 * Runs TchHomePageActivity under Robolectric against the stub school server. It covers the header,
 * the paged module grid, login handover from another app, Wi-Fi polling, daily module sync, the
 * authority check, token refresh and logout. startHome pauses the previous page before building a
 * new one, and tearDown pauses the last one, so only one page is active at a time. Tests read
 * users and modules straight from DbManager to see what the page stored. assertLoggedOut gathers
 * the checks for the path where the page drops the user and asks the login page for a result.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.VerificationService;
import com.fenvolio.launcherlibrary.page.home.HomePageActivity;
import com.fenvolio.launcherlibrary.page.info.AppInfoActivity;
import com.fenvolio.launcherlibrary.page.login.LoginActivity;
import com.fenvolio.launcherlibrary.update.dialog.UpdateDialog;
import com.fenvolio.launcherlibrary.utils.TimeGuard;
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpUtils;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.tchlauncher.func.page.FirstPageFragment;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

import stub.LcLoginProvider;
import stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Context app;
    /**
     * Kept so a test can change the server's answers, as authorityCheck does when it disables an
     * account.
     */
    private SchoolServer server;
    /**
     * The most recently started page; pauseHome and tearDown act on it.
     */
    private ActivityController<TchHomePageActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        server = TestEnv.backend();
        app = RuntimeEnvironment.getApplication();
        // granted, as on a teacher's tablet, so no activity starts for the permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Pauses the last home page, which stops its Wi-Fi poll, and lets its requests end. */
    @After
    public void tearDown() throws Exception {
        pauseHome();
        TestEnv.settle();
    }

    private void pauseHome() {
        // A page that is already finishing, such as after a logout, is not paused.
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause();
        }
    }

    private TchHomePageActivity startHome() {
        pauseHome();
        controller = Robolectric.buildActivity(TchHomePageActivity.class).setup();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Identifies which drawable resource an ImageView shows, used to compare page dots and Wi-Fi
     * icons.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits for the page's module grid to hold that many items. */
    private static void assertGrid(Fragment page, int gridId, int items) throws Exception {
        // The fragment's view is null until it is created, so the item count is only read once the
        // view exists.
        TestEnv.waitFor(() -> page.getView() != null
                && ((RecyclerView) page.getView().findViewById(gridId)).getAdapter().getItemCount() == items);
    }

    /**
     * Returns null when nobody is signed in, which assertLoggedOut relies on.
     */
    private static User user() {
        return DbManager.INSTANCE.getUserRepository().getCurrentUser();
    }

    private static void setAccessToken(String token) {
        User user = user();
        user.setAccessToken(token);
        // Saving writes the changed token back, so the page reads it from the database rather than
        // from this object.
        DbManager.INSTANCE.getUserRepository().saveUser(user);
    }

    /** The home page logged the user out: user gone, login page asked for a result. */
    private static void assertLoggedOut(TchHomePageActivity home, String toast) throws Exception {
        // Peeking waits without consuming the request; the following get then takes it.
        TestEnv.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // 902 is the request code the home page uses for the login page.
        assertEquals(902, login.requestCode);
        assertNull(user());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserIsShownWithOneModulePagePer18Entries() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        // Sixteen installed packages become user-app entries on the module pages.
        for (int i = 0; i < 16; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "org.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Consumed here so the page does not treat this as the day's first launch and keeps the
        // stored modules, as modulesAreSyncedOnceADay shows.
        TimeGuard.isFirstLaunchToday(app);
        TchHomePageActivity home = startHome();
        TestEnv.waitFor(() -> "王老师".equals(text(home, R.id.userNameTxt)));
        assertEquals("示例实验中学", text(home, R.id.schoolNameTxt));
        ViewPager pager = home.findViewById(R.id.viewPager);
        // 3 stored page-1 modules (type 2 left out) + 16 user apps = 19 entries: first page + 2 module pages
        TestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        LinearLayout points = home.findViewById(R.id.pointViewGroup);
        assertEquals(View.VISIBLE, points.getVisibility());
        // One dot per page; the highlighted dot uses bg_white_r10 and the others bg_white_r10_t50.
        assertEquals(3, points.getChildCount());
        assertEquals(R.drawable.bg_white_r10, resId((ImageView) points.getChildAt(0)));
        assertEquals(R.drawable.bg_white_r10_t50, resId((ImageView) points.getChildAt(2)));

        List<? extends Fragment> pages = HomePageActivity.getFragmentList(home);
        assertTrue(pages.get(0) instanceof FirstPageFragment);
        // first page: its 4 modules with spacers between them; module pages: 3 modules + 15 apps, then 1 app
        assertGrid(pages.get(0), R.id.modulesViewInFirstPage, 7);
        // The 19 entries are split 18 and 1: the first module page is full and the third holds the
        // last app.
        assertGrid(pages.get(1), R.id.modulesViewInSecondPage, 18);
        // Moving to the third page moves the highlight from the first dot to the last.
        pager.setCurrentItem(2);
        assertGrid(pages.get(2), R.id.modulesViewInSecondPage, 1);
        assertEquals(R.drawable.bg_white_r10_t50, resId((ImageView) points.getChildAt(0)));
        assertEquals(R.drawable.bg_white_r10, resId((ImageView) points.getChildAt(2)));
    }

    @Test
    public void nothingToShowGivesOnePage() throws Exception {
        TestEnv.signIn("teacher02", "654321");
        TimeGuard.isFirstLaunchToday(app);
        TchHomePageActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        // With no modules and no user apps only the first page exists, and the dot row is hidden.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.pointViewGroup).getVisibility());
    }

    @Test
    public void lcloginTokenForAnotherUserLogsThatUserIn() throws Exception {
        // The provider stands in for the tablet's lclogin app, which stores the account encrypted
        // with the app's DES key.
        Robolectric.setupContentProvider(LcLoginProvider.class, LcLoginProvider.AUTHORITY);
        TchHomePageActivity home = startHome();
        // With no stored user the page first asks the login page for a result.
        TestEnv.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        // teacher02 logs in on the login page while the tablet's lclogin app holds teacher01
        TestEnv.signIn("teacher02", "654321");
        LcLoginProvider.signIn(app.getString(R.string.des_key), "teacher01", "123456");
        TimeGuard.isFirstLaunchToday(app);
        // Returning RESULT_OK makes the page read the provider's account, which differs from the
        // one just signed in, so that account is logged in and replaces the row.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> "王老师".equals(text(home, R.id.userNameTxt)));
        assertEquals("teacher01", user().getLoginName());
        assertEquals(1, DbManager.INSTANCE.getDaoSession().getUserDao().count());
        assertEquals(View.GONE, home.findViewById(R.id.loadingView).getVisibility());

        // the same user again: the stored session stays, no new login
        String token = user().getAccessToken();
        // A new page with the same account in the provider keeps the same access token, showing no
        // second login was made.
        TchHomePageActivity again = startHome();
        TestEnv.waitFor(() -> "王老师".equals(text(again, R.id.userNameTxt)));
        assertEquals(token, user().getAccessToken());
    }

    @Test
    public void wifiNameIsPolledIntoTheHeader() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks the header shows the no-connection hint and the empty Wi-Fi icon.
        shadowOf(cm).clearAllNetworks();
        TchHomePageActivity home = startHome();
        ImageView icon = home.findViewById(R.id.wifiStateImgView);
        TestEnv.waitFor(() -> app.getString(R.string.hint_no_connect).equals(text(home, R.id.wifiNameTxt)));
        assertEquals(R.mipmap.icon_wifi_none, resId(icon));

        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android reports SSIDs wrapped in quotes; the header shows the name without them.
        shadowOf(wifi).setSSID("\"school-wifi\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The running page picks up the new connection on its own poll, without a restart.
        TestEnv.waitFor(() -> "school-wifi".equals(text(home, R.id.wifiNameTxt)));
        assertEquals(R.mipmap.icon_wifi, resId(icon));
    }

    @Test
    public void modulesAreSyncedOnceADay() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        // An empty module table means the final count of 13 can only come from a fetch.
        DbManager.INSTANCE.getModuleRepository().clearModules();
        startHome();
        // Starting the home page also starts VerificationService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VerificationService.class.getName(), service.getComponent().getClassName());
        TestEnv.waitFor(() -> DbManager.INSTANCE.getDaoSession().getModuleDao().count() == 13);

        // later the same day: the stored modules are shown, nothing is fetched
        DbManager.INSTANCE.getModuleRepository().clearModules();
        TchHomePageActivity again = startHome();
        TestEnv.waitFor(() -> "王老师".equals(text(again, R.id.userNameTxt)));
        // Gives a fetch, if one were started, time to be stored before the count is checked.
        Thread.sleep(500); // a module list fetched now would be stored by then
        TestEnv.waitFor(() -> true);
        assertEquals(0, DbManager.INSTANCE.getDaoSession().getModuleDao().count());
    }

    @Test
    public void moduleSyncUpdateNoticeAndExpiredToken() throws Exception {
        TestEnv.signIn("teacher02", "654321");
        startHome();
        // The stub's answer for the second account carries an update notice, which the page shows
        // as UpdateDialog.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("发现新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        DbManager.INSTANCE.getUserRepository().clearUsers();
        // Blanking the module check time makes the next start sync modules again, which is where
        // the expired token is met.
        SharedPrefs.putString(app, PrefKeys.CheckTimeKeys.INSTANCE.getModuleCheckTimeKey(), "");
        TestEnv.signIn("teacher01", "123456");
        setAccessToken("expired");
        TimeGuard.tryLongLock(); // no authority check this time
        // The module sync with the expired token drops the user and sends the page to login with
        // that toast.
        assertLoggedOut(startHome(), "登录已失效，请重新登录");
    }

    @Test
    public void authorityCheck() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        TimeGuard.isFirstLaunchToday(app);
        String checkTime = PrefKeys.CheckTimeKeys.INSTANCE.getAuthorityCheckTimeKey();
        // A check time of 0 forces the authority check on this start; a positive value afterwards
        // is the time the server answered.
        SharedPrefs.putLong(app, checkTime, 0);
        startHome();
        // code 1: the server's check time is kept
        TestEnv.waitFor(() -> SharedPrefs.getLong(app, checkTime) > 0);

        // HTTP 401: logs in again with the stored password
        TestEnv.reset();
        // The server answers this token with HTTP 401, and the page logs in again with the stored
        // password, so the token changes but the account stays.
        setAccessToken("expired");
        TchHomePageActivity home = startHome();
        TestEnv.waitFor(() -> user() != null && !"expired".equals(user().getAccessToken()));
        assertEquals("teacher01", user().getLoginName());
        TestEnv.waitFor(() -> home.findViewById(R.id.loadingView).getVisibility() == View.GONE);

        // a 200 answer that is not JSON (a Wi-Fi login page, say): the check fails quietly
        TestEnv.reset();
        int[] portal = {0};
        // Put first in the chain, this interceptor answers only the authority request with an HTML
        // 200 and counts those calls, and passes every other request on.
        OkHttpUtils.getClient().interceptors().add(0, chain -> {
            if (!chain.request().urlString().endsWith("/user/authority")) {
                return chain.proceed(chain.request());
            }
            portal[0]++;
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .body(ResponseBody.create(MediaType.parse("text/html"), "<html></html>")).build();
        });
        TchHomePageActivity wifiLogin = startHome();
        TestEnv.waitFor(() -> portal[0] > 0);
        TestEnv.settle();
        // Removed so the next phase reaches the server again.
        OkHttpUtils.getClient().interceptors().remove(0);
        assertEquals("teacher01", user().getLoginName());
        // The page neither finishes nor opens the login page, and the user is kept.
        assertTrue(!wifiLogin.isFinishing() && shadowOf(wifiLogin).peekNextStartedActivityForResult() == null);

        // code 0 with a msg (the school disabled the account): user cleared, login page
        TestEnv.reset();
        // The server now refuses this account with code 0 and a message, which logs the user out
        // with that message as the toast.
        server.disable("teacher01");
        assertLoggedOut(startHome(), "账号已停用");
    }

    @Test
    public void verificationServiceRefreshesTheTokens() throws Exception {
        User before = TestEnv.signIn("teacher01", "123456");
        // Creating the service is enough to refresh both tokens; the new access token is 32
        // lowercase hex characters.
        ServiceController<VerificationService> service = Robolectric.buildService(VerificationService.class).create();
        TestEnv.waitFor(() -> !before.getRefreshToken().equals(user().getRefreshToken()));
        assertNotEquals(before.getAccessToken(), user().getAccessToken());
        assertTrue(user().getAccessToken().matches("[0-9a-f]{32}"));
        service.destroy();
    }

    @Test
    public void logoutFromAppInfoOpensTheLoginPage() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        TimeGuard.isFirstLaunchToday(app);
        TchHomePageActivity home = startHome();
        TestEnv.waitFor(() -> "王老师".equals(text(home, R.id.userNameTxt)));
        // Tapping the photo opens AppInfoActivity for a result.
        home.findViewById(R.id.photoView).performClick();
        ShadowActivity.IntentForResult info = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppInfoActivity.class.getName(), info.intent.getComponent().getClassName());

        AppInfoActivity page = Robolectric.buildActivity(AppInfoActivity.class, info.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.exitBtn).performClick();
        // Robolectric does not route results between activities, so the info page's result code
        // and intent are handed to the home page by hand.
        shadowOf(home).receiveResult(info.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The stored user is checked only after the login page the home page opened has been set
        // up.
        Robolectric.buildActivity(LoginActivity.class, login.intent).setup();
        assertNull(user());
    }
}
