/*
 * Handles push messages for the driver app and turns each one into a notification plus a follow-up
 * action. onMessageReceived sends a message to the attendance path if its data contains
 * "is_attendance", and to the general path otherwise. The attendance path opens StudentAttendance
 * and posts a notification, but only after a login has been visited. The general path posts a
 * notification, then either asks the server for a new device number for the vehicle or logs the
 * driver out. The SessionHelper built in onCreate is the shared state every path reads and writes,
 * so it must exist before any message is handled.
 */
package com.welratec.btrackdriver.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.model.LoginImeiDetailItem;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.remote.MyRetrofit;
import com.welratec.btrackdriver.remote.VtsService;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;
import com.welratec.btrackdriver.ui.activity.Login;
import com.welratec.btrackdriver.ui.activity.Main;
import com.welratec.btrackdriver.ui.activity.StudentAttendance;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FirebaseMessegingReceiver extends FirebaseMessagingService {
    /**
     * Both notification paths share this channel id and CHANNEL_NAME, so one channel setting
     * covers every notification posted here.
     */
    private static final String CHANNEL_ID = "channelId_01";
    private static final String CHANNEL_NAME = "channel_01";
    /**
     * Every notification goes into this group and marks itself as the group summary.
     */
    private static final String GCM_GROUP = "gcm_group";
    /**
     * Created in onCreate and used by all handlers and both network callbacks to read credentials
     * and store results.
     */
    private SessionHelper helper;
    /**
     * Rewritten for every general notification so each one gets its own id; attendance
     * notifications use the fixed id 0 instead.
     */
    public static int notify_no = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new SessionHelper(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("FCM", "Call onMessageReceived" + "\n" + remoteMessage);
        // Only the presence of the key is checked, so any value, even "false", selects the
        // attendance path.
        if (remoteMessage.getData().containsKey("is_attendance")) {
            createNotificationAttendance(remoteMessage);
        } else {
            // A missing "is_active" parses as false, which leads to logout, and a missing
            // VEHICLE_ID becomes 0; a non-numeric VEHICLE_ID throws here, outside any try. The
            // time is 12-hour "hh:mm", so a message at 14:05 shows "02:05".
            createNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), Boolean.parseBoolean(remoteMessage.getData().get("is_active")), new SimpleDateFormat("hh:mm", Locale.getDefault()).format(System.currentTimeMillis()), remoteMessage.getData().get("VEHICLE_ID") == null ? 0 : Integer.parseInt(remoteMessage.getData().get("VEHICLE_ID")));
        }
    }

    /**
     * Shows a custom-layout notification whose tap target and follow-up server call both depend on
     * isActive. Any exception is printed and swallowed, and it also skips the follow-up call.
     */
    public void createNotification(String title, String msg, boolean isActive, String notifyTime, int vehicleId) {
        try {
            Intent mainIntent;
            Intent loginIntent;
            mainIntent = new Intent(this, Main.class);
            loginIntent = new Intent(this, Login.class);

            PendingIntent contentIntent;
            // Active drivers go to Main; otherwise Login opens with a flag saying it was launched
            // from the notification bar. With request code 0 and FLAG_UPDATE_CURRENT, a later
            // notification's extras replace the earlier ones for the same activity.
            if (isActive) {
                contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                loginIntent.putExtra("openFromNotificationBar", true);
                contentIntent = PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            }
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // custom notification
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.lay_notify_view);
            // Fills the custom layout with the icon, the message title and body, and the time
            // string formatted by the caller.
            contentView.setImageViewResource(R.id.iv_appicon, R.mipmap.ic_launcher);
            contentView.setTextViewText(R.id.tv_title, title);
            contentView.setTextViewText(R.id.tv_time, notifyTime);
            contentView.setTextViewText(R.id.tv_msg, msg);

            // The standard title and text are also set, so a plain view exists alongside the
            // custom RemoteViews content.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("" + getApplicationContext().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis()).setSound(soundUri).setContentText(msg)
                    .setContentTitle(getString(R.string.app_name)).setAutoCancel(true).setContentIntent(contentIntent)
                    .setContent(contentView).setGroupSummary(true).setGroup(GCM_GROUP);

            // Priority only affects devices below Android O; from O on, the channel's
            // IMPORTANCE_HIGH decides how intrusive the notification is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // The cast keeps the low 32 bits of the millisecond clock, so the id can be negative,
            // but it differs between calls and notifications do not overwrite each other.
            notify_no = (int) System.currentTimeMillis();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is created again on every notification; creating it again with the same
            // id is allowed, and on O and later a notification cannot be shown without its
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            if (notificationManager != null) {
                notificationManager.notify(notify_no, builder.build());
            }

            // Runs after the notification is posted, so the driver sees the message even if the
            // network call fails.
            if (isActive) {
                // The new vehicle id is stored with its device number once the server answers.
                changeImeiNumber(vehicleId);
            } else {
                callLogout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens StudentAttendance straight from the service and posts a notification, but only when
     * LOGINVISITED is true; otherwise the message is dropped. A missing or non-numeric point_id or
     * actual_trip_id makes Integer.valueOf throw, and the catch below then stops both the screen
     * and the notification.
     */
    public void createNotificationAttendance(RemoteMessage remoteMessage) {
        try {
            String title = remoteMessage.getData().get("title");
            String msg = remoteMessage.getData().get("body");
            String tripId = remoteMessage.getData().get("actual_trip_id");
            String pointId = remoteMessage.getData().get("point_id");
            String tripType = remoteMessage.getData().get("trip_type");
            if (helper.getBoolean(SessionConstant.LOGINVISITED)) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context,
                // and CLEAR_TOP brings an existing StudentAttendance to the top instead of
                // stacking another copy.
                startActivity(new Intent(this, StudentAttendance.class).putExtra("point_id", Integer.valueOf(pointId)).putExtra("tripId", Integer.valueOf(tripId)).putExtra("pointName", title).putExtra("tripType", tripType).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // custom notification
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.lay_notify_view);
                contentView.setImageViewResource(R.id.iv_appicon, R.mipmap.ic_launcher);
                contentView.setTextViewText(R.id.tv_title, title);
                contentView.setTextViewText(R.id.tv_msg, msg);

                // No content intent is set, so tapping this notification only dismisses it.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker("" + getApplicationContext().getString(R.string.app_name))
                        .setWhen(System.currentTimeMillis()).setSound(soundUri).setContentText(msg)
                        .setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
                        .setContent(contentView).setGroupSummary(true).setGroup(GCM_GROUP);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }

                // The fixed id 0 means each new attendance notification replaces the previous one.
                if (notificationManager != null)
                    notificationManager.notify(0, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "doDriverLogin" request with the stored driver id, mobile number, device number,
     * password and FCM key. A SUCCESS result clears the local session; FAIL or a network error
     * shows a toast.
     */
    private void callLogout() {
        try {
            // The work runs on a new thread and the result is delivered on the main thread, so the
            // toasts and session writes below happen on the UI thread.
            MyRetrofit.getInstance(this).create(VtsService.class)
                    .sendVerification("doDriverLogin", helper.getInt("driverid"), helper.getString("mobileno"), helper.getString(SessionConstant.IMEINO),
                            helper.getString("password"), null, null, helper.getString(SessionConstant.FCMKEY), "android", Constants.TYPE, "com.myschoolbusdriver.myschoolbusdriver",
                            Constants.PROJECT_ID, "2.3", true)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ApiResponse response) {
                            if (response != null) {
                                try {
                                    // Only the exact strings "FAIL" and "SUCCESS" are handled; any
                                    // other result is ignored, and a null result throws inside the
                                    // switch and is caught below.
                                    switch (response.getResult()) {
                                        case "FAIL":
                                            Toast.makeText(FirebaseMessegingReceiver.this, getString(R.string.oops_something_wrong_server), Toast.LENGTH_SHORT).show();
                                            break;

                                        case "SUCCESS":
                                            // Clears the login flags, tracking, stored credentials
                                            // and language, then stops the services and deletes
                                            // the local database. The broadcast comes last, so
                                            // anything listening for NOTIFICATION_RECEIVER sees
                                            // the session already reset.
                                            helper.putBoolean(SessionConstant.ISLOGIN, false);
                                            helper.putBoolean(SessionConstant.LOGINVISITED, false);
                                            helper.putBoolean("isTracking", false);
                                            helper.putString("mobileno", "");
                                            helper.putString("password", "");
                                            helper.putString("userLanguage", "en");
                                            stopAllService();
                                            sendBroadcast(new Intent(Constants.NOTIFICATION_RECEIVER));
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(FirebaseMessegingReceiver.this, getString(R.string.oops_something_wrong_server), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new device number for vehicleId, which is 0 when the message had no VEHICLE_ID.
     * On SUCCESS with data it stores deviceImeiNo and vehicleId in the session. Errors are ignored
     * and nothing is shown.
     */
    private void changeImeiNumber(int vehicleId) {
        try {
            MyRetrofit.getInstance(this).create(VtsService.class)
                    .getNewImeiNumber("getNewImeiNumber", helper.getInt("driverid"), helper.getString(SessionConstant.IMEINO), vehicleId,
                            helper.getString(SessionConstant.FCMKEY), "android", "com.myschoolbusdriver.myschoolbusdriver")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<LoginImeiDetailItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ApiResponse<LoginImeiDetailItem> response) {
                            if (response != null) {
                                // The result is compared ignoring case, so "success" also counts.
                                if (response.getResult().equalsIgnoreCase("SUCCESS") && response.getData() != null) {
                                    LoginImeiDetailItem data = response.getData();
                                    if (data != null) {
                                        helper.putString("deviceImeiNo", data.getDeviceImeiNo());
                                        helper.putInt("vehicleId", data.getVehicleId());
                                    }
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after a successful logout. It stops both background services and deletes the
     * "driverDB.DB" database, so none of the logged-out driver's data stays on the device.
     */
    private void stopAllService() {
        stopService(new Intent(this, LocationService.class));
        stopService(new Intent(this, UserDataService.class));
        deleteDatabase("driverDB.DB");
    }
}
