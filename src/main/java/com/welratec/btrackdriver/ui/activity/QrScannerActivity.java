/*
 * Scans QR codes with the camera and keeps a list of the tags it has accepted. onCreate asks for
 * camera permission if it is missing. onResume starts the scanner view only when the permission is
 * held, and onPause and onDestroy stop it. Each decoded code reaches handleResult, and the view
 * delivers no further results until resumeCameraPreview is called. Codes without the School~
 * marker are rejected, and repeated tags show a toast. A new tag opens a dialog that either
 * resumes scanning or leaves the preview paused. The submit button ends the screen with RESULT_OK.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.Result;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.widget.BaseActivity;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;

    private String[] permissionList = {Manifest.permission.CAMERA};
    /**
     * Tags accepted while this activity instance lives; onCreate makes a new list, so duplicates
     * are only detected within one instance.
     */
    private ArrayList<String> alTag;
    @BindView(R.id.view_qr_scanner)
    ZXingScannerView viewQrScanner;

    @BindView(R.id.btn_submit)
    Button btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        ButterKnife.bind(this);
        alTag = new ArrayList<>();
        btnSubmit.setOnClickListener(this);
        // When the permission is missing, the camera is not started here; onResume starts it once
        // the permission has been granted.
        if (Utility.hasPermission(this, permissionList)) {
            Log.d("allowed permission", "allowed permission");
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults array means the request was interrupted, and nothing is
                // shown for it.
                if (grantResults.length > 0) {

                    // Only the first result is read because only the camera permission was
                    // requested.
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (!cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                            }
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set before startCamera so the first decoded frame has a receiver.
        // Without the permission onCreate has asked for it once; the resume after its dialog
        // starts the camera if it was granted.
        if (Utility.hasPermission(this, permissionList)) {
            viewQrScanner.setResultHandler(this);
            viewQrScanner.startCamera();
            viewQrScanner.setAutoFocus(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is hidden; onResume starts it again.
        viewQrScanner.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewQrScanner.stopCamera();
    }

    /**
     * One Toast object is reused for the duplicate-scan message, and it is cancelled and cleared
     * when a new tag is accepted.
     */
    private Toast qrToast;

    @Override
    public void handleResult(Result rawResult) {
        try {
            // contains, not startsWith, is used: "School~A12" splits to ["School","A12"] and gives
            // tag "A12"; "School~" splits to ["School"] because trailing empty strings are
            // dropped, so the tag stays "".
            if(rawResult.getText().contains("School~")){
                String[] array = rawResult.getText().split("~");
                String strTag = "";
                if(array.length>1)
                    strTag=array[1];
                if (alTag.contains(strTag)) {
                    if (qrToast==null) {
                        qrToast=Toast.makeText(this,"Already Scanned",Toast.LENGTH_SHORT);
                        qrToast.show();
                    }
                    if(qrToast!=null) qrToast.show();
                    // Restarts result delivery so the user can scan a different code.
                    viewQrScanner.resumeCameraPreview(QrScannerActivity.this);
                } else {
                    if (qrToast != null) {
                        qrToast.cancel();
                        qrToast = null;
                    }
                    // The tag is recorded before the dialog opens, so scanning the same code again
                    // after Next counts as a duplicate.
                    alTag.add(strTag);
                    AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    // The dialog cannot be dismissed by tapping outside it, so the user must press
                    // Next or Cancel.
                    alert.setCancelable(false);
                    alert.setPositiveButton("Next QrCode", (dialog, which) -> {
                        viewQrScanner.resumeCameraPreview(QrScannerActivity.this);
                    });
                    // Cancel does not call resumeCameraPreview, so no further results arrive from
                    // the paused preview.
                    alert.setNegativeButton("Cancel", (dialog, which) -> {

                    });
                    alert.setMessage(getString(R.string.scan_completed));
                    alert.create().show();
                }
            }else{
                viewQrScanner.resumeCameraPreview(QrScannerActivity.this);
                makeToast(getString(R.string.match_not_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Returns RESULT_OK with no data; the collected tags are not put into the result.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }
}
