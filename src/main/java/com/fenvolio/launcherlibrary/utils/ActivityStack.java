/*
 * Tracks open activities in a static list so finishOthers can finish every one except the
 * caller's. While finishOthers runs, clearing is set, and push and remove re-post themselves every
 * 100 ms until it is cleared. That way changes made during the sweep are applied to the rebuilt
 * list. Both use new Handler(), so they must be called on a thread with a Looper.
 */
package com.fenvolio.launcherlibrary.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static List<Activity> activities = new ArrayList<>();
    /**
     * True only inside finishOthers, between finishing the others and rebuilding the list.
     */
    private static boolean clearing = false;

    public static void push(final Activity activity) {
        if (clearing) {
            // Retries after 100 ms instead of changing the list during the sweep.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    push(activity);
                }
            }, 100);
            return;
        }

        // An activity is stored at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(final Activity activity) {
        if (clearing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    remove(activity);
                }
            }, 100);
            return;
        }

        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public static synchronized void finishOthers(Activity current) {
        clearing = true;
        Activity last = null;
        // Failures from finish() are logged and skipped, so one bad activity does not stop the
        // sweep.
        for (Activity activity : activities) {
            if (activity != current) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } else {
                last = activity;
            }
        }
        // The list is rebuilt to hold only current, and only if current was in it before.
        activities.clear();
        if (last != null) {
            activities.add(last);
        }
        clearing = false;
    }
}
