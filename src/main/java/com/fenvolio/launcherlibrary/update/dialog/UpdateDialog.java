/*
 * Dialog that offers an app update and then shows the download progress in the same window.
 * UpdateDialogBuilder collects the title, message, cancel listener and a DownloadStarter. The
 * builder inflates the layout and wires the buttons. Tapping update swaps the buttons for a
 * progress bar and hands the starter a DownloadListener. That listener resizes the bar as progress
 * arrives and closes the dialog on success or error.
 */
package com.fenvolio.launcherlibrary.update.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.update.DownloadListener;
import com.fenvolio.launcherlibrary.utils.text.StringUtils;

import org.jetbrains.annotations.NotNull;

public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Lets the caller decide how the download runs. The dialog only supplies the listener that
     * reports back to it.
     */
    public interface DownloadStarter {
        void start(DownloadListener downloadListener);
    }

    public static class UpdateDialogBuilder {
        private String title;
        private String message;
        /**
         * Last progress drawn, starting at 0. It is kept on the builder, so dialogs built by the
         * same builder share it.
         */
        private float progress;
        private DialogInterface.OnClickListener confirmListener;
        private DownloadStarter downloadStarter;
        private Activity activity;

        public UpdateDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public UpdateDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public UpdateDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public UpdateDialogBuilder setConfirmListener(DialogInterface.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public UpdateDialogBuilder setDownloadStarter(DownloadStarter downloadStarter) {
            this.downloadStarter = downloadStarter;
            return this;
        }

        public UpdateDialog build() {
            // Keeps the update button's text from the layout.
            return buildWithConfirmText(null);
        }

        @SuppressLint("Override")
        public UpdateDialog buildWithConfirmText(String confirmText) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpdateDialog dialog = new UpdateDialog(activity, R.style.frame_dialog_normal_style);

            //从xml文件中获得试图
            View layout = inflater.inflate(R.layout.base_frame_dialog_update, null);
            // The layout was inflated without a parent, so its size is given here: full width and
            // content height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 内容
            if (StringUtils.isBlank(title)) {
                // A blank title removes its view, so no empty space is left at the top.
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            ((TextView) layout.findViewById(R.id.message)).setText(message);

            Button negativeButton = (Button) layout.findViewById(R.id.btn_cancel);
            final Button positiveButton = (Button) layout.findViewById(R.id.btn_update);

            final View buttonLayout = layout.findViewById(R.id.btnView);
            final View progress = layout.findViewById(R.id.progressView);
            final View progressGroup = layout.findViewById(R.id.progressGroup);

            if (confirmText != null) {
                positiveButton.setText(confirmText);
            }

            // set the cancel button
            if (confirmListener != null) {
                // The cancel button reports through the confirm listener with 0 as the button id.
                // The dialog is not dismissed here.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, 0);
                    }
                });
            } else {
                // Without a listener the cancel button and its divider are hidden. The update
                // button gets a different background and becomes the only choice.
                negativeButton.setVisibility(View.GONE);
                layout.findViewById(R.id.line_view).setVisibility(View.GONE);
                positiveButton.setBackgroundResource(R.drawable.btn_dialog_white_rb);
            }


            // The download starter must be set before this button is tapped, since it is called
            // without a check.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    buttonLayout.setVisibility(View.GONE);
                    progressGroup.setVisibility(View.VISIBLE);
                    positiveButton.setText("下载中...");
                    // Disabling the button stops a second tap from starting another download.
                    positiveButton.setEnabled(false);
                    downloadStarter.start(new DownloadListener() {
                        @Override
                        public void onSuccess(@NotNull String path) {
                            // Listener calls can come from any thread, so changes to views are
                            // posted to the UI thread. Nothing happens if the activity is closing.
                            if (activity.isFinishing()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onError(@NotNull Exception e) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onProgress(float percent) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            // Changes under 0.01 are dropped to limit UI posts. For example, 0.305
                            // after 0.30 is skipped. Because the stored value starts at 0, a first
                            // report of 0.005 is also skipped.
                            if (Math.abs(UpdateDialogBuilder.this.progress - percent) < 0.01) {
                                return;
                            }
                            UpdateDialogBuilder.this.progress = percent;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams params = progress.getLayoutParams();
                                    // The percent is a fraction from 0 to 1 of the dt_348 width.
                                    // At 0.5 the bar is half that dimension wide.
                                    params.width = (int) (activity.getResources().getDimension(R.dimen.dt_348) * percent);
                                    progress.setLayoutParams(params);
                                }
                            });
                        }
                    });
                }
            });

            // The same inflated layout is set again as the dialog's content before the dialog is
            // returned.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
