/*
 * Acts as the launch gate of the app. On each resume, except the one right after a handled
 * activity result, it checks the network and asks the Play Core update manager whether an
 * immediate update should start, and only then routes the user by the stored session flags. A
 * logged-in user is signed in again with the stored credentials through an Rx call on a new
 * thread. The server's result string then picks the next step: open Main once device admin is
 * active, show an update, block or licence dialog, toast, or go back to Login. onActivityResult
 * and onResume share isResultHandled, so a returning prompt or update flow decides the next step
 * instead of a fresh check.
 */
package com.welratec.btrackdriver.ui.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import butterknife.ButterKnife;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.JsonObject;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.LocalHelper;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.VTSApplication;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.receiver.DeviceAdmin;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.remote.MyRetrofit;
import com.welratec.btrackdriver.widget.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class Splash extends BaseActivity {

    /**
     * Request code for the device-admin prompt started in adminPermission; onActivityResult
     * matches it to open Main or prompt again.
     */
    private static final int REQUEST_CODE = 0;
    private DevicePolicyManager mDPM;
    private ComponentName mAdminName;
    /**
     * Defaults to "en" and is overwritten by the server's lngCode; a code other than "en" selects
     * lngMessage only when Utility reports that language on the device.
     */
    private String sUserLanguageCode = "en";
    /**
     * Created again on every checkForUpdate; the same instance both fetches the update info and
     * starts the flow, so the two calls must share it.
     */
    private AppUpdateManager updateManager;
    private static final int REQUEST_CODE_UPDATE_APP = 1001;
    /**
     * Holds the subscription of the latest reLoginRequest so onDestroy can dispose it; each retry
     * replaces the stored reference.
     */
    private Disposable disposable;
    /**
     * Set for every returning activity result and cleared by the next onResume, so exactly one
     * resume skips checkForUpdate.
     */
    private boolean isResultHandled;


    /**
     * Only binds views and prepares the admin components; all routing waits for onResume, which
     * also runs after onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        //admin setting
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The same ComponentName is used for isAdminActive checks and as the extra in the
        // add-admin intent, so both refer to the DeviceAdmin receiver.
        mAdminName = new ComponentName(this, DeviceAdmin.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on create. Coming back from the settings screen
        // opened by the retry dialog therefore repeats the whole check. Coming back from the admin
        // prompt or the update flow does not: onActivityResult has decided what follows.
        if (isResultHandled)
            isResultHandled = false;
        else
            checkForUpdate();

    }

    /**
     * Routing waits while an update is available or a developer-triggered one is in progress and
     * the IMMEDIATE flow starts. Otherwise, and when the store cannot be asked, init() routes on.
     */
    private void checkForUpdate() {
        // With no network, neither the store query nor init runs; the retry dialog is the only way
        // on from here.
        if (isInternetAvailable()) {
            // Creates instance of the manager
            updateManager = AppUpdateManagerFactory.create(this);
            // The lookup is asynchronous, so init runs later from whichever listener fires, after
            // onResume has returned.
            updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // Checks that the platform will allow the specified type of update.
                if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)) {
                    // Request the update.
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            // When the flow starts, its outcome returns through onActivityResult
                            // with REQUEST_CODE_UPDATE_APP, which finishes this activity; init is
                            // not called on this path.
                            updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQUEST_CODE_UPDATE_APP);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            // If the update intent cannot be sent, routing carries on as if no
                            // update existed.
                            init();
                        }
                    } else {
                        // An update exists but the IMMEDIATE type is not allowed, so routing goes
                        // on without updating.
                        init();
                    }
                } else {
                    init();
                }
            }).addOnFailureListener(e -> init());
        } else {
            showRetryDialog();
        }
    }

    /**
     * The flags are checked in a fixed order: ISLOGIN, then LOGINVISITED, then ISUSERACTIVATE,
     * else a fresh start. For example, a user with both LOGINVISITED and ISUSERACTIVATE set but
     * not ISLOGIN goes to Otp, not Login.
     */
    private void init() {
        if (getHelper().getBoolean(SessionConstant.ISLOGIN)) {
            if (isInternetAvailable()) {
                // Signing in again needs a stored, non-empty server URL; without one the toast
                // shows and the activity stays open with nothing further scheduled.
                if (getHelper().getString(SessionConstant.BASE_URL) != null && !getHelper().getString(SessionConstant.BASE_URL).equals("")) {
                    showProgressDialog(true);
                    reLoginRequest();
                } else {
                    makeToast(getResources().getString(R.string.please_contact_support_team));
                }
            } else {
                // checkForUpdate saw a network before calling init, so this branch covers a
                // connection lost in between; the activity closes instead of routing.
                makeToast(getString(R.string.turned_on_internet));
                finish();
            }

        } else if (getHelper().getBoolean(SessionConstant.LOGINVISITED)) {
            openNewActivity(Otp.class);
            finish();
        } else if (getHelper().getBoolean(SessionConstant.ISUSERACTIVATE)) {
            openNewActivity(Login.class);
            finish();
        } else {
            // A fresh start resets Retrofit to its default URL and blanks the stored BASE_URL, so
            // StartUpPage begins activation without the previous server.
            MyRetrofit.setDefaultUrl(this);
            getHelper().putString(SessionConstant.BASE_URL, "");
            openNewActivity(StartUpPage.class);
            finish();
        }
    }

    private void showRetryDialog() {
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        mBuilder.setTitle(getString(R.string.network_connection));
        mBuilder.setMessage(getString(R.string.no_internet));
        // The platform dismisses the dialog on a button click; returning from settings triggers
        // onResume, which runs checkForUpdate again.
        mBuilder.setPositiveButton(getString(R.string.settings), (dialogInterface, i) -> {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // Retry shows progress for 2000 ms and then repeats the whole check; if the device is
        // still offline, a new copy of this dialog appears.
        mBuilder.setNegativeButton(getString(R.string.re_try), (dialogInterface, i) -> {
            showProgressDialog(true);
            // The Handler is created on the UI thread inside the click callback, so the delayed
            // check runs on the main thread.
            new Handler().postDelayed(() -> {
                showProgressDialog(false);
                checkForUpdate();
            }, 2000);

        });
        android.support.v7.app.AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Sends the stored driver id, mobile number, IMEI, password, vehicle id and school id with the
     * device and app details, in the parameter order of the remote sendVerification call. The
     * response is observed on the main thread, so onNext can touch dialogs and start activities
     * directly.
     */
    private void reLoginRequest() {
        try {
            showProgressDialog(true);
            getRemote().sendVerification("doDriverLogin",getHelper().getInt("driverid"),getHelper().getString("mobileno"),
                    getHelper().getString(SessionConstant.IMEINO),getHelper().getString("password"),null,null,null,
                    "android","40","com.myschoolbusdriver.myschoolbusdriver",
                    "2.3", Constants.TYPE,Utility.getPhoneBrandName(),Utility.getPhoneModel(),Utility.getOsVersion(),Utility.getAppVersion(),getHelper().getInt("vehicleId"), true,getHelper().getInt("schoolId"), false)

                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<JsonObject>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroy can cut off a response that arrives after the
                            // activity is gone.
                            disposable = d;
                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<JsonObject>> result) {
                            // Stays -1 when the result string matches none of the cases, which
                            // sends control to the default branch below.
                            int iStatus = -1;
                            try {

                                showProgressDialog(false);

                                // A null response or a null result string is treated like a
                                // network error and offers the retry dialog.
                                if (result==null || result.getResult()==null) {
                                    showServerUnreachableDialog();
                                    return;
                                }

                                // Server result strings map to local codes: SUCCESS 0, UPDATE 1,
                                // BLOCK 2, FAIL 3, INVALID 4.
                                switch (result.getResult()) {
                                    case "SUCCESS":
                                        iStatus = 0;
                                        break;
                                    case "BLOCK":
                                        iStatus = 2;
                                        break;
                                    case "FAIL":
                                        iStatus = 3;
                                        break;
                                    case "INVALID":
                                        iStatus = 4;
                                        break;
                                    case "UPDATE":
                                        iStatus = 1;
                                        break;

                                    default:
                                        break;
                                }
                                switch (iStatus) {
                                    case 0://Success
                                        // A null lngCode keeps the previous code, which starts as
                                        // "en".
                                        if (result.lngCode != null)
                                            sUserLanguageCode = result.lngCode;
                                        getHelper().putBoolean(SessionConstant.ISLOGIN, true);
                                        getHelper().putBoolean("isLicence", true);
                                        // Only the first data row is read; an empty data list
                                        // leaves the stored zone as it is.
                                        if (result.getData() != null && !result.getData().isEmpty() && result.getData().get(0).has("USERTIMEZONE")) {
                                            // The zone is stored before it is applied app-wide
                                            // through VTSApplication. A value that is not a JSON
                                            // primitive makes getAsString throw; the outer catch
                                            // then shows the "error" toast after ISLOGIN has
                                            // already been saved.
                                            getHelper().putString(SessionConstant.USERTIMEZONE, result.getData().get(0).get("USERTIMEZONE").getAsString());
                                            VTSApplication.getInstance().setUserTimeZone();
                                        }
                                        Log.e("relogin", "userRelogin");
                                        // IS_ACTIVE ends up true whether or not Status is present.
                                        if (result.Status != null) {
                                            String status = result.Status;
                                            Constants.IS_ACTIVE = true;
                                        } else {
                                            Constants.IS_ACTIVE = true;
                                        }

                                        // With admin already active the user goes straight to
                                        // Main; otherwise adminPermission opens the system prompt
                                        // and onActivityResult decides the rest.
                                        if (mDPM.isAdminActive(mAdminName)) {
                                            openNewActivity(Main.class);
                                            finish();
                                        } else {
                                            adminPermission();
                                        }

                                        // Runs after the navigation calls above; finish only
                                        // schedules the close, so the locale from the stored
                                        // userLanguage is still applied.
                                        LocalHelper localHelper = new LocalHelper();
                                        localHelper.setLocal(Splash.this, getHelper().getString("userLanguage"));

                                        if (result.message != null) {
                                            String message = result.message;
                                            if (!sUserLanguageCode.equals("en") && Utility.isLanguageAvailableInMobile(sUserLanguageCode)) {
                                                if (result.lngMessage != null) {
                                                    message = result.lngMessage;
                                                }
                                            }
                                        }
                                        return;
                                    // The dialog cannot be cancelled, so its single button is the
                                    // way on: it opens the store page through the market URI,
                                    // falls back to the web address when no app handles that, and
                                    // then closes this activity.
                                    case 1://Update
                                        try {
                                            AlertDialog.Builder messageBox = new AlertDialog.Builder(Splash.this);
                                            messageBox.setCancelable(false);
                                            messageBox.setTitle(result.title);
                                            messageBox.setMessage(result.getMessage());
                                            messageBox.setPositiveButton(result.updateBtnText, (dialog, which) -> {
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.myschoolbusdriver.myschoolbusdriver")));
                                                } catch (ActivityNotFoundException a) {
                                                    startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id=com.myschoolbusdriver.myschoolbusdriver")));
                                                }
                                                finish();
                                            });
                                            messageBox.create().show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    // A blocked user gets a dialog that cannot be cancelled, and
                                    // its only button closes the activity.
                                    case 2://Block
                                        try {

                                            AlertDialog.Builder messageBox = new AlertDialog.Builder(Splash.this);
                                            messageBox.setCancelable(false);
                                            messageBox.setTitle(result.title);
                                            messageBox.setMessage(result.getMessage());
                                            messageBox.setPositiveButton(result.exitBtnText, (dialog, which) -> finish());
                                            messageBox.create().show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    // A licence value in the reply clears the isTracking and
                                    // isLicence flags and shows the expiry dialog, which closes
                                    // the app; otherwise the server message is toasted.
                                    case 3://Fail
                                        try {
                                            if (result.getLicence() != null) {
                                                getHelper().putBoolean("isTracking", false);
                                                getHelper().putBoolean("isLicence", false);
                                                showLicenceDialog(result.getLicence());
                                            } else {
                                                String message = result.message;
                                                // A null or empty server message falls back to the
                                                // built-in text.
                                                if (message == null || message.equalsIgnoreCase(""))
                                                    message = "Oops!Something wrong with server.";

                                                if (result.lngCode != null)
                                                    sUserLanguageCode = result.lngCode;

                                                // For a non-English code, the translated message
                                                // is shown only if the device has that language.
                                                if (!sUserLanguageCode.equals("en")) {
                                                    if (Utility.isLanguageAvailableInMobile(sUserLanguageCode)) {
                                                        if (result.lngMessage != null) {
                                                            message = result.lngMessage;
                                                        }
                                                        // All three branches toast; only the text differs.
                                                        // With lngCode "fr", the device supporting French
                                                        // and lngMessage present, lngMessage is shown; if
                                                        // the device lacks French, message is shown.
                                                        makeLongToast(message);
                                                    } else {
                                                        makeLongToast(message);
                                                    }
                                                } else {
                                                    makeLongToast(message);
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    // Uses break rather than return, but nothing follows the
                                    // switch, so both end the handler the same way.
                                    case 4://InValid
                                        // App credential invalid, go back to login
                                        makeLongToast(result.getMessage());
                                        openNewActivity(Login.class);
                                        finish();
                                        break;
                                    default:
                                        if ("".equalsIgnoreCase(result.getMessage()))
                                            getResources().getString(R.string.oops_something_wrong_server);
                                        // Any unrecognised result string ends at the
                                        // server-unreachable dialog, whose Retry calls
                                        // reLoginRequest again.
                                        showServerUnreachableDialog();

                                }
                            } catch (Exception e) {
                                // Dialogs or activities already started before the exception stay
                                // in place; only the progress dialog is hidden.
                                showProgressDialog(false);
                                e.printStackTrace();
                                makeToast("error");
                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing failures reach onError instead of onNext and
                            // offer the same retry-or-close dialog.
                            showProgressDialog(false);
                            showServerUnreachableDialog();

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            // Exceptions raised while building or subscribing the request are only logged.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when admin is already active. Otherwise it starts the system add-admin screen
     * for DeviceAdmin, and the answer returns to onActivityResult under REQUEST_CODE.
     */
    public void adminPermission() {
        try {
            if (!mDPM.isAdminActive(mAdminName)) {
                try {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Click on Activate button to secure your application.");
                    startActivityForResult(intent, REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cannot be cancelled, so closing the activity through its button is the only way out of the
     * dialog.
     */
    private void showLicenceDialog(String Licence) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.licence_message))
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.licence_expired));
        alert.show();
    }

    /**
     * Retry repeats only reLoginRequest, not the update check or the flag routing; Close finishes
     * the activity.
     */
    private void showServerUnreachableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.server_is_out_of_reach_please_try_again_later))
                .setCancelable(false)
                .setPositiveButton(R.string.re_try, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        reLoginRequest();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.close, (dialog, id) -> {
            dialog.dismiss();
            finish();
        });
        AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.server_unreachable));
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending sign-in response from reaching a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every request code, so the next onResume skips checkForUpdate while this method
        // has already decided what follows.
        isResultHandled = true;
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Admin permission granted.
                openNewActivity(Main.class);
                finish();
            } else {
                // When the prompt is cancelled or declined and admin is still inactive, the prompt
                // opens again.
                if (!mDPM.isAdminActive(mAdminName)) {
                    adminPermission();
                }
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_APP) {
            // 1: the in-app update flow failed
            if (resultCode == 1) {
                makeToast(getString(R.string.oops_something_wrong_server));
            }
            // The activity closes whatever the update flow returned; only result code 1 adds the
            // toast first.
            finish();
        }
    }
}
