/*
 * Checks where the launch screen routes, depending on session state, the store's update answer and
 * connectivity. Each routing check builds a fresh Splash through nextScreen, so session values set
 * between calls take effect. It waits for the screen to finish and reads the next started
 * activity. Two cases stop on a dialog instead: a refused licence closes without starting
 * anything, and a missing network offers a retry.
 */
package com.welratec.btrackdriver.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends SignInTestCase {

    @Test
    public void withoutSessionReachesActivation() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Routing happens asynchronously, so the test waits for Splash to finish before reading
        // the started intent.
        waitFor("the next screen", () -> splash.isFinishing());
        Intent next = nextStarted();
        assertEquals(StartUpPage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void activatedReachesLoginAndNumberSentReachesOtp() {
        activated();
        assertEquals(Login.class.getName(), nextScreen());
        // With the visited flag set, the same activated session now routes to Otp instead of
        // Login.
        session().putBoolean(SessionConstant.LOGINVISITED, true);
        assertEquals(Otp.class.getName(), nextScreen());
    }

    @Test
    public void updateWithoutImmediateFlowOrFailedStoreQueryStillRoutes() {
        activated();
        // An available update that offers no immediate flow must not block routing.
        AppUpdateManager.availability = UpdateAvailability.UPDATE_AVAILABLE;
        assertEquals(Login.class.getName(), nextScreen());
        // A failed store query also falls through to the normal route.
        AppUpdateManager.failure = new Exception("The app was not installed from the store");
        assertEquals(Login.class.getName(), nextScreen());
    }

    @Test
    public void signedInIsRefusedByTheLicenceCheck() {
        activated();
        session().putBoolean(SessionConstant.ISLOGIN, true);
        session().putBoolean(SessionConstant.IS_LICENCE, true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = dialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.licence_expired)));
        // The refusal clears the licence flag in the session as well as showing the dialog.
        assertFalse(session().getBoolean(SessionConstant.IS_LICENCE));
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Close to finish", splash::isFinishing);
        // Close only finishes the screen and starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void withoutNetworkOffersRetry() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = dialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.no_internet)));
        // The retry action is the negative button, not the positive one.
        assertEquals(app.getString(R.string.re_try), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());
    }

    private String nextScreen() {
        // A new Splash each call, so it reads the session as it is now.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor("the next screen", splash::isFinishing);
        return nextStarted().getComponent().getClassName();
    }
}
