/*
 * Runs a foreground location-tracking service that turns fused-provider locations into live and
 * history protocol strings for ServerUtility. onCreate registers a pickup/drop receiver and
 * connects a GoogleApiClient, and onConnected or onStartCommand then requests updates and starts a
 * 30-second timer. Each location batch is filtered by accuracy into the static mLastLocation.
 * whenAngleChanged passes it on to findLocation only on turns, while the timer passes it on every
 * 30 seconds and the receiver passes it on with trip and student ids. findLocation keeps a
 * previous/current pair for heading, time and fallback speed, and sends only while the session
 * flags allow it.
 */
package com.welratec.btrackdriver.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.Protocal;
import com.welratec.btrackdriver.extra.ServerUtility;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.extra.utility.Utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static fields are read by other code through the getters below; the instance fields hold
 * state shared by the callback, the timer thread and the receiver.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG_GPS_SERVICE = "LocationService";
    private static LocationRequest mLocationRequest;
    /**
     * Latest accepted location, written by the getLastLocation listener and by the location
     * callback; it stays null until the first one arrives, and the timer and receiver do nothing
     * until then.
     */
    private static Location mLastLocation;
    private static GoogleApiClient mGoogleApiClient;
    public static LocationService locationService;
    private SessionHelper helper;
    private Utility utility;
    private Protocal protocal;
    /**
     * Heading in whole degrees, from -180 to 180, between findLocation's last two points; it goes
     * into every protocol string and is static so getLastAngle needs no instance.
     */
    private static int curAngle = 0;
    /**
     * Heading pair used only for turn detection in whenAngleChanged, kept apart from curAngle so
     * timer and receiver calls do not disturb it.
     */
    private int curAngleData = 0;
    private int perAngleData = 0;
    private Timer timer;
    private CustomTimerTask timerTask;
    private static int signalSupport = 0;
    // Value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
    private ServerUtility serverUtility;
    private FusedLocationProviderClient mFusedProviderClient;
    private MyLocationCallBack locationCallback;
    private int dataCounter = 0;
    /**
     * Counts locations rejected for accuracy of 60 m or worse; accurate locations do not reset it,
     * so it can build up across batches.
     */
    private int accuracyCount = 0;
    /**
     * Previous and current points of findLocation; speedCalculation measures distance and time
     * between them.
     */
    private Location perLocation;
    private Location curLocation;
    private Location curLocationAngel;
    private Location preLocationAngel;
    /**
     * Timestamp sent with each record, starting at wall-clock time until a location supplies one.
     */
    private long curTime;

    public static int getLastAngle() {
        return curAngle;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public static LocationRequest getLocationRequest() {
        return mLocationRequest;
    }

    /**
     * Null until the first accepted location.
     */
    public static Location getCurrentLocation() {
        return mLastLocation;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcastReceiver();
        // Static handle that lets other code reach the running instance.
        locationService = this;
        helper = new SessionHelper(this);
        utility = new Utility(this);
        protocal = new Protocal(this);
        curTime = System.currentTimeMillis();
        serverUtility = new ServerUtility(this);
        init();
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.STUDENT_PICKUP_DROP_ACTION);
        // The flag-taking overload is used from API 33; not exported keeps broadcasts from other
        // apps out of this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, filter, RECEIVER_NOT_EXPORTED_FLAG);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * Sends the current location through findLocation with the intent's trip and student ids; if
     * no location is known yet, the event is dropped.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null &&
                    intent.getAction().matches(Constants.STUDENT_PICKUP_DROP_ACTION)) {
                if (LocationService.getCurrentLocation() != null) {
                    String tripId = intent.getStringExtra("tripId");
                    String studentId = intent.getStringExtra("studentId");

                    findLocation(LocationService.getCurrentLocation(), tripId, studentId, true);
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG_GPS_SERVICE, "onStartCommand");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService, as startService does on O and later,
            // must call startForeground soon after, so this runs before anything that can return
            // early.
            startForeground(Constants.NOTIFICATION_ID, createNotification());
        }

        // One client and one callback for the life of the service: every start command requests
        // updates again, and a new client or callback would add a second registration.
        if (mFusedProviderClient == null) {
            mFusedProviderClient = LocationServices.getFusedLocationProviderClient(this);
        }

        // Without either location permission nothing is requested; START_STICKY still asks the
        // system to restart the service later.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return START_STICKY;
        }

        // Seeds every previous/current pair with one stored location, so the first real update
        // already has a previous point. The listener runs later, after this method has returned.
        mFusedProviderClient.getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                mLastLocation = location;
                perLocation = mLastLocation;
                curTime = location.getTime();
                curLocation = location;
                curLocationAngel = location;
                preLocationAngel = location;
            }
        });

        // onCreate always builds mGoogleApiClient and runs before this, so it is not null here.
        // While it is still connecting, connect() does nothing and onConnected requests the updates.
        if (mGoogleApiClient.isConnected()) {
            createLocationRequest();
        } else {
            mGoogleApiClient.connect();
        }

        return START_STICKY;
    }

    /**
     * Builds a notification on the channel without creating that channel.
     */
    private Notification getNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name));
        return builder.build();
    }

    /**
     * Creates the channel once, with IMPORTANCE_NONE. Before O there are no channels, so the
     * builder takes only the context and the app name goes in the content text.
     */
    public Notification createNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID) == null) {
                mNotificationManager.createNotificationChannel(
                        new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, Constants.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE));
            }
            mBuilder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name));
        } else {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(getString(R.string.app_name));
        }
        return mBuilder.build();
    }

    /**
     * Replaces the static client with a new one and connects; a successful connection reaches
     * onConnected, which requests updates.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * One callback object is kept so that removeUpdate and requestUpdate always refer to the same
     * registration. A new request is built on every call: updates about every 5 s, never faster
     * than 2 s, and only after 5 m of movement. startTimer does nothing if the timer is already
     * running.
     */
    protected void createLocationRequest() {
        if (locationCallback == null) {
            locationCallback = new MyLocationCallBack();
        }
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(5);

        requestUpdate();
        startTimer();
    }

    /**
     * Relies on onStartCommand having created mFusedProviderClient. Results come on the looper of
     * the calling thread.
     */
    public void requestUpdate() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mFusedProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
    }

    public void removeUpdate() {
        mFusedProviderClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        createLocationRequest();
    }

    /**
     * Reconnects by building a new client, but only while logged in; otherwise the service stays
     * disconnected.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (helper.getBoolean(SessionConstant.ISLOGIN)) {
            buildGoogleApiClient();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (helper.getBoolean(SessionConstant.ISLOGIN)) {
            buildGoogleApiClient();
        }
    }

    private void init() {
        buildGoogleApiClient();
    }

    /**
     * Synchronized because the Timer thread and the main-thread callers both shift perLocation,
     * curLocation, curTime and curAngle. Each call moves the current point to previous and takes
     * the new one as current.
     */
    public synchronized void findLocation(Location location, String tripId, String studentId, boolean isStudentTrip) {
        perLocation = curLocation;
        curLocation = location;

        String sp = getSpeed(location);


        if (perLocation != null && curLocation != null) {
            // The heading is only recomputed when the two points differ, so a stationary reading
            // keeps the last heading.
            if (!new LatLng(perLocation.getLatitude(), perLocation.getLongitude()).equals(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()))) {
                curAngle = (int) SphericalUtil.computeHeading(new LatLng(perLocation.getLatitude(), perLocation.getLongitude()),
                        new LatLng(curLocation.getLatitude(), curLocation.getLongitude()));
            }

            // Uses the location's own time when it is newer than the previous one. A repeated
            // location, such as the timer resending mLastLocation, has the same time and gets the
            // wall clock instead.
            if (perLocation.getTime() != curLocation.getTime()) {
                curTime = location.getTime();
            } else {
                curTime = System.currentTimeMillis();
            }
        }

        // A pickup/drop record is sent at once with ON priority, whatever its accuracy or
        // movement. The ids are then reset, so any regular record sent later in this call carries
        // the default ids.
        if (isStudentTrip) {
            sendLive(location, speed(sp, location), curTime, Constants.ON, tripId, studentId);
            tripId = Constants.DEFAULT_TRIP_ID;
            studentId = Constants.DEFAULT_STUDENT_ID;
        }

        if (isStudentTrip)
            Log.d("StudentTrip", "TripId -->" + tripId + "StudentId -->" + studentId);
        if (perLocation == null || curLocation == null) {
            return;
        }

        if (helper.getBoolean("isDeviceActive")) {

            if (helper.getBoolean("isTracking")) {
                // Both latitude and longitude must change to count as movement; a change in only
                // one of them takes the stationary branch.
                if (perLocation.getLatitude() != location.getLatitude() &&
                        perLocation.getLongitude() != location.getLongitude()) {
                    // Moving and accurate to under 60 m gives a live record plus a
                    // LOCATION_RECEIVER broadcast; a less accurate one is only sent with OFF
                    // priority.
                    if (location.getAccuracy() < 60.0) {
                        //Send Broadcast
                        sendLive(location, speed(sp, location), curTime, Constants.ON, tripId, studentId);
                        sendBroadcast(new Intent(Constants.LOCATION_RECEIVER));
                    } else {
                        // Send Capture Data
                        sendLive(location, speed(sp, location), curTime, Constants.OFF, tripId, studentId);
                    }
                } else {
                    // When stationary, a record goes out only if the reported speed is exactly
                    // "0.0", and only readings under 11 m count as accurate.
                    if (sp.equalsIgnoreCase("0.0")) {
                        if (dataCounter == 0) {
                            dataCounter = dataCounter + 1;
                            if (location.getAccuracy() < 11.0) {
                                //Send Broadcast
                                sendLive(location, speed(sp, location), curTime, Constants.ON, tripId, studentId);
                                sendBroadcast(new Intent(Constants.LOCATION_RECEIVER));
                            } else {
                                // Send Capture Data
                                sendLive(location, speed(sp, location), curTime
                                        , Constants.OFF, tripId, studentId);
                            }
                            dataCounter = 0;
                        }
                    }
                }

            } else {
                // When not tracking, nothing is sent; only the broadcast goes out, under the same
                // accuracy limits.
                if (perLocation.getLatitude() != location.getLatitude() &&
                        perLocation.getLongitude() != location.getLongitude()) {
                    if (location.getAccuracy() < 60.0) {
                        sendBroadcast(new Intent(Constants.LOCATION_RECEIVER));
                    }
                } else {
                    if (sp.equalsIgnoreCase("0.0")) {
                        if (dataCounter == 0) {
                            dataCounter = dataCounter + 1;
                            if (location.getAccuracy() < 11.0) {
                                sendBroadcast(new Intent(Constants.LOCATION_RECEIVER));
                            }
                            dataCounter = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a live string (flag "1" plus network type) and a history string (flag "0" plus
     * "#status") from the same values. Both are handed to ServerUtility only while isTracking is
     * set.
     */
    public void sendLive(Location location, String speed, long sendingTime, String priority, String tripId, String studentId) {
        int satelliteCount = getSatelliteCount();
        String dataNetwork = utility.getConnectivityType();
        String liveProtocalStr = protocal.setProtocalString(Constants.LIVEDATA, location, speed, priority,
                signalSupport, satelliteCount, curAngle, "1", dataNetwork, sendingTime, "1",
                tripId, studentId);
        String historyProtocalStr = protocal.setProtocalString(Constants.HISTORYDATA, location, speed, priority,
                signalSupport, satelliteCount, curAngle, "0", "#status", sendingTime, "1",
                tripId, studentId);


        if (helper.getBoolean("isTracking")) {
            serverUtility.setLiveData(liveProtocalStr, historyProtocalStr);
        }
    }

    /**
     * When the reported speed is zero and accuracy is under 10 m, speedCalculation's
     * distance-over-time value is used instead. For example, 50 m between points 5 s apart gives
     * "36.0".
     */
    public String speed(String sp, Location location) {
        if (sp.equalsIgnoreCase("0.0") && location.getAccuracy() < 10.0) {
            sp = speedCalculation();
        }
        return sp;
    }

    /**
     * Returns the smaller way round the circle, from 0 to 180 for headings within -180 to 180. For
     * example, 350 and 10 give a difference of 340, and the result is min(340, 20) = 20.
     */
    private int DifferenceBetweenAngles(int angle0, int angle1) {
        int difference = Math.abs(angle1 - angle0);
        return Math.min(difference, 360 - difference);
    }

    /**
     * For example, 2.5 m/s becomes 9.0 and then "9.0". A speed of 0 becomes "0.0", the exact text
     * findLocation and speed test for.
     */
    public String getSpeed(Location location) {
        double speed = convertSpeed(location.getSpeed());
        return String.valueOf(roundDecimal(speed, 2));
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so HALF_UP rounds that value. For
     * example, 1.005 is stored just below 1.005 and rounds to 1.0.
     */
    public double roundDecimal(double value, final int decimalPlace) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Marks the app inactive, then restarts if logged in; otherwise startService stops updates
        // and the timer.
        super.onTaskRemoved(rootIntent);
        Constants.IS_ACTIVE = false;
        startService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Goes through the same restart-or-stop path as task removal.
        startService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered once in onCreate, so unregistered once here. Updates, client and timer end
        // with this service; when it restarts itself while tracking is on, the new one starts them.
        unregisterReceiver(mBroadcastReceiver);
        disconnectGoogleClient();
        stopTimer();
        if (helper.getBoolean("isTracking")) {
            startService();
        }
    }

    /**
     * On O and later, startForegroundService obliges the service to call startForeground, which
     * onStartCommand does.
     */
    public void startService() {
        if (helper.getBoolean(SessionConstant.ISLOGIN)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, LocationService.class));
            } else {
                startService(new Intent(this, LocationService.class));
            }
        } else {
            disconnectGoogleClient();
            stopTimer();
        }
    }

    /**
     * The first run comes at once, then one every 30 s at a fixed rate. The null checks keep a
     * second call from starting another timer.
     */
    private void startTimer() {
        try {
            if (timerTask == null && timer == null) {
                timer = new Timer();
                timerTask = new CustomTimerTask();
                timer.scheduleAtFixedRate(timerTask, 0, 30000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both fields are cleared and startTimer will
     * build new ones.
     */
    private void stopTimer() {
        if (timer != null && timerTask != null) {
            timer.purge();
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    public double meterFromLatLng(double[] lat_a, double[] lng_a) {

        double distance = 0;
        try {

            // This is the spherical law of cosines, using 57.2958 degrees per radian and an earth
            // radius of 6378.70 km. Each array is the {latitude, longitude} of one point, and the
            // result is in meters. For equal points rounding can put the cosine just above 1, where
            // acos gives NaN, so it is held at 1.
            double dlong = (lat_a[1] / 57.2958) - (lng_a[1] / 57.2958);
            distance = (Math.sin(lat_a[0] / 57.2958) * Math.sin(lng_a[0] / 57.2958) + Math.cos(lat_a[0] / 57.2958) * Math.cos(lng_a[0] / 57.2958) * Math.cos(dlong));
            distance = (Math.acos(Math.min(distance, 1.0))) * 6378.70;

        } catch (Exception e) {
            System.out.println("Exception in meterFromLatLng()....." + e.getMessage());
            e.printStackTrace();
        }
        // For example, two points 0.01 degrees of latitude apart on the same longitude give 0.01 /
        // 57.2958 × 6378.70 ≈ 1.113 km, which is returned as about 1113 m.
        return distance * 1000;
    }

    /**
     * Keeps its own pair of points. The old heading is saved before the new one is computed, and
     * equal points leave the heading unchanged, so a stationary update never looks like a turn.
     */
    public void whenAngleChanged(Location location) {
        preLocationAngel = curLocationAngel;
        curLocationAngel = location;
        perAngleData = curAngleData;
        if (preLocationAngel != null && curLocationAngel != null) {
            if (!new LatLng(preLocationAngel.getLatitude(), preLocationAngel.getLongitude()).equals(new LatLng(curLocationAngel.getLatitude(), curLocationAngel.getLongitude()))) {
                curAngleData = (int) SphericalUtil.computeHeading(new LatLng(preLocationAngel.getLatitude(), preLocationAngel.getLongitude()),
                        new LatLng(curLocationAngel.getLatitude(), curLocationAngel.getLongitude()));
            }
        }
        // computeHeading gives degrees between -180 and 180, and the difference is taken the short
        // way round: going from 175 to -178 gives 7 and 5 to 14 gives 9, neither a turn. Only turns
        // of 10 degrees or more reach findLocation from here; the 30-second timer covers straight
        // driving.
        if (DifferenceBetweenAngles(perAngleData, curAngleData) >= 10) {
            findLocation(location, Constants.DEFAULT_TRIP_ID, Constants.DEFAULT_STUDENT_ID, false);
        }
    }


    public void disconnectGoogleClient() {
        // No callback before the first connect: nothing was requested, and Play services refuses
        // a null callback.
        if (mFusedProviderClient != null && locationCallback != null)
            mFusedProviderClient.removeLocationUpdates(locationCallback);
        // Disconnects the shared static client; a later connect, through buildGoogleApiClient,
        // requests the updates again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Uses the points from the latest findLocation call, measured with meterFromLatLng and timed
     * by their own location times. abs keeps the result positive if the times come out of order.
     */
    public String speedCalculation() {
        double caltulatedSpeed = 0;

        if (perLocation != null && curLocation != null) {
            double meters = meterFromLatLng(new double[]{perLocation.getLatitude(), perLocation.getLongitude()},
                    new double[]{curLocation.getLatitude(), curLocation.getLongitude()});
            double totalTripMiliSeconds = curLocation.getTime() - perLocation.getTime();

            double totalTripSeconds = totalTripMiliSeconds / 1000;

            if (totalTripSeconds != 0) {
                // Meters per second times 18/5 gives km/h. For example, 50 m in 5000 ms is 10 m/s,
                // or 36 km/h. Equal fix times leave the speed at 0.
                caltulatedSpeed = meters / totalTripSeconds * 18 / 5; //It converts speed from meter/second to km/hour.
                caltulatedSpeed = Math.abs(caltulatedSpeed);
            }
        }
        return String.valueOf(roundDecimal(caltulatedSpeed, 2));
    }

    /**
     * For example, 10 m/s × 3600 × 0.001 = 36 km/h.
     */
    public double convertSpeed(double speed) {
        // Converts speed from meter/second to km/hour
        return speed * 3600 * 0.001;
    }

    /**
     * Supplies the satellite count that sendLive puts into both strings; it returns 0.
     */
    public int getSatelliteCount() {
        return 0;
    }

    // TimerTask
    private class CustomTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.e(UserDataService.TAG, "Timer Resume Every 30 Sec for Location Data");
            if (mLastLocation != null) {
                try {
                    findLocation(mLastLocation, Constants.DEFAULT_TRIP_ID, Constants.DEFAULT_STUDENT_ID, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("e", "e", e);
                }

                new ServerUtility(LocationService.this).sendHistoryData();
            }
        }
    }

    // Binder
    private class MyBinder extends Binder {
        /**
         * Lets a bound client get this running instance.
         */
        LocationService getService() {
            return LocationService.this;
        }
    }

    public class MyLocationCallBack extends LocationCallback {

        public MyLocationCallBack() {
            super();
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Log.e("insert data", "insert data");
            if (locationResult.getLastLocation() != null) {
                for (Location location : locationResult.getLocations()) {
                    if (location.getAccuracy() < 60.0) {
                        mLastLocation = location;
                    } else {
                        accuracyCount++;
                        if (accuracyCount < 3) {
                            LocationService.this.removeUpdate();
                            LocationService.this.requestUpdate();
                        }
                        if (accuracyCount == 3) {
                            accuracyCount = 0;
                            mLastLocation = location;
                        }
                    }
                }

                if (mLastLocation != null) {
                    LocationService.this.whenAngleChanged(mLastLocation);
                }
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }
    }
}
