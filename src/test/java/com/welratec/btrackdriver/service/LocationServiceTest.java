package com.welratec.btrackdriver.service;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.database.AppDatabase;
import com.welratec.btrackdriver.database.GPSData;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.ServerUtility;
import com.welratec.btrackdriver.extra.SessionConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LocationService as the system runs it: fixes given to the platform GPS provider reach it through
 * the fused-location stand-in, records go to the backend stand-in's TCP 5217.
 */
public class LocationServiceTest extends AppTestCase {

    private static final String IMEI = "356938035643809";
    private long fixTime = System.currentTimeMillis();
    private int earlierRecords;

    @Before
    public void countEarlierRecords() {
        earlierRecords = backend.gpsRecords().size();
    }

    @Test
    public void sendsMovingFixesOnlyWhileTracking() {
        signedIn().putBoolean(SessionConstant.IS_TRACKING, false);
        start();
        fix(0, 0, 5);
        fix(100, 100, 5);
        fix(250, 150, 5);
        assertTrue(records().isEmpty());
        assertTrue(broadcastSent(Constants.LOCATION_RECEIVER));

        session().putBoolean(SessionConstant.IS_TRACKING, true);
        Location moved = fix(300, 300, 5);
        waitFor("the record", () -> !records().isEmpty());
        String[] record = records().get(0).split(",");
        assertEquals("L", record[1]);
        assertEquals(IMEI, record[2]);
        assertEquals(moved.getLatitude(), Double.parseDouble(record[3]), 1e-9);
        assertEquals(moved.getLongitude(), Double.parseDouble(record[4]), 1e-9);
        assertEquals(Constants.ON, record[9]);
        assertEquals(1, records().size());
    }

    @Test
    public void keepsRecordsTheServerMissedUntilItTakesThem() throws Exception {
        signedIn().putBoolean(SessionConstant.IS_TRACKING, true);
        backend.stopTcp();
        ServiceController<?> service = start();
        fix(0, 0, 5);
        fix(100, 100, 5);
        Location missed = fix(250, 150, 5);
        waitFor("the record kept as history", () -> history().size() == 1);
        String kept = history().get(0);
        assertTrue(kept, kept.startsWith(Constants.PROTOCOL + ",H," + IMEI + "," + missed.getLatitude() + ","));

        // The trip is over and the service is started again: its timer's first run sends the
        // history, which the server, still down, does not take.
        session().putBoolean(SessionConstant.IS_TRACKING, false);
        service.destroy();
        ShadowLog.clear();
        service = start();
        waitFor("the history sent", () -> ShadowLog.getLogsForTag("ServerUtility").stream()
                .anyMatch(log -> log.msg.contains("not reachable History Data")));
        assertEquals(kept, history().get(0));

        backend.startTcp();
        service.destroy();
        start();
        waitFor("the history taken", () -> !records().isEmpty() && history().isEmpty());
        assertEquals(1, records().size());
        assertEquals(kept.replace("#status", Constants.MOBILEDATA).trim(), records().get(0));
    }

