/*
 * Receives download results for ApkInstaller and starts installation of the saved file. Progress
 * and errors are ignored here.
 */
package com.fenvolio.launcherlibrary.page.install;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

public final class InstallCallback implements DownloadCallback {
    final Activity activity;

    InstallCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NotNull String path) {
        // The install is skipped if the activity is closing, since it needs a live activity for
        // its dialogs and intents.
        if (this.activity.isFinishing()) {
            return;
        }
        ApkInstaller.accessInstallApk(ApkInstaller.INSTANCE, this.activity, path);
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onError(@NotNull Exception e) {
    }
}
