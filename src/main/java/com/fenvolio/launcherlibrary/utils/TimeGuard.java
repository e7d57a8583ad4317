/*
 * Provides two throttles, a 2-second one and a 5-minute one, plus a once-per-day check. Each
 * throttle sets a static flag and starts a thread that sleeps and then clears it, so calls in that
 * window return true. isFirstLaunchToday compares today's date key with the one stored in
 * SharedPrefs and stores the new key when they differ.
 */
package com.fenvolio.launcherlibrary.utils;

import android.content.Context;

import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;

import java.util.Calendar;
import java.util.Locale;

public class TimeGuard {
    private static boolean shortLocked = false;
    private static boolean longLocked = false;

    /**
     * Returns true if a lock is already held, meaning the caller should skip; the first call
     * returns false.
     */
    public static boolean tryShortLock() {
        if (shortLocked) {
            return true;
        }

        shortLocked = true;

        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                    shortLocked = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return false;
    }

    public static boolean tryLongLock() {
        if (longLocked) {
            return true;
        }

        longLocked = true;

        new Thread() {
            @Override
            public void run() {
                try {
                    // 1000 * 60 * 5 = 300000 ms, which is five minutes.
                    sleep(1000 * 60 * 5);
                    longLocked = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return false;
    }

    /**
     * 是否是当天的第一次访问
     */
    public static boolean isFirstLaunchToday(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based in Calendar, hence the +1. Day 5 of month 3 yields a key ending in
        // "0305".
        String currentDay = String.format(Locale.US, "%d%02d%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        //有可能是同一天
        String oldDay = SharedPrefs.getString(context, PrefKeys.CheckTimeKeys.INSTANCE.getModuleCheckTimeKey(), "");
        if (!currentDay.equals(oldDay)) {//当天的第一次
            // Storing the key makes every later call on the same day return false.
            SharedPrefs.putString(context, PrefKeys.CheckTimeKeys.INSTANCE.getModuleCheckTimeKey(), currentDay);
            return true;
        }

        return false;
    }
}
