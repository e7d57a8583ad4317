package com.fenvolio.launcherlibrary.page.install;

import android.app.Activity;
import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String downUrl;

    DownloadClickListener(Activity activity, String str) {
        this.activity = activity;
        this.downUrl = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ApkInstaller.accessDownloadApk(ApkInstaller.INSTANCE, this.activity, this.downUrl);
        dialogInterface.cancel();
    }
}
