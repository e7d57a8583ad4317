/*
 * Background lookup that checks whether any of the given classes has a recent record in Redis for
 * the current user's school. It reads the current user from DbManager, fetches the stored JSON
 * strings for the class ids, parses each into a PclassInfo with Gson and stops at the first fresh
 * one. Every outcome is posted to the main looper, so listener methods run on the UI thread:
 * onFound for a match, onNotFound when none qualifies, and onError when the lookup itself throws.
 */
package com.fenvolio.launcherlibrary.classonline;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolio.launcherlibrary.bean.PclassInfo;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.fenvolio.redis.RedisManager;
import com.google.gson.Gson;

final class FindClassTask implements Runnable {
    final String[] classIds;
    final OnFindClassListener listener;

    FindClassTask(String[] classIds, OnFindClassListener listener) {
        this.classIds = classIds;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            RedisManager redisManager = RedisManager.holder.getInstance();
            User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
            // The key is the school prefix plus the stored user's school id; with no stored user,
            // string concatenation makes the key end in the text null. Only the values of the
            // returned map are read.
            for (String str : redisManager
                    .fetchValues(ClassOnlineKeys.SchoolKey.INSTANCE.getPrefix()
                            + (user != null ? Integer.valueOf(user.getSchoolId()) : null), classIds).values()) {
                PclassInfo classInfo = null;
                try {
                    // A value that fails to parse is logged and treated like a missing one, so one
                    // bad entry does not end the search.
                    classInfo = new Gson().fromJson(str, PclassInfo.class);
                } catch (Exception e) {
                    Logger.errorLog("findClassOnRoom1:" + e.toString());
                }
                if (classInfo == null) {
                    continue;
                }
                // Accepts only an entry with a non-empty class id whose time is under 600000 ms
                // (ten minutes) old; e.g. a time 9 minutes back passes and 11 minutes back is
                // skipped.
                if (!TextUtils.isEmpty(classInfo.getPclassId()) && System.currentTimeMillis() - classInfo.getTime() < 600000) {
                    // classInfo is reassigned above, so the anonymous Runnable needs this final
                    // copy.
                    final PclassInfo pclassInfo = classInfo;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFound(pclassInfo);
                        }
                    });
                    // Returning here keeps onNotFound from also being posted.
                    return;
                }
            }
            // Reached when no entry qualified, including when the result map is empty.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotFound();
                }
            });
        } catch (Exception e) {
            Logger.errorLog("findClassOnRoom2:" + e.toString());
            // The failure is reported to RedisManager before the listener hears of it.
            RedisManager.holder.getInstance().handleError(e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }
    }
}
