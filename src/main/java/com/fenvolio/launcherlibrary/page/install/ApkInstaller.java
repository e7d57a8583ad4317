/*
 * Drives the app update flow in three steps: a confirm dialog, then a download progress dialog,
 * then installation of the downloaded APK. DownloadClickListener calls back into the private
 * download step, and InstallCallback calls the private install step once the file path arrives.
 * Installation is silent on devices DeviceUtils supports and goes through the utils ApkInstaller
 * otherwise.
 */
package com.fenvolio.launcherlibrary.page.install;

import android.app.Activity;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.dialog.ConfirmDialog;
import com.fenvolio.launcherlibrary.dialog.ProgressDialog;
import com.fenvolio.launcherlibrary.utils.DeviceUtils;
import com.fenvolio.launcherlibrary.utils.log.Logger;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class ApkInstaller {
    /**
     * A single shared instance, used by the package listeners through the static access methods.
     */
    public static final ApkInstaller INSTANCE = new ApkInstaller();

    private ApkInstaller() {
    }

    // 供同包的监听器调用私有方法
    public static final void accessDownloadApk(ApkInstaller installer, @NotNull Activity activity, @NotNull String apkUrl) {
        installer.downloadApk(activity, apkUrl);
    }

    public static final void accessInstallApk(ApkInstaller installer, @NotNull Activity activity, @NotNull String apkPath) {
        installer.installApk(activity, apkPath);
    }

    public final void showUpdateDialog(@NotNull Activity activity, @NotNull String downUrl, @NotNull String name) {
        // The app name is inserted into the hint_down_app string. The negative slot, labelled
        // btn_enter, starts the download.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity).setMessage(String.format(activity.getString(R.string.hint_down_app), name)).setNegativeButton(R.string.btn_enter, new DownloadClickListener(activity, downUrl));
        // The positive slot, labelled btn_cancel, only closes the dialog.
        builder.setPositiveButton(R.string.btn_cancel, CancelClickListener.INSTANCE).build().show();
    }

    private final void downloadApk(Activity activity, String apkUrl) {
        // The progress dialog receives the URL to download. InstallCallback gets the saved file
        // path when the download is done.
        new ProgressDialog.Builder(activity, apkUrl).setCallback(new InstallCallback(activity)).build().show();
    }

    private final void installApk(Activity activity, String apkPath) {
        if (!new File(apkPath).exists()) {
            // A missing file is skipped without any message.
            return;
        }
        if (DeviceUtils.isSupportedDevice(activity)) {
            // The silent install result is only logged, and the fallback installer is not tried
            // afterwards.
            Logger.infoLog("install: " + DeviceUtils.silentInstall(activity, apkPath));
            return;
        }
        com.fenvolio.launcherlibrary.utils.ApkInstaller.installApk(activity, apkPath);
    }
}
