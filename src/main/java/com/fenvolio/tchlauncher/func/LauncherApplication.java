/*
 * Sets up process-wide state before any activity starts: it initializes DbManager with the
 * application context, then stores the app_id string resource under the configured app-id
 * preference key.
 */
package com.fenvolio.tchlauncher.func;

import android.app.Application;

import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.tchlauncher.R;

public final class LauncherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DbManager.INSTANCE.init(getApplicationContext());

        SharedPrefs.putString(getApplicationContext(), PrefKeys.ConfigKeys.INSTANCE.getAppIdKey(), getString(R.string.app_id));

        com.b.b.a_2.a(getApplicationContext(), 1, null);
    }
}
