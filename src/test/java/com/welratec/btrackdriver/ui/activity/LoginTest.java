/*
 * Tests the mobile-number step of sign-in, with the shared activation step run before each test. A
 * registered number closes Login, opens Otp, and stores the driver's id, vehicle, school, device
 * IMEI, number and a password in the session. A blank or unknown number only raises a toast and
 * leaves Login open with nothing stored.
 */
package com.welratec.btrackdriver.ui.activity;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends SignInTestCase {

    @Before
    public void activate() {
        activated();
    }

    @Test
    public void registeredNumberIsStoredAndOpensOtp() {
        Login login = submitNumber(OTP_DRIVER);
        // The server answers asynchronously, so the test waits for Login to finish before looking
        // for the Otp intent.
        waitFor("Otp", login::isFinishing);
        assertEquals(Otp.class.getName(), nextStarted().getComponent().getClassName());
        SessionHelper s = session();
        assertEquals(11, s.getInt("driverid"));
        // The password's value comes from the server, so the test only checks that one was stored.
        assertFalse(s.getString("password").isEmpty());
        assertEquals(21, s.getInt("vehicleId"));
        assertEquals(1, s.getInt("schoolId"));
        assertFalse(s.getBoolean("isPassword"));
        assertEquals("356938035643809", s.getString("deviceImeiNo"));
        assertEquals(OTP_DRIVER, s.getString("mobileno"));
        assertTrue(s.getBoolean(SessionConstant.LOGINVISITED));
    }

    @Test
    public void emptyOrUnknownNumberIsRefused() {
        Login login = submitNumber("  ");
        // A blank number is refused on the device: the toast is already there with no wait.
        assertEquals(app.getString(R.string.enter_mobile_no), ShadowToast.getTextOfLatestToast());

        login = submitNumber("9000000000");
        // A count of two means the server's refusal has arrived; the first toast was the
        // blank-number one.
        waitFor("the server's answer", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("No driver is registered with mobile number 9000000000", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
        // Nothing was stored, so the login-visited flag stays false.
        assertFalse(session().getBoolean(SessionConstant.LOGINVISITED));
    }
}
