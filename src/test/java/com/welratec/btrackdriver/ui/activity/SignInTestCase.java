package com.welratec.btrackdriver.ui.activity;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.welratec.btrackdriver.AppTestCase;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-in steps later screens start from, leaving the session as each screen leaves it, for
 * the shipped data (school "premium", driver 11 signs in with the OTP, driver 12 with a password).
 */
public abstract class SignInTestCase extends AppTestCase {

    static final String OTP_DRIVER = "9876543210";
    static final String PASSWORD_DRIVER = "9876543211";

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

    /** Activation and Login done for that number, Otp opened. */
    Otp openOtp(String mobile) {
        numberSent(mobile);
        return Robolectric.buildActivity(Otp.class).setup().get();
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
        Otp otp = openOtp(OTP_DRIVER);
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
