/*
 * Stateless click handler that cancels the dialog it is attached to; one shared instance serves
 * every update prompt.
 */
package com.fenvolio.launcherlibrary.page.install;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
