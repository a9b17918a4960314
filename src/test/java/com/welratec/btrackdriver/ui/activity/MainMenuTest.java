/*
 * Tests the two menu actions of Main that need a Yes, for a driver signed in through Otp. Logout
 * clears the login flags, number and password but keeps the activation, and then opens Login.
 * Change school also clears the activation and its key, resets the base URL in the session and in
 * MyRetrofit's static field, and then opens StartUpPage. choose() drives the popup menu and the
 * dialog for both tests.
 */
package com.welratec.btrackdriver.ui.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.ListView;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.remote.MyRetrofit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends SignInTestCase {

    private Main main;

    @Before
    public void openMainSignedIn() {
        signInThroughOtp();
        // setup() takes Main through create, start and resume, so the menu icon can be clicked.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        choose(R.id.logout);
        // Main finishes only after it has handled the confirmed choice, so the test waits for that
        // before reading the next intent.
        waitFor("Login", main::isFinishing);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        SessionHelper s = session();
        assertFalse(s.getBoolean(SessionConstant.ISLOGIN));
        assertFalse(s.getBoolean(SessionConstant.LOGINVISITED));
        assertEquals("", s.getString("mobileno"));
        assertEquals("", s.getString("password"));
        // Unlike change school below, logout keeps the activation flag true.
        assertTrue(s.getBoolean(SessionConstant.ISUSERACTIVATE));
    }

    @Test
    public void changeSchoolAlsoClearsTheActivation() {
        choose(R.id.change_server);
        waitFor("StartUpPage", main::isFinishing);
        assertEquals(StartUpPage.class.getName(), nextStarted().getComponent().getClassName());
        SessionHelper s = session();
        assertFalse(s.getBoolean(SessionConstant.ISLOGIN));
        assertFalse(s.getBoolean(SessionConstant.ISUSERACTIVATE));
        assertEquals("", s.getString(SessionConstant.ACTIVATION_KEY));
        // The default URL is checked both in the session and in the static MyRetrofit field,
        // because either one could still hold the school's URL.
        assertEquals("http://www.tracking-service.example/", s.getString(SessionConstant.BASE_URL));
        assertEquals("http://www.tracking-service.example/", MyRetrofit.BASE_URL);
    }

    /** Opens the menu, taps the item and confirms with Yes. */
    private void choose(int itemId) {
        main.findViewById(R.id.ic_menu).performClick();
        // The menu opens as a popup window, and its items are in a ListView inside that window's
        // content view.
        ListView list = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by menu id rather than by position, so the order of the menu does
            // not matter here.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // getChildAt(i) assumes every item is laid out as a child of the list, which holds
                // for a menu this short.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        // Each action only takes effect after the confirmation dialog's positive button is
        // clicked.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
