/*
 * Drops repeated actions for one second through a static lock that a main-looper Handler clears
 * after 1000 ms. tryAcquire returns true when the caller should skip, and it must run on a Looper
 * thread.
 */
package com.fenvolio.launcherlibrary.utils;

import android.os.Handler;

public class ClickGuard {
    private static boolean locked = false;

    public static boolean tryAcquire() {
        if (locked) {
            return true;
        }

        locked = true;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locked = false;
            }
        }, 1000);

        return false;
    }
}
