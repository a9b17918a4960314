/*
 * Shared base for the app's screens. onCreate builds a transparent full-screen progress dialog and
 * registers a receiver that closes the screen and opens Login when the notification action is
 * broadcast, and onDestroy unregisters that receiver. Subclasses must call bindToolBar before
 * displayHomeButton or setToolbarTitle, because those two do nothing until the toolbar and action
 * bar fields are set. Web calls go through getRemote and stored values through a lazily created
 * SessionHelper. callLogout combines them: it sends the logout request and, on success, clears the
 * session, stops both background services and moves to Login or StartUpPage.
 */
package com.welratec.btrackdriver.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.extra.SocketConnection;
import com.welratec.btrackdriver.extra.utility.NetworkHelper;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.remote.MyRetrofit;
import com.welratec.btrackdriver.remote.VtsService;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;
import com.welratec.btrackdriver.ui.activity.Login;
import com.welratec.btrackdriver.ui.activity.StartUpPage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends AppCompatActivity {

    public Toast toast;
    /**
     * Static, so every screen shares one value and it outlives any single activity; this class
     * never reads or writes these two fields.
     */
    public static int selectedPos = -1;
    public static int lastPos;
    private boolean doubleBackToExitPressedOnce = false;
    private SessionHelper helper;
    /**
     * Set in onCreate. Calls that use it (isInternetAvailable, getRemote, makeToast,
     * promptSettings, openNewActivity) therefore must come after super.onCreate in subclasses.
     */
    private AppCompatActivity baseContext;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private FullScreenProgress fullScreenProgress;
    /**
     * Starts as "en". A failed logout response that carries lngCode replaces it, and the new value
     * stays in force for later responses on this screen.
     */
    private String sUserLanguageCode = "en";


    /**
     * Notification broadcast listener
     */

    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // matches compares the action as a regular expression against the whole string, not
            // with plain equality.
            if (intent.getAction() != null) {
                if (intent.getAction().matches(Constants.NOTIFICATION_RECEIVER)) {
                    // Closing this screen before opening Login means Back from Login does not
                    // return here.
                    finish();
                    startActivity(new Intent(context, Login.class));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = this;

        fullScreenProgress = new FullScreenProgress(baseContext, R.style.FullScreenDialogfilter);
        // The transparent window background lets only the progress layout show over the screen.
        fullScreenProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        IntentFilter iff = new IntentFilter();
        iff.addAction(Constants.NOTIFICATION_RECEIVER);

        // The receiver stays registered for the whole life of the activity, including while it is
        // in the background, until onDestroy unregisters it.
        registerReceiver(mNotificationReceiver, iff);
    }

    /**
     * Bind toolbar
     */
    public void bindToolBar() {
        try {
            // setSupportActionBar throws if the theme already supplies an action bar. The catch
            // then leaves toolbar set and actionBar null, so displayHomeButton does nothing.
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                actionBar = getSupportActionBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Show back button
     */
    public void displayHomeButton() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * method to set title
     *
     * @param title    pass title
     * @param subtitle for subtitle
     */
    public void setToolbarTitle(final String title, @Nullable final String subtitle) {
        if (toolbar != null) {
            // post defers the change to the toolbar's message queue, so this can be called before
            // layout. A null subtitle keeps the current subtitle and does not clear it.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setTitle(title);
                    if (subtitle != null)
                        toolbar.setSubtitle(subtitle);
                }
            });
        }
    }

    /**
     * method to check internet connectivity
     *
     * @return true/fase
     */

    public boolean isInternetAvailable() {
        return NetworkHelper.isNetworkAvailable(baseContext);
    }

    /**
     * call this method to open Internet setting page
     */
    public void openSettingDialog() {
        NetworkHelper.openInternetDialog(this);
    }

    public SessionHelper getHelper() {
        // Created on first use and reused afterwards, so every caller in this activity shares one
        // SessionHelper.
        if (helper == null) {
            helper = new SessionHelper(this);
        }
        return helper;
    }

    /**
     * @return object method help to call all web api
     */
    public VtsService getRemote() {
        return MyRetrofit.getInstance(baseContext).create(VtsService.class);
    }

    /**
     * short toast
     *
     * @param msg :pass string to display on Toast
     */
    public void makeToast(String msg) {
        try {
            // The previous toast is cancelled so quick repeated messages replace each other and do
            // not queue up.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void serverErrorToast() {
        makeToast(getString(R.string.oops_something_wrong_server));
    }

    /**
     * call this method to show progress
     *
     * @param loading : boolean value false for no progress/true for show progress on UI
     */
    public void showProgressDialog(boolean loading) {
        try {
            if (loading) {
                // The isShowing checks make repeated show or hide calls harmless. The catch
                // absorbs failures from show or dismiss, such as when the window is already gone.
                if (!fullScreenProgress.isShowing())
                    fullScreenProgress.show();
            } else {
                if (fullScreenProgress.isShowing())
                    fullScreenProgress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAllPermissions() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A "package:" URI with this app's package name opens this app's details page in system
        // settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        // These flags open settings in its own task and keep it out of history and recents, so
        // leaving settings comes back to the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * method to to go to app setting for provide permission setting to app
     *
     * @param title
     * @param msg
     */
    public void promptSettings(String title, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(baseContext, R.style.AlertDialogTheme);
        dialog.setTitle(title);
        dialog.setMessage(msg + " " + getString(R.string.permission_allow_setting));
        dialog.setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                openAllPermissions();
            }
        });
        // A null listener means Cancel only closes the dialog.
        dialog.setNegativeButton(getString(R.string.cancel), null);
        // Back and outside taps are ignored, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void openNewActivity(Class<?> clz) {
        startActivity(new Intent(baseContext, clz));
    }

    public void makeLongToast(String msg) {
        // Unlike makeToast, this one is not stored or cancelled, so long toasts queue behind each
        // other.
        Toast.makeText(baseContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears only local state: login flags, saved phone number and password, the tracking flag,
     * and the language (reset to "en"), then stops the services. callLogout runs this only after
     * the server reports SUCCESS.
     */
    public void logout() {
        getHelper().putBoolean(SessionConstant.ISLOGIN, false);
        getHelper().putBoolean(SessionConstant.LOGINVISITED, false);
        getHelper().putString("mobileno", "");
        getHelper().putString("password", "");
        getHelper().putBoolean("isTracking", false);
        getHelper().putString("userLanguage", "en");
        stopAllService();
    }


    private void stopAllService() {
        stopService(new Intent(BaseActivity.this, LocationService.class));
        stopService(new Intent(BaseActivity.this, UserDataService.class));
    }

    /**
     * isFromLogin chooses how far the reset goes. When true, only login state is cleared and Login
     * opens. When false, the activation key, server IP, activation flag and Retrofit URL are also
     * reset and StartUpPage opens.
     */
    public void callLogout(final boolean isFromLogin) {

        try {
            showProgressDialog(true);
            // Sends the stored session values, the push key and fixed client values. The two nulls
            // and the trailing true are passed as they stand; their meaning is defined by
            // VtsService.
            getRemote().sendVerification("doDriverLogin",
                    getHelper().getInt("driverid"),
                    getHelper().getString("mobileno"),
                    getHelper().getString(SessionConstant.IMEINO),
                    getHelper().getString("password"),
                    null,
                    null,
                    getHelper().getString(SessionConstant.FCMKEY),
                    "android",
                    Constants.TYPE,
                    "com.myschoolbusdriver.myschoolbusdriver",
                    Constants.PROJECT_ID,
                    "2.3",
                    true)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ApiResponse value) {
                            try {
                                showProgressDialog(false);
                                if (value == null) {
                                    makeToast(getString(R.string.oops_something_wrong_server));
                                    return;

                                }
                                // A null result throws inside the switch; the catch below then
                                // hides the progress dialog and shows "error".
                                switch (value.getResult()) {
                                    case "SUCCESS":
                                        // finish runs after the next activity starts, so this
                                        // screen leaves the back stack.
                                        if (isFromLogin) {
                                            getHelper().putBoolean(SessionConstant.ISLOGIN, false);
                                            logout();
                                            openNewActivity(Login.class);
                                            finish();
                                        } else {
                                            getHelper().putString(SessionConstant.ACTIVATION_KEY, "");
                                            // The server IP and the Retrofit URL are both restored
                                            // to defaults before StartUpPage opens, so activation
                                            // starts again from a blank state.
                                            SocketConnection.resetServerIp();
                                            getHelper().putBoolean(SessionConstant.ISUSERACTIVATE, false);
                                            logout();
                                            MyRetrofit.setDefaultUrl(baseContext);
                                            openNewActivity(StartUpPage.class);
                                            finish();
                                        }
                                        break;
                                    case "FAIL":
                                        try {

                                            String message = value.message;
                                            // A null message makes this call throw, and the inner
                                            // catch then ends the case with no toast.
                                            if (message.equalsIgnoreCase("")) {
                                                message = getString(R.string.oops_something_wrong_server);
                                            }

                                            if (value.lngCode != null) {
                                                sUserLanguageCode = value.lngCode;
                                            }

                                            // For a code other than "en", a toast appears only if
                                            // Utility reports the language on the device. It shows
                                            // lngMessage, or message when lngMessage is null. For
                                            // example, lngCode set to a language the phone lacks
                                            // gives no toast at all.
                                            if (!sUserLanguageCode.equals("en")) {
                                                if (Utility.isLanguageAvailableInMobile(sUserLanguageCode)) {
                                                    makeLongToast(value.lngMessage != null ? value.lngMessage : message);
                                                }
                                            } else {
                                                makeLongToast(message);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    default:
                                        // Any result other than SUCCESS or FAIL shows the server's
                                        // message, or the generic server error when that message
                                        // is empty.
                                        String msg = value.getMessage();
                                        if (msg.equalsIgnoreCase("")) {
                                            msg = getResources().getString(R.string.oops_something_wrong_server);
                                        }
                                        makeLongToast(msg);
                                        break;
                                }

                            } catch (Exception e) {
                                showProgressDialog(false);
                                e.printStackTrace();
                                makeToast("error");
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing failures end here and get the generic server
                            // message.
                            showProgressDialog(false);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mNotificationReceiver);
    }

}
