package com.welratec.btrackdriver.ui.activity;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in steps later screens start from, leaving the session as each screen leaves it, for
 * the shipped data (school "premium", driver 11 signs in with the OTP, driver 12 with a password).
 */
public abstract class SignInTestCase extends AppTestCase {

    static final String OTP_DRIVER = "9876543210";
    static final String PASSWORD_DRIVER = "9876543211";
    static final String PHONE_IMEI = "490154203237518";

    private TimeZone zone;

    @Before
    public void keepZone() {
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        // A sign-in applies the school's zone to the whole process.
        TimeZone.setDefault(zone);
        // ButterKnife blocks every click until a runnable posted by the last click has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The session as StartUpPage leaves it once the key "premium" is accepted. */
    void activated() {
        SessionHelper s = session();
        s.putString(SessionConstant.BASE_URL, "http://school.example/");
        s.putString(SessionConstant.IPADDRESS, "127.0.0.1");
        s.putString(SessionConstant.SERVERNAME, "Green Valley Public School");
        s.putString(SessionConstant.FCMSENDERID, "734018265901");
        s.putString(SessionConstant.IMEINO, PHONE_IMEI);
        s.putString(SessionConstant.ACTIVATION_KEY, "premium");
        s.putBoolean(SessionConstant.ISUSERACTIVATE, true);
    }

    /** Opens Login, types the number and taps the button. */
    Login submitNumber(String mobile) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile_no)).setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Activation and Login done for that number: Otp is next. */
    void numberSent(String mobile) {
        activated();
        Login login = submitNumber(mobile);
        waitFor("Login to open Otp", login::isFinishing);
        nextStarted(); // Otp
    }

    /** Types the code into the four boxes; the fourth sends it. */
    static void typeCode(Otp otp, String code) {
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Signs the OTP driver in through Otp with the code the backend sent. */
    void signInThroughOtp() {
        numberSent(OTP_DRIVER);
        Otp otp = Robolectric.buildActivity(Otp.class).setup().get();
        typeCode(otp, backend.lastOtp(OTP_DRIVER));
        waitFor("the sign-in", () -> session().getBoolean(SessionConstant.ISLOGIN));
        nextStarted(); // the device-admin request
    }

    /** The latest dialog, once shown. */
    AlertDialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
