/*
 * Gives alert buttons a shared click action that only cancels the dialog that was clicked.
 */
package com.fenvolio.launcherlibrary.page.web;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * One shared instance, since the listener holds no state.
     */
    public static final CancelClickListener instance = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface it, int which) {
        it.cancel();
    }
}
