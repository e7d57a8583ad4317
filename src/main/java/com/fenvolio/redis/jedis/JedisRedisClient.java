/*
 * Redis client on Jedis that keeps two connections, one for commands and one for subscriptions,
 * both using the host and port from system properties. Hash reads use the command connection and
 * tasks run on the inherited single-thread executor. A connection error triggers shutdown, which
 * stops the executor, closes both connections and stops a running subscription thread.
 */
package com.fenvolio.redis.jedis;

import com.fenvolio.redis.base.BaseRedisClient;
import com.fenvolio.redis.jedis.subscribe.SubscribeThread;

import android.util.Log;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JedisRedisClient extends BaseRedisClient {

    /**
     * 客户端
     */
    @NotNull
    public Jedis client = openClient();

    /**
     * 订阅消息连接
     */
    @NotNull
    public Jedis subClient = openClient();
    @Nullable
    private SubscribeThread subscribeThread;

    // The Redis address is a setting: the system properties redis.host and redis.port.
    private static Jedis openClient() {
        return new Jedis(System.getProperty("redis.host", "127.0.0.1"), Integer.getInteger("redis.port", 6379));
    }

    @Override
    @NotNull
    public Map<String, String> fetchValues(@NotNull final String channel, @NotNull final String[] key) {
        Intrinsics.checkParameterIsNotNull(channel, "channel");
        Intrinsics.checkParameterIsNotNull(key, "key");

        // hmget returns one entry per requested field, in the order of key, with null for fields
        // missing from the hash named by channel; for keys {a, b} where only a is set to 1, values
        // is [1, null] and the result is {a=1}.
        final List<String> values = client.hmget(channel, key);
        final HashMap<String, String> versions = new HashMap<String, String>();

        // Keep only the keys that have a value
        for (int i = 0; i < key.length; i++) {
            if (values.get(i) != null) {
                versions.put(key[i], values.get(i));
            }
        }
        return versions;
    }

    @Override
    public void onError(@NotNull Exception e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        // Only connection failures shut the client down; others are ignored.
        if (e instanceof JedisConnectionException) {
            this.shutdown();
        }

    }

    public void shutdown() {
        // shutdownNow drops queued tasks and interrupts the running one; the next execute builds
        // a new pool.
        this.getExecutor().shutdownNow();

        try {
            Jedis currentClient = this.client;
            // If this check throws, the exception is caught below and logged, so the remaining
            // cleanup still runs.
            if (currentClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("client");
            }

            currentClient.close();
        } catch (Exception e) {
            Log.e(this.getTag(), "[client shutdown] " + e);
        }

        // Each close has its own try, so a failure closing one connection does not skip the other
        // or the subscription thread.
        try {
            Jedis currentSubClient = this.subClient;
            if (currentSubClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("subClient");
            }

            currentSubClient.close();
        } catch (Exception e) {
            Log.e(this.getTag(), "[subClient shutdown] " + e);
        }

        SubscribeThread thread = this.subscribeThread;
        if(thread != null) {
            // Only a thread that reports itself running is stopped, and a failure while stopping
            // is logged rather than thrown.
            if(thread.isRunning()) {
                try {
                    thread.stop();
                } catch (Exception e) {
                    Log.e(this.getTag(), "[subClient subscribeThread] " + e);
                }

            }
        }

    }

}
