/*
 * Restarts the user-data and location services after a boot-type broadcast when the session says
 * the driver is logged in, then resets the isTracking flag and stores shutDown as 0. A broadcast
 * that carries no action stores shutDown as 1 instead, so the stored value shows which of the two
 * paths ran last.
 */
package com.welratec.btrackdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;

/**
 * This broadcast occurs when the phone boots. Services are started again if the driver is logged in.
 */

public class BootCompletedReceiver extends BroadcastReceiver {
    static final String TAG = "BootCompletedReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "starting service...");
        SessionHelper helper = new SessionHelper(context);
        if (intent.getAction() != null) {
            // Only these three actions, matched ignoring case, reach the session writes. Any other
            // non-null action falls through and changes nothing.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") || intent.getAction().equalsIgnoreCase("android.intent.action.REBOOT") || intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
                // The flags below are reset whether or not the driver is logged in. Only the
                // service starts depend on ISLOGIN.
                if (helper.getBoolean(SessionConstant.ISLOGIN)){
                    context.startService(new Intent(context, UserDataService.class));
                    context.startService(new Intent(context, LocationService.class));
                }
                helper.putBoolean("isTracking",false);
                helper.putInt("shutDown", 0);
            }
        } else {
            helper.putInt("shutDown", 1);
        }
    }
}
