/*
 * Tests that the app's broadcast receivers react correctly for a signed-in and a signed-out
 * driver. The half-hour refresh stores today's trip windows and clears device activity. Boot and
 * GPS-switch broadcasts restart the services or record a shutdown. receive hands the broadcast
 * over and then idles the main looper. Started services are read back from the application shadow
 * in start order. Trip windows are compared as start-end epoch-millisecond pairs, built the same
 * way from the database and from the expected clock times.
 */
package com.welratec.btrackdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.database.LocationDataDatabase;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's broadcast receivers, each handed the broadcast the system sends it (an instance made
 * for it, onReceive with the application context), against the backend stand-in's shipped data.
 */
public class ReceiversTest extends AppTestCase {

    @Test
    public void halfHourRefreshStoresTodaysTripsAndTheRefusedLicenceTurnsTrackingOff() {
        signedIn();
        receive(new UserDataAlarmBroadCastReceiver(), new Intent(app, UserDataAlarmBroadCastReceiver.class));
        // Trip 31's pickup 07:00-07:45 and drop 13:30-14:15, today in the school's zone.
        List<String> trip31 = Arrays.asList(window("07:00", "07:45"), window("13:30", "14:15"));
        // The windows are stored off the main thread, so the list is polled until it matches
        // exactly, order included.
        waitFor("today's trips", () -> windowsOfTrip31().equals(trip31));
        // The shipped data refuses the licence, which clears IS_DEVICE_ACTIVE once the check's
        // answer arrives.
        waitFor("the licence check", () -> !session().getBoolean(SessionConstant.IS_DEVICE_ACTIVE));
        // The refresh itself starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootAndGpsSwitchRestartTheServicesOfASignedInDriver() {
        // IS_TRACKING true and SHUTDOWN 1 are set beforehand so the boot's reset of both can be
        // seen.
        signedIn().putBoolean(SessionConstant.IS_TRACKING, true);
        session().putInt(SessionConstant.SHUTDOWN, 1);
        receive(new BootCompletedReceiver(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService pops services in start order, so UserDataService must be started
        // before LocationService.
        assertStarted(UserDataService.class);
        assertStarted(LocationService.class);
        assertFalse(session().getBoolean(SessionConstant.IS_TRACKING));
        assertEquals(0, session().getInt(SessionConstant.SHUTDOWN, 1));

        // The boot's starts were all consumed above, so this checks only the GPS switch's own
        // start.
        receive(new GPSEventReceiver(), new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertStarted(LocationService.class);
    }

    @Test
    public void bootAndGpsSwitchStartNothingWhenSignedOut() {
        session().putBoolean(SessionConstant.IS_TRACKING, true);
        // QUICKBOOT_POWERON is handled as a boot too. When signed out, no service starts, yet the
        // tracking flag and the shutdown count are still reset.
        receive(new BootCompletedReceiver(), new Intent("android.intent.action.QUICKBOOT_POWERON"));
        receive(new GPSEventReceiver(), new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(session().getBoolean(SessionConstant.IS_TRACKING));
        assertEquals(0, session().getInt(SessionConstant.SHUTDOWN, 1));
        // Sent to it without an action, the receiver notes a shutdown.
        receive(new BootCompletedReceiver(), new Intent(app, BootCompletedReceiver.class));
        assertEquals(1, session().getInt(SessionConstant.SHUTDOWN, 0));
    }

    private void receive(BroadcastReceiver receiver, Intent intent) {
        receiver.onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStarted(Class<?> service) {
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static String window(String start, String end) {
        ZoneId zone = ZoneId.of("Asia/Kolkata");
        // Each clock time is taken on today's date in Asia/Kolkata, the zone signedIn stores; e.g.
        // 07:00 there is 01:30 UTC, so the window starts at today's 01:30 UTC in epoch
        // milliseconds.
        return LocalDate.now(zone).atTime(LocalTime.parse(start)).atZone(zone).toInstant().toEpochMilli() + "-"
                + LocalDate.now(zone).atTime(LocalTime.parse(end)).atZone(zone).toInstant().toEpochMilli();
    }

    private List<String> windowsOfTrip31() {
        List<String> windows = new ArrayList<>();
        // Only rows of trip definition 31 are kept, in the order the database returns them.
        for (TripOverviewItem.TripDetail window : LocationDataDatabase.getInstance(app).getTripDetailData()) {
            if (window.getTripDefinitionId() == 31) {
                windows.add(window.getTripStartTimeMillies() + "-" + window.getTripEndTimeMillies());
            }
        }
        return windows;
    }
}
