/*
 * Robolectric tests for the attendance screen of a running trip, run against the backend that
 * TripTestBase fills with school data. Each test signs a driver in, opens the screen through
 * open() with the extras from attendanceFor, then acts as the driver would: it taps rows, taps
 * check-all, adds a student through the search screen, or scans, feeding a QR result straight to
 * the screen's result handler. Results are read back from the laid-out rows, the latest dialog or
 * toast, and the pickup/drop broadcasts that pickupDrops collects. Tests that stop the backend
 * call signInDuringTrips again before the step that needs the server.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentAttendanceTest extends TripTestBase {

    /**
     * Kept so tests can pause, resume or send a new intent to the same screen instead of building
     * another one.
     */
    private ActivityController<StudentAttendance> activity;
    private StudentAttendance screen;
    /**
     * The student list that checked() and row() search; open() reassigns it each time a screen is
     * built.
     */
    private RecyclerView list;

    /** Opens the screen with these extras and waits for its students. */
    private void open(Intent intent, int students) {
        // setup() runs create, start and resume, so the screen is shown before the list is read.
        activity = Robolectric.buildActivity(StudentAttendance.class, intent).setup();
        screen = activity.get();
        list = screen.findViewById(R.id.rv_student_list);
        // Waits for an exact row count, so a stop that shows more or fewer students than expected
        // keeps the wait going.
        waitFor("the students", () -> rows(list).size() == students);
    }

    private boolean checked(String student) {
        // Finds the row through row(), which fails the test if no row shows that name, then reads
        // the row's attendance checkbox.
        return ((CompoundButton) row(list, student).findViewById(R.id.chk_attendance)).isChecked();
    }

    /**
     * Opens the scanner sheet and hands the code to its result handler (the screen) as the camera
     * does: the scanner then reads no further code until the screen resumes its preview.
     */
    private void scan(String code) {
        screen.findViewById(R.id.iv_qr_code).performClick();
        // The condition already holds, so any effect of this wait comes from what waitFor does
        // before it checks.
        waitFor("the scanner", () -> true);
        // Clearing the handler does what the library does after a read, so scanning() stays false
        // until the screen sets a handler again.
        scanner().setResultHandler(null);
        screen.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        waitFor("the scan", () -> true);
    }

    private ZXingScannerView scanner() {
        return screen.findViewById(R.id.view_qr_scanner);
    }

    /** The scanner reads codes: its preview was resumed for the screen. */
    private boolean scanning() {
        // Reads the library view's private handler field by reflection; non-null means the screen
        // has resumed the preview for itself.
        return ReflectionHelpers.getField(scanner(), "mResultHandler") != null;
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; the latest dialog must be an AlertDialog or
     * the cast throws.
     */
    private void tapButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void tapOnAStudentRecordsAttendanceAndLocationServiceSendsItsRecord() throws Exception {
        signInDuringTrips(11);
        // Feeding a fix before the service starts gives LocationService a current location, which
        // the later record relies on.
        gpsFix(23.0578, 72.5365, 5, System.currentTimeMillis(), SystemClock.elapsedRealtimeNanos());
        startService(new Intent(app, LocationService.class));
        waitFor("a fix", () -> LocationService.getCurrentLocation() != null);
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads"), 2);
        assertFalse("Submit does nothing", screen.findViewById(R.id.btn_submit).isShown());

        row(list, "Aarav Shah").performClick();
        waitFor("the row checked", () -> checked("Aarav Shah"));
        // actualTripId builds trip * 100000 + dayOfYear * 10 + leg, so trip 31's pickup on day 45
        // is 3100451, and the tap broadcasts "3100451/501".
        String trip = String.valueOf(actualTripId(31, PICKUP));
        assertEquals(Collections.singletonList(trip + "/501"), pickupDrops());
        // The sent record must end with the trip id and then the student id, comma-separated.
        waitFor("the record on 5217", () -> backend.gpsRecords().stream().anyMatch(r -> r.endsWith("," + trip + ",501")));

        // The server kept it: the stop opened to edit shows it checked.
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads").putExtra("isEdit", true), 2);
        // The edit view is built from the server's answer, so only the tapped student shows as
        // checked.
        assertTrue(checked("Aarav Shah"));
        assertFalse(checked("Diya Patel"));
    }

    @Test
    public void checkAllAtTheSchoolRecordsEveryStudentOfThePickup() throws Exception {
        signInDuringTrips(11);
        // The "end" stop (105) is the school, where the check-all row is shown and all five pickup
        // students are listed.
        open(attendanceFor(31, PICKUP, 105, "end"), 5);
        assertTrue(screen.findViewById(R.id.cl_all).isShown());
        screen.findViewById(R.id.cl_all).performClick();
        waitFor("all checked", () -> ((CompoundButton) screen.findViewById(R.id.chk_all)).isChecked());
        for (String student : Arrays.asList("Aarav Shah", "Diya Patel", "Vivaan Desai", "Ananya Joshi", "Kabir Trivedi")) {
            assertTrue(student, checked(student));
        }
        // Check-all sends a single broadcast whose student ids are joined with '#', not one
        // broadcast per student.
        assertEquals(Collections.singletonList(actualTripId(31, PICKUP) + "/501#502#503#504#505"), pickupDrops());
    }

    @Test
    public void studentFoundThroughSearchIsAddedAndCanBeRemoved() throws Exception {
        signInDuringTrips(11);
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads"), 2);
        screen.findViewById(R.id.fab_add_student).performClick();
        // Tapping add opens SearchStudent, which gets the stop and the actual trip id so it can
        // search within this trip.
        Intent search = nextStarted();
        assertEquals(SearchStudent.class.getName(), search.getComponent().getClassName());
        assertEquals(102, search.getIntExtra("point_id", 0));
        assertEquals(actualTripId(31, PICKUP), search.getIntExtra("tripId", 0));

        // Simulates SearchStudent returning student 503, as if the driver had picked that student.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("studentId", 503));
        waitFor("the student added", () -> rows(list).size() == 3);
        assertTrue(checked("Vivaan Desai"));
        row(list, "Vivaan Desai").findViewById(R.id.iv_close).performClick();
        waitFor("the student removed", () -> rows(list).size() == 2);
        String trip = String.valueOf(actualTripId(31, PICKUP));
        // Adding and then removing each broadcast the same trip and student, so the list holds two
        // identical entries.
        assertEquals(Arrays.asList(trip + "/503", trip + "/503"), pickupDrops());
    }

    @Test
    public void scannedCodeRecordsItsStudentOnceAndTheSameTagAgainIsAlreadyScanned() throws Exception {
        signInDuringTrips(11);
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads"), 2);
        // A code with the "School~" prefix resolves to student 504, who belongs to another stop
        // and is added to this one as a new row.
        scan("School~GVS504");
        waitFor("the student added", () -> rows(list).size() == 3);
        assertTrue(checked("Ananya Joshi"));
        assertEquals(screen.getString(R.string.scan_completed), message(ShadowDialog.getLatestDialog()));
        assertEquals(Collections.singletonList(actualTripId(31, PICKUP) + "/504"), pickupDrops());

        // The same code again gives only a toast: no new row and no second broadcast.
        scan("School~GVS504");
        assertEquals("Already Scanned", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(list).size());
        assertEquals(1, pickupDrops().size());
    }

    @Test
    public void codeWithoutTheSchoolPrefixMatchesNoStudent() throws Exception {
        signInDuringTrips(11);
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads"), 2);
        // Without the prefix the code matches nothing; the answer is a toast and nothing is
        // broadcast.
        scan("GVS504");
        assertEquals(screen.getString(R.string.match_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list).size());
        assertTrue(pickupDrops().isEmpty());
    }

    @Test
    public void dropAtAMiddleStopRefusesAScannedStudentOfAnotherStop() throws Exception {
        signInDuringTrips(12);
        // Driver 12 runs trip 32's drop. Here the refusal comes as a dialog, not the toast the
        // pickup shows for an unknown code.
        open(attendanceFor(32, DROP, 203, "Vastrapur Lake"), 2);
        scan("School~GVS508");
        waitFor("the answer", () -> message(ShadowDialog.getLatestDialog()) != null);
        assertEquals(screen.getString(R.string.match_not_found), message(ShadowDialog.getLatestDialog()));
        assertEquals(2, rows(list).size());
        assertTrue(pickupDrops().isEmpty());
    }

    @Test
    public void aDropTheServerMissesLeavesTheScannerReadingAndNoRowsForTheNextStop() throws Exception {
        signInDuringTrips(11);
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads"), 2);
        row(list, "Aarav Shah").performClick();
        waitFor("the row checked", () -> checked("Aarav Shah"));
        scan("School~GVS501");
        // Scanning a student already checked at this stop asks whether to drop them instead of
        // recording the student again.
        waitFor("the drop question", () -> screen.getString(R.string.student_is_already_attended_are_you_sure_want_to_drop)
                .equals(message(ShadowDialog.getLatestDialog())));
        // The backend stops before the drop is confirmed, so the confirmation's request fails.
        backend.stop();
        tapButton(DialogInterface.BUTTON_POSITIVE); // Drop
        waitFor("the error", () -> screen.getString(R.string.oops_something_wrong_server).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the scanner reads codes again rather than staying blocked after its
        // last read.
        assertTrue(scanning());

        // The server back, the next stop opened on this screen: a tap there shows only its students.
        signInDuringTrips(11);
        // newIntent on the same instance checks that the screen replaces the previous stop's rows
        // with stop 104's rows.
        activity.pause().newIntent(attendanceFor(31, PICKUP, 104, "Drive-In Road")).resume();
        waitFor("the next stop", () -> rows(list).size() == 2 && rows(list).get(0).contains("Ananya Joshi"));
        row(list, "Ananya Joshi").performClick();
        // Two broadcasts in all: the first tap at stop 102 and this one, so the failed drop added
        // none.
        waitFor("the tap recorded", () -> pickupDrops().size() == 2);
        assertTrue(checked("Ananya Joshi"));
        assertFalse(checked("Kabir Trivedi"));
        assertEquals(2, rows(list).size());
    }

    @Test
    public void retryAfterAFailedScanLooksUpTheScannedCode() throws Exception {
        signInDuringTrips(11);
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads"), 2);
        // The scan lookup fails with the backend stopped, and the screen offers a retry dialog
        // instead of dropping the code.
        backend.stop();
        scan("School~GVS504");
        waitFor("the retry", () -> screen.getString(R.string.server_is_out_of_reach_please_try_again_later)
                .equals(message(ShadowDialog.getLatestDialog())));
        signInDuringTrips(11);
        tapButton(DialogInterface.BUTTON_POSITIVE); // Retry
        // Retry repeats the lookup for the same scanned code, so the student is added without
        // scanning again.
        waitFor("the student added", () -> rows(list).size() == 3);
        assertTrue(checked("Ananya Joshi"));
        assertEquals(Collections.singletonList(actualTripId(31, PICKUP) + "/504"), pickupDrops());
    }

    @Test
    @Config(shadows = HeldCameras.class)
    public void theScannerHoldsOneCameraAndOnlyWhileTheScreenIsShown() throws Exception {
        // The counter is static, so it is reset here so that cameras left from other tests do not
        // count.
        HeldCameras.held.set(0);
        signInDuringTrips(11);
        // With the camera denied, tapping the QR icon makes the screen ask for the permission
        // first.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open(attendanceFor(31, PICKUP, 102, "Sola Cross Roads"), 2);
        screen.findViewById(R.id.iv_qr_code).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The user allows the camera in the system's dialog, which pauses the screen meanwhile.
        activity.pause();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.resume();
        waitFor("the scanner", () -> BottomSheetBehavior.from(screen.findViewById(R.id.bottom_scanner)).getState()
                == BottomSheetBehavior.STATE_EXPANDED && hasCamera(scanner()));
        // The library opens the camera on its own handler thread and hands it over on the main
        // thread, so both loopers are idled before counting.
        shadowOf(ReflectionHelpers.<HandlerThread>getField(scanner(), "mCameraHandlerThread").getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, HeldCameras.held.get());

        activity.pause(); // the user switches to another app
        // Pausing must release the camera, and resuming must open exactly one again.
        assertEquals(0, HeldCameras.held.get());
        activity.resume();
        waitFor("the camera again", () -> hasCamera(scanner()));
        assertEquals(1, HeldCameras.held.get());
    }
}
