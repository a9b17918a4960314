// Stand-in for com.google.android.gms.common.api.ResolvableApiException (Google Play services base,
// not available here): a failure the user can fix in the screen that resolution opens.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(int statusCode, String message, Intent resolution) {
        super(statusCode, message);
        this.resolution = resolution;
    }

    /** Starts the resolution screen; its outcome arrives in activity.onActivityResult(requestCode). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            IntentSender.SendIntentException failure = new IntentSender.SendIntentException(e.getMessage());
            failure.initCause(e);
            throw failure;
        }
    }
}
