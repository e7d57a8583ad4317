/*
 * Shows every message through one shared Toast, so a new message replaces the one on screen
 * instead of queuing behind it.
 */
package com.fenvolio.launcherlibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Created from the application context, so the shared Toast does not hold on to an activity.
     */
    static Toast toast;

    private static void showResToast(Context context, int resId, int length) {
        if (context == null) return;

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, length);
        } else {
            // Reusing the Toast means only its text and duration change before it is shown again.
            toast.setText(resId);
            toast.setDuration(length);
        }
        toast.show();
    }

    private static void showTextToast(Context context, String msg, int length) {
        if (context == null) return;

        // Null or empty text is dropped without showing anything.
        if (TextUtils.isEmpty(msg)) return;

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, length);
        } else {
            toast.setText(msg);
            toast.setDuration(length);
        }
        toast.show();
    }

    public static void showResLong(Context context, int resId) {
        showResToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String msg) {
        showTextToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String msg) {
        showTextToast(context, msg, Toast.LENGTH_SHORT);
    }
}
