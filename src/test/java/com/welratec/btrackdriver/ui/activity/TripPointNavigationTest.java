/*
 * Robolectric tests for the trip screen that shows a running pickup's stops on a Google map, on a
 * card stepped with arrow buttons, and in a bottom-sheet list. open() starts the screen with trip
 * 31's pickup extras, keeps the GoogleMap handed back by getMapAsync for camera checks, and waits
 * until all five stop markers are drawn. Tests then click views and read back marker positions,
 * the card text, sheet rows, the map camera, and the Intents the screen starts for Google Maps
 * navigation or for the attendance screen.
 */
package com.welratec.btrackdriver.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Protocal;
import com.welratec.btrackdriver.extra.ServerUtility;
import com.welratec.btrackdriver.widget.BaseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: the camera fits the stops with 100 px to spare
public class TripPointNavigationTest extends TripTestBase {

    /**
     * The Google Maps directions URL; tests append the destination, origin or waypoints, then
     * DRIVE, to build the expected Uri.
     */
    private static final String MAPS = "https://www.google.com/maps/dir/?api=1";
    private static final String DRIVE = "&travelmode=driving&dir_action=navigate";

    private TripPointNavigation screen;
    private GoogleMap map;

    /** Opens the trip screen for trip 31's running pickup, as Main.startTrip does, once its stops are in. */
    private void open(boolean navigationAllowed) {
        // tripNavigation decides whether the navigation links are shown; the actual trip id ties
        // the screen to today's run of the leg.
        Intent intent = new Intent(app, TripPointNavigation.class).putExtra("tripId", 31)
                .putExtra("tripNavigation", navigationAllowed).putExtra("actualTripId", actualTripId(31, PICKUP))
                .putExtra("tripType", "Pickup");
        screen = Robolectric.buildActivity(TripPointNavigation.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // The map is kept so that tests can read its camera position after the arrows and the
        // reset button move it.
        fragment.getMapAsync(ready -> map = ready);
        // Five markers: the start, stops 1 to 3 and the end.
        waitFor("the stops on the map", () -> markers(fragment).size() == 5);
    }

    /**
     * Collects the positions of the map frame's children that carry a Marker tag, in child order,
     * so the result follows the order in which the markers were added.
     */
    private static List<LatLng> markers(SupportMapFragment fragment) {
        ViewGroup frame = (ViewGroup) fragment.getView();
        List<LatLng> positions = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getTag() instanceof Marker) {
                positions.add(((Marker) frame.getChildAt(i).getTag()).getPosition());
            }
        }
        return positions;
    }

    private String card() {
        TextView number = screen.findViewById(R.id.tv_point_no);
        // The stop number is prefixed only when its view is visible; the start stop hides it,
        // giving "start, Total students: 0".
        return (number.getVisibility() == View.VISIBLE ? number.getText() + " " : "")
                + ((TextView) screen.findViewById(R.id.tv_point_name)).getText() + ", "
                + ((TextView) screen.findViewById(R.id.tv_total_students)).getText();
    }

    private void click(int id) {
        click(screen.findViewById(id));
    }

    @Test
    public void runningTripShowsItsStopsOnTheMapAndInTheSheetWithTheirStates() throws Exception {
        signInDuringTrips(11);
        // The bus has passed Sola Cross Roads (stop 102): the app's own record of it reaches 5217.
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(23.0578);
        there.setLongitude(72.5365);
        // Builds a location record at stop 102's coordinates and sends it through ServerUtility,
        // so the server knows the bus passed that stop.
        String record = new Protocal(app).setProtocalString("L", there, "0.0", "ON", 0, 0, 0, "1", "WIFI",
                System.currentTimeMillis(), "1", "0", "0");
        new ServerUtility(app).setLiveData(record, record);
        waitFor("the record", () -> !backend.gpsRecords().isEmpty());

        open(true);
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // Markers follow the stop order, start first and the school last.
        assertEquals(Arrays.asList(new LatLng(23.0620, 72.5430), new LatLng(23.0578, 72.5365), new LatLng(23.0497, 72.5330),
                new LatLng(23.0455, 72.5322), new LatLng(23.0410, 72.5150)), markers(fragment));
        click(R.id.panel_main_trip_points);
        RecyclerView sheet = screen.findViewById(R.id.rv_trip_points);
        // Stops before the passed one show Missed, the passed stop shows Visited and later stops
        // show Upcoming, each with its student count.
        waitFor("the states", () -> rows(sheet).toString().contains("Visited"));
        assertEquals(Arrays.asList(
                Arrays.asList("start (Pickup)", "Bus depot, Ghatlodia, Ahmedabad", "Missed", "0"),
                Arrays.asList("1", "Sola Cross Roads (Pickup)", "Sola Cross Roads, Sola, Ahmedabad", "Visited", "2"),
                Arrays.asList("2", "Memnagar Fire Station (Pickup)", "Memnagar, Ahmedabad", "Upcoming", "1"),
                Arrays.asList("3", "Drive-In Road (Pickup)", "Drive-In Road, Gurukul, Ahmedabad", "Upcoming", "2"),
                Arrays.asList("end (Pickup)", "Green Valley Public School, Thaltej, Ahmedabad", "Upcoming", "5")), rows(sheet));
        assertEquals("start, Total students: 0", card());
    }

    @Test
    public void stopsKeepTheirNumbersWhenARowIsDrawnAgain() throws Exception {
        signInDuringTrips(11);
        open(true);
        click(R.id.panel_main_trip_points);
        RecyclerView sheet = screen.findViewById(R.id.rv_trip_points);
        waitFor("the states", () -> rows(sheet).toString().contains("Upcoming"));
        // Rebinding one row checks that a stop's number comes from its position and not from a
        // counter that moves with each bind.
        sheet.getAdapter().notifyItemChanged(1);
        List<List<String>> rows = rows(sheet);
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(rows.get(1).get(0), rows.get(2).get(0), rows.get(3).get(0)));
    }

    @Test
    public void arrowsStepTheCardThroughTheStopsAndResetFitsAllStops() throws Exception {
        signInDuringTrips(11);
        open(true);
        CameraPosition allStops = map.getCameraPosition();
        click(R.id.iv_right);
        assertEquals("1 Sola Cross Roads, Total students: 2", card());
        assertEquals(new LatLng(23.0578, 72.5365), map.getCameraPosition().target);
        // Stepping to a stop centres the camera on it at zoom 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        click(R.id.iv_right_arrow);
        click(R.id.iv_right_arrow);
        assertEquals("3 Drive-In Road, Total students: 2", card());
        click(R.id.iv_left_arrow);
        assertEquals("2 Memnagar Fire Station, Total students: 1", card());

        click(R.id.ib_reset);
        assertEquals(allStops.target, map.getCameraPosition().target);
        assertEquals(allStops.zoom, map.getCameraPosition().zoom, 0f);
        // The reset centre is the middle of the stops' bounds: (23.0410 + 23.0620) / 2 = 23.0515
        // and (72.5150 + 72.5430) / 2 = 72.5290.
        assertEquals(23.0515, allStops.target.latitude, 1e-9);
        assertEquals(72.5290, allStops.target.longitude, 1e-9);
        assertTrue(allStops.zoom > 10 && allStops.zoom < 16);
    }

    @Test
    public void navigationStartsGoogleMapsToTheStopAndAlongTheRoute() throws Exception {
        signInDuringTrips(11);
        open(true);
        click(R.id.iv_right);
        click(R.id.tv_point_navigation);
        Intent toStop = nextStarted();
        assertEquals(Intent.ACTION_VIEW, toStop.getAction());
        assertEquals("com.google.android.apps.maps", toStop.getPackage());
        // Navigation to a stop gives only its coordinates as the destination, leaving the origin
        // to Google Maps.
        assertEquals(Uri.parse(MAPS + "&destination=23.0578,72.5365" + DRIVE), toStop.getData());

        click(R.id.tv_map_navigation);
        Intent route = nextStarted();
        assertEquals("com.google.android.apps.maps", route.getPackage());
        // Origin is the first stop and destination the last, with the three middle stops as
        // waypoints joined by %7C (an encoded '|'). Coordinates are printed as doubles, so 23.0620
        // appears as 23.062.
        assertEquals(Uri.parse(MAPS + "&origin=23.062,72.543&destination=23.041,72.515"
                + "&waypoints=23.0578,72.5365%7C23.0497,72.533%7C23.0455,72.5322" + DRIVE), route.getData());
    }

    @Test
    public void withoutNavigationAllowedNoNavigationStarts() throws Exception {
        signInDuringTrips(11);
        open(false);
        assertFalse(screen.findViewById(R.id.tv_point_navigation).isShown());
        assertFalse(screen.findViewById(R.id.tv_map_navigation).isShown());
        click(R.id.tv_point_navigation);
        click(R.id.tv_map_navigation);
        // Clicking hidden links starts nothing at all, not even a disabled navigation.
        assertNull(nextStarted());
    }

    @Test
    public void tapOnAStopShowsItsStudentsReadOnlyAndSaveOpensAttendanceToEditThem() throws Exception {
        signInDuringTrips(11);
        open(true);
        click(R.id.panel_main_trip_points);
        row(screen.findViewById(R.id.rv_trip_points), "Sola Cross Roads (Pickup)").performClick();
        waitFor("the students", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The student list is the first child of the dialog's frame.
        RecyclerView students = (RecyclerView) ((ViewGroup) dialog.findViewById(R.id.frame_dialog)).getChildAt(0);
        List<List<String>> rows = rows(students);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Aarav Shah") && rows.get(1).contains("Diya Patel"));
        // The dialog marks students with no attendance using the not_attend text.
        assertTrue(rows.toString(), rows.get(0).contains(screen.getString(R.string.not_attend)));

        dialog.findViewById(R.id.btn_save).performClick();
        // Save closes the read-only dialog before it opens the attendance screen in edit mode for
        // that stop.
        assertFalse(dialog.isShowing());
        Intent edit = nextStarted();
        assertEquals(StudentAttendance.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(102, edit.getIntExtra("point_id", 0));
        assertEquals(actualTripId(31, PICKUP), edit.getIntExtra("tripId", 0));
        assertEquals("Sola Cross Roads", edit.getStringExtra("pointName"));
        assertEquals("Pickup", edit.getStringExtra("tripType"));
    }
}
