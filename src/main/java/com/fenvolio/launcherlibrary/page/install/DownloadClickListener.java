/*
 * Click handler for the confirm button of the update prompt: it starts the download of the stored
 * URL for its activity, then closes the prompt.
 */
package com.fenvolio.launcherlibrary.page.install;

import android.app.Activity;
import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String downUrl;

    DownloadClickListener(Activity activity, String downUrl) {
        this.activity = activity;
        this.downUrl = downUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The download starts first, so the progress dialog is showing before the prompt closes.
        ApkInstaller.accessDownloadApk(ApkInstaller.INSTANCE, this.activity, this.downUrl);
        dialog.cancel();
    }
}
