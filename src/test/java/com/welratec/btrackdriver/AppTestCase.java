package com.welratec.btrackdriver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.extra.SocketConnection;
import com.welratec.btrackdriver.remote.MyRetrofit;
import com.welratec.btrackdriver.service.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/backend), started once per
 * test JVM. The app keeps singletons in static fields; they are cleared before each test, as a new
 * process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    /** The JVM's own zone: a sign-in (Otp) sets the school's zone as the default. */
    private static final TimeZone JVM_ZONE = TimeZone.getDefault();
    /** A fixed-offset zone in which it is now about noon, for a school whose trips are timed around now. */
    protected static final String NOON_ZONE = String.format(Locale.ROOT, "GMT%+03d:00",
            12 - ZonedDateTime.now(ZoneId.of("UTC")).getHour());
    /** This phone's IMEI, as StartUpPage reads it. */
    protected static final String PHONE_IMEI = "490154203237518";
    protected static Backend backend;
    private static boolean ownData;

    protected Application app;
    private final List<Service> services = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        if (backend == null || ownData) {
            if (backend != null) {
                backend.stop();
            }
            backend = Backend.start();
            ownData = false;
        }
        backend.startTcp();
        app = RuntimeEnvironment.getApplication();
        resetStatics("com.welratec.btrackdriver.extra.SessionHelper",
                "com.welratec.btrackdriver.extra.SocketConnection",
                "com.welratec.btrackdriver.remote.MyRetrofit",
                "com.welratec.btrackdriver.database.AppDatabase",
                "com.welratec.btrackdriver.database.LocationDataDatabase",
                "com.welratec.btrackdriver.service.LocationService",
                "com.squareup.picasso.Picasso",
                "com.google.android.play.core.appupdate.AppUpdateManager");
        // The system creates the manifest's providers when the process starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        MyRetrofit.BASE_URL = "http://www.tracking-service.example/";
        // ButterKnife ignores clicks until a click's posted re-enable has run (in the same JVM).
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void settle() {
        SocketConnection.resetServerIp();
        TimeZone.setDefault(JVM_ZONE);
    }

    /** The process ends with the test: LocationService's timer and updates do not run on into later tests. */
    @After
    public void endServices() {
        if (!services.isEmpty()) {
            // Signed out, startService() stops the service's 30-second timer and its location updates.
            session().putBoolean(SessionConstant.ISLOGIN, false);
        }
        for (Service service : services) {
            if (service instanceof LocationService) {
                ((LocationService) service).startService();
            }
        }
    }

    /**
     * Starts the service as the system does: created and given its start command at once, with no
     * main-thread work in between (the controller's create() would idle the main looper there).
     */
    protected ServiceController<? extends Service> startService(Intent intent) {
        ServiceController<? extends Service> service = Robolectric.buildService(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), intent.getComponent().getClassName()).asSubclass(Service.class), intent);
        service.get().onCreate();
        service.get().onStartCommand(intent, 0, 1);
        services.add(service.get());
        return service;
    }

    /** Runs the rest of the test against the stand-in started with data of the test's own. */
    protected void useBackendData(String json) throws Exception {
        backend.stop();
        backend = Backend.start(json);
        ownData = true;
    }

    /** The shipped data's school (stubs/backend/resources/backend/school.json), to change and run the stand-in with. */
    protected JsonObject shippedSchool() throws Exception {
        try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/backend/school.json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class).getAsJsonArray("schools").get(0).getAsJsonObject();
        }
    }

    protected SessionHelper session() {
        return new SessionHelper(app);
    }

    /** The session as StartUpPage leaves it once the key "premium" is accepted. */
    protected SessionHelper activated() {
        SessionHelper s = session();
        s.putString(SessionConstant.BASE_URL, "http://school.example/");
        s.putString(SessionConstant.IPADDRESS, "127.0.0.1");
        s.putString(SessionConstant.SERVERNAME, "Green Valley Public School");
        s.putString(SessionConstant.FCMSENDERID, "734018265901");
        s.putString(SessionConstant.IMEINO, PHONE_IMEI);
        s.putString(SessionConstant.ACTIVATION_KEY, "premium");
        s.putBoolean(SessionConstant.ISUSERACTIVATE, true);
        return s;
    }

    /**
     * The session as StartUpPage and Otp leave it once driver 11 (shipped data: vehicle 21, school
     * 1) has signed in on this phone; tracking is off until UserDataService finds a trip window.
     */
    protected SessionHelper signedIn() {
        SessionHelper s = activated();
        s.putInt(SessionConstant.DRIVERID, 11);
        s.putInt(SessionConstant.VEHICLE_ID, 21);
        s.putInt(SessionConstant.SCHOOL_ID, 1);
        s.putString(SessionConstant.PASSWORD, "k7m2q9rt");
        s.putString(SessionConstant.MOBILENO, "9876543210");
        s.putString(SessionConstant.DEVICE_IMEI_NO, "356938035643809");
        s.putString(SessionConstant.USERTIMEZONE, "Asia/Kolkata");
        s.putBoolean(SessionConstant.ISLOGIN, true);
        s.putBoolean(SessionConstant.LOGINVISITED, true);
        s.putBoolean(SessionConstant.IS_LICENCE, true);
        s.putBoolean(SessionConstant.IS_DEVICE_ACTIVE, true);
        return s;
    }

    /** Runs the main looper (and waits for background work) until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap, and what it sets off on the main thread. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix at that place, taken at those times, handed to the app through the platform's GPS provider. */
    protected Location gpsFix(double latitude, double longitude, float accuracy, long time, long elapsedRealtimeNanos) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(elapsedRealtimeNanos);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return fix;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Every visible text on the screen, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    protected static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The first view of that type in the tree (depth first), or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void resetStatics(String... classNames) throws Exception {
        for (String name : classNames) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
