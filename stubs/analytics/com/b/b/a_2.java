// Stand-in for the analytics SDK's start-up call, which can't be had here. The launcher starts
// the SDK once per process; this stand-in only logs it.
package com.b.b;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(Context context, int mode, String key) {
        Log.d("analytics-stand-in", "start " + context.getPackageName() + " mode " + mode);
    }
}
