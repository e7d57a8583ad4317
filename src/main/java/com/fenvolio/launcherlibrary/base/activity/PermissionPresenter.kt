/*
 * Runs the startup permission flow for an activity view. onStart finds which of the phone-state
 * and storage permissions are denied and requests them; when none are denied, view.onReady is
 * called. Results come back through handlePermissionResult. It either proceeds, shows a dialog
 * that re-requests the denied permissions, or, when no rationale is allowed, shows a dialog that
 * opens app settings. Both dialog builders share one dialog field.
 */
package com.fenvolio.launcherlibrary.base.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.dialog.AlertDialogs
import com.fenvolio.launcherlibrary.listener.Callback
import com.fenvolio.launcherlibrary.utils.permission.PermissionHelper
import com.fenvolio.launcherlibrary.utils.permission.RequestCodes

class PermissionPresenter(val view: BaseActivityContract.BaseView) : BaseActivityContract.Presenter {

    private var settingsRequested = false
    /**
     * The dialog currently on screen. Each show*Dialog call replaces it.
     */
    private var dialog: Dialog? = null

    override fun onStart() {
        checkPermissions()
    }

    /**
     * An empty denied list goes to the overlay check or onReady. Otherwise only the denied
     * permissions are requested again.
     */
    fun checkPermissions() {
        val permissionHelper = PermissionHelper.instance
        val permissions = permissionHelper.getDeniedPermissions(view.appCompatActivity.applicationContext, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permissions.isEmpty()) {
            if (needsSettingsPrompt()) {
                requestPermissionsFromSystem()
            } else {
                view.onReady()
            }
        } else {
            requestPermissions(permissions.toTypedArray())
        }
    }

    fun requestPermissions(permissions: Array<String>) {
        val permissionHelper = PermissionHelper.instance
        // Uses firstCode so that handlePermissionResult handles the answer in its firstCode
        // branch.
        permissionHelper.requestPermissions(view.appCompatActivity as Activity, permissions, RequestCodes.instance.firstCode)
    }

    override fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val requestCodes = RequestCodes.instance

        // Only firstCode results are handled here. The secondCode used by the overlay request
        // falls through with no action.
        when (requestCode) {
            requestCodes.firstCode -> {
                val deniedPermissions = ArrayList<String>()

                // For example, with results [GRANTED, DENIED] and no rationale for the second
                // permission, only its settings dialog is shown. The return skips any later
                // entries and the ready path.
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (!PermissionHelper.instance.shouldShowRationale(view.appCompatActivity as Activity, permissions[i])) {
                            showDeniedDialog(permissions[i])
                            return
                        }

                        deniedPermissions.add(permissions[i])
                    }
                }

                // An empty grantResults array also leaves the denied list empty, so it reaches
                // this ready path.
                if (deniedPermissions.isEmpty()) {
                    if (needsSettingsPrompt()) {
                        requestPermissionsFromSystem()
                    } else {
                        view.onReady()
                    }
                } else {
                    showNotOpenedDialog(deniedPermissions.toTypedArray())
                }
            }
        }
    }

    fun showDeniedDialog(permission: String) {
        // Dismisses any open dialog before the field is replaced, so only one is on screen.
        if (dialog?.isShowing ?: false) {
            dialog?.dismiss()
        }

        // The title is the permission name followed by the disabled text. The info is the
        // permission description, a blank line, then the settings hint.
        val title = StringBuilder(view.appCompatActivity.getString(PermissionHelper.instance.getNameRes(permission)))
        val info = StringBuilder(view.appCompatActivity.getString(PermissionHelper.instance.getInfoRes(permission)))
        title.append(view.appCompatActivity.getString(R.string.auth_is_disable))
        info.append("\n\n").append(view.appCompatActivity.getString(R.string.auth_need_setting))

        dialog = AlertDialogs.createAlertDialog(view.appCompatActivity, title.toString(), info.toString(), 0, intArrayOf(R.string.go_exit, R.string.go_setting), object : Callback {
            override fun onSuccess() {

            }

            override fun onFailure() {
                // Sends the user to the app settings page. The onSuccess branch does nothing.
                PermissionHelper.instance.openAppSettings(view.appCompatActivity as Activity)
            }
        }) as Dialog
        // The dialog cannot be cancelled with the back key, so the user must press one of its
        // buttons.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    fun showNotOpenedDialog(permissions: Array<String>) {
        if (dialog?.isShowing ?: false) {
            dialog?.dismiss()
        }

        val title = StringBuilder()
        val info = StringBuilder()

        // The first permission starts both texts. Each later one adds its name after the separator
        // character and its info after a blank line.
        for (permission in permissions) {
            if (title.isEmpty()) {
                title.append(view.appCompatActivity.getString(PermissionHelper.instance.getNameRes(permission)))
                info.append(view.appCompatActivity.getString(PermissionHelper.instance.getInfoRes(permission)))
            } else {
                title.append("\u3001").append(view.appCompatActivity.getString(PermissionHelper.instance.getNameRes(permission)))
                info.append("\n\n").append(view.appCompatActivity.getString(PermissionHelper.instance.getInfoRes(permission)))
            }
        }

        title.append(view.appCompatActivity.getString(R.string.auth_is_no_open))
        info.append("\n\n").append(view.appCompatActivity.getString(R.string.auth_need_open))

        dialog = AlertDialogs.createAlertDialog(view.appCompatActivity, title.toString(), info.toString(), 0, intArrayOf(R.string.go_exit, R.string.go_open), object : Callback {
            override fun onSuccess() {

            }

            override fun onFailure() {
                // Re-requests the same denied permissions, so the answer returns to
                // handlePermissionResult again.
                requestPermissions(permissions)
            }
        }) as Dialog
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * True only when settingsRequested is set and the helper reports that overlays cannot be
     * drawn.
     */
    fun needsSettingsPrompt(): Boolean {
        return settingsRequested && !PermissionHelper.instance.canDrawOverlays(view.appCompatActivity)
    }

    fun requestPermissionsFromSystem() {
        // The overlay request uses secondCode, which handlePermissionResult does not act on.
        PermissionHelper.instance.requestOverlayPermission(view.appCompatActivity as Activity, RequestCodes.instance.secondCode)
    }
}
