/*
 * Tests Main, the home screen of a driver signed in against a school day built from trips timed in
 * minutes from now. The tests cover the overview texts, status and icon colour, the five stop
 * markers on the map, and the two services Main starts. They also cover markers flagged as the bus
 * reports its fixes, taps that open TripPointNavigation, the half-hour block on new trips, the
 * double-back exit, a language change and the strings of each offered language. Data reaches the
 * screen asynchronously, so the checks wait on visible state first. Markers are found by the stop
 * id in their Marker tag and are compared by their bitmaps.
 */
package com.welratec.btrackdriver.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.ImageHelper;
import com.welratec.btrackdriver.extra.LocalHelper;
import com.welratec.btrackdriver.model.LanguageItem;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen of a signed-in driver. Markers are compared as drawn (their PNG placeholders). */
public class MainTest extends DriverDayTestCase {

    @Test
    public void showsTodaysNextTripAndItsStopsAndStartsTheServices() throws Exception {
        // Pickup runs from 120 to 160 minutes from now, with no drop leg. No days are given, so
        // all seven are scheduled and today is one of them.
        startWith(trip(40, "Morning run", new int[]{120, 160}, null));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewGroup map = map(main);
        // Five markers: the start flag, stops A to C, and the end flag.
        waitFor("the stops on the map", () -> map.getChildCount() == 5);

        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()), text(main, R.id.tv_current_date));
        assertEquals("Morning run", text(main, R.id.tv_trip_name));
        assertEquals(clock(120), text(main, R.id.tv_departure));
        assertEquals(clock(160), text(main, R.id.tv_arrival));
        // 160 - 120 gives 40 minutes.
        assertEquals("40 min", text(main, R.id.tv_duration));
        // startWith puts one student at each of the three stops.
        assertEquals("3", text(main, R.id.tv_total_students));
        assertEquals("GJ01AB1234", text(main, R.id.tv_bus_no));
        assertEquals(main.getString(R.string.start), text(main, R.id.tv_est_start_trip));
        assertEquals(ContextCompat.getColor(main, R.color.colorPickup), iconColour(main));
        // at() drops the seconds, so the departure can be 119.x minutes away and show as "1 hr 59
        // min". When the clock sits exactly on the minute it shows as "2 hr 0 min".
        assertTrue(text(main, R.id.tv_trip_status_message),
                text(main, R.id.tv_trip_status_message).matches("Trip starts in (1 hr 59|2 hr 0) min"));
        assertEquals(View.GONE, main.findViewById(R.id.panel_no_data).getVisibility());

        assertTrue(drawn(map.getChildAt(0), ImageHelper.getMapMarker(main, R.drawable.ic_start_flag_small)));
        for (int number = 1; number <= 3; number++) {
            // Stop ids are the trip id times 10 plus the index, so stops A to C are 401 to 403. In
            // pickup order they take children 1 to 3 and the numbers 1 to 3.
            assertEquals(400 + number, stopId(map.getChildAt(number)));
            assertTrue(drawn(map.getChildAt(number), ImageHelper.getMapMarker(main, R.drawable.ic_upcoming_flag, number)));
        }
        assertTrue(drawn(map.getChildAt(4), ImageHelper.getMapMarker(main, R.drawable.ic_end_flag_small)));

        // UserDataService must be queued before LocationService.
        assertEquals(UserDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.fab_create_trip).performClick();
        assertEquals(NewTrip.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutATripTodayShowsNoDataUntilAPullFindsOne() throws Exception {
        // today() % 7 + 1 is tomorrow's day number. For example, Saturday 7 gives 1 (Sunday) and
        // Tuesday 3 gives 4, so the trip is never scheduled today.
        startWith(trip(40, "Morning run", new int[]{120, 160}, null, today() % 7 + 1));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The trip panel turning GONE shows that the empty overview has been loaded.
        waitFor("the overview", () -> main.findViewById(R.id.panel_trip_detail).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.panel_no_data).getVisibility());

        // The backend data is replaced while Main stays open, and only the pull makes Main fetch
        // it again.
        startWith(trip(41, "Late run", new int[]{90, 120}, null));
        pull(main.findViewById(R.id.swipe_refresh));
        waitFor("the trip", () -> main.findViewById(R.id.panel_trip_detail).getVisibility() == View.VISIBLE);
        assertEquals("Late run", text(main, R.id.tv_trip_name));
        assertEquals(View.GONE, main.findViewById(R.id.panel_no_data).getVisibility());
    }

    @Test
    public void runningTripFlagsTheStopsTheBusReached() throws Exception {
        // Pickup ended 80 minutes ago and drop began 5 minutes ago, so the drop leg is the one
        // running.
        startWith(trip(40, "Morning run", new int[]{-120, -80}, new int[]{-5, 40}));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewGroup map = map(main);
        waitFor("the stops on the map", () -> map.getChildCount() == 5);
        assertEquals(main.getString(R.string.trip_started), text(main, R.id.tv_trip_status_message));
        assertEquals(main.getString(R.string.act_start), text(main, R.id.tv_est_start_trip));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_running).getVisibility());
        assertEquals(ContextCompat.getColor(main, R.color.colorDrop), iconColour(main));

        // Stop 402 is second in drop order, so its visited flag carries the number 2.
        Bitmap visited = ImageHelper.getMapMarker(main, R.drawable.ic_visited_flag, 2);
        assertFalse(drawn(marker(map, 402), visited));

        // The system starts the services Main asked for; the bus then zigzags past stop 402
        // (LocationService sends a record when the heading turns, from the third fix on).
        runStartedServices();
        // The fixes are only sent once LocationService is tracking.
        waitFor("tracking", () -> session().getBoolean("isTracking"));
        // The offsets are in ten-thousandths of a degree around LAT - 0.02, which is stop B (402).
        // The heading changes each step.
        double[][] zigzag = {{-3, -3}, {0, 3}, {3, -3}, {0, 3}};
        for (double[] step : zigzag) {
            fix(LAT - 0.02 + step[0] / 10000, LNG + step[1] / 10000);
        }
        waitFor("the bus's records at the server", () -> !backend.gpsRecords().isEmpty());
        // Drop order: 403, 402, 401 are stops 1, 2, 3.
        waitFor("stop 402 flagged visited", () -> drawn(marker(map, 402), visited));
        // Stop 403, first in drop order, is still drawn as upcoming number 1; only the stop the
        // fixes were at is flagged.
        assertTrue(drawn(marker(map, 403), ImageHelper.getMapMarker(main, R.drawable.ic_upcoming_flag, 1)));
    }

    @Test
    public void tapsOnThePreviewTheMapOrAMarkerOpenTheTripScreen() throws Exception {
        startWith(trip(40, "Morning run", new int[]{-120, -80}, new int[]{-5, 40}));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewGroup map = map(main);
        waitFor("the stops on the map", () -> map.getChildCount() == 5);
        // The expected id is 40 * 100000 + day of year * 10 + 2. For example, day 45 gives
        // 4000452, and here it goes with the Drop leg asserted below.
        int actualTripId = 40 * 100000 + ZonedDateTime.now(ZoneId.of(NOON_ZONE)).getDayOfYear() * 10 + 2;

        // The preview image, the map itself and a stop marker must each open the same screen with
        // the same extras.
        for (View tapped : new View[]{main.findViewById(R.id.iv_trip_preview), map, marker(map, 402)}) {
            tapped.performClick();
            Intent intent = nextStarted();
            assertEquals(TripPointNavigation.class.getName(), intent.getComponent().getClassName());
            assertEquals(40, intent.getIntExtra("tripId", 0));
            assertTrue(intent.getBooleanExtra("tripNavigation", false));
            assertEquals(actualTripId, intent.getIntExtra("actualTripId", 0));
            assertEquals("Drop", intent.getStringExtra("tripType"));
            assertEquals("Morning run", ((TripOverviewItem.TripDetail) intent.getSerializableExtra("tripData")).getTripName());
        }
    }

    @Test
    public void tripStartingWithinHalfAnHourPreventsCreatingOne() throws Exception {
        // Pickup starts in 20 minutes, which is inside the half-hour block.
        startWith(trip(40, "Morning run", new int[]{20, 60}, null));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor("the trip", () -> main.findViewById(R.id.panel_no_data).getVisibility() == View.GONE);

        main.findViewById(R.id.fab_create_trip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.trip_creation_not_allowed)));
        // The dialog is shown instead of opening NewTrip, so no activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() throws Exception {
        startWith(trip(40, "Morning run", new int[]{120, 160}, null));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The first back press only warns.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_again_exit), toast());
        // 2100 ms passes the two-second window, so the next press counts as a first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This second press comes within two seconds of the one before it, so Main finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void changedLanguageIsStoredAndShowsTheReopenedHomeInIt() throws Exception {
        startWith(trip(40, "Morning run", new int[]{120, 160}, null));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View popup = menu(main);
        assertTrue(visibleTexts(popup).contains(main.getString(R.string.version) + " 2.3"));
        ListView items = find(popup, ListView.class);
        // The item's position is taken from its visible text rather than fixed.
        int position = visibleTexts(items).indexOf(main.getString(R.string.change_language));
        items.performItemClick(items.getChildAt(position), position, position);
        // Idling runs the posted work that shows the language dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.rvLanguages);
        // The German row is found by its label among the laid-out rows.
        for (int i = 0; i < languages.getChildCount(); i++) {
            if (visibleTexts(languages.getChildAt(i)).contains(main.getString(R.string.german))) {
                languages.getChildAt(i).performClick();
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de", session().getString("userLanguage"));
        // Main finishes after storing the language; the intent it started reopens it.
        assertTrue(main.isFinishing());

        Main reopened = Robolectric.buildActivity(Main.class, nextStarted()).setup().get();
        String date = new SimpleDateFormat("MMM dd, yyyy", Locale.GERMAN).format(new Date());
        assertEquals(date, text(reopened, R.id.tv_current_date));
        // The English date must differ, or the German check above would prove nothing.
        assertNotEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()), date);
        assertTrue(visibleTexts(menu(reopened)).contains("Sprache ändern"));
    }

    @Test
    public void everyOfferedLanguageHasTheAppsStrings() {
        String english = app.getString(R.string.change_language);
        for (LanguageItem language : LanguageItem.setLanguages(app)) {
            // setLocal switches the app to each language in turn, and the label is read again in
            // it.
            new LocalHelper().setLocal(app, language.getLanguageId());
            String shown = app.getString(R.string.change_language);
            // Only "en" may give the English label; each other language needs its own translation.
            // The language id is the failure message.
            assertEquals(language.getLanguageId(), language.getLanguageId().equals("en"), shown.equals(english));
        }
    }

    /** Opens the home's menu: its popup window. */
    private static View menu(Main main) {
        main.findViewById(R.id.ic_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the last view added to Main's window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    private static ViewGroup map(Main main) {
        // The map fragment's view holds one child view per marker.
        return (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.map_container).getView();
    }

    private static View marker(ViewGroup map, int stopId) {
        for (int i = 0; i < map.getChildCount(); i++) {
            if (stopId(map.getChildAt(i)) == stopId) {
                return map.getChildAt(i);
            }
        }
        throw new AssertionError("no marker of stop " + stopId);
    }

    private static int stopId(View marker) {
        // The view's tag is the Marker, and the Marker's own tag is the stop id; an untagged
        // marker counts as 0.
        Object tag = ((Marker) marker.getTag()).getTag();
        return tag == null ? 0 : (Integer) tag;
    }

    private static boolean drawn(View marker, Bitmap expected) {
        // sameAs compares the sizes, configs and pixels of the two bitmaps.
        return ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap().sameAs(expected);
    }

    private static int iconColour(Main main) {
        // The trip-type icon's colour is read from its ShapeDrawable's paint.
        return ((ShapeDrawable) ((ImageView) main.findViewById(R.id.iv_trip_type)).getDrawable()).getPaint().getColor();
    }
}
