/*
 * Robolectric tests of app start-up: the application opens the database with its MODULE and USER
 * tables and stores the app id in preferences, and the home screen, with no stored user, starts
 * the login page for a result. Each test begins from TestEnv.reset and ends with TestEnv.settle.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;

import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.login.LoginActivity;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.tchlauncher.func.LauncherApplication;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void applicationOpensTheDatabaseAndStoresTheAppId() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every table of the session's database; try-with-resources closes the
        // cursor.
        try (Cursor cursor = DbManager.INSTANCE.getDaoSession().getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // On failure the message shows the tables that were found.
        assertTrue(tables.toString(), tables.contains("MODULE") && tables.contains("USER"));
        // The stored app id must equal the app_id string resource.
        assertEquals(app.getString(R.string.app_id),
                SharedPrefs.getString(app, PrefKeys.ConfigKeys.INSTANCE.getAppIdKey(), null));
    }

    @Test
    public void launcherWithNoUserOpensTheLoginPageForAResult() throws Exception {
        // Granted, so that the permission request is not among the started activities.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TchHomePageActivity home = Robolectric.buildActivity(TchHomePageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        // The login page is started asynchronously, so the test waits until a started-for-result
        // entry appears.
        TestEnv.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The same request code follows the info page's exit in AppInfoTest.
        assertEquals(902, started.requestCode);
        // The home sets isTch to true on the login intent.
        assertTrue(intent.getBooleanExtra("isTch", false));
    }
}
