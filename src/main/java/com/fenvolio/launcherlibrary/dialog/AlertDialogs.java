/*
 * Builds a platform AlertDialog with a title, message, icon and up to two buttons that report to a
 * single Callback. The int[] overload resolves string resources and a default icon, then delegates
 * to the string overload. The string overload adds each button only when its text is not blank.
 * Each button dismisses the dialog before calling back: the negative button calls onSuccess and
 * the positive button calls onFailure.
 */
package com.fenvolio.launcherlibrary.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.listener.Callback;
import com.fenvolio.launcherlibrary.utils.text.StringUtils;

/**
* description ：dialogs
*/

public class AlertDialogs {

    public static AlertDialog createAlertDialog(final Context context, final String title, final String message,
                                                int resId, final int[] buttonTextIds, final Callback callback){
        // A resId of 0 selects R.drawable.system_launcher. buttonTextIds needs at least one entry:
        // the first id supplies the negative text, and the second id, or 0 when the array has only
        // one entry, supplies the positive text.
        return createAlertDialog(context, title,message,
                resId == 0 ? R.drawable.system_launcher : resId,
                StringUtils.getStringRes(context, buttonTextIds[0]),
                StringUtils.getStringRes(context, buttonTextIds.length>1?buttonTextIds[1]:0), callback);
    }

    public static AlertDialog createAlertDialog(final Context context,
                                                final String title,
                                                final String message,
                                                final int resId,
                                                final String negativeText,
                                                final String positiveText,
                                                final Callback callback) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setIcon(resId);

        // A blank text leaves that button out entirely, so when both texts are blank the dialog
        // has no buttons.
        if (!StringUtils.isBlank(negativeText)) {
            dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // The negative button is the one that reports onSuccess.
                    callback.onSuccess();
                }
            });
        }
        if (!StringUtils.isBlank(positiveText)) {
            dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // The positive button reports onFailure.
                    callback.onFailure();
                }
            });
        }
        // The dialog is returned without being shown, so the caller must call show().
        return dialogBuilder.create();
    }
}
