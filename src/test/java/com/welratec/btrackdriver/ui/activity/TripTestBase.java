package com.welratec.btrackdriver.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trip and attendance screens: a driver signed in (the session as StartUpPage, Login and Otp leave
 * it) and the shipped school data with trip 31's pickup and trip 32's drop running now.
 */
abstract class TripTestBase extends AppTestCase {

    static final int PICKUP = 1;
    static final int DROP = 2;

    /** Driver 11 (vehicle 21, trip 31) or driver 12 (vehicle 22, trip 32) signed in, the trips running. */
    void signInDuringTrips(int driverId) throws Exception {
        SessionHelper s = signedIn();
        if (driverId == 12) {
            s.putInt(SessionConstant.DRIVERID, 12);
            s.putInt(SessionConstant.VEHICLE_ID, 22);
            s.putString(SessionConstant.MOBILENO, "9876543211");
            s.putString(SessionConstant.DEVICE_IMEI_NO, "356938035643817");
        }
        s.putBoolean(SessionConstant.IS_TRACKING, true); // as UserDataService sets it inside a trip's window
        s.putString(SessionConstant.USERTIMEZONE, NOON_ZONE);
        JsonObject school = shippedSchool();
        school.addProperty("time_zone", NOON_ZONE);
        LocalTime now = ZonedDateTime.now(ZoneId.of(NOON_ZONE)).toLocalTime();
        JsonObject leg = new JsonObject();
        leg.addProperty("start", now.minusMinutes(30).toString().substring(0, 5));
        leg.addProperty("end", now.plusMinutes(50).toString().substring(0, 5));
        school.getAsJsonArray("trips").get(0).getAsJsonObject().add("pickup", leg);
        school.getAsJsonArray("trips").get(1).getAsJsonObject().add("drop", leg);
        useBackendData("{\"schools\": [" + school + "]}");
    }

    /** The actual trip id of that trip's leg today, as getDriverNextTrip gives it while it runs. */
    static int actualTripId(int tripId, int leg) {
        return tripId * 100000 + ZonedDateTime.now(ZoneId.of(NOON_ZONE)).getDayOfYear() * 10 + leg;
    }

    /** StudentAttendance's extras as TripPointNavigation's dialog passes them. */
    Intent attendanceFor(int tripId, int leg, int pointId, String pointName) {
        return new Intent(app, StudentAttendance.class).putExtra(Constants.POINT_ID, pointId)
                .putExtra(Constants.TRIPID, actualTripId(tripId, leg)).putExtra(Constants.POINT_NAME, pointName)
                .putExtra(Constants.TRIPTYPE, leg == PICKUP ? "Pickup" : "Drop");
    }

    /** The list's rows (laid out), each as its visible texts. */
    List<List<String>> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(visibleTexts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The row of the list showing that text. */
    View row(RecyclerView list, String text) {
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row shows " + text + ": " + rows);
        return null;
    }

    /** The message of an alert dialog, or null. */
    static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The pickup/drop broadcasts sent so far, each as "tripId/studentIds". */
    List<String> pickupDrops() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Constants.STUDENT_PICKUP_DROP_ACTION.equals(intent.getAction())) {
                sent.add(intent.getStringExtra("tripId") + "/" + intent.getStringExtra("studentId"));
            }
        }
        return sent;
    }

    /** The scanner view holds a camera: the library opens it on a thread of its own, then hands it over on the main thread. */
    static boolean hasCamera(View scanner) {
        return ReflectionHelpers.getField(scanner, "mCameraWrapper") != null;
    }

    /** The cameras opened and not yet released (a test using it names it in @Config(shadows)). */
    @Implements(Camera.class)
    public static class HeldCameras extends ShadowCamera {
        static final AtomicInteger held = new AtomicInteger();

        @Implementation
        protected static Camera open() {
            return open(0);
        }

        @Implementation
        protected static Camera open(int cameraId) {
            held.incrementAndGet();
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        @Override
        protected void release() {
            held.decrementAndGet();
            super.release();
        }
    }
}
