/*
 * Drives the login page's permission flow under Robolectric. Building the activity runs its start,
 * which asks for the phone-state and external-storage permissions it lacks, with request code 101.
 * The test feeds denial results back through onRequestPermissionsResult and reads the AlertDialog
 * that follows. The shadow package manager's rationale flag decides which dialog that is: the
 * ask-again dialog or the settings dialog. setUp puts the static state back as a fresh process has
 * it, and tearDown lets network work end so that late answers cannot reach the next test.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.fenvolio.launcherlibrary.page.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Permissions (job 13): PermissionPresenter on the start of a BaseActivity (the login page). */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The order of these two matters: the first request is asserted as exactly {PHONE, STORAGE}.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    /**
     * The title is auth_name_phone followed by the status string, so a dialog for the wrong
     * permission or of the wrong kind fails here. The dialog is returned so that the caller can
     * click its button.
     */
    private AlertDialog latestDialog(int titleRes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.auth_name_phone) + app.getString(titleRes),
                shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void deniedPermissionsAreRequestedAndRefusalsShowTheAskAgainOrTheSettingsDialog() {
        // setup() runs create, start and resume, so the request has already been made when get()
        // returns. Nothing is granted in this test, so both permissions are asked for.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{PHONE, STORAGE}, request.requestedPermissions);

        // Refused, may be asked again: the "not opened" dialog, whose button asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        // Only PHONE is denied and STORAGE is granted, so the dialog names the phone permission
        // alone.
        activity.onRequestPermissionsResult(101, new String[]{PHONE, STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = latestDialog(R.string.auth_is_no_open);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts its work, and idling the looper runs it, including the new request,
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        request = shadow.getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // Asking again repeats code 101 but requests only the permission that was refused.
        assertArrayEquals(new String[]{PHONE}, request.requestedPermissions);

        // Refused with "don't ask again": the settings dialog, whose button opens the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        // With the rationale flag now false, the same denial counts as "don't ask again".
        activity.onRequestPermissionsResult(101, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = latestDialog(R.string.auth_is_disable);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue as it returns it.
        Intent settings = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        // Storage refused: the dialog names the storage permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(101, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The title is checked inline here because latestDialog expects the phone prefix.
        assertEquals("存储" + app.getString(R.string.auth_is_no_open),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void grantedPermissionsAskNothingAndEveryStartChecksAgain() {
        // Both are granted before setup, so the start check finds nothing missing.
        shadowOf(app).grantPermissions(PHONE, STORAGE);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        // No dialog appears either, since nothing was refused.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Revoked while the page was stopped: asked for again when it starts.
        controller.pause().stop();
        shadowOf(app).denyPermissions(PHONE);
        // Starting again runs the check again. Only PHONE is asked for, because STORAGE is still
        // granted.
        controller.restart().start().resume();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE}, request.requestedPermissions);
    }
}
