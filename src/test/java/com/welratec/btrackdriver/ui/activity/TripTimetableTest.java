/*
 * Robolectric tests for the timetable screen that lists the driver's trips for today, built on
 * DriverDayTestCase with the trips handed to startWith. Tests build the activity, wait for the
 * RecyclerView rows or the progress panel, then check each row's times, bus, student count and
 * weekday radio buttons, the no-data text, a refresh by pull, a failed fetch, and leaving the
 * screen while fetches are still pending.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.welratec.btrackdriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TripTimetableTest extends DriverDayTestCase {

    /**
     * Indexed by day - 1, so day 1 is Sunday and day 7 is Saturday.
     */
    private static final int[] DAYS = {R.id.rb_sun, R.id.rb_mon, R.id.rb_tue, R.id.rb_wed, R.id.rb_thu, R.id.rb_fri, R.id.rb_sat};

    @Test
    public void listsTodaysTripsWithTheirTimesBusStudentsAndWeekdays() throws Exception {
        // Wraps the week: when today is 7 (Saturday), 7 % 7 + 1 gives 1 (Sunday).
        int tomorrow = today() % 7 + 1;
        // Each duration is arrival minus departure: 100 - 60 = 40 min for the pickup and 235 - 180
        // = 55 min for the drop.
        startWith(trip(40, "Morning run", new int[]{60, 100}, new int[]{180, 235}),
                trip(41, "Evening club", new int[]{120, 150}, null, today(), tomorrow));
        TripTimetable timetable = Robolectric.buildActivity(TripTimetable.class).setup().get();
        RecyclerView list = timetable.findViewById(R.id.rv_overview);
        waitFor("today's trips", () -> list.getChildCount() == 2);

        View first = list.getChildAt(0);
        assertEquals(Arrays.asList("Morning run", "GJ01AB1234", "3", clock(60), "40 min", clock(100), clock(180), "55 min", clock(235)),
                Arrays.asList(text(first, R.id.tv_trip_name), text(first, R.id.tv_bus_no), text(first, R.id.tv_total_students),
                        text(first, R.id.tv_pickup_departure), text(first, R.id.tv_pickup_duration), text(first, R.id.tv_pickup_arrival),
                        text(first, R.id.tv_drop_departure), text(first, R.id.tv_drop_duration), text(first, R.id.tv_drop_arrival)));
        View second = list.getChildAt(1);
        assertEquals("Evening club", text(second, R.id.tv_trip_name));
        for (int day = 1; day <= 7; day++) {
            assertEquals("day " + day, day == today() || day == tomorrow,
                    ((RadioButton) second.findViewById(DAYS[day - 1])).isChecked());
            assertEquals(true, ((RadioButton) first.findViewById(DAYS[day - 1])).isChecked());
        }
        assertEquals(View.GONE, timetable.findViewById(R.id.txtNoData).getVisibility());
    }

    @Test
    public void withoutTripsTodayShowsNoDataUntilAPullFindsOne() throws Exception {
        // The only trip runs tomorrow, so once the progress panel hides, today's list is empty and
        // the no-data text shows.
        startWith(trip(40, "Morning run", new int[]{60, 100}, null, today() % 7 + 1));
        TripTimetable timetable = Robolectric.buildActivity(TripTimetable.class).setup().get();
        waitFor("the answer", () -> timetable.findViewById(R.id.panel_progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, timetable.findViewById(R.id.txtNoData).getVisibility());

        // New backend trips are picked up only when the pull triggers a fresh fetch.
        startWith(trip(41, "Late run", new int[]{90, 120}, null));
        pull(timetable.findViewById(R.id.swipe_refresh));
        RecyclerView list = timetable.findViewById(R.id.rv_overview);
        waitFor("the trip", () -> list.getChildCount() == 1);
        assertEquals("Late run", text(list.getChildAt(0), R.id.tv_trip_name));
        assertEquals(View.GONE, timetable.findViewById(R.id.txtNoData).getVisibility());
    }

    @Test
    public void aFailedFetchHidesTheProgressPanel() throws Exception {
        startWith(trip(40, "Morning run", new int[]{60, 100}, null));
        // The backend is down before the first fetch, so the toast must appear and the progress
        // panel must still hide.
        backend.stop();
        TripTimetable timetable = Robolectric.buildActivity(TripTimetable.class).setup().get();
        waitFor("the error", () -> timetable.getString(R.string.oops_something_wrong_server).equals(toast()));
        assertEquals(View.GONE, timetable.findViewById(R.id.panel_progressbar).getVisibility());
    }

    @Test
    public void leavingAfterPullsWhileAFetchIsPendingLeavesNoAnswerToCrashOn() throws Exception {
        startWith(trip(40, "Morning run", new int[]{60, 100}, null));
        List<Throwable> crashes = new ArrayList<>();
        // Errors thrown on this thread are collected instead of failing at once, so a crash from a
        // late answer can be asserted.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<TripTimetable> timetable = Robolectric.buildActivity(TripTimetable.class).setup();
            pull(timetable.get().findViewById(R.id.swipe_refresh));
            pull(timetable.get().findViewById(R.id.swipe_refresh));
            // Destroying the screen while two pulled fetches are pending means their answers
            // arrive after it is gone.
            timetable.pause().stop().destroy();
            long end = System.currentTimeMillis() + 1000;
            // Waits a fixed second so that the pending answers have time to arrive before the
            // crash list is checked.
            waitFor("the answers", () -> System.currentTimeMillis() > end);
        } finally {
            // Restored in finally so the collecting handler does not outlive this test.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(Collections.emptyList(), crashes);
    }
}
