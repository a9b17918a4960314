package com.welratec.btrackdriver.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.database.LocationDataDatabase;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.receiver.UserDataAlarmBroadCastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * UserDataService decides from today's stored trip windows whether LocationService sends records.
 * The backend stand-in gets a school whose clock reads about noon now, so trips can be timed
 * around the current clock within the school's day.
 */
public class UserDataServiceTest extends AppTestCase {

    private static final ZoneId ZONE = ZoneId.of(NOON_ZONE);
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private final List<String> windows = new ArrayList<>();

    @Test
    public void tracksDuringTheDropLegItsAlarmFetched() throws Exception {
        trip31(-300, -270, -10, 60);
        signedIn();
        ServiceController<UserDataService> service = Robolectric.buildService(UserDataService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(UserDataAlarmBroadCastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The alarm goes off: its broadcast reaches the receiver.
        new UserDataAlarmBroadCastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Today's pickup and drop windows of trip 31, each from its start to its end.
        waitFor("today's trip windows", () -> storedWindows().equals(windows));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.TIME_INTERVAL));
        assertTrue(session().getBoolean(SessionConstant.IS_TRACKING));
        assertEquals(windows.get(1).split("-")[1], String.valueOf(session().getLong(SessionConstant.CURRENT_TRIP_END_TIME)));

        service.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void tracksOnlyInsideTheWindowsWidenedByTheThresholds() throws Exception {
        signedIn();
        Robolectric.buildService(UserDataService.class).create().startCommand(0, 1);
        // Trip 31's pickup and drop, in minutes from now: starting within 30 minutes ...
        assertTracking(true, 20, 50, 240, 270);
        assertTracking(false, 40, 70, 240, 270);
        // ... or ended within two hours.
        assertTracking(true, -90, -60, 240, 270);
        assertTracking(false, -240, -210, -180, -150);
        // Windows that are over are deleted.
        assertTrue(storedWindows().isEmpty());
    }

    @Test
    public void storesTheWindowsAgainAfterAnAppUpdateUpgradesTheDatabase() throws Exception {
        trip31(20, 50, 240, 270);
        signedIn();
        // An installed database of version 1 opened by a later version of the app.
        LocationDataDatabase database = LocationDataDatabase.getInstance(app);
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        new UserDataAlarmBroadCastReceiver().onReceive(app, new Intent(app, UserDataAlarmBroadCastReceiver.class));
        waitFor("today's trip windows", () -> storedWindows().equals(windows));
    }

    /** The half-hour refresh stores trip 31 timed so; the service's next check decides. */
    private void assertTracking(boolean tracking, int... minutes) throws Exception {
        trip31(minutes);
        new UserDataAlarmBroadCastReceiver().onReceive(app, new Intent(app, UserDataAlarmBroadCastReceiver.class));
        waitFor("the windows " + Arrays.toString(minutes), () -> storedWindows().equals(windows));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.TIME_INTERVAL));
        assertEquals(Arrays.toString(minutes), tracking, session().getBoolean(SessionConstant.IS_TRACKING));
    }

    /**
     * Runs the backend on the shipped data in ZONE, driver 11 having only trip 31 (trip 33 handed
     * to driver 12), its pickup and drop at these minutes from now.
     */
    private void trip31(int... minutes) throws Exception {
        JsonObject school = shippedSchool();
        school.addProperty("time_zone", NOON_ZONE);
        JsonArray trips = school.getAsJsonArray("trips");
        trips.get(2).getAsJsonObject().addProperty("driver_id", 12);
        JsonObject trip = trips.get(0).getAsJsonObject();
        windows.clear();
        LocalTime now = LocalTime.now(ZONE);
        for (int leg = 0; leg < 2; leg++) {
            String start = now.plusMinutes(minutes[2 * leg]).format(HH_MM);
            String end = now.plusMinutes(minutes[2 * leg + 1]).format(HH_MM);
            JsonObject times = new JsonObject();
            times.addProperty("start", start);
            times.addProperty("end", end);
            trip.add(leg == 0 ? "pickup" : "drop", times);
            windows.add(millis(start) + "-" + millis(end));
        }
        useBackendData("{\"schools\": [" + school + "]}");
    }

    private static long millis(String time) {
        return LocalDate.now(ZONE).atTime(LocalTime.parse(time)).atZone(ZONE).toInstant().toEpochMilli();
    }

    private List<String> storedWindows() {
        List<String> stored = new ArrayList<>();
        for (TripOverviewItem.TripDetail window : LocationDataDatabase.getInstance(app).getTripDetailData()) {
            stored.add(window.getTripStartTimeMillies() + "-" + window.getTripEndTimeMillies());
        }
        return stored;
    }
}
