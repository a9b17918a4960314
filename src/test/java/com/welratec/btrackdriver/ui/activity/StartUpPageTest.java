/*
 * Tests the first-run activation screen, which asks for three permissions before activating the
 * device. The @Before step denies them, opens the screen and captures the request. Each test then
 * answers that request through answer, using the same request code. A full grant sends the
 * activation, stores the server's details in the session and opens Login. A denial with a
 * rationale shows a dialog. An already activated device goes straight to Login. serverAnswers
 * replaces the HTTP client so that one fixed body answers every call.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.remote.MyRetrofit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpPageTest extends SignInTestCase {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private StartUpPage page;
    private ShadowActivity.PermissionsRequest request;

    @Before
    public void openWithoutPermissions() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        // The device id set here is what the activation stores as the IMEI.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE_IMEI);
        page = Robolectric.buildActivity(StartUpPage.class).setup().get();
        request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Removes the permission dialog's intent, so later nextStarted calls see only what the
        // test causes.
        nextStarted(); // the system's permission dialog
        assertFalse(session().getBoolean(SessionConstant.ISUSERACTIVATE));
    }

    @Test
    public void sendsPremiumOncePermissionsGrantedAndOpensLogin() {
        // Permissions are granted in the shadow before the answer, so any check the screen makes
        // afterwards also sees them granted.
        shadowOf(app).grantPermissions(PERMISSIONS);
        answer(PackageManager.PERMISSION_GRANTED);
        waitFor("Login", page::isFinishing);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        SessionHelper s = session();
        // The base URL, address, server name and sender id all come from the server's answer to
        // the activation.
        assertEquals("http://school.example/", s.getString(SessionConstant.BASE_URL));
        assertEquals("127.0.0.1", s.getString(SessionConstant.IPADDRESS));
        assertEquals("Green Valley Public School", s.getString(SessionConstant.SERVERNAME));
        assertEquals("734018265901", s.getString(SessionConstant.FCMSENDERID));
        assertEquals(PHONE_IMEI, s.getString(SessionConstant.IMEINO));
        assertEquals("premium", s.getString(SessionConstant.ACTIVATION_KEY));
        assertTrue(s.getBoolean(SessionConstant.ISUSERACTIVATE));
    }

    @Test
    public void deniedPermissionShowsTheRationale() {
        // Only READ_PHONE_STATE asks for a rationale, which is enough for the screen to show its
        // explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(visibleTexts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.permission_denied_message)));
        assertFalse(page.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void activatedDeviceOpensLoginOnce() {
        activated();
        // A second screen, built after activation, finishes at once. The first screen, from the
        // @Before step, starts nothing more.
        StartUpPage again = Robolectric.buildActivity(StartUpPage.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // Login is started only once.
        assertNull(nextStarted());
    }

    @Test
    public void successWithoutAServerIsAnInvalidKey() {
        // A SUCCESS result whose DATA list is empty holds no server, so the screen treats the key
        // as invalid.
        serverAnswers("{\"RESULT\": \"SUCCESS\", \"MSG\": \"\", \"DATA\": []}");
        shadowOf(app).grantPermissions(PERMISSIONS);
        answer(PackageManager.PERMISSION_GRANTED);
        waitFor("the answer", () -> app.getString(R.string.invalid_server_name).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertFalse(session().getBoolean(SessionConstant.ISUSERACTIVATE));
    }

    /** The server's answer to every request, in place of the stand-in's. */
    private void serverAnswers(String json) {
        // Replaces the shared static Retrofit with one whose interceptor answers every call with
        // 200 and the given JSON, without using the network.
        MyRetrofit.retrofit = MyRetrofit.getInstance(app).newBuilder().client(new OkHttpClient.Builder()
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(MediaType.get("application/json"), json)).build())
                .build()).build();
    }

    /** The system's answer to the permission request, as it delivers it. */
    private void answer(int result) {
        // Gives every permission the same result, in the order the screen requested them.
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, result);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
