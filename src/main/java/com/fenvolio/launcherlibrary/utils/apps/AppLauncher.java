/*
 * Starts other activities from a single shared instance: companion apps whose package and activity
 * class names come from string resources, apps found by scanning launcher labels or by package
 * name, and system settings screens. Each launch adds FLAG_ACTIVITY_NEW_TASK because the given
 * Context need not be an Activity. Each boolean result reports whether startActivity was reached
 * without an exception. The companion-app launches send jid, name and pwd extras plus a type, a
 * from marker and the caller's own package name. launchPclass first reads the installed
 * versionCode to decide which class to start and what password to send.
 */
package com.fenvolio.launcherlibrary.utils.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.utils.crypto.DesCoder;
import com.fenvolio.launcherlibrary.utils.log.Logger;

public final class AppLauncher {
    /**
     * Only instance, since the constructor is private; the class holds no fields beyond this, so
     * every call works purely from its arguments.
     */
    public static final AppLauncher instance = new AppLauncher();

    private AppLauncher() {
        // Do nothing
    }

    /**
     * Returns false when the target package is not installed, because getPackageInfo then throws
     * NameNotFoundException and the inner catch exits before any Intent is built.
     */
    public final boolean launchPclass(@NotNull Context context, long jid, @NotNull String name, @NotNull String pwd) {
        boolean result = false;

        try {
            String appPackage = context.getString(R.string.app_package_pclass);
            String appClass;

            try {
                int code = context.getPackageManager().getPackageInfo(appPackage, 0).versionCode;
                // Newer versions take the password as is, older ones expect it decrypted
                if (code >= 39) {
                    appClass = context.getString(R.string.app_launcher_pclass1);
                } else {
                    // On failure DesCoder.decrypt logs the error and hands back its input, so pwd
                    // stays as given and the launch still goes ahead.
                    pwd = DesCoder.decrypt(pwd, context.getString(R.string.des_key));
                    appClass = context.getString(R.string.app_launcher_pclass2);
                }
            } catch (Exception e) {
                Logger.errorLog("gotoPclass " + e);
                return false;
            }

            Intent intent = new Intent();
            ComponentName comp = new ComponentName(appPackage, appClass);
            intent.setComponent(comp);
            // jid goes in as a long here, while both IM launches send it as a String, so the two
            // targets read different extra types under the same key.
            intent.putExtra("jid", jid);
            intent.putExtra("name", name);
            intent.putExtra("pwd", pwd);
            // type is fixed at 0 here, against 1 in launchImChat and the caller's chatType in
            // launchImWithData.
            intent.putExtra("type", 0);
            intent.putExtra("from", "launcher");
            intent.putExtra("package", context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorLog(String.valueOf(e));
            result = false;
        }

        return result;
    }

    public final boolean launchHelp(@NotNull Context context) {
        boolean result = false;

        try {
            String appPackage = context.getString(R.string.app_package_help);
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity; addFlags then throws NullPointerException, which the catch turns
            // into false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorLog(String.valueOf(e));
        }

        return result;
    }

    public final boolean launchImChat(@NotNull Context context, long jid, @NotNull String name, @NotNull String pwd) {
        // Starts at true and only flips to false in the catch; unlike the other launchers, a
        // failure here is printed as a stack trace but not sent to Logger.
        boolean result = true;

        try {
            String appPackage = context.getString(R.string.app_package_im);
            String appClass = context.getString(R.string.app_launcher_im);

            Intent intent = new Intent();
            ComponentName comp = new ComponentName(appPackage, appClass);
            intent.setComponent(comp);
            intent.putExtra("jid", String.valueOf(jid));  //  JID
            intent.putExtra("name", name);  //  name
            intent.putExtra("pwd", pwd);  //  pwd
            intent.putExtra("type", 1);
            intent.putExtra("from", "launcher");
            intent.putExtra("package", context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Same target activity as launchImChat, but the caller picks the type extra and adds a data
     * string; result becomes true only after startActivity returns.
     */
    public final boolean launchImWithData(@NotNull Context context, long jid, @NotNull String name, @NotNull String pwd, @NotNull String data, int chatType) {
        boolean result = false;

        try {
            String appPackage = context.getString(R.string.app_package_im);
            String appClass = context.getString(R.string.app_launcher_im);

            Intent intent = new Intent();
            ComponentName comp = new ComponentName(appPackage, appClass);
            intent.setComponent(comp);
            intent.putExtra("jid", String.valueOf(jid));  //  JID
            intent.putExtra("name", name);  //  name
            intent.putExtra("pwd", pwd);  //  pwd
            intent.putExtra("type", chatType);

            intent.putExtra("data", data);
            intent.putExtra("from", "launcher");
            intent.putExtra("package", context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public final boolean launchStore(@NotNull Context context) {
        boolean result = false;

        try {
            String appPackage = context.getString(R.string.app_package_store);
            // Same null-launch-intent path as launchHelp: a missing store package ends in the
            // catch and returns false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorLog(String.valueOf(e));
            result = false;
        }

        return result;
    }

    public final boolean launchCamera(@NotNull Context context) {
        boolean result = false;

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every activity shown in the device launcher, so the match below picks whichever
        // app carries a matching label rather than a fixed package.
        List<ResolveInfo> resultInfo = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        if (resultInfo != null) {
            for (ResolveInfo info : resultInfo) {
                String name = info.loadLabel(context.getPackageManager()).toString();
                // The first entry whose label contains either literal wins, and a match with no
                // launch intent throws NullPointerException on addFlags. With no match the loop
                // ends and false is returned. There is no try here, so an exception from starting
                // the app reaches the caller after result was already set.
                if (name.contains("相机") || name.contains("拍照")) {
                    result = true;
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
            }
        }

        return result;
    }

    public final boolean launchGallery(@NotNull Context context) {
        boolean result = false;

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resultInfo = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        if (resultInfo != null) {
            for (ResolveInfo info : resultInfo) {
                String name = info.loadLabel(context.getPackageManager()).toString();
                // Same label scan as launchCamera, but the start is wrapped so a failure returns
                // false; the break sits outside the try, so later matching entries are never
                // tried.
                if (name.contains("图库") || name.contains("相册")) {
                    try {
                        result = true;
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        result = false;
                    }
                    break;
                }
            }
        }

        return result;
    }

    public final boolean openSettings(@NotNull Context context) {
        boolean result = false;

        // Not wrapped in try, so this returns true whenever startActivity returns and otherwise
        // throws to the caller.
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        result = true;

        return result;
    }

    public final boolean openCastSettings(@NotNull Context context) {
        boolean result = false;

        try {
            result = true;
            // If no activity handles this action, startActivity throws ActivityNotFoundException
            // and the catch resets result to false.
            Intent intent = new Intent("android.settings.CAST_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public final boolean launchPackage(@NotNull Context context, @NotNull String packageName) {
        boolean result = false;
        try {
            result = true;
            // result is set before the lookup and reset in the catch, so a package without a
            // launch intent (null, then NullPointerException on addFlags) returns false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
