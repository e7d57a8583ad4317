/*
 * Decides once which kind of device this is and caches the answer in a static field. The check
 * looks first at the label of the installed app with package TABLET_MANAGER_STRATEGY, then at the
 * suffix of Build.DISPLAY. The other methods turn the cached type into booleans, and they send the
 * silent-install, logout or home broadcasts only for DEVICE_TM.
 */
package com.fenvolio.launcherlibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {

    //普通设备
    private final static int DEVICE_UNKNOWN = -1;

    //SZWX设备
    private final static int DEVICE_SZWX = 1;

    //领创平板管理设备
    private final static int DEVICE_TM = 2;

    //判断是否为领创策略
    private final static String TABLET_MANAGER_STRATEGY = "com.android.launcher3";

    /**
     * Only a positive result is cached; DEVICE_UNKNOWN makes every later call check again.
     */
    private static int deviceType = DEVICE_UNKNOWN;

    public static int getDeviceType(Context context) {
        if (deviceType != DEVICE_UNKNOWN) return deviceType;

        String name = null;
        try {
            // If that package is not installed, NameNotFoundException leaves name null and the
            // label check fails.
            name = context.getPackageManager().getPackageInfo(TABLET_MANAGER_STRATEGY, 0)
                    .applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (name != null && name.equals("领创平板管理")) {
            deviceType = DEVICE_TM;
            return deviceType;
        }
        try {
            String fingerprint = Build.DISPLAY;
            // Needs more than five characters and then takes the last four. For example "AB12SZWX"
            // gives "SZWX" and marks the device DEVICE_SZWX.
            if (fingerprint != null && fingerprint.length() > 5) {
                String lastFour = fingerprint.substring(fingerprint.length() - 4, fingerprint.length());
                if (lastFour.equals("SZWX")) {
                    deviceType = DEVICE_SZWX;
                    return deviceType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceType;
    }

    public static boolean isSupportedDevice(Context context) {
        int type = getDeviceType(context);
        // True for either known type, since both are positive and DEVICE_UNKNOWN is -1.
        return type > 0;
    }

    public static boolean isTabletManager(Context context) {
        int type = getDeviceType(context);
        return type == DEVICE_TM;
    }

    public static boolean isSzwxDevice(Context context) {
        int type = getDeviceType(context);
        return type == DEVICE_SZWX;
    }

    /**
     * Returns true only when the install broadcast was sent; on any other device it returns false
     * and installs nothing.
     */
    public static boolean silentInstall(Context context, String path) {
        if (isTabletManager(context)) {//领创
            Intent intent = new Intent("com.linspirer.edu.silentinstall");
            intent.putExtra("path", path);
            context.sendBroadcast(intent);
            return true;
        }
        isSzwxDevice(context);

        return false;
    }

    public static void sendLogoutBroadcast(Context context) {
        if (isTabletManager(context)) {
            context.sendBroadcast(new Intent("com.linspirer.edu.logout"));
        } else {
            isSzwxDevice(context);
        }
    }

    public static void sendHomeBroadcast(Context context) {
        if (isTabletManager(context)) {
            context.sendBroadcast(new Intent("com.linspirer.edu.homeaction"));
        } else {
            isSzwxDevice(context);
        }
    }
}
