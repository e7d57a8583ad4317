/*
 * Drives the login pages against the stub backend. It covers a good login from TchLoginActivity, a
 * LoginActivity opened for a result by the home page, and a run of rejected attempts. login()
 * types into the page's own fields and taps its button, so each attempt passes through the page's
 * checks and request code. After success the test inspects what was stored: the user with an
 * encrypted password, two tokens, preferences and the module list.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.bean.LoginBean;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.login.LoginActivity;
import com.fenvolio.launcherlibrary.request.ResultChecker;
import com.fenvolio.launcherlibrary.utils.crypto.DesCoder;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;
import com.fenvolio.tchlauncher.func.page.TchLoginActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.backend();
        app = RuntimeEnvironment.getApplication();
        // granted, as on a teacher's tablet, so no activity starts for the permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    /** Types the account into the page and taps the login button. */
    private static void login(Activity page, String name, String password) {
        ((EditText) page.findViewById(R.id.nameEditView)).setText(name);
        ((EditText) page.findViewById(R.id.pwdEditView)).setText(password);
        page.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void goodLoginStoresTheUserAndOpensHome() throws Exception {
        // The isTch extra is set true before the page is built.
        Intent intent = new Intent(app, TchLoginActivity.class).putExtra("isTch", true);
        TchLoginActivity page = Robolectric.buildActivity(TchLoginActivity.class, intent).setup().get();
        login(page, "teacher01", "123456");
        // The page finishes after a successful login, and its next started activity is the home
        // page.
        TestEnv.waitFor(page::isFinishing);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(TchHomePageActivity.class.getName(), started.getComponent().getClassName());

        User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
        assertEquals(1001, user.getJid());
        assertEquals("teacher01", user.getLoginName());
        assertEquals("王老师", user.getRealName());
        assertEquals("示例实验中学", user.getSchoolName());
        assertEquals("301,302", user.getClassIds());
        assertNotEquals("123456", user.getPassword());
        // The password is stored DES-encrypted with the key from resources; decrypting it gives
        // back the typed password.
        assertEquals("123456", DesCoder.decrypt(user.getPassword(), app.getString(R.string.des_key)));
        assertTrue(user.getAccessToken().matches("[0-9a-f]{32}"));
        assertTrue(user.getRefreshToken().matches("[0-9a-f]{32}"));
        // Access and refresh tokens are both 32 hex characters and must differ.
        assertNotEquals(user.getAccessToken(), user.getRefreshToken());
        // getInt throws if the prefix was stored as a string
        assertEquals(0, SharedPrefs.getInt(app, PrefKeys.ConfigKeys.INSTANCE.getHttpPrefixKey(), -1));
        // The authority check time is stored from the user's time field, which must be positive.
        assertEquals(user.getTime(), (long) SharedPrefs.getLong(app, PrefKeys.CheckTimeKeys.INSTANCE.getAuthorityCheckTimeKey()));
        assertTrue(user.getTime() > 0);
        // 14 modules answered, the one with enable 0 is not stored
        assertEquals(4, DbManager.INSTANCE.getModuleRepository().findFirstPageModules().size());
        assertEquals(4, DbManager.INSTANCE.getModuleRepository().findPageNumOneModules().size());
        assertEquals(13, DbManager.INSTANCE.getDaoSession().getModuleDao().count());
    }

    @Test
    public void loginPageOpenedByHomeReturnsOkAndShowsTheClock() throws Exception {
        TchHomePageActivity home = Robolectric.buildActivity(TchHomePageActivity.class).setup().get();
        TestEnv.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The login page is built from the intent the home page sent, so it starts as it would
        // when opened for a result.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();

        TextView time = page.findViewById(R.id.timeTxt);
        TextView date = page.findViewById(R.id.dateTxt);
        TestEnv.waitFor(() -> time.length() > 0);
        Calendar now = Calendar.getInstance();
        // The clock shows hours without padding and minutes with two digits, with spaces around
        // the colon, so nine past five reads as 5 : 09.
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{1,2} : \\d{2}"));
        // Calendar months start at 0, hence the + 1.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
                + now.get(Calendar.DAY_OF_MONTH) + "日", date.getText().toString());

        login(page, "teacher01", "123456");
        TestEnv.waitFor(page::isFinishing);
        // Opened for a result, the page reports RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("teacher01", DbManager.INSTANCE.getUserRepository().getCurrentUser().getLoginName());

        // Delivering the result makes the home page load and show the user.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        TextView userName = home.findViewById(R.id.userNameTxt);
        TestEnv.waitFor(() -> "王老师".contentEquals(userName.getText()));
    }

    @Test
    public void loginErrorsAreToastedAndNothingIsStored() throws Exception {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("isTch", true);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        // A name of only spaces counts as empty and is refused before any request.
        login(page, "  ", "123456");
        assertEquals(app.getString(R.string.hint_need_enter_username), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login(page, "teacher01", "");
        assertEquals(app.getString(R.string.hint_need_enter_pwd), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A wrong password reaches the server, and its refusal is shown as a toast.
        login(page, "teacher01", "000000");
        TestEnv.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int closed;
        // Binding port 0 and closing at once gives a port with nothing listening; pointing the app
        // there makes the request fail with the network error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        TestEnv.pointAppAt(closed);
        login(page, "teacher01", "123456");
        // error_net_back formatted with an empty argument is the prefix every network-error toast
        // starts with.
        String down = app.getString(R.string.error_net_back, "");
        TestEnv.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(down));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The normal screen size qualifier makes the page refuse the login straight away, since
        // the toast is checked without waiting.
        RuntimeEnvironment.setQualifiers("+normal");
        login(page, "teacher01", "123456");
        assertEquals(app.getString(R.string.hint_need_login_on_pad), ShadowToast.getTextOfLatestToast());

        // a refusal without a message is a failed check, not an exception
        assertFalse(ResultChecker.INSTANCE.checkResult(app, new Gson().fromJson("{\"code\":0}", LoginBean.class)));

        // None of these attempts finished the page or stored a user.
        assertFalse(page.isFinishing());
        assertNull(DbManager.INSTANCE.getUserRepository().getCurrentUser());
    }
}
