/*
 * Static connectivity helpers: isNetworkAvailable reports whether the active network is connected,
 * and openInternetDialog lets the user go to the wireless settings when it is not.
 */
package com.welratec.btrackdriver.extra.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.welratec.btrackdriver.R;

public class NetworkHelper {

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Offers the wireless settings. Nothing is shown once the activity is finishing.
     */
    public static void openInternetDialog(Activity activity) {
        // A dialog shown for a finishing activity can fail because its window token is gone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.setTitle(activity.getString(R.string.network_connection))
                .setMessage(activity.getString(R.string.no_internet))
                .setPositiveButton(activity.getString(R.string.settings), (dialog, which) -> {
                    dialog.dismiss();
                    // Started from the activity, so the settings screen opens on top of it after
                    // the dialog closes.
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                })
                .setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
