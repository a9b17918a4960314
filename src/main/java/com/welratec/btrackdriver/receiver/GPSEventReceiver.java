/*
 * Starts LocationService whenever a broadcast with any non-null action arrives and the session
 * marks the driver as logged in. The action's value is never inspected, so every event this
 * receiver gets leads to the same start.
 */
package com.welratec.btrackdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.service.LocationService;

/**
 * This broadcast occurs when gps will enable or disable.
 */

public class GPSEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            if (new SessionHelper(context).getBoolean(SessionConstant.ISLOGIN))
                context.startService(new Intent(context, LocationService.class));
        }
    }
}
