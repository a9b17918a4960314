package com.welratec.btrackdriver.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.database.LocationDataDatabase;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.receiver.UserDataAlarmBroadCastReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides when LocationService sends records. Every Constants.TIME_INTERVAL seconds it turns
 * "isTracking" on while now lies in a stored trip window, widened by START_TRIP_THRESHOLD before
 * its start and END_TRIP_THRESHOLD after its end, and off otherwise. Every half hour an alarm
 * fires UserDataAlarmBroadCastReceiver, which refreshes those windows.
 */
public class UserDataService extends Service {
    public static final String TAG = "UserDataService";
    /**
     * LocationService's notification uses id 1; a separate id keeps the two foreground
     * notifications apart.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final int ALARM_REQUEST_CODE = 0;

    private SessionHelper helper;
    private Handler handler;
    private final Runnable tripWindowCheck = new Runnable() {
        @Override
        public void run() {
            checkTripWindow();
            handler.postDelayed(this, Constants.TIME_INTERVAL * 1000L);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The check and the alarm are set up once per service instance; repeated start commands, as
     * Main sends on every overview poll, do not reset them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        helper = new SessionHelper(this);
        handler = new Handler(Looper.getMainLooper());
        // The first check runs at once, then every TIME_INTERVAL seconds on the main thread.
        handler.post(tripWindowCheck);
        startAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Main starts this service with startForegroundService on API 26 and later.
            startForeground(NOTIFICATION_ID, createNotification());
        }
        return START_STICKY;
    }

    public Notification createNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel as LocationService: created once, and with IMPORTANCE_NONE its
            // notifications are not shown in the shade.
            if (mNotificationManager.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID) == null) {
                mNotificationManager.createNotificationChannel(
                        new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, Constants.NOTIFICATION_CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_NONE));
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
     * Tracking is on while any stored window, widened by the thresholds, holds now; the end of
     * the window that ends last is stored as the current trip end. Trips whose every window is
     * over are deleted, both rows at once since rows are deleted by trip id.
     */
    private void checkTripWindow() {
        try {
            long now = System.currentTimeMillis();
            ArrayList<TripOverviewItem.TripDetail> windows = LocationDataDatabase.getInstance(this).getTripDetailData();
            boolean isTracking = false;
            long currentTripEndTime = 0;
            Set<Integer> pendingTripIds = new HashSet<>();
            Set<Integer> overTripIds = new HashSet<>();
            for (TripOverviewItem.TripDetail window : windows) {
                long start = window.getTripStartTimeMillies() - Constants.START_TRIP_THRESHOLD;
                long end = window.getTripEndTimeMillies() + Constants.END_TRIP_THRESHOLD;
                if (now > end) {
                    overTripIds.add(window.getTripDefinitionId());
                } else {
                    pendingTripIds.add(window.getTripDefinitionId());
                    if (now >= start) {
                        isTracking = true;
                        currentTripEndTime = Math.max(currentTripEndTime, window.getTripEndTimeMillies());
                    }
                }
            }

            if (isTracking) {
                helper.putLong(SessionConstant.CURRENT_TRIP_END_TIME, currentTripEndTime);
            }
            helper.putBoolean(SessionConstant.IS_TRACKING, isTracking);

            overTripIds.removeAll(pendingTripIds);
            if (overTripIds.size() > 0) {
                StringBuilder tripIds = new StringBuilder();
                for (Integer tripId : overTripIds) {
                    if (tripIds.length() > 0) {
                        tripIds.append(",");
                    }
                    tripIds.append(tripId);
                }
                LocationDataDatabase.getInstance(this).deleteTripDetailData(tripIds.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PendingIntent getAlarmIntent() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, ALARM_REQUEST_CODE,
                new Intent(this, UserDataAlarmBroadCastReceiver.class), flags);
    }

    /**
     * The first alarm goes off half an hour from now, then every half hour. Setting it again
     * replaces the previous one, since the PendingIntent is the same.
     */
    private void startAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                    AlarmManager.INTERVAL_HALF_HOUR, getAlarmIntent());
        }
    }

    private void stopAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent();
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        alarmIntent.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service ends both the window check and the half-hour alarm.
        handler.removeCallbacks(tripWindowCheck);
        stopAlarm();
    }
}
