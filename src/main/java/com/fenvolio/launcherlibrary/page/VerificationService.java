/*
 * Android service that keeps the stored tokens fresh while it runs. Its daemon timer calls
 * refreshToken, which reads the saved refresh token and asks AccountApi for new tokens.
 * TokenCallback then stores the result. The service cannot be bound, and stopping it cancels the
 * timer.
 */
package com.fenvolio.launcherlibrary.page;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolio.launcherlibrary.request.AccountApi;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public final class VerificationService extends Service {
    private Timer timer;

    @Override
    @Nullable
    public IBinder onBind(@Nullable Intent intent) {
        // Returning null means clients can only start the service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true makes the timer thread a daemon, so it never keeps the process alive on its
        // own.
        this.timer = new Timer(true);
        // 每30分钟刷新一次令牌
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, not the main thread.
                VerificationService.this.refreshToken();
            }
        }, 0L, 1800000L);
    }

    /**
     * Does nothing while no refresh token is stored, for example before login. Each run sends at
     * most one request.
     */
    public final void refreshToken() {
        String refreshToken = DbManager.INSTANCE.getUserRepository().getRefreshToken();
        if (refreshToken != null) {
            Logger.testLog("refreshToken");
            AccountApi.INSTANCE.refreshToken(getApplicationContext(), refreshToken, new TokenCallback());
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Keeps the default start behaviour. The timer already started in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.timer != null) {
                // Without this cancel the timer thread would keep firing refreshes after the
                // service is destroyed.
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
