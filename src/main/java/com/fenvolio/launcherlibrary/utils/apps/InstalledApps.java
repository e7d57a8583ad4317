/*
 * Checks whether a package is installed and builds lists of installed apps as Module entries, each
 * holding the app's label, package name and icon with type -1. listModules and listUserModules
 * both walk every installed package and skip those in ownPackages. They differ only in which
 * system apps survive the filter. The count methods build the matching list and take its size.
 */
package com.fenvolio.launcherlibrary.utils.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.utils.log.Logger;

public class InstalledApps {

    /**
     * Packages dropped by both list methods whatever their system flag, checked by exact
     * package-name match.
     */
    private static List<String> ownPackages = new ArrayList<String>() {
        {
            add("com.fenvolio.im");
            add("com.fenvolio.pclass");
            add("com.linspirer.android.sso");
            add("com.clovsoft.fenvolio.teacher");
            add("com.fenvolio.stulauncherlc");
            add("com.fenvolio.stulauncher");
            add("com.fenvolio.tchlauncher");
        }
    };

    /**
     * System packages that listUserModules keeps even though they carry FLAG_SYSTEM; listModules
     * does not consult this list.
     */
    private static List<String> systemKeepPackages = new ArrayList<String>() {
        {
            add("com.huawei.camera");
            add("com.android.gallery3d");
            add("com.android.settings");
            add("com.huawei.hidisk");
            add("com.android.calendar");
            add("com.huawei.appmarket");
            add("com.android.browser");
        }
    };

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is logged, leaving
     * packageInfo null and the result false.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorLog("isAppInstalled: " + e.toString());
        }
        return packageInfo != null ? true : false;
    }

    public static int countModules(Context context) {
        return countModules(context, true);
    }

    /**
     * Builds the full list, labels and icons included, only to count it, so counting costs as much
     * as listing.
     */
    public static int countModules(Context context, boolean excludeSystem) {
        ArrayList<Module> modules = listModules(context, excludeSystem);

        return modules != null ? modules.size() : 0;
    }

    public static ArrayList<Module> listModules(Context context) {
        return listModules(context, true);
    }

    public static ArrayList<Module> listModules(Context context, boolean excludeSystem) {
        ArrayList<Module> modules = new ArrayList<>();

        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfoList) {
            // FLAG_SYSTEM is bit value 1, so the masked result is either 0 or 1 and this
            // comparison tests exactly that bit.
            boolean appSystem = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;

            // With excludeSystem true, a system app is skipped unless its package name contains
            // wps; with false every package passes this test. For example, a system package
            // a.wps.b is kept while a.b is dropped.
            if (excludeSystem && (appSystem && !info.packageName.contains("wps"))) continue;

            //跳过自家软件
            if (ownPackages.contains(info.packageName)) continue;

            Module module = new Module();
            // loadLabel and loadIcon query PackageManager once per kept package, so building the
            // list grows with the number of installed apps.
            module.setName(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
            module.setType(-1);
            module.setPackageName(info.applicationInfo.packageName);
            module.setIconDrawable(info.applicationInfo.loadIcon(context.getPackageManager()));
            modules.add(module);
        }

        return modules;
    }

    public static int countUserModules(Context context) {
        ArrayList<Module> modules = listUserModules(context);

        return modules != null ? modules.size() : 0;
    }

    public static ArrayList<Module> listUserModules(Context context) {
        ArrayList<Module> modules = new ArrayList<>();

        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfoList) {
            boolean appSystem = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;

            // A system app is dropped unless its package name contains wps or office or it appears
            // in systemKeepPackages; non-system apps always pass. So com.android.settings is kept,
            // while any other system package without those markers is skipped.
            if ((appSystem && !info.packageName.contains("wps") && !info.packageName.contains("office")) && !systemKeepPackages.contains(info.packageName))
                continue;

            //跳过自家软件
            if (ownPackages.contains(info.packageName)) continue;

            Module module = new Module();
            module.setName(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
            module.setType(-1);
            module.setPackageName(info.applicationInfo.packageName);
            module.setIconDrawable(info.applicationInfo.loadIcon(context.getPackageManager()));
            modules.add(module);
        }

        return modules;
    }
}
