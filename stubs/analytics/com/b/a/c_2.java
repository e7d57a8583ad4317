// Stand-in for the analytics SDK's page tracker, which can't be had here. The launcher reports
// each activity's resume and pause to it; this stand-in only logs them.
package com.b.a;

import android.app.Activity;
import android.util.Log;

public final class c_2 {
    private c_2() {
    }

    /** Page paused. */
    public static void a(Activity activity) {
        Log.d("analytics-stand-in", "pause " + activity.getClass().getSimpleName());
    }

    /** Page resumed. */
    public static void b(Activity activity) {
        Log.d("analytics-stand-in", "resume " + activity.getClass().getSimpleName());
    }
}
