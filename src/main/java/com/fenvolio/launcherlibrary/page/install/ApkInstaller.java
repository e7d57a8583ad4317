package com.fenvolio.launcherlibrary.page.install;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.dialog.ConfirmDialog;
import com.fenvolio.launcherlibrary.dialog.ProgressDialog;
import com.fenvolio.launcherlibrary.utils.DeviceUtils;
import com.fenvolio.launcherlibrary.utils.log.Logger;

import java.io.File;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class ApkInstaller {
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
        ConfirmDialog.Builder positiveButton = new ConfirmDialog.Builder(activity).setMessage(String.format(activity.getString(R.string.hint_down_app), Arrays.copyOf(new Object[]{name}, 1))).setNegativeButton(R.string.btn_enter, (DialogInterface.OnClickListener) new DownloadClickListener(activity, downUrl));
        CancelClickListener cancelClickListener = CancelClickListener.INSTANCE;
        positiveButton.setPositiveButton(R.string.btn_cancel, (DialogInterface.OnClickListener) cancelClickListener).build().show();
    }

    private final void downloadApk(Activity activity, String apkUrl) {
        new ProgressDialog.Builder(activity, apkUrl).setCallback(new InstallCallback(activity)).build().show();
    }

    private final void installApk(Activity activity, String apkPath) {
        if (!new File(apkPath).exists()) {
            return;
        }
        Context context = activity;
        if (DeviceUtils.isSupportedDevice(context)) {
            Logger.infoLog("install: " + DeviceUtils.silentInstall(context, apkPath));
            return;
        }
        com.fenvolio.launcherlibrary.utils.ApkInstaller.installApk(activity, apkPath);
    }
}
