/*
 * Robolectric tests of the user info page against a test SchoolServer: opening it from the home
 * screen, filling the user texts from a database read, exiting to login, the tabs and launcher
 * choice, and the update check, dialog, download and install. Each test starts from TestEnv.reset
 * with the default SchoolServer as backend; tests needing another signing secret or update type
 * start a second SchoolServer on a copied data folder through standIn, which tearDown stops.
 * Helpers such as click, text, dialog and started come from the Screens static import.
 */
package com.fenvolio.tchlauncher;

import static com.fenvolio.tchlauncher.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.fenvolio.launcherlibrary.bean.even.UpdateEvent;
import com.fenvolio.launcherlibrary.constants.ApiUrls;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.info.AppInfoActivity;
import com.fenvolio.launcherlibrary.page.login.LoginActivity;
import com.fenvolio.launcherlibrary.update.UpdateChecker;
import com.fenvolio.launcherlibrary.update.bean.UpdateCheckBean;
import com.fenvolio.launcherlibrary.utils.TimeUtils;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    /**
     * The server every test starts with; its base url is what the page shows as the school site.
     */
    private SchoolServer server;
    /**
     * Only set by standIn; null otherwise, hence the check in tearDown.
     */
    private SchoolServer other;
    private AppInfoActivity info;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        server = TestEnv.backend();
        prepare();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
        if (other != null) {
            other.stop();
        }
    }

    @Test
    public void photoTapOpensTheUserInfoWhoseExitLogsHomeOut() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        TchHomePageActivity home = home();
        click(home.findViewById(R.id.photoView));
        // The page is started for a result, so its intent comes from the home's started-for-result
        // queue and builds the page as Android would.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        info = Robolectric.buildActivity(AppInfoActivity.class, request.intent).setup().get();
        // The name is filled asynchronously, so the test waits for it before comparing.
        TestEnv.waitFor(() -> text(info, R.id.userNameTxt).length() > 0);
        assertEquals("teacher01", text(info, R.id.userNameTxt));
        assertEquals("示例实验中学", text(info, R.id.schoolNameTxt));
        assertEquals(server.baseUrl(), text(info, R.id.schoolWebTxt));
        // Glide keeps its Request as the view's tag; waiting for it to complete lets the photo
        // load end before the page exits.
        TestEnv.waitFor(() -> ((Request) info.findViewById(R.id.photoViewInInfo).getTag()).isComplete());

        click(info.findViewById(R.id.exitBtn));
        assertTrue(info.isFinishing());
        // Robolectric does not deliver results by itself, so the page's result is handed back to
        // the home, which reacts by opening the login page.
        shadowOf(home).receiveResult(request.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // 902 is the request code the home uses for login, also checked in AppStartTest.
        assertEquals(902, login.requestCode);
    }

    @Test
    public void userInfoIsShownFromTheMainThreadAndSurvivesRecreation() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        Database db = DbManager.INSTANCE.getDaoSession().getDatabase();
        db.beginTransaction(); // holds the page's read of the user back until the page is up
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class).setup();
        info = controller.get();
        db.endTransaction();
        Thread.sleep(300); // the read ends meanwhile; the texts are set on the main thread alone
        // Right after setup the name is still empty; a text set from the worker thread would
        // already show here.
        assertEquals("", text(info, R.id.userNameTxt));
        TestEnv.waitFor(() -> text(info, R.id.schoolWebTxt).length() > 0);
        assertEquals("teacher01", text(info, R.id.userNameTxt));
        assertEquals("示例实验中学", text(info, R.id.schoolNameTxt));

        // A recreated page must fetch and show the user again rather than keep blank texts.
        info = controller.recreate().get(); // as after a rotation
        TestEnv.waitFor(() -> text(info, R.id.userNameTxt).length() > 0);
        assertEquals("teacher01", text(info, R.id.userNameTxt));
    }

    @Test
    public void withoutUserThePageExits() throws Exception {
        info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        // With nobody signed in the page closes by itself, flagging isExit in its result.
        TestEnv.waitFor(() -> info.isFinishing());
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("isExit", false));
    }

    @Test
    public void backLauncherChoiceTabsAndUpdateMarker() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        open();
        click(info.findViewById(R.id.changeLauncherBtn));
        // The launcher switch sends an intent with the HOME category, letting the user pick a home
        // app.
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        click(info.findViewById(R.id.aboutTagBtn));
        assertTab(R.id.aboutTagText, R.id.aboutTagLeftView, R.id.stateTagText, R.id.stateTagLeftView);
        assertTrue(info.findViewById(R.id.versionTxt).isShown() && !info.findViewById(R.id.exitBtn).isShown());
        click(info.findViewById(R.id.stateTagBtn));
        assertTab(R.id.stateTagText, R.id.stateTagLeftView, R.id.aboutTagText, R.id.aboutTagLeftView);
        assertTrue(info.findViewById(R.id.exitBtn).isShown() && !info.findViewById(R.id.versionTxt).isShown());
        // The assertions right after each post show the page handles the event synchronously: 2
        // shows the update marker and 0 hides it.
        EventBus.getDefault().post(new UpdateEvent(2));
        assertEquals(View.VISIBLE, info.findViewById(R.id.uptateTagView).getVisibility());
        EventBus.getDefault().post(new UpdateEvent(0));
        assertEquals(View.GONE, info.findViewById(R.id.uptateTagView).getVisibility());
        click(info.findViewById(R.id.backBtn));
        assertTrue(info.isFinishing());

        // On a tablet-manager device, set up through Screens, a freshly opened page hides the
        // launcher switch.
        tabletManagerDevice();
        open();
        assertEquals(View.GONE, info.findViewById(R.id.changeLauncherBtn).getVisibility());
    }

    @Test
    public void aboutFindsTheUpdateWhoseButtonDownloadsAndInstallsIt() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        openAbout();
        assertEquals("1.0-c18ed54", text(info, R.id.versionTxt));
        // The server offers an update, so the about check sets the marker and shows the update
        // button.
        assertEquals(View.VISIBLE, info.findViewById(R.id.uptateTagView).getVisibility());
        click(info.findViewById(R.id.uptateBtn));
        Dialog update = dialog();
        assertEquals("发现新版本", text(update, R.id.title));
        assertEquals("1. 修复已知问题\n2. 优化首页加载速度", text(update, R.id.message));
        click(update.findViewById(R.id.btn_cancel));
        // Cancel only closes the dialog; the button opens a fresh one afterwards.
        assertFalse(update.isShowing());

        click(info.findViewById(R.id.uptateBtn));
        Dialog again = dialog();
        click(again.findViewById(R.id.btn_update));
        // Pressing update turns the dialog into a progress view while the apk downloads; the
        // dialog closes when the download ends.
        assertEquals(View.VISIBLE, again.findViewById(R.id.progressGroup).getVisibility());
        TestEnv.waitFor(() -> !again.isShowing());
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        click(dialog().findViewById(R.id.positiveButton)); // the unknown-sources prompt: allowed now
        // The installer gets a content uri under the app's authority for the apk in the cache dir,
        // and the saved file matches the one served from stubs/data/files.
        assertEquals("content://com.fenvolio.tchlauncher/external_cache/aixuepai.apk", started().getDataString());
        assertEquals(Files.readString(Paths.get("stubs/data/files/update.apk")),
                Files.readString(Paths.get(StorageDirs.getCacheDir(app()), "aixuepai.apk")));
    }

    @Test
    public void aboutShowsNoUpdateWhenCurrentOrWhenTheSignatureIsRefused() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        // With versionCode 2 the server's offer is not newer, so neither the button nor the marker
        // appears.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        openAbout();
        assertNoUpdate();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 1;
        // Back at 1, a server that signs with another secret is refused, so again nothing is
        // offered.
        standIn("another-secret", 1);
        openAbout();
        assertNoUpdate();
    }

    @Test
    public void failedUpdateDownloadToastsAndInstallsNothing() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        openAbout();
        click(info.findViewById(R.id.uptateBtn));
        Dialog update = dialog();
        // Stopping the server after the dialog is up makes only the download fail.
        server.stop();
        click(update.findViewById(R.id.btn_update));
        TestEnv.waitFor(() -> !update.isShowing());
        assertEquals("更新发送错误，请到应用商店下载最新版本", ShadowToast.getTextOfLatestToast());
        // No new dialog was opened and no installer started after the failure.
        assertSame(update, dialog());
        assertNull(started());
    }

    @Test
    public void forcedUpdateDialogHasNoCancelAndShowsEvenInTheQuietMode() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        // The common key as secret makes this server's answers accepted, and forceType 2 marks the
        // update as forced.
        standIn(str(R.string.http_key_common), 2);
        openAbout();
        // The forced dialog is up after openAbout without any tap on the update button.
        Dialog forced = dialog();
        assertTrue(forced.isShowing());
        assertEquals(View.GONE, forced.findViewById(R.id.btn_cancel).getVisibility());
        click(info.findViewById(R.id.uptateBtn));
        // Each tap opens a new dialog instance, again without a cancel button.
        assertNotSame(forced, dialog());
        assertEquals(View.GONE, dialog().findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void moduleSyncHandsTheUpdateOverAndCheckerModesDecideTheDialog() throws Exception {
        TestEnv.signIn("teacher02", "654321");
        TchHomePageActivity home = Robolectric.buildActivity(TchHomePageActivity.class).setup().get();
        // Opening home with this account leads to an update dialog without any tap; its cancel
        // button shows, unlike a forced one.
        TestEnv.waitFor(() -> dialog() != null);
        assertEquals("发现新版本", text(dialog(), R.id.title));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.btn_cancel).getVisibility());

        // Mode 1 opens a new dialog even though one is already up.
        assertTrue(checkShowsDialog(home, 1));
        int hour = TimeUtils.getCurrentHour();
        // A cancel stored for the next hour does not silence mode 2.
        SharedPrefs.putInt(home, UpdateChecker.CANCEL_UPDATE_KEY, (hour + 1) % 24);
        assertTrue(checkShowsDialog(home, 2));
        SharedPrefs.putInt(home, UpdateChecker.CANCEL_UPDATE_KEY, hour); // cancelled within this hour
        // A cancel stored for this hour silences mode 2; the second clause keeps the test passing
        // if the hour turns between storing and checking.
        assertTrue(!checkShowsDialog(home, 2) || hour != TimeUtils.getCurrentHour());
        // Mode 3 opens no dialog here, though its listener still hears of the update.
        assertFalse(checkShowsDialog(home, 3));
    }

    /** Runs a check in the mode; the listener hears of the update in every mode. */
    private static boolean checkShowsDialog(Activity activity, int mode) throws Exception {
        Dialog before = dialog();
        // -1 marks no answer yet; the array lets the anonymous listener write it.
        int[] flag = {-1};
        new UpdateChecker(activity, new UpdateChecker.UpdateListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onUpdateResult(UpdateCheckBean bean, int state) {
                flag[0] = state;
            }
        }, mode).checkUpdate();
        TestEnv.waitFor(() -> flag[0] >= 0);
        assertEquals(1, flag[0]);
        // Compared by identity with the dialog from before the check, so one that was already open
        // does not count.
        return dialog() != before;
    }

    /** A second stand-in on a copy of the data, with its own signing secret and update type. */
    private void standIn(String secret, int forceType) throws Exception {
        // The copy lives under target, and the symlinked files folder keeps the downloads shared
        // with the default server.
        Path data = Files.createTempDirectory(Paths.get("target"), "school-data");
        JsonObject school = JsonParser.parseString(Files.readString(Paths.get("stubs/data/school.json"))).getAsJsonObject();
        school.getAsJsonObject("latest").addProperty("forceType", forceType);
        Files.writeString(data.resolve("school.json"), school.toString());
        Files.createSymbolicLink(data.resolve("files"), Paths.get("stubs/data/files").toAbsolutePath());
        // The des key stays the app's own, so only the signing secret and the update type differ
        // from the default server.
        other = new SchoolServer(data, str(R.string.des_key), secret, ApiUrls.INSTANCE.getKeyVersion());
        // The app talks to this server for the rest of the test.
        TestEnv.pointAppAt(other.start());
    }

    private void open() {
        info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
    }

    /** Opens the about tab, the marker set by an earlier event, and waits for the update check. */
    private void openAbout() throws Exception {
        open();
        EventBus.getDefault().post(new UpdateEvent(1));
        click(info.findViewById(R.id.aboutTagBtn)); // shows the spinner, hidden again by the answer
        TestEnv.waitFor(() -> info.findViewById(R.id.versionLoadingView).getVisibility() == View.INVISIBLE);
    }

    private void assertNoUpdate() {
        assertEquals(View.GONE, info.findViewById(R.id.uptateBtn).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.uptateTagView).getVisibility());
    }

    private void assertTab(int onText, int onMark, int offText, int offMark) {
        // Active tab: deep blue text and a visible marker; inactive: light text and an invisible
        // marker that keeps its space.
        assertEquals(info.getColor(R.color.font_blue_deep), ((TextView) info.findViewById(onText)).getCurrentTextColor());
        assertEquals(info.getColor(R.color.font_dark_light), ((TextView) info.findViewById(offText)).getCurrentTextColor());
        assertEquals(View.VISIBLE, info.findViewById(onMark).getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(offMark).getVisibility());
    }
}
