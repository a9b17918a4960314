/*
 * Tests the student search screen, opened as it is from attendance with a stop and trip in its
 * intent. Typing goes through the SearchView, and a real one-second wait follows so the debounce
 * and any request can complete. A search runs only from three characters on, and a tapped row is
 * returned as the result. The last two tests cover an edit after the search key, and two queries
 * whose searches overlap, where only the later answer may be shown.
 */
package com.welratec.btrackdriver.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.welratec.btrackdriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchStudentTest extends TripTestBase {

    private SearchStudent screen;
    private RecyclerView list;

    /** Opens the search as StudentAttendance does for stop 102 of trip 31's running pickup. */
    private void open() throws Exception {
        // Sets up the signed-in trip state the search needs before the screen is built.
        signInDuringTrips(11);
        Intent intent = new Intent(app, SearchStudent.class).putExtra("point_id", 102)
                .putExtra("tripId", actualTripId(31, PICKUP));
        screen = Robolectric.buildActivity(SearchStudent.class, intent).setup().get();
        list = screen.findViewById(R.id.rv_student);
    }

    /** Types the text and lets a second pass: the 300 ms debounce, and any request it makes. */
    private void type(String text) {
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery(text, false);
        // setQuery with submit false goes through the text-change path, the one the debounce
        // applies to.
        aSecond();
    }

    private void aSecond() {
        // Wall-clock time is used because the debounce runs in real time, not on the idled looper.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void threeLettersListTheMatchesAndATapReturnsTheStudent() throws Exception {
        open();
        type("Ka");
        // Two letters start no search: the list stays empty and the no-data text stays hidden.
        assertTrue(rows(list).isEmpty());
        assertFalse(screen.findViewById(R.id.tv_no_data).isShown());

        type("Kap");
        waitFor("the matches", () -> !rows(list).isEmpty());
        List<List<String>> kapoor = Collections.singletonList(Arrays.asList("Myra Kapoor", "1 Std", "C Div"));
        assertEquals(kapoor, rows(list));
        // Back to two letters: no search (it would clear the list, then list Kabir Trivedi too).
        type("Ka");
        assertEquals(kapoor, rows(list));
        row(list, "Myra Kapoor").performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The tapped row's student id comes back in the result intent under "studentId".
        assertEquals(509, shadowOf(screen).getResultIntent().getIntExtra("studentId", 0));
    }

    @Test
    public void afterTheSearchKeyAnEditedQuerySearchesAgain() throws Exception {
        open();
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("Kap", true);
        waitFor("the matches", () -> !rows(list).isEmpty());
        // A query edited after the search key must still trigger the debounced search.
        type("Kabi");
        List<List<String>> kabir = Collections.singletonList(Arrays.asList("Kabir Trivedi", "6 Std", "B Div"));
        waitFor("the new matches", () -> rows(list).equals(kabir));
    }

    @Test
    public void aQueryExtendedWhileItsSearchRunsShowsOnlyTheNewAnswer() throws Exception {
        open();
        SearchView search = screen.findViewById(R.id.search_view);
        // Both texts pass the debounce before the main thread starts either search.
        search.setQuery("Kap", false);
        // 400 ms is longer than the 300 ms debounce, so each query passes it before the main
        // thread handles either answer.
        Thread.sleep(400);
        search.setQuery("Kapu", false);
        Thread.sleep(400);
        waitFor("the no-data text", () -> screen.findViewById(R.id.tv_no_data).isShown());
        // A further second gives any stale answer for "Kap" time to arrive; the list must still be
        // empty.
        aSecond();
        assertTrue(rows(list).isEmpty());
        assertTrue(screen.findViewById(R.id.tv_no_data).isShown());
    }

    @Test
    public void noMatchShowsTheNoDataText() throws Exception {
        open();
        // A query of three letters or more that matches nothing shows the no-data text instead of
        // an empty list alone.
        type("Zyx");
        waitFor("the no-data text", () -> screen.findViewById(R.id.tv_no_data).isShown());
        assertTrue(rows(list).isEmpty());
    }
}
