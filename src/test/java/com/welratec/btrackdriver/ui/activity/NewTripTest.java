/*
 * Exercises the trip-recording screen against GPS fixes that the tests feed through the running
 * LocationService. Each test seeds one trip with startWith, then builds NewTrip and taps its
 * buttons in the order a driver would. The tests cover these cases: a full start, point, end and
 * save; refusals without a fix; refusals on a bad name; the offline case; and an empty permission
 * answer. The drive helper keeps a walking position in the position and step fields, so successive
 * calls within one test continue the same zigzag path instead of restarting at LAT, LNG.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewTripTest extends DriverDayTestCase {

    /** One step of the drive, alternately north-east and south-east: about 79 m, 56 m east. */
    private static final double NORTH = 0.0005;
    private static final double EAST = 0.00055;
    /**
     * Mutable on purpose: drive adds to it in place, so the fix after drive(3) then drive(2) is
     * five steps from the start.
     */
    private final double[] position = {LAT, LNG};
    /**
     * Counts every step across all drive calls, so the north and south turns keep alternating
     * between calls.
     */
    private int step;

    @Test
    public void recordsStartPointsAndEndFromTheFixesAndSavesTheTrip() throws Exception {
        startWith(trip(40, "Morning run", new int[]{120, 160}, null));
        // The service is started and run before the screen is built and before any fix, so the
        // fixes from drive reach it.
        app.startService(new Intent(app, LocationService.class));
        runStartedServices();
        NewTrip newTrip = Robolectric.buildActivity(NewTrip.class).setup().get();
        // Three steps are needed because the service forwards nothing before its third fix, so the
        // Start tap below has a position to use.
        drive(3);

        tap(newTrip.findViewById(R.id.btn_start_point));
        // An extra point right after Start is refused, because no drive has happened since the
        // start fix.
        tap(newTrip.findViewById(R.id.btn_add_point));
        assertEquals("within 100 m of the start", newTrip.getString(R.string.add_start_end_point), toast());
        drive(2);
        tap(newTrip.findViewById(R.id.btn_add_point));
        assertTrue(newTrip.findViewById(R.id.btn_end_point).isEnabled());
        // The second Add with no drive in between is refused as a repeat of the point just added.
        tap(newTrip.findViewById(R.id.btn_add_point));
        assertEquals("within 10 m of the last point", newTrip.getString(R.string.add_same_point), toast());
        // Save stays hidden until End is tapped, and End in turn only enables after a real point
        // has been added.
        assertFalse("Save before End", newTrip.findViewById(R.id.btn_save_point).isShown());
        drive(2);
        tap(newTrip.findViewById(R.id.btn_end_point));
        assertFalse(newTrip.findViewById(R.id.btn_add_point).isShown());

        tap(newTrip.findViewById(R.id.btn_save_point));
        EditText name = newTrip.findViewById(R.id.et_trip_name);
        assertTrue(name.isShown());
        name.setText("Bus 7 route");
        tap(newTrip.findViewById(R.id.btn_save_trip));
        // Saving finishes the screen asynchronously, so the test waits for it before reading the
        // toast.
        waitFor("the trip saved", newTrip::isFinishing);
        assertEquals(newTrip.getString(R.string.your_trip_has_been_saved_successfully), toast());

        TripTimetable timetable = Robolectric.buildActivity(TripTimetable.class).setup().get();
        RecyclerView list = timetable.findViewById(R.id.rv_overview);
        // The timetable loads its rows asynchronously, so the test polls until two rows are
        // present rather than checking once.
        waitFor("today's trips", () -> list.getChildCount() == 2);
        assertTrue(visibleTexts(list).contains("Bus 7 route"));
    }

    @Test
    public void refusesAStartWithoutAFixAnEmptyNameAndFilteredCharacters() throws Exception {
        startWith(trip(40, "Morning run", new int[]{120, 160}, null));
        NewTrip newTrip = Robolectric.buildActivity(NewTrip.class).setup().get();
        // click, not tap: no fix has been sent, and the later Save button is not shown, so tap's
        // visibility assertion would fail.
        click(newTrip.findViewById(R.id.btn_start_point));
        assertEquals(newTrip.getString(R.string.location_was_not_found), toast());
        // A refused Start leaves the Start button visible, so the driver can try again.
        assertEquals(View.VISIBLE, newTrip.findViewById(R.id.btn_start_point).getVisibility());

        click(newTrip.findViewById(R.id.btn_save_trip));
        assertEquals(newTrip.getString(R.string.please_enter_trip_name), toast());

        EditText name = newTrip.findViewById(R.id.et_trip_name);
        // The text goes in through the input connection, as a keyboard would commit it, so the
        // field's input filters act on it.
        name.onCreateInputConnection(new EditorInfo()).commitText("Tom's <route> & \"more\" 5% $2 \\ ₹3 ￥4", 1);
        // Each of the characters ' < > & " % $ \ ₹ ￥ is dropped and the spaces stay. For example,
        // "& \"more\"" becomes " more", which leaves the double space before "more".
        assertEquals("Toms route  more 5 2  3 4", name.getText().toString());
    }

    @Test
    public void offlineTheScreenHasNoMapAndTheFixesAreLeftOut() throws Exception {
        startWith(trip(40, "Morning run", new int[]{120, 160}, null));
        app.startService(new Intent(app, LocationService.class));
        runStartedServices();
        // The network is removed after the service runs but before the screen exists, so the
        // screen is created offline and the fixes that follow are not used.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NewTrip newTrip = Robolectric.buildActivity(NewTrip.class).setup().get();
        drive(3);
        tap(newTrip.findViewById(R.id.btn_start_point));
        assertEquals(newTrip.getString(R.string.location_was_not_found), toast());
    }

    @Test
    public void anInterruptedPermissionRequestDecidesNothing() throws Exception {
        startWith(trip(40, "Morning run", new int[]{120, 160}, null));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NewTrip newTrip = Robolectric.buildActivity(NewTrip.class).setup().get();
        // Empty arrays are what an interrupted request delivers. The looper is idled next, so any
        // work the callback posts runs before the check.
        newTrip.onRequestPermissionsResult(0, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newTrip.isFinishing());
    }

    /** A tap on a view that the driver can see. */
    private static void tap(View view) {
        // The assertion message names the view by its resource entry name, so a failure shows
        // which button was hidden.
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " shown", view.isShown());
        click(view);
    }

    /**
     * Steps of the drive, each a GPS fix. The heading turns at every step: LocationService passes
     * a fix on (LOCATION_RECEIVER) when it turns, from the third fix on.
     */
    private void drive(int steps) {
        // For example, with step at 0, drive(3) adds +NORTH, -NORTH and +NORTH, ending at LAT +
        // 0.0005 and LNG + 0.00165, with step left at 3.
        for (int i = 0; i < steps; i++) {
            position[0] += (step++ % 2 == 0 ? NORTH : -NORTH);
            position[1] += EAST;
            fix(position[0], position[1]);
        }
    }
}
