/*
 * Gives the app one shared entry point to Redis: callers get the manager through the static
 * holder, whose getInstance creates it under a class lock on first call. Each operation is passed
 * to a Jedis-backed client that the manager builds on first use, so error handling, hash reads and
 * background tasks all share that client's executor and connections.
 */
package com.fenvolio.redis;

import com.fenvolio.redis.base.BaseRedisClient;
import com.fenvolio.redis.jedis.JedisRedisClient;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RedisManager {
    /**
     * Shared slot that Holder.getInstance fills; setInstance can also replace or clear it, and
     * getInstance returns null until one of them has set it.
     */
    private static RedisManager instance;

    @Nullable
    public static RedisManager getInstance() {
        return RedisManager.instance;
    }

    public static void setInstance(@Nullable final RedisManager redisManager) {
        RedisManager.instance = redisManager;
    }

    private RedisManager() {
    }

    /**
     * The marker argument is ignored; this only lets other code reach the private constructor.
     */
    public RedisManager(DefaultConstructorMarker marker) {
        this();
    }

    public static final Holder holder = new Holder(null);

    private BaseRedisClient redisClient;

    // Lazily creates the Jedis-backed client on first use
    private BaseRedisClient getRedisClient() {
        if (this.redisClient == null) {
            this.redisClient = new JedisRedisClient();
        }
        return this.redisClient;
    }

    public final void handleError(@NotNull final Exception e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        getRedisClient().onError(e);
    }

    @NotNull
    public final Map<String, String> fetchValues(@NotNull final String channel, @NotNull final String[] key) {
        Intrinsics.checkParameterIsNotNull(channel, "channel");
        Intrinsics.checkParameterIsNotNull(key, "key");
        return getRedisClient().fetchValues(channel, key);
    }

    public final void execute(@NotNull final Runnable runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        getRedisClient().execute(runnable);
    }

    public static final class Holder {

        private Holder() {
        }

        public Holder(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public RedisManager getInstance() {
            RedisManager result;
            // Locking on the class makes the check and the creation one step, so two threads
            // calling at once get the same manager.
            synchronized (RedisManager.class) {
                if (RedisManager.getInstance() == null) {
                    setInstance(new RedisManager());
                }

                result = RedisManager.getInstance();
            }
            return result;
        }
    }


}
