/*
 * Static helpers for the screen tests. prepare() puts back permission, install-source and
 * FileProvider state. home() builds the home page and waits for its first module grid to have
 * cards. click, pass and awaitDownload move the main looper so that click guards and delayed
 * dialogs act as they would on a device. grid() measures and lays out a RecyclerView by hand so
 * that its child cards exist to be found. install() registers a package with a launchable activity
 * through the shadow package manager.
 */
package com.fenvolio.tchlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.utils.storage.StorageDirs;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

/** What the module, install, web and app-info tests share. */
final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    /**
     * Grants what BaseActivity asks for (no permission request among the started intents) and
     * puts back two statics that outlive a test: installs from unknown sources not allowed, and
     * FileProvider's cache of roots empty (each test has new directories).
     */
    static void prepare() throws Exception {
        // With both permissions granted, BaseActivity's start requests nothing, so started()
        // returns only the intents a test is looking for.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        // sCache is a private static map, reached by reflection. Clearing it makes FileProvider
        // build its roots again from this test's directories rather than reuse those of an earlier
        // test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts home and waits until the first page lists its modules. */
    static TchHomePageActivity home() throws Exception {
        TchHomePageActivity home = Robolectric.buildActivity(TchHomePageActivity.class).setup().get();
        // The null check comes first because the grid may not exist yet. Each call to grid() lays
        // the view out again.
        TestEnv.waitFor(() -> grid(home, R.id.modulesViewInFirstPage) != null
                && grid(home, R.id.modulesViewInFirstPage).getChildCount() > 0);
        return home;
    }

    /** A module grid, laid out so that its cards exist. */
    static RecyclerView grid(Activity activity, int id) {
        RecyclerView view = activity.findViewById(id);
        if (view != null) {
            // EXACTLY 1600 is used for both width and height, so the grid is a 1600×1600 square
            // whatever its parent is.
            int spec = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            view.layout(0, 0, 1600, 1600);
        }
        return view;
    }

    static void clickModule(RecyclerView grid, String name) {
        // Only the children that exist after layout are searched. A card outside the 1600 px
        // square would not be found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.moduleNameTxt);
            // contentEquals compares against the CharSequence without turning it into a String.
            if (text != null && name.contentEquals(text.getText())) {
                click(grid.getChildAt(i));
                return;
            }
        }
        // When no card matches, the test fails with the module name.
        throw new AssertionError("no module " + name);
    }

    /** Lets the click guard of an earlier click go (1 s). */
    static void pass() {
        // idleFor moves the main looper's clock forward by 1 s and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(View view) {
        // pass() goes first so that an earlier click's guard has expired. idle() afterwards runs
        // whatever the click posted.
        pass();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the application-level queue. Each call removes the next started intent, and it returns
     * null when there is none.
     */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static Dialog dialog() {
        // Returns the latest dialog of any kind, or null when none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the progress dialog's 500 ms delay pass, then waits for the download to end it. */
    static void awaitDownload(Dialog progress) throws Exception {
        // 600 ms is past the 500 ms delay, so the progress dialog has shown before the wait for it
        // to close begins. waitFor fails after 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestEnv.waitFor(() -> !progress.isShowing());
    }

    /** A file in the app's download folder. */
    static String downloaded(String name) throws Exception {
        // Reads the whole file as text, in UTF-8.
        return Files.readString(Paths.get(StorageDirs.getFilesDir(app()), name));
    }

    /** Installs a package with a launcher activity, so that its launch intent resolves. */
    static void install(String pkg, int versionCode, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The activity's class name is the package name plus ".Main".
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN + LAUNCHER filter on that activity is what makes the package's launch intent
        // resolve to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The tablet-manager device that DeviceUtils knows by this package's label. */
    static void tabletManagerDevice() throws Exception {
        install("com.android.launcher3", 1, "领创平板管理");
    }
}
