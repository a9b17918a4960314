/*
 * Activation screen. The user enters a server name, validation checks the required permissions
 * (requesting them when missing), and callActivationUrlTask sends the trimmed key to
 * getToConnectStatus. A SUCCESS reply with data stores the server URL, names, sender id and IMEI,
 * sets ISUSERACTIVATE, clears the cached Retrofit instance and opens Login. For the build matched
 * by isSchoolBusDriver, the input views are hidden and a fixed key is submitted automatically. An
 * already activated user is forwarded to Login straight away.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.model.ActivationItem;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.remote.MyRetrofit;
import com.welratec.btrackdriver.widget.BaseActivity;
import com.welratec.btrackdriver.widget.MyEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class StartUpPage extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Request code matched in onRequestPermissionsResult to resume activation after the permission
     * dialog.
     */
    private static int REQUEST_PERMISSION = 2;
    @BindView(R.id.edt_school_id)
    MyEditText edtServerName;
    @BindView(R.id.btn_connect)
    Button btnConect;
    @BindView(R.id.txt_change_server)
    TextView tvChangeServerMessage;
    @BindView(R.id.tv_mobile_no)
    TextView tvMobileNo;
    private String sActivationKey;
    private Disposable disposable;
    /**
     * Activation proceeds only when every entry is granted; READ_PHONE_STATE also lets getIMEI1
     * return a device id.
     */
    private String[] permissionList = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation);
        ButterKnife.bind(this);

        // This build never shows the manual entry fields; the key is filled in and submitted below
        // instead.
        if (Utility.isSchoolBusDriver("com.myschoolbusdriver.myschoolbusdriver")) {
            tvMobileNo.setVisibility(View.GONE);
            tvChangeServerMessage.setVisibility(View.GONE);
            edtServerName.setVisibility(View.GONE);
            btnConect.setVisibility(View.GONE);
        }
        // When offline, no redirect or automatic submission happens here; the user can still tap
        // Connect, which then opens the settings dialog.
        if (isInternetAvailable()) {
            if (getHelper().getBoolean(SessionConstant.ISUSERACTIVATE)) {
                finish();
                openNewActivity(Login.class);
            } else {
                // Resets Retrofit to its default URL so the activation request goes to the default
                // server rather than one left from an earlier session.
                MyRetrofit.setDefaultUrl(this);
                if (Utility.isSchoolBusDriver("com.myschoolbusdriver.myschoolbusdriver")) {
                    sActivationKey = "premium";
                    edtServerName.setText(sActivationKey);
                    // Submits the fixed key at once, which may first raise the permission request.
                    validation();
                }
            }

        }
        // init() runs even after the redirect above, which it does not repeat. It also records the
        // package name in the session.
        init();
        // Runs on every creation, even after the redirect above.
        miConfigure();
        edtServerName.setOnEditorActionListener(this);
    }

    @OnClick({R.id.btn_connect})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_connect:
                validation();
                break;
        }
    }

    private void init() {
        if (!isFinishing() && getHelper().getBoolean(SessionConstant.ISUSERACTIVATE)) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }
        getHelper().putString(SessionConstant.PACKAGENAME, getPackageName());
    }

    /**
     * Reads the field again, so the automatic path and manual entry both go through the same
     * trimmed value; an empty key only toasts.
     */
    private void validation() {
        sActivationKey = edtServerName.getText().toString().trim();
        if (sActivationKey.equals("")) {
            makeToast(getString(R.string.enter_server_name));
        } else if (Utility.hasPermission(this, permissionList))
            callActivationUrlTask();
        else
            ActivityCompat.requestPermissions(this, permissionList, REQUEST_PERMISSION);
    }

    public void callActivationUrlTask() {
        // Hides the keyboard before the request so the progress dialog is not covered.
        Utility.hideKeyboard(this, edtServerName);
        if (isInternetAvailable()) {
            showProgressDialog(true);
            // The trimmed key is sent, and is what gets stored on success.
            getToConnectStatus(edtServerName.getText().toString().trim());
        } else
            openSettingDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, does nothing, and the user
        // can submit again.
        if (requestCode == REQUEST_PERMISSION) {
            // Activation goes on only once all of permissionList is granted.
            if (grantResults.length > 0 && Utility.hasPermission(this, permissionList)) {
                callActivationUrlTask();
            } else if (grantResults.length > 0) {
                // Only READ_PHONE_STATE is checked for a rationale. If it can be shown, a dialog
                // offers to dismiss or request again; otherwise, as after "don't ask again" or
                // when only another permission was denied, promptSettings is used.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    mBuilder.setTitle(R.string.permission_denied);
                    mBuilder.setMessage(R.string.permission_denied_message);
                    mBuilder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    });

                    mBuilder.setNegativeButton(getString(R.string.re_try), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        ActivityCompat.requestPermissions(StartUpPage.this, permissionList, REQUEST_PERMISSION);
                    });
                    mBuilder.setCancelable(false);
                    mBuilder.show();

                } else {
                    promptSettings(getString(R.string.unable_to_get_login_permission), getString(R.string.denied_permission_for_login));
                }

            }
        }
    }

    /**
     * Only the first ActivationItem of a SUCCESS response is used. An empty list is an invalid
     * server name.
     */
    private void getToConnectStatus(String key) {
        getRemote().getToConnectStatus("getToConnectStatus", key)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<ArrayList<ActivationItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ApiResponse<ArrayList<ActivationItem>> result) {
                        showProgressDialog(false);
                        if (result != null) {
                            // Any result other than SUCCESS, and a SUCCESS with no data, both end
                            // in the invalid-server-name toast.
                            if (result.getResult().equals("SUCCESS")) {
                                if (result.getData() != null && !result.getData().isEmpty()) {
                                    ArrayList<ActivationItem> activationItems = result.getData();
                                    showProgressDialog(false);
                                    String servername = activationItems.get(0).getServername();
                                    String ipaddress = activationItems.get(0).getIpaddress();
                                    // A null or empty sender id is replaced by a fixed string
                                    // before it is stored.
                                    String senderId = (activationItems.get(0).getSenderid() == null || activationItems.get(0).getSenderid().equals("")) ? "YOUR_FCM_SENDER_ID" : activationItems.get(0).getSenderid();
                                    // The new URL is set on the static field and saved in the
                                    // session; the cached retrofit field is cleared right after so
                                    // the previous instance is not kept.
                                    MyRetrofit.BASE_URL = activationItems.get(0).getServerurl();
                                    getHelper().putString(SessionConstant.BASE_URL, MyRetrofit.BASE_URL);
                                    MyRetrofit.retrofit = null;
                                    getHelper().putString(SessionConstant.ACTIVATION_KEY, key.trim());
                                    getHelper().putString(SessionConstant.SERVERNAME, servername);
                                    getHelper().putString(SessionConstant.IPADDRESS, ipaddress);
                                    getHelper().putString(SessionConstant.FCMSENDERID, senderId);
                                    // Read only after activation passed validation's permission
                                    // check; without READ_PHONE_STATE the stored value is an empty
                                    // string.
                                    getHelper().putString(SessionConstant.IMEINO, getIMEI1());
                                    // Set last, after all server values are saved; Splash and this
                                    // activity both check this flag to forward future launches to
                                    // Login.
                                    getHelper().putBoolean(SessionConstant.ISUSERACTIVATE, true);
                                    showProgressDialog(false);
                                    Intent intent = new Intent(StartUpPage.this, Login.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    makeToast(getString(R.string.invalid_server_name));
                                    showProgressDialog(false);
                                }
                            } else {
                                makeToast(getString(R.string.invalid_server_name));
                            }
                        } else {
                            makeToast(getString(R.string.invalid_server_name));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures only toast; the user can tap Connect again.
                        showProgressDialog(false);
                        makeToast(getString(R.string.oops_something_wrong_server));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Returning false leaves the action unconsumed, so the keyboard's default handling still runs
     * after validation.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validation();
        }
        return false;
    }

    /**
     * Runs only when the device manufacturer matches the checked string. The dialog cannot be
     * cancelled, and its button tries to open a system autostart screen named explicitly; if that
     * screen is absent, the exception is only logged.
     */
    public void miConfigure() {
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage("Allow MIUI AutoStart Permission to access this device ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Allow permission", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            // The layout is set after create so the dialog window wraps its content.
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialog.show();
        }
    }

    @SuppressLint("HardwareIds")
    public String getIMEI1() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String deviceId = "";
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

}
