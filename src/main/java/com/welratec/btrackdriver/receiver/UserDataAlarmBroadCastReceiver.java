/*
 * On each broadcast, sends two independent requests: one fetches the driver's next-trip data and
 * passes today's trips to Utility for database storage. The other repeats the driver login with
 * stored session values and, on success, starts the location and user-data services and marks the
 * device active. Both requests run on a new thread and deliver results on the main thread, and
 * neither waits for the other, so their completion order is not fixed. When the network is
 * unavailable, each request is skipped without any notice, and request errors are dropped.
 */
package com.welratec.btrackdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.extra.VTSApplication;
import com.welratec.btrackdriver.extra.utility.NetworkHelper;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.remote.ApiConstant;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.remote.MyRetrofit;
import com.welratec.btrackdriver.remote.VtsService;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * This receiver refreshes today's trips and logs the driver in again, starting LocationService and UserDataService on success.
 */
public class UserDataAlarmBroadCastReceiver extends BroadcastReceiver {

    /**
     * These three fields are set at the start of each onReceive and read later by the asynchronous
     * callbacks, after onReceive has returned. They always hold the values from the latest
     * broadcast.
     */
    private SessionHelper helper;
    private Context mContext;
    private Utility utility;
    public UserDataAlarmBroadCastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This must happen before the two requests below, because both requests and their
        // callbacks read mContext, utility and helper.
        mContext = context;
        utility = new Utility(mContext);
        helper = new SessionHelper(context);


        // Each call only subscribes and returns at once, so onReceive finishes before either
        // response arrives.
        getAllTripDetail();
        reLoginRequest();
    }

    /**
     * Posts the next-trip method with the stored driver id. The result is stored only when the
     * response is non-null, has a data body and reports SUCCESS, and when the list of today's
     * trips is non-empty.
     */
    private void getAllTripDetail() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            MyRetrofit.getInstance(mContext).create(VtsService.class)
                    .getLatestTripData(ApiConstant.MTHD_GETDRIVERNEXTTRIP, helper.getInt("driverid"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<TripOverviewItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ApiResponse<TripOverviewItem> tripData) {
                            // The conditions short-circuit in order, so getTodayTrips runs only
                            // for a successful response that has a data body.
                            if (tripData != null && tripData.getData() != null && tripData.getResult().equalsIgnoreCase(Constants.SUCCESS)) {
                                ArrayList<TripOverviewItem.TripDetail> tripList = tripData.getData().getTodayTrips();
                                if (tripList != null && tripList.size() > 0) {
                                    utility.performTripDataDatabaseOperation(tripList);
                                }
                            }
                        }

                        // A network or parse failure ends here with no retry. Any trips already
                        // stored stay unchanged.
                        @Override
                        public void onError(Throwable e) {
                        }


                        @Override
                        public void onComplete() {


                        }
                    });

        }
    }

    /**
     * Repeats the login call with the session's driver id, mobile number, IMEI, password, vehicle
     * id and school id, plus device details from Utility. The OTP, verification password and FCM
     * key are passed as null, the licence check is requested, and Logout is false.
     */
    private void reLoginRequest() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            MyRetrofit.getInstance(mContext).create(VtsService.class)
                    .sendVerification(ApiConstant.MTHD_SENDOTP, helper.getInt("driverid"),
                            helper.getString("mobileno"), helper.getString(SessionConstant.IMEINO)
                            , helper.getString("password"), null, null
                            , null, "android", "40", "com.myschoolbusdriver.myschoolbusdriver", "2.3", Constants.TYPE
                            , Utility.getPhoneBrandName(), Utility.getPhoneModel(), Utility.getOsVersion(), Utility.getAppVersion()
                            , helper.getInt("vehicleId"), true, helper.getInt("schoolId"), false)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<JsonObject>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<JsonObject>> result) {
                            if (result != null) {
                                try {
                                    // On SUCCESS, both services are started and isDeviceActive is
                                    // stored as true. Any other result stores false and starts
                                    // nothing.
                                    if (result.getResult().equalsIgnoreCase(Constants.SUCCESS)) {
                                        mContext.startService(new Intent(mContext, LocationService.class));
                                        mContext.startService(new Intent(mContext, UserDataService.class));
                                        helper.putBoolean("isDeviceActive", true);
                                    } else {
                                        helper.putBoolean("isDeviceActive", false);
                                    }
                                    // Only the first element of the data list is checked for
                                    // USERTIMEZONE. With an empty list, for example after a FAIL
                                    // result, isDeviceActive is already written as false, and then
                                    // get(0) throws, which the catch below absorbs.
                                    if(result.getData().get(0).has("USERTIMEZONE"))
                                    {
                                        // The same session key feeds the UserTimezone query
                                        // parameter that MyRetrofit's interceptor adds to every
                                        // later request.
                                        helper.putString(SessionConstant.USERTIMEZONE, result.getData().get(0).get("USERTIMEZONE").getAsString());
                                        VTSApplication.getInstance().setUserTimeZone();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }
    }
    /**
     * Asks whether the device is active by its IMEI, and applies the same rule as the re-login
     * response: SUCCESS starts both services and stores true, any other result stores false.
     */
    private void checkMobiGPSDevice() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            MyRetrofit.getInstance(mContext).create(VtsService.class)
                    .isDeviceActive(ApiConstant.MTHD_ISDEVICEACTIVE, helper.getString(SessionConstant.IMEINO))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ApiResponse result) {

                            if (result != null) {
                                if (result.getResult().equalsIgnoreCase(Constants.SUCCESS)) {
                                    mContext.startService(new Intent(mContext, LocationService.class));
                                    mContext.startService(new Intent(mContext, UserDataService.class));
                                    helper.putBoolean("isDeviceActive", true);
                                } else {
                                    helper.putBoolean("isDeviceActive", false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }


                        @Override
                        public void onComplete() {


                        }
                    });

        }
    }
}
