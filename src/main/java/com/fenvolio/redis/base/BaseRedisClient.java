/*
 * Base for Redis clients that leaves error handling and hash reads to subclasses and runs
 * submitted tasks one at a time on one background thread. ensureExecutor rebuilds the pool
 * whenever it has been shut down, so execute keeps working after a subclass stops it.
 */
package com.fenvolio.redis.base;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRedisClient {

    @NotNull
    private final String tag = "Jedis Error";

    @NotNull
    public final String getTag() {
        return this.tag;
    }

    public abstract void onError(@NotNull final Exception error);

    @NotNull
    public abstract Map<String, String> fetchValues(@NotNull final String channel, @NotNull final String[] keys);

    private ExecutorService executor;

    /**
     * Returns the current pool as is, which may already be shut down; execute goes through
     * ensureExecutor instead.
     */
    public final ExecutorService getExecutor() {
        return executor;
    }

    public BaseRedisClient() {
        executor = Executors.newSingleThreadExecutor();
    }

    public final void execute(@NotNull final Runnable runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        ensureExecutor().execute(runnable);
    }

    // Recreates the single-thread pool if it has been shut down or terminated
    @NotNull
    public final ExecutorService ensureExecutor() {

        if (executor.isShutdown() || executor.isTerminated()) {

            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

}
