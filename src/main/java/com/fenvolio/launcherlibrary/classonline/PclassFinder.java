/*
 * Singleton entry point for a class lookup: it wraps the ids and listener in a FindClassTask and
 * passes it to RedisManager.execute, and results come back only through the listener.
 */
package com.fenvolio.launcherlibrary.classonline;

import android.content.Context;

import com.fenvolio.redis.RedisManager;

import org.jetbrains.annotations.NotNull;

public final class PclassFinder {
    public static final PclassFinder INSTANCE = new PclassFinder();

    private PclassFinder() {
    }

    public final void findPclass(@NotNull Context context, @NotNull String[] classIds, @NotNull OnFindClassListener listener) {
        RedisManager.holder.getInstance().execute(new FindClassTask(classIds, listener));
    }
}
