/*
 * Sets up app-wide state: onCreate stores the object as a static instance and starts Firebase with
 * an application id given in code. attachBaseContext passes the base context through
 * LocaleManager.setLocale before the framework stores it, so resources load in the locale it sets.
 * The class also offers helpers that set the default time zone from the stored user zone and
 * replace a static Typeface field by reflection.
 */
package com.welratec.btrackdriver.extra;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.welratec.btrackdriver.extra.utility.Utility;

import java.lang.reflect.Field;
import java.util.TimeZone;

public class VTSApplication extends Application {

    SessionHelper helper;
    private String language = "en";
    private static VTSApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;

        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId("0").build());
    }

    //Singleton
    public static synchronized VTSApplication getInstance() {
        return mInstance;
    }

    public void setLanguage() {
        try {
            // Any exception from the check is printed and swallowed, so language setup never stops
            // the caller.
            Utility.isLanguageAvailableInMobile(language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setDefaultFont(String fontName, String assetFontName) {
        final Typeface regular = Typeface.createFromAsset(getAssets(), assetFontName);
        replaceFont(fontName, regular);
    }

    // Swaps a static Typeface field via reflection
    void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            // Looks up a static field of Typeface by name and overwrites it; a wrong name or a
            // blocked field only prints the exception and leaves the fonts unchanged.
            final Field staticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    public void setUserTimeZone() {
        // An empty or unknown zone id makes getTimeZone return GMT, so the default zone becomes
        // GMT instead of an error being thrown.
        TimeZone.setDefault(TimeZone.getTimeZone(SessionHelper.getInstance(this).getString(SessionConstant.USERTIMEZONE)));
    }

}
