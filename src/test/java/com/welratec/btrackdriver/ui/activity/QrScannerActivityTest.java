/*
 * Drives the QR scanner screen by handing decoded results straight to handleResult, instead of
 * going through a camera. A new tag opens a scan-completed dialog; a repeated tag only shows a
 * toast and opens no dialog. Submit finishes with RESULT_OK. The other tests check two things: the
 * camera is released on pause and taken again on resume, and a refused camera permission is not
 * asked for again.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welratec.btrackdriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrScannerActivityTest extends TripTestBase {

    /**
     * Set by each test before scan is used, since scan calls handleResult on it.
     */
    private QrScannerActivity screen;

    private Dialog scan(String code) {
        screen.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        waitFor("the scan", () -> true);
        // A repeated tag opens no dialog, so the caller can compare this result with the previous
        // one to tell whether a new dialog appeared.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachNewTagShowsScanCompletedARepeatIsAlreadyScannedAndSubmitReturnsOk() throws Exception {
        // Declared in the manifest: the system can start it.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, QrScannerActivity.class), 0));
        screen = Robolectric.buildActivity(QrScannerActivity.class).setup().get();

        Dialog first = scan("School~GVS501");
        assertEquals(screen.getString(R.string.scan_completed), message(first));
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Next QrCode"
        Dialog second = scan("School~GVS502");
        // Each new tag gets its own dialog rather than reusing the previous one.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The repeat leaves the latest dialog unchanged, so only the toast reports it.
        assertSame(second, scan("School~GVS501"));
        assertEquals("Already Scanned", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    @Config(shadows = HeldCameras.class)
    public void theCameraIsLetGoWhileTheScreenIsAwayAndTakenAgainOnReturn() {
        // held is static and lives across tests, so it is reset before counting.
        HeldCameras.held.set(0);
        ActivityController<QrScannerActivity> activity = Robolectric.buildActivity(QrScannerActivity.class).setup();
        screen = activity.get();
        waitFor("the camera", () -> hasCamera(screen.findViewById(R.id.view_qr_scanner)));
        assertEquals(1, HeldCameras.held.get());
        // Pausing releases the camera at once, so the count is checked right after pause with no
        // wait.
        activity.pause();
        assertEquals(0, HeldCameras.held.get());
        activity.resume();
        waitFor("the camera again", () -> hasCamera(screen.findViewById(R.id.view_qr_scanner)));
        assertEquals(1, HeldCameras.held.get());
    }

    @Test
    public void theCameraIsAskedForOnceAndNotAgainAfterTheUserRefusesIt() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Only create runs here: the permission request is made before the screen starts and is
        // captured now.
        ActivityController<QrScannerActivity> activity = Robolectric.buildActivity(QrScannerActivity.class).create();
        screen = activity.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        activity.start().resume().visible();
        // The user refuses in the system's dialog, which pauses the screen meanwhile.
        activity.pause();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.resume();
        // The same request object is still the latest, so resuming after the refusal asked for
        // nothing new.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }
}
