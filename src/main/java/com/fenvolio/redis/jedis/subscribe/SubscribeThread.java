/*
 * Runs a blocking pub/sub subscription on its own thread and passes each message to the
 * MessageListener. Whenever the subscription ends or throws, the thread closes the client and
 * subscribes again. shutdown() closes the client and clears running, which lets run() leave its
 * loop.
 */
package com.fenvolio.redis.jedis.subscribe;

import android.util.Log;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import com.fenvolio.callback.MessageListener;

import org.jetbrains.annotations.Nullable;

public final class SubscribeThread extends Thread {

    private Jedis client;
    private boolean running;
    private String[] topics;
    private MessageListener listener;

    public final boolean isRunning() {    return running;  }

    @Override
    public void run() {
        // Set when the thread starts, so isRunning() reports false until run() begins.
        running = true;
        // 订阅中断后重新订阅，直到调用 shutdown()
        while (running) {
            try {
                // subscribe blocks until the subscription ends or the connection fails. Control
                // returns here only then, and the loop tries again.
                client.subscribe(new JedisPubSub() {
                    @Override
                    public void onMessage(@Nullable String channel, @Nullable String message) {
                        if(listener != null) listener.onMessage(channel,message);
                    }
                }, this.topics);
            }catch (Exception e){
                Log.e("SubscribeThread",e.toString());
            } finally {
                try {
                    // The client is closed after every attempt so that the next subscribe starts
                    // from a fresh connection.
                    if (client.isConnected()) {
                        client.close();
                    }
                }catch(Exception e){
                    Log.e("SubscribeThread","close e: "+e.toString());
                }
            }
        }
        running = false;
    }

    public final void shutdown() {
        // Closing the connection ends the blocking subscribe in run(). Clearing running then stops
        // the loop from subscribing again.
        client.close();
        running = false;
    }
}
