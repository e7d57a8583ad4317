/*
 * Builds a dialog from the dialog_file_enter layout with cancel, open-file and open-folder buttons
 * that act on the path given to setFilePath. build() returns a ConfirmDialog rather than a
 * FileDialog. The dialog cannot be cancelled by touch and consumes the back key, so only the
 * cancel button closes it. The two open actions hand the path or its parent directory to
 * FileOpener and leave the dialog open.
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

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.utils.FileOpener;

import java.io.File;

/**
 * 文件路径
 * Look the file of specified path.
 */
public class FileDialog extends Dialog {

    protected FileDialog() {
        super(null);
    }

    public static class Builder {

        private String filePath;
        private Activity activity;

        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Callers receive a ConfirmDialog, styled with frame_dialog_normal_style like the confirm
         * dialog.
         */
        @SuppressLint("Override")
        public ConfirmDialog build() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(activity, R.style.frame_dialog_normal_style);

            //  读取并设置布局
             final View layout = inflater.inflate(R.layout.dialog_file_enter, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 监听返回事件
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the back key is consumed, so every other key is still processed
                    // normally.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            layout.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            layout.findViewById(R.id.openFileBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is passed exactly as stored, without the existence check that the
                    // folder button applies.
                    FileOpener.openFile(v.getContext(), filePath);
                }
            });
            layout.findViewById(R.id.openFolderBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setFilePath must have been called by the time this runs, because building a
                    // File from a null path throws NullPointerException.
                    final File file = new File(filePath);
                    // A missing file makes the button do nothing, with no message to the user.
                    if(!file.exists()) return;
                    // getParent returns null for a path that has no directory part, for example
                    // "a.apk", and that null is passed on unchanged.
                    FileOpener.openFolder(v.getContext(), file.getParent());
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
