/*
 * Registers the driver's mobile number with the server and, on success, stores the returned driver
 * record in the session helper before moving on to the Otp screen. onCreate binds the views and,
 * when the notification flag is set, shows a long toast that the device is not registered. A tap
 * on the login button checks the input and the connection, then calls doLogin. doLogin sends the
 * request on a new thread and handles the reply on the main thread. The progress dialog opened
 * before the request is closed in both onNext and onError.
 */
package com.welratec.btrackdriver.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.model.LoginItem;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.widget.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Mobile-number screen. A successful registration stores the driver's details and opens Otp.
 */
public class Login extends BaseActivity {

    @BindView(R.id.edt_mobile_no)
    EditText edtMobileNo;
    @BindView(R.id.btn_login)
    Button btnLogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bind must come after setContentView, because it looks up edtMobileNo and btnLogin in the
        // inflated layout and wires the button click to onViewClicked.
        ButterKnife.bind(this);
        // Set by the notification that tells the driver this device was deactivated.
        if (getIntent().getBooleanExtra(Constants.OPEN_FROM_NOTIFICATION_BAR, false)) {
            makeLongToast(getString(R.string.device_not_registered));
        }
    }

    @OnClick(R.id.btn_login)
    public void onViewClicked() {
        // Trimming first means input made only of spaces counts as empty, so it shows the
        // enter-number prompt and never reaches the server.
        String mobileNo = edtMobileNo.getText().toString().trim();
        if (mobileNo.equals("")) {
            makeToast(getString(R.string.enter_mobile_no));
        } else if (isInternetAvailable()) {
            // Hides the soft keyboard before the progress dialog appears.
            Utility.hideKeyboard(this, edtMobileNo);
            doLogin(mobileNo);
        } else {
            openSettingDialog();
        }
    }

    private void doLogin(String mobileNo) {
        showProgressDialog(true);
        // Besides the number, the doDriverRegister call sends the IMEI saved in the session, the
        // constant type, the phone brand, model, OS version, app version and the platform
        // constant.
        getRemote().doLogin("doDriverRegister", mobileNo, getHelper().getString(SessionConstant.IMEINO), Constants.TYPE,
                Utility.getPhoneBrandName(), Utility.getPhoneModel(), Utility.getOsVersion(), Utility.getAppVersion(), Constants.ANDROID)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse<LoginItem>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ApiResponse<LoginItem> response) {
                // The dialog is closed before any branch, so every outcome of onNext, including a
                // null response, leaves it hidden.
                showProgressDialog(false);
                if (response == null) {
                    serverErrorToast();
                    return;
                }
                String message = response.getMessage();
                // Success needs both the exact, case-sensitive SUCCESS result and non-null data;
                // SUCCESS with no data falls through to the message or generic-error branch.
                if ("SUCCESS".equals(response.getResult()) && response.getData() != null) {
                    LoginItem item = response.getData();
                    getHelper().putInt("driverid", item.getDriverId());
                    getHelper().putString("password", item.getPassword());
                    getHelper().putString("otp", item.getOtp());
                    getHelper().putInt("vehicleId", item.getVehicleId());
                    getHelper().putString("deviceImeiNo", item.getDeviceImeiNo());
                    getHelper().putInt("schoolId", item.getSchoolId());
                    getHelper().putBoolean("isPassword", item.isPassword());
                    getHelper().putString("mobileno", mobileNo);
                    // Saved together with the driver fields, so the session records that the login
                    // step was passed.
                    getHelper().putBoolean(SessionConstant.LOGINVISITED, true);
                    openNewActivity(Otp.class);
                    // Finishing removes this screen from the back stack, so Back from Otp does not
                    // return here.
                    finish();
                } else if (message != null && !message.equals("")) {
                    makeLongToast(message);
                } else {
                    serverErrorToast();
                }
            }

            @Override
            public void onError(Throwable e) {
                showProgressDialog(false);
                serverErrorToast();
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
