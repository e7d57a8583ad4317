/*
 * Collects a message, button texts and listeners from an Activity; build() then inflates
 * base_frame_dialog_normal into a themed ConfirmDialog. build() chooses one of two setups.
 * Single-button mode is used when singleButtonListener is set. Otherwise two-button mode runs,
 * where a missing text hides that button's container and gives the remaining button the btn_white
 * background. The click handlers only forward to the listeners and never dismiss the dialog, so
 * each listener must close it itself.
 */
package com.fenvolio.launcherlibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.R;

/**
 * @description ：提示框
 */

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private String hintText;
        private View customView;
        private String message;
        private DialogInterface.OnClickListener singleButtonListener;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private Activity activity;

        /**
         * The Activity supplies both the string resources and the layout inflater, so it must
         * still be valid when build() runs.
         */
        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int stringRes) {
            // getText returns a CharSequence that is cast to String, so the resource must be
            // plain, unstyled text.
            this.message = (String) activity.getText(stringRes);
            return this;
        }

        /**
         * When the listener is null, the button still shows its text but has no click handler.
         */
        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) activity.getText(textRes);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) activity.getText(textRes);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call inflates a new layout and creates a new dialog, so one Builder can produce
         * several independent dialogs.
         */
        @SuppressLint("Override")
        public ConfirmDialog build() {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(activity, R.style.frame_dialog_normal_style);

            //  读取并设置布局
            final View layout = inflater.inflate(R.layout.base_frame_dialog_normal, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 设置是否强制提示，用户不能返回退出 当前页面
            if (!cancelable) {
                // When cancelable is false, the dialog cannot be cancelled, and the key listener
                // returns true for every key, which swallows back along with all other key events.
                dialog.setCancelable(false);
                // 监听返回事件
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            }

            // The hint view is made visible only when the text is non-empty; otherwise it keeps
            // the visibility set by the layout.
            if (hintText != null && hintText.length() != 0) {
                TextView hintView = (TextView) layout.findViewById(R.id.hint);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(hintText);
            }

            // 单个按钮
            if (singleButtonListener != null) {
                // Single mode reuses the positive button with the fixed text "确定" and ignores
                // positiveText.
                Button singleBtn = (Button) layout.findViewById(R.id.positiveButton);
                singleBtn.setText("确定");
                singleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BUTTON1 is the platform's older alias for BUTTON_POSITIVE.
                        singleButtonListener.onClick(dialog, DialogInterface.BUTTON1);
                    }
                });

                // 设置确定按钮
                layout.findViewById(R.id.negativeButtonView).setVisibility(View.GONE);

                // 设置文字内容
                if (message != null) {
                    // In single mode, customView is never used; only message fills the content
                    // area.
                    TextView mTv = (TextView) layout.findViewById(R.id.message);
                    mTv.setText(message);
                }
                // With only one button, the divider between the buttons is hidden.
                layout.findViewById(R.id.buttonView_line).setVisibility(View.GONE);
            } else {

                // 设置确定按钮
                if (positiveText != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                    // The listener is attached only when text is present, so a listener without
                    // text is dropped.
                    if (positiveListener != null) {
                        ((Button) layout.findViewById(R.id.positiveButton))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        positiveListener.onClick(dialog, DialogInterface.BUTTON1);
                                    }
                                });
                    }
                } else {
                    // With no positive text, the whole positive container is hidden and the
                    // negative button is restyled to stand alone.
                    layout.findViewById(R.id.positiveButtonView).setVisibility(View.GONE);
                    layout.findViewById(R.id.negativeButton).setBackgroundResource(R.drawable.btn_white);
                }

                // 设置取消按钮
                if (negativeText != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                    if (negativeListener != null) {
                        ((Button) layout.findViewById(R.id.negativeButton))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // BUTTON2 is the older alias for BUTTON_NEGATIVE.
                                        negativeListener.onClick(dialog, DialogInterface.BUTTON2);
                                    }
                                });
                    }
                } else {
                    // This mirrors the positive case: the negative container is hidden and the
                    // positive button is restyled.
                    layout.findViewById(R.id.negativeButtonView).setVisibility(View.GONE);
                    layout.findViewById(R.id.positiveButton).setBackgroundResource(R.drawable.btn_white);
                }

                // 设置文字内容
                if (message != null) {
                    // Message takes priority; customView replaces the children of the content
                    // layout only when message is null.
                    TextView mTv = (TextView) layout.findViewById(R.id.message);
                    mTv.setText(message);
                } else if (customView != null) {
                    ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                    ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // The divider stays visible only when both buttons exist. Example: with
                // negativeText null, the divider is hidden.
                if (negativeText == null || positiveText == null) {
                    layout.findViewById(R.id.buttonView_line).setVisibility(View.GONE);
                }
            }
            dialog.setContentView(layout);
            // The dialog is returned without being shown.
            return dialog;
        }
    }
}
