package com.fenvolio.redis.jedis.subscribe;

import android.util.Log;

import c.a.a.j;
import c.a.a.k;

import com.fenvolio.callback.MessageListener;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class SubscribeThread extends Thread {

    private j client;
    private boolean running;
    private String[] topics;
    private MessageListener listener;

    public final boolean isRunning() {    return running;  }

    @Override
    public void run() {
        running = true;
        // 订阅中断后重新订阅，直到调用 shutdown()
        while (running) {
            try {
                client.a(new k() {
                    @Override
                    public void a(@Nullable String channel, @Nullable String message) {
                        if(listener != null) listener.onMessage(channel,message);
                    }
                }, Arrays.copyOf(this.topics, this.topics.length));
            }catch (Exception e){
                Log.e("SubscribeThread",e.toString());
            } finally {
                try {
                    if (client.b()) {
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
        client.close();
        running = false;
    }
}
