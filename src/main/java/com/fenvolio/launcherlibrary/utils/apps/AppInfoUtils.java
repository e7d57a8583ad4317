/*
 * Reads this app's own PackageInfo, with flags 0, and returns its version code as text or its
 * version name; both go through packageInfo, which turns the checked lookup failure into an
 * IllegalStateException.
 */
package com.fenvolio.launcherlibrary.utils.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of this app, read from the package manager.
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    /**
     * The version code, as the server expects it in its "version" fields.
     */
    public static String getAppVersion(Context context) {
        // E.g. versionCode 18 gives "18".
        return String.valueOf(packageInfo(context).versionCode);
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            throw new IllegalStateException(e);
        }
    }
}
