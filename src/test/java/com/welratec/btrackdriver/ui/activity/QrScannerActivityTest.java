package com.welratec.btrackdriver.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welratec.btrackdriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrScannerActivityTest extends TripTestBase {

    private QrScannerActivity screen;

    private Dialog scan(String code) {
        screen.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        waitFor("the scan", () -> true);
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
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertSame(second, scan("School~GVS501"));
        assertEquals("Already Scanned", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