    @Test
    public void keepsEachOfTwoRecordsSentTogetherWhileTheServerIsDown() {
        signedIn();
        backend.stopTcp();
        ServerUtility sender = new ServerUtility(app);
        sender.setLiveData("live 1", "history 1");
        sender.setLiveData("live 2", "history 2");
        waitFor("both records kept as history", () -> history().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("history 1", "history 2")), new HashSet<>(history()));
    }

    @Test
    public void fixesFollowTheAccuracyRules() {
        signedIn().putBoolean(SessionConstant.IS_TRACKING, true);
        start();
        fix(0, 0, 30);
        fix(100, 100, 30);
        // Moving within 60 m: ON, and the screens are told.
        Location moving = fix(250, 150, 30);
        assertEquals(Constants.ON, nextRecord(1)[9]);
        assertTrue(broadcastSent(Constants.LOCATION_RECEIVER));

        // A student boards (StudentAttendance's broadcast): a record with the trip and student, then
        // the same place again, stationary, where 30 m is too coarse for ON.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Constants.STUDENT_PICKUP_DROP_ACTION)
                .putExtra("tripId", "3100012").putExtra("studentId", "501"));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("two records", () -> records().size() == 3);
        String pickup = records().stream().filter(r -> r.endsWith(",3100012,501")).findFirst().orElse("");
        String stationary = records().stream().skip(1).filter(r -> r.endsWith(",0,0")).findFirst().orElse("");
        assertEquals(Constants.ON, pickup.split(",")[9]);
        assertEquals(Constants.OFF, stationary.split(",")[9]);
        assertEquals(moving.getLatitude(), Double.parseDouble(stationary.split(",")[3]), 1e-9);
        assertFalse(broadcastSent(Constants.LOCATION_RECEIVER));

        // Fixes over 60 m: the first two are dropped, the third is taken, moving but coarse: OFF.
        fix(350, 300, 80);
        fix(400, 450, 80);
        Location coarse = fix(350, 600, 80);
        String[] record = nextRecord(4);
        assertEquals(coarse.getLatitude(), Double.parseDouble(record[3]), 1e-9);
        assertEquals(Constants.OFF, record[9]);
        assertFalse(broadcastSent(Constants.LOCATION_RECEIVER));
    }

    @Test
    public void aServiceStoppedAndStartedAgainHandlesEachFixOnce() {
        signedIn().putBoolean(SessionConstant.IS_TRACKING, true);
        // Stopped once before its client connected, then once while running.
        startService(new Intent(app, LocationService.class)).destroy();
        start().destroy();
        start();
        fix(0, 0, 5);
        fix(100, 100, 5);
        shadowOf(app).clearBroadcastIntents();
        fix(250, 150, 5);
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> Constants.LOCATION_RECEIVER.equals(intent.getAction())).count());
        assertEquals(Constants.ON, nextRecord(1)[9]);
    }

    @Test
    public void aStudentBoardingWhereTheBusStandsGoesOutAtZeroSpeed() {
        signedIn().putBoolean(SessionConstant.IS_TRACKING, true);
        start();
        fix(0, 0, 5);
        // The bus stands at a stop; a coarse fix (dropped) comes in between, then the same place
        // again, where a student boards.
        fix(100, 100, 5);
        fix(400, 100, 80);
        fix(100, 100, 5);
        app.sendBroadcast(new Intent(Constants.STUDENT_PICKUP_DROP_ACTION)
                .putExtra("tripId", "3100012").putExtra("studentId", "501"));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the pickup", () -> records().stream().anyMatch(r -> r.endsWith(",3100012,501")));
        String pickup = records().stream().filter(r -> r.endsWith(",3100012,501")).findFirst().get();
        assertEquals(pickup, "0.0", pickup.split(",")[6]);
    }

    private ServiceController<?> start() {
        long runs = timerRuns();
        ServiceController<?> service = startService(new Intent(app, LocationService.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Once connected, the 30-second timer runs at once on its own thread; fixes given before
        // that run would race with it.
        waitFor("the timer's first run", () -> timerRuns() > runs);
        return service;
    }

    private static long timerRuns() {
        return ShadowLog.getLogsForTag(UserDataService.TAG).stream().filter(log -> log.msg.startsWith("Timer")).count();
    }

    /** A GPS fix some metres north and east of the depot, five seconds after the last one. */
    private Location fix(double north, double east, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return gpsFix(23.0620 + north / 110700.0, 72.5430 + east / 102400.0, accuracy, fixTime += 5000,
                SystemClock.elapsedRealtimeNanos());
    }

    private String[] nextRecord(int count) {
        waitFor("record " + count, () -> records().size() >= count);
        assertEquals(count, records().size());
        return records().get(count - 1).split(",");
    }

    /** The records the backend stand-in took during this test. */
    private List<String> records() {
        List<String> all = backend.gpsRecords();
        return all.subList(earlierRecords, all.size());
    }

    private boolean broadcastSent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    /** The records kept in Room's gps_data (read off the main thread, as Room wants). */
    private List<String> history() {
        List<String> rows = new ArrayList<>();
        for (GPSData data : CompletableFuture.supplyAsync(
                () -> AppDatabase.getDatabase(app).getGPSDataDao().getAllHistoryGPSData()).join()) {
            rows.add(data.getData());
        }
        return rows;
    }
}
