/*
 * Checks what the teacher home screen starts when its first-page buttons, module grids and module
 * pages are clicked: a web page with a numeric id, another installed app, a system settings
 * screen, or the flow that downloads or copies a missing app and installs it. Every test starts
 * from a reset environment with a signed-in teacher and the day's module sync marked done, so home
 * keeps the modules stored in the database. Each test arranges modules, installed packages and
 * device mode before calling home(), and reads back the started intents and dialogs with the
 * helpers imported from Screens.
 */
package com.fenvolio.tchlauncher;

import static com.fenvolio.tchlauncher.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.TimeGuard;
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;
import com.fenvolio.tchlauncher.func.page.TchWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ModulePagesTest {
    /**
     * Install intents point at the downloaded APK through this content URI prefix rather than a
     * file path; the tests append the file name to it.
     */
    private static final String DOWNLOADS = "content://com.fenvolio.tchlauncher/external/Download/";

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.backend();
        TestEnv.signIn("teacher01", "123456");
        prepare();
        TimeGuard.isFirstLaunchToday(app()); // the day's module sync has run: home keeps the stored modules
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void firstPageButtonsAndModulesOpenWebPagesAndApps() throws Exception {
        // The IM module is put on the first page so that it can be clicked in the first-page grid
        // further down.
        placeImModule(0, 1);
        TchHomePageActivity home = home();
        // Each first-page button opens the web page with a fixed id, and webId reads that id back
        // from the started intent.
        assertEquals(12, webId(home, R.id.prepareLessonsBtn));
        assertEquals(6, webId(home, R.id.statisticsBtn));
        assertEquals(13, webId(home, R.id.webLibraryBtn));
        clickModule(grid(home, R.id.modulesViewInFirstPage), "作业布置");
        // The 作业布置 module opens the web page with id 1.
        assertEquals(1, webId(started()));

        shadowOf(app()).checkActivities(true); // a tablet without cast settings: nothing opens
        click(home.findViewById(R.id.screenSycBtn));
        assertNull(started());
        // With activity checks off, the unresolved cast-settings intent counts as started, so its
        // action can be checked.
        shadowOf(app()).checkActivities(false);
        click(home.findViewById(R.id.screenSycBtn));
        assertEquals("android.settings.CAST_SETTINGS", started().getAction());
        install(str(R.string.app_package_help), 1, "同屏");
        // Once the help package is installed, the same button launches that package instead of the
        // cast settings.
        click(home.findViewById(R.id.screenSycBtn));
        assertEquals(str(R.string.app_package_help), started().getPackage());

        // the class app takes the stored (encrypted) password from version 39 on, the plain one before
        install(str(R.string.app_package_pclass), 39, "课堂");
        click(home.findViewById(R.id.openClassBtn));
        Intent launch = started();
        assertEquals(str(R.string.app_launcher_pclass1), launch.getComponent().getClassName());
        // The class app receives the user's jid as a long extra.
        assertEquals(1001L, launch.getLongExtra("jid", 0));
        // From version 39 on, "pwd" carries the password as stored for the current user, which is
        // not the plain sign-in password.
        assertEquals(DbManager.INSTANCE.getUserRepository().getCurrentUser().getPassword(), launch.getStringExtra("pwd"));
        install(str(R.string.app_package_pclass), 38, "课堂");
        click(home.findViewById(R.id.openClassBtn));
        launch = started();
        // At version 38 the second launcher class is used and "pwd" carries the plain "123456"
        // given at sign-in.
        assertEquals(str(R.string.app_launcher_pclass2), launch.getComponent().getClassName());
        assertEquals("123456", launch.getStringExtra("pwd"));

        install(str(R.string.app_package_im), 1, "爱学");
        clickModule(grid(home, R.id.modulesViewInFirstPage), "爱学");
        launch = started();
        assertEquals(str(R.string.app_launcher_im), launch.getComponent().getClassName());
        // The IM app receives the same jid as a String, "1001", not as a long, together with type
        // 1.
        assertEquals("1001", launch.getStringExtra("jid"));
        assertEquals(1, launch.getIntExtra("type", 0));
    }

    @Test
    public void firstPageWithMoreModulesThanARowShowsThemApart() throws Exception {
        // Five more enabled modules with ids 201 to 205 are put on the first page, so the grid
        // holds more than one row.
        for (int i = 1; i <= 5; i++) {
            Module module = new Module();
            module.setId(200 + i);
            module.setName("模块" + i);
            module.setEnable(1);
            module.setPageType(1);
            DbManager.INSTANCE.getModuleRepository().saveModule(module);
        }
        TchHomePageActivity home = home();
        RecyclerView grid = grid(home, R.id.modulesViewInFirstPage);
        for (int i = 2; i < 18; i += 2) { // the 9 modules, at the even positions: none overlaps the one before
            View card = grid.getLayoutManager().findViewByPosition(i), before = grid.getLayoutManager().findViewByPosition(i - 2);
            // A card stands apart from the one two positions earlier if it starts at or right of
            // that card's right edge, or at or below its bottom edge; a card that wraps to the
            // next row passes through the second test.
            assertTrue(card.getLeft() >= before.getRight() || card.getTop() >= before.getBottom());
        }
        clickModule(grid, "模块5");
        // The web page receives the module id as "id", so 模块5, saved with id 205, gives 205.
        assertEquals(205, webId(started()));
    }

    @Test
    public void modulePageOpensCameraGallerySettingsAndInstalledApps() throws Exception {
        install("com.example.camera", 1, "相机");
        install("com.example.gallery", 1, "图库");
        install("com.example.notes", 1, "便签");
        TchHomePageActivity home = home();
        // Three of the module page's entries open fixed targets: 学习 the camera package and 考试 the
        // gallery package installed above, 资源 the system settings; 便签 opens the installed app with
        // that label.
        assertEquals("com.example.camera", openFromModulePage(home, "学习").getPackage());
        assertEquals("com.example.gallery", openFromModulePage(home, "考试").getPackage());
        assertEquals(Settings.ACTION_SETTINGS, openFromModulePage(home, "资源").getAction());
        assertEquals("com.example.notes", openFromModulePage(home, "便签").getPackage());
    }

    @Test
    public void managedDeviceModulePageHasTheStoreAndOpensWebModules() throws Exception {
        // The managed-device mode is switched on before home() is built, so the home screen comes
        // up in that mode.
        tabletManagerDevice();
        String store = str(R.string.app_package_store);
        install(store, 1, "商店");
        install(str(R.string.app_package_im), 1, "爱学");
        // The IM module is moved to the module pages this time, where it is opened by name below.
        placeImModule(1, 0);
        TchHomePageActivity home = home();
        // On a managed device the store app appears on the module page under the app_name_appstore
        // label.
        assertEquals(store, openFromModulePage(home, str(R.string.app_name_appstore)).getPackage());
        assertEquals(105, webId(openFromModulePage(home, "直播课堂")));
        assertEquals(str(R.string.app_launcher_im), openFromModulePage(home, "爱学").getComponent().getClassName());
    }

    @Test
    public void missingClassAppIsDownloadedWithProgressThenInstalled() throws Exception {
        TchHomePageActivity home = home();
        click(home.findViewById(R.id.openClassBtn));
        Dialog confirm = dialog();
        assertEquals("未安装智慧课堂，是否下载？", text(confirm, R.id.message));
        click(confirm.findViewById(R.id.positiveButton)); // cancel
        // After cancelling, the dialog is hidden and no other dialog took its place, because
        // dialog() still returns the same one.
        assertTrue(!confirm.isShowing() && dialog() == confirm);

        click(home.findViewById(R.id.openClassBtn));
        click(dialog().findViewById(R.id.negativeButton)); // download
        Dialog progress = dialog();
        awaitDownload(progress);
        // A positive width on the progress view shows that progress was drawn while the file was
        // downloading.
        assertTrue(progress.findViewById(R.id.progressView).getLayoutParams().width > 0);
        // The downloaded APK must hold the same content as the file the backend serves from
        // stubs/data/files.
        assertEquals(Files.readString(Paths.get("stubs/data/files/pclass.apk")), downloaded("pclass.apk"));
        Dialog prompt = dialog(); // installs from unknown sources are not allowed yet
        assertEquals(str(R.string.should_open_instanll), text(prompt, R.id.message));
        // Once installs from unknown sources are allowed, the prompt's positive button goes on to
        // the installer.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        click(prompt.findViewById(R.id.positiveButton));
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is handed the APK through the content URI, with the package-archive MIME
        // type.
        assertEquals(DOWNLOADS + "pclass.apk", install.getDataString());
    }

    @Test
    public void bundledImApkIsCopiedAndInstalledOrTheSettingsAsked() throws Exception {
        placeImModule(0, 1);
        TchHomePageActivity home = home();
        clickModule(grid(home, R.id.modulesViewInFirstPage), "爱学");
        Dialog prompt = dialog();
        click(prompt.findViewById(R.id.positiveButton)); // "allowed already", but it is not: asked again
        // The prompt is shown again as a new dialog, because installs were still not allowed when
        // it was confirmed.
        assertNotSame(prompt, dialog());
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        click(dialog().findViewById(R.id.positiveButton));
        // With installs allowed, the IM APK is copied out of the app and offered to the installer
        // under the same content prefix.
        assertEquals(DOWNLOADS + "aixue.apk", started().getDataString());
        assertEquals("stand-in aixue package bundled in the app for tests\n", downloaded("aixue.apk")); // the asset

        // Installs are forbidden again, so the next click brings the prompt back, and this time
        // its negative button is pressed.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        clickModule(grid(home, R.id.modulesViewInFirstPage), "爱学");
        click(dialog().findViewById(R.id.negativeButton)); // to the settings
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        // The settings page for unknown sources is opened for this app's own package, for a result
        // with request code 10086.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + app().getPackageName(), settings.intent.getDataString());
        assertEquals(10086, settings.requestCode);
    }

    @Test
    public void managedDeviceInstallsTheDownloadSilently() throws Exception {
        tabletManagerDevice();
        TchHomePageActivity home = home();
        click(home.findViewById(R.id.openClassBtn));
        click(dialog().findViewById(R.id.negativeButton));
        awaitDownload(dialog());
        // Only broadcasts whose action ends in ".silentinstall" are kept; exactly one must have
        // been sent for the download.
        List<Intent> installs = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith(".silentinstall")).collect(Collectors.toList());
        assertEquals(1, installs.size());
        // The "path" extra must name pclass.apk in the app's files directory; both sides are
        // compared as Path values.
        assertEquals(Paths.get(StorageDirs.getFilesDir(app()), "pclass.apk"),
                Paths.get(installs.get(0).getStringExtra("path")));
        // On a managed device no installer activity is started; the silent-install broadcast
        // replaces it.
        assertNull(started());
    }

    /** Moves the stored IM module onto the first page (0, 1) or the module pages (1, 0). */
    private static void placeImModule(int pageNum, int pageType) {
        // Module 8 is loaded, changed and saved back, so the home screen built after this call
        // reads its new place.
        Module im = DbManager.INSTANCE.getModuleRepository().findById(8);
        im.setPageNum(pageNum);
        im.setPageType(pageType);
        DbManager.INSTANCE.getModuleRepository().saveModule(im);
    }

    private static Intent openFromModulePage(Activity home, String name) throws Exception {
        // The module page's grid is laid out after the home screen starts, so this waits until it
        // exists and has children before clicking by name.
        TestEnv.waitFor(() -> grid(home, R.id.modulesViewInSecondPage) != null
                && grid(home, R.id.modulesViewInSecondPage).getChildCount() > 0);
        clickModule(grid(home, R.id.modulesViewInSecondPage), name);
        return started();
    }

    private static int webId(Activity home, int button) {
        // Clicks the button and expects the web activity to start; returns the id it was given.
        click(home.findViewById(button));
        return webId(started());
    }

    private static int webId(Intent intent) {
        assertEquals(TchWebActivity.class.getName(), intent.getComponent().getClassName());
        // A missing "id" extra reads as 0, which no checked module uses.
        return intent.getIntExtra("id", 0);
    }
}
