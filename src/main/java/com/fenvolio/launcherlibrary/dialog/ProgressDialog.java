/*
 * Builds a non-cancelable dialog that downloads url into the app's files directory with
 * FileDownloader. As progress arrives, it widens a progress bar and forwards success, error and
 * progress to an optional DownloadCallback. The download starts 500 ms after build() through a
 * Handler on the calling thread. Any dismissal cancels the downloader. Success and error both
 * cancel the dialog after notifying, which ends in that dismissal.
 */
package com.fenvolio.launcherlibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.page.install.DownloadCallback;
import com.fenvolio.launcherlibrary.page.install.FileDownloader;
import com.fenvolio.launcherlibrary.utils.ToastUtils;
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs;

import org.jetbrains.annotations.NotNull;

/**
 * @ description ： 进度条 - 自定义提示
 */

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Activity activity;
        private DownloadCallback callback;
        private String title;
        private String url;

        /**
         * url is handed unchanged to FileDownloader when build() runs.
         */
        public Builder(Activity context, String url) {
            this.activity = context;
            this.url = url;
        }

        public ProgressDialog.Builder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        @SuppressLint("Override")
        public ProgressDialog build() {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // All three dialog builders share this theme.
            final ProgressDialog dialog = new ProgressDialog(activity, R.style.frame_dialog_normal_style);

            //  读取并设置布局
            final View layout = inflater.inflate(R.layout.base_frame_dialog_down, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Together with the key listener, which returns true for every key, this means the
            // dialog can close only through the download outcome or a call from code.
            dialog.setCancelable(false);

            // 监听返回事件
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            // The title is applied only when non-empty; otherwise the layout's own text stays.
            if (title != null && title.length() != 0) {
                TextView titleText = (TextView) layout.findViewById(R.id.titleTxt);
                titleText.setText(title);
            }
            dialog.setContentView(layout);

            // 进度条
            final View progressView = layout.findViewById(R.id.progressView);

            // 下载处理
            final FileDownloader downloader = new FileDownloader(activity.getApplicationContext(), url);
            // The downloader is given the application context, so it does not hold the Activity,
            // while the save directory is resolved from the Activity.
            downloader.setSavePath(StorageDirs.getFilesDir(activity))
                    .setListener(new DownloadCallback() {
                        @Override
                        public void onSuccess(@NotNull String path) {
                            // Once the Activity is finishing, success is ignored entirely: neither
                            // the callback nor dialog.cancel() runs.
                            if(activity.isFinishing()) return;

                            if(callback != null) {
                                callback.onSuccess(path);        // 直接调用 成功回调了
                            }
                            // cancel() dismisses the dialog, which triggers the dismiss listener
                            // below and so calls downloader.cancel() on a download that has
                            // already finished.
                            dialog.cancel();

                        }

                        @Override
                        public void onError(@NotNull Exception e) {
                            if(activity.isFinishing()) return;

                            if(callback != null) {
                                callback.onError(e);
                            }
                            // The toast shows the exception class, for example "class
                            // java.io.IOException", inserted into the error_net_back format.
                            ToastUtils.showLong(activity,
                                    String.format(activity.getString(
                                            R.string.error_net_back), e.getClass().toString()));
                            dialog.cancel();
                        }

                        @Override
                        public void onProgress(float percent) {
                            // Progress is dropped once the Activity is finishing, so the view is
                            // not touched after that point.
                            if (activity.isFinishing()) return;

                            // 设置 进度 0.0-1.0
                            if(callback != null) callback.onProgress(percent);
                            // 实现进度条长度
                            final ViewGroup.LayoutParams params = progressView.getLayoutParams();
                            // The width scales the dt_348 dimension by the fraction: if it
                            // resolves to 348 px, a percent of 0.25 gives 87 px. The int cast
                            // truncates, and 1.0 gives the full width.
                            params.width = (int) (activity.getResources().getDimension(
                                    R.dimen.dt_348) * percent);
                            progressView.setLayoutParams(params);
                        }
                    });

            // new Handler() binds to the calling thread's Looper, so build() must run on a thread
            // that has one, such as the main thread. The download starts after the delay whether
            // or not the dialog has been shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloader.start();
                }
            }, 500);        // 显示时启用 下载

            // Any dismissal cancels the transfer, including the cancel() calls made after success
            // or error.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloader.cancel();        // 取消
                }
            });
            // The dialog is returned without being shown; the caller must call show() within the
            // 500 ms window for the bar to be visible from the start.
            return dialog;
        }
    }
}
