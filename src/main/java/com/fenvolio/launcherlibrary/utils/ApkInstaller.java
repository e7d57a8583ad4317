/*
 * Installs an APK from a file path. On Android 8.0 and later it first makes sure the app may
 * request package installs, asking the user through a dialog if not. copyAssetToFile and
 * assetExists support installing an APK bundled in assets by copying it to storage first.
 */
package com.fenvolio.launcherlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.dialog.ConfirmDialog;
import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInstaller {

    public static void installApk(final Activity activity, final String apkPath) {
        // Before Android 8.0 there is no per-app install permission to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            openApkFile(activity, apkPath);
            return;
        }

        if (activity.getPackageManager().canRequestPackageInstalls()) {
            openApkFile(activity, apkPath);
        } else {
            // Shown when the permission is missing; it cannot be dismissed, so the user has to
            // choose one of the two buttons.
            ConfirmDialog confirm = new ConfirmDialog.Builder(activity)
                    .setMessage(R.string.should_open_instanll)
                    .setNegativeButton(R.string.btn_go, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            // Opens the unknown-sources settings for this package, then finishes
                            // this activity.
                            activity.startActivityForResult(intent, 10086);

                            activity.finish();
                        }
                    }).setPositiveButton(R.string.already, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Checks again; if the permission is still missing, the same dialog
                            // comes back.
                            installApk(activity, apkPath);
                        }
                    }).build();
            confirm.setCancelable(false);
            confirm.show();
        }
    }

    private static void openApkFile(Activity activity, String apkPath) {
        File file = new File(apkPath);
        // A missing file is silently ignored.
        if (!file.exists()) {
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);

        // NEW_TASK lets the installer start outside this activity's task.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);//在AndroidManifest中的android:authorities值
            // The installer needs read access to the content URI; file URIs would fail on Android
            // 7.0 and later.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7.0 a plain file URI is accepted.
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        activity.startActivity(installIntent);
    }


    /**
     * 将assets文件夹中的文件复制到存储目录中
     *
     * @param context  context
     * @param fileName assets文件夹下的文件名称
     * @return 文件的存储路径，失败时返回null
     */
    public static String copyAssetToFile(Context context, String fileName) {
        // The asset stream and the output stream are both closed by try-with-resources, even when
        // the copy fails.
        try (InputStream is = context.getAssets().open(fileName)) {
            // The copy keeps the asset's name and overwrites any earlier copy.
            File file = new File(StorageDirs.getFilesDir(context), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            Logger.testLog("开始拷贝");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] temp = new byte[1024];
                int i = 0;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((i = is.read(temp)) > 0) {
                    fos.write(temp, 0, i);
                }
            }
            // Adds the new file to the media index.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            Logger.testLog("拷贝完毕：" + file.getAbsolutePath());

            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.testLog(fileName + "not existsor write err");
            return null;
        } catch (Exception e) {
            // Any other failure also returns null, so callers only need the null check.
            return null;
        }
    }


    public static boolean assetExists(Context mContext, String fileName) {
        AssetManager am = mContext.getAssets();
        try {
            // Only the root of assets is listed, so a name with a subfolder never matches.
            String[] files = am.list("");
            for (String i : files) {
                // Only fileName is trimmed; asset names must otherwise match exactly.
                if (i.equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("不存在！");
        return false;
    }
}
