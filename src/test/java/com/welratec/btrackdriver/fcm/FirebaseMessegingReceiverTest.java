/*
 * Tests that drive the app's messaging service with hand-built data pushes and check what the
 * service leaves behind: the notification it posts, the screen it starts or that a tap on the
 * notification opens, and the session after a vehicle change or a sign-out. Each test seeds a
 * signed-in session first, then calls push, which delivers the bundle to a freshly created
 * service. The notifications and nextStarted helpers read the results off the Robolectric shadows.
 */
package com.welratec.btrackdriver.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;
import com.welratec.btrackdriver.ui.activity.Login;
import com.welratec.btrackdriver.ui.activity.Main;
import com.welratec.btrackdriver.ui.activity.StudentAttendance;
import com.welratec.btrackdriver.ui.activity.TripTimetable;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes handed to the messaging service as Firebase would: a RemoteMessage to onMessageReceived
 * of the created service.
 */
public class FirebaseMessegingReceiverTest extends AppTestCase {

    /**
     * An attendance push starts StudentAttendance at once. The ids arrive as strings in the push
     * but are read back as int extras with default 0, so a failed conversion shows up as 0.
     */
    @Test
    public void attendancePushOpensThatStop() {
        signedIn();
        push("is_attendance", "true", "title", "Sola Cross Roads", "body", "Two students board here",
                "actual_trip_id", "3100012", "point_id", "102", "trip_type", "Pickup");
        Intent screen = nextStarted();
        assertEquals(StudentAttendance.class.getName(), screen.getComponent().getClassName());
        assertEquals(102, screen.getIntExtra(Constants.POINT_ID, 0));
        assertEquals(3100012, screen.getIntExtra(Constants.TRIP_ID, 0));
        assertEquals("Sola Cross Roads", screen.getStringExtra(Constants.POINT_NAME));
        assertEquals("Pickup", screen.getStringExtra(Constants.TRIP_TYPE));
        assertEquals("Two students board here", text(notifications().get(0)));
    }

    @Test
    public void activePushSwitchesToTheVehiclesTrackingDevice() {
        signedIn();
        push("title", "Vehicle changed", "body", "You drive GJ01CD5678 today", "is_active", "true", "VEHICLE_ID", "22");
        Notification notification = notifications().get(0);
        assertEquals("You drive GJ01CD5678 today", text(notification));
        assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // getNewImeiNumber answers with vehicle 22's tracking IMEI.
        waitFor("the new IMEI", () -> "356938035643817".equals(session().getString(SessionConstant.DEVICE_IMEI_NO)));
        assertEquals(22, session().getInt(SessionConstant.VEHICLE_ID));
    }

    @Test
    public void inactivePushSignsOutAndSendsOpenScreensToLogin() {
        // Tracking is on and a screen is open, so the test can see the sign-out turn both off.
        signedIn().putBoolean(SessionConstant.IS_TRACKING, true);
        TripTimetable screen = Robolectric.buildActivity(TripTimetable.class).setup().get();
        push("title", "Device deactivated", "body", "This phone no longer tracks the bus", "is_active", "false");
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(Constants.OPEN_FROM_NOTIFICATION_BAR, false));

        // The sign-out completes asynchronously, so the session is polled. Afterwards tracking is
        // off and the stored password is empty.
        waitFor("the sign-out", () -> !session().getBoolean(SessionConstant.ISLOGIN));
        assertFalse(session().getBoolean(SessionConstant.IS_TRACKING));
        assertEquals("", session().getString(SessionConstant.PASSWORD));
        // getNextStoppedService returns services in the order they were stopped, so
        // LocationService must stop before UserDataService.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(UserDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The open TripTimetable finishes and Login is started in its place.
        waitFor("the open screen to close", screen::isFinishing);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The arguments alternate key and value and must be even in count. Every value is stored as a
     * string, as in a data push.
     */
    private void push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service is created for each push. Idling the main looper afterwards lets work
        // posted by onMessageReceived finish before the assertions.
        FirebaseMessegingReceiver service = Robolectric.buildService(FirebaseMessegingReceiver.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing, so an absent body
        // fails the comparison with a readable value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
