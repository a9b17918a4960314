// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, whose messaging server cannot
// be had here). A token is made on the device, at random, once per app, sender and scope, and kept
// in SharedPreferences, so it stays the same across calls and restarts.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid.stand-in";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /** For the default FirebaseApp; throws IllegalStateException if it was not initialised. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /** The token of this app for senderId and scope; an empty sender has none (IOException). */
    public String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = app.getName() + "|" + app.getOptions().getApplicationId() + "|" + senderId + "|" + scope;
        SharedPreferences preferences = app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        synchronized (FirebaseInstanceId.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = randomText(8) + ":" + randomText(105);
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    private static String randomText(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
