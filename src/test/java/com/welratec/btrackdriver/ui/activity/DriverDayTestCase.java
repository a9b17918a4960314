package com.welratec.btrackdriver.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.VTSApplication;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Driver 11 signed in, against a school whose data times the driver's trips in minutes from now.
 * The school's zone is a fixed offset in which it is now about noon, so legs a few hours around
 * now stay within today.
 */
abstract class DriverDayTestCase extends AppTestCase {

    static final double LAT = 23.0620;
    static final double LNG = 72.5430;

    private int fixes;

    /** Starts the stand-in with these trips of driver 11, the driver signed in. */
    void startWith(String... trips) throws Exception {
        StringBuilder students = new StringBuilder();
        for (String trip : trips) {
            int id = Integer.parseInt(trip.replaceAll("^\\{\"id\":(\\d+),.*", "$1"));
            for (int stop = 1; stop <= 3; stop++) {
                students.append(students.length() > 0 ? "," : "").append(String.format(Locale.ROOT,
                        "{\"id\":%d,\"first_name\":\"Kid%d\",\"last_name\":\"Roy\",\"class\":\"5\",\"division\":\"A\","
                                + "\"address\":\"Lane %d\",\"tag\":\"T%d\",\"image_id\":0,\"stop_id\":%d}",
                        id * 10 + stop, stop, stop, id * 10 + stop, id * 10 + stop));
            }
        }
        useBackendData("{\"schools\":[{\"id\":1,\"name\":\"Green Valley Public School\",\"activation_key\":\"premium\","
                + "\"time_zone\":\"" + NOON_ZONE + "\",\"server_name\":\"Green Valley Public School\","
                + "\"server_url\":\"http://school.example/\",\"ip_address\":\"127.0.0.1\",\"sender_id\":\"734018265901\","
                + "\"vehicles\":[{\"id\":21,\"number\":\"GJ01AB1234\",\"imei\":\"356938035643809\",\"active\":true}],"
                + "\"drivers\":[{\"id\":11,\"name\":\"Ramesh Patel\",\"mobile\":\"9876543210\",\"vehicle_id\":21}],"
                + "\"trips\":[" + String.join(",", trips) + "],\"students\":[" + students + "]}]}");
        // As Otp leaves it: English, and the school's zone as the phone's default.
        signedIn().putString(SessionConstant.USERTIMEZONE, NOON_ZONE);
        session().putString(SessionConstant.USER_LANGUAGE, "en");
        VTSApplication.getInstance().setUserTimeZone();
    }

    /**
     * A trip of driver 11 with three stops between "start" and "end" (the school), one student at
     * each, its pickup (and drop, when given) from and to these minutes from now.
     */
    static String trip(int id, String name, int[] pickup, int[] drop, int... days) {
        StringBuilder stops = new StringBuilder();
        String[] names = {"start", "Stop A", "Stop B", "Stop C", "end"};
        for (int i = 0; i < names.length; i++) {
            stops.append(i > 0 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"id\":%d,\"name\":\"%s\",\"address\":\"%s road\",\"latitude\":%.4f,\"longitude\":%.4f}",
                    id * 10 + i, names[i], names[i], LAT - i * 0.01, LNG));
        }
        StringBuilder dayList = new StringBuilder();
        for (int day : days.length > 0 ? days : new int[]{1, 2, 3, 4, 5, 6, 7}) {
            dayList.append(dayList.length() > 0 ? "," : "").append(day);
        }
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"driver_id\":11,\"schedule_days\":[" + dayList + "],"
                + "\"pickup\":" + leg(pickup) + (drop == null ? "" : ",\"drop\":" + leg(drop))
                + ",\"stops\":[" + stops + "]}";
    }

    private static String leg(int[] minutes) {
        return "{\"start\":\"" + at(minutes[0]) + "\",\"end\":\"" + at(minutes[1]) + "\"}";
    }

    /** Time of day in the school's zone, minutes from now. */
    static String at(int minutes) {
        return String.format(Locale.ROOT, "%tR", ZonedDateTime.now(ZoneId.of(NOON_ZONE)).plusMinutes(minutes));
    }

    /** "hh:mm a", as the stand-in writes it, of the school's time of day that many minutes from now. */
    static String clock(int minutes) {
        return LocalTime.parse(at(minutes)).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    /** Calendar day number (1 = Sunday) of today in the school's zone. */
    static int today() {
        return ZonedDateTime.now(ZoneId.of(NOON_ZONE)).getDayOfWeek().getValue() % 7 + 1;
    }

    /**
     * Runs the services the app has asked to start, as the system does: each created and given
     * its start command at once (no main-thread work in between).
     */
    void runStartedServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            startService(started);
        }
    }

    /** A GPS fix (5 m accuracy) at that place, 5 s after the previous one, handed to the app. */
    void fix(double latitude, double longitude) {
        gpsFix(latitude, longitude, 5, System.currentTimeMillis() + fixes * 5000L,
                (SystemClock.elapsedRealtime() + fixes * 5000L) * 1000000L);
        fixes++;
    }

    /** What a pull on the layout does: its refresh listener runs. */
    static void pull(View layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
