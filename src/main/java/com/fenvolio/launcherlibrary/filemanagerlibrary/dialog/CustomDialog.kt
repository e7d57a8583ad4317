/*
 * CustomDialog only nests Builder, which adds nothing to AlertDialog.Builder and so builds a plain
 * alert dialog.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * A confirm dialog with a message and two text buttons.
 */
class CustomDialog {
    class Builder(context: Context) : AlertDialog.Builder(context)
}
