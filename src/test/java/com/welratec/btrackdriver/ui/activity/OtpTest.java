/*
 * Covers the code and password sign-in screen that follows Login. It starts from SignInTestCase's
 * openOtp and uses typeCode, whose fourth digit sends the code. Sign-in is checked through the
 * session flags, which are written asynchronously and so are polled with waitFor. After sign-in
 * the screen asks for device admin and stays open until that result arrives, and only then starts
 * Main. The other tests cover these cases: a missing password, a failed token fetch, a short code,
 * a wrong code, a resend after the countdown, and the back button.
 */
package com.welratec.btrackdriver.ui.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.receiver.DeviceAdmin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtpTest extends SignInTestCase {

    @Test
    public void codeSignsInAndOpensMainOnceDeviceAdminIsGranted() throws Exception {
        Otp otp = openOtp(OTP_DRIVER);
        typeCode(otp, backend.lastOtp(OTP_DRIVER));
        SessionHelper s = session();
        // The sign-in finishes off the main thread, so the flag is polled rather than read once.
        waitFor("the sign-in", () -> s.getBoolean(SessionConstant.ISLOGIN));
        assertEquals(FirebaseInstanceId.getInstance().getToken("734018265901", "FCM"), s.getString(SessionConstant.FCMKEY));
        assertTrue(s.getBoolean(SessionConstant.IS_LICENCE));
        assertTrue(s.getBoolean(SessionConstant.IS_DEVICE_ACTIVE));
        // The server's time zone is stored in the session and also becomes the process default, so
        // both are checked.
        assertEquals("Asia/Kolkata", s.getString(SessionConstant.USERTIMEZONE));
        assertEquals("Asia/Kolkata", TimeZone.getDefault().getID());

        // The first screen started after sign-in is the device-admin request, not Main, and the
        // Otp screen must not finish yet.
        Intent request = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertFalse(otp.isFinishing());
        // The system makes the app an admin and answers the request.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
        shadowOf(otp).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(otp.isFinishing());
    }

    @Test
    public void passwordSignsInAndAsksForDeviceAdmin() {
        Otp otp = openOtp(PASSWORD_DRIVER);
        // Verify with an empty password field is refused with a toast and sends nothing.
        otp.findViewById(R.id.btn_verify).performClick();
        assertEquals(app.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

        ((EditText) otp.findViewById(R.id.edt_password)).setText("bus2024");
        otp.findViewById(R.id.btn_verify).performClick();
        waitFor("the sign-in", () -> session().getBoolean(SessionConstant.ISLOGIN));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted().getAction());
    }

    @Test
    public void failedTokenFetchClosesTheProgress() {
        Otp otp = openOtp(PASSWORD_DRIVER);
        // Firebase not set up in this process: the token fetch throws IllegalStateException.
        ReflectionHelpers.setStaticField(FirebaseApp.class, "defaultApp", null);
        ((EditText) otp.findViewById(R.id.edt_password)).setText("bus2024");
        otp.findViewById(R.id.btn_verify).performClick();
        // The failure is reported on the main thread after the async attempt, so the test waits
        // for the try-again toast.
        waitFor("the failure", () -> app.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be dismissed on the failure path as well, not only on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(session().getBoolean(SessionConstant.ISLOGIN));
    }

    @Test
    public void missingDigitOrWrongCodeIsRefused() {
        Otp otp = openOtp(OTP_DRIVER);
        String code = backend.lastOtp(OTP_DRIVER);
        // Three digits leave the fourth box empty, so nothing is sent automatically and Verify has
        // to refuse it.
        typeCode(otp, code.substring(0, 3));
        otp.findViewById(R.id.btn_verify).performClick();
        assertEquals(app.getString(R.string.enter_fourth_verification_code), ShadowToast.getTextOfLatestToast());

        // The wrong code is the right one plus one, wrapped to four digits. For example, "9999"
        // gives (9999 + 1) % 10000 = 0, which is typed as "0000". It always differs from the real
        // code and still fills all four boxes, so it is sent.
        typeCode(otp, String.format(Locale.ROOT, "%04d", (Integer.parseInt(code) + 1) % 10000));
        waitFor("the server's answer", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session().getBoolean(SessionConstant.ISLOGIN));
        assertFalse(otp.isFinishing());
    }

    @Test
    public void resendAfterTheTimerIssuesANewCode() {
        Otp otp = openOtp(OTP_DRIVER);
        TextView resend = otp.findViewById(R.id.btn_send_otp);
        typeCode(otp, backend.lastOtp(OTP_DRIVER).substring(0, 2));
        // Resend is disabled while the countdown from opening the screen runs.
        assertFalse(resend.isEnabled());
        // Advancing the main looper 61 simulated seconds runs the countdown out, which enables
        // Resend again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resend.performClick();
        // A successful resend starts a new countdown, which disables the button again.
        waitFor("the new code", () -> !resend.isEnabled());
        assertEquals("", ((EditText) otp.findViewById(R.id.otp_1)).getText().toString());
        assertEquals("", ((EditText) otp.findViewById(R.id.otp_2)).getText().toString());

        // The new code, with what the resend stored (device password, school), signs in.
        typeCode(otp, backend.lastOtp(OTP_DRIVER));
        waitFor("the sign-in", () -> session().getBoolean(SessionConstant.ISLOGIN));
    }

    @Test
    public void backLogsOutToLogin() {
        Otp otp = openOtp(OTP_DRIVER);
        // Back logs out: it clears the visited flag and the stored number, then returns to Login.
        otp.findViewById(R.id.img_back).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(otp.isFinishing());
        assertFalse(session().getBoolean(SessionConstant.LOGINVISITED));
        assertEquals("", session().getString("mobileno"));
    }
}
