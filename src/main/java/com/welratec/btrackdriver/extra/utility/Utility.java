package com.welratec.btrackdriver.extra.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.welratec.btrackdriver.BuildConfig;
import com.welratec.btrackdriver.database.LocationDataDatabase;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.model.TripOverviewItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Device state for the GPS records (battery, signal, radios, connectivity), today's trip windows,
 * and small static helpers shared by the screens.
 */
public class Utility {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Signal levels are reported on the platform's 0 (none) to 4 (great) scale.
     */
    private static final int SIGNAL_LEVELS = 5;

    private Context mContext;

    public Utility(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Battery charge in percent, e.g. "87"; "0" when the battery state cannot be read.
     */
    public String getBatteryLevel() {
        Intent batteryStatus = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return Constants.ZERO;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return Constants.ZERO;
        }
        return String.valueOf(Math.round(level * 100f / scale));
    }

    /**
     * Cellular signal level "0" to "4"; "0" without a readable cell.
     */
    @SuppressLint("MissingPermission")
    public String getGprsSignalStrength() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return Constants.ZERO;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SignalStrength signalStrength = telephonyManager.getSignalStrength();
                return signalStrength == null ? Constants.ZERO : String.valueOf(signalStrength.getLevel());
            }
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (CellInfo cellInfo : cellInfoList) {
                    if (!cellInfo.isRegistered()) {
                        continue;
                    }
                    if (cellInfo instanceof CellInfoGsm) {
                        return String.valueOf(((CellInfoGsm) cellInfo).getCellSignalStrength().getLevel());
                    } else if (cellInfo instanceof CellInfoLte) {
                        return String.valueOf(((CellInfoLte) cellInfo).getCellSignalStrength().getLevel());
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        return String.valueOf(((CellInfoWcdma) cellInfo).getCellSignalStrength().getLevel());
                    } else if (cellInfo instanceof CellInfoCdma) {
                        return String.valueOf(((CellInfoCdma) cellInfo).getCellSignalStrength().getLevel());
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return Constants.ZERO;
    }

    /**
     * Wi-Fi signal level "0" to "4"; "0" when Wi-Fi is off or not connected.
     */
    public String getWifiSignalStregth() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return Constants.ZERO;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
            return Constants.ZERO;
        }
        return String.valueOf(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), SIGNAL_LEVELS));
    }

    /**
     * "1" when aeroplane mode is on, else "0". One character, since Protocal joins it to the next
     * flags without a comma.
     */
    public String getAeroplaneModeAvailable() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0 ? "1" : "0";
    }

    /**
     * "1" when Wi-Fi is switched on, else "0".
     */
    public String getWIFIAvailable() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled() ? "1" : "0";
    }

    /**
     * "1" when mobile data is switched on, else "0". Where the switch cannot be read, a connected
     * mobile network counts as on.
     */
    @SuppressLint("MissingPermission")
    public String getMobileDataAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    return telephonyManager.isDataEnabled() ? "1" : "0";
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "0";
        }
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetwork != null && mobileNetwork.isConnected() ? "1" : "0";
    }

    /**
     * Constants.WIFI or Constants.MOBILEDATA for the active connected network, else
     * Constants.NOINTERNET.
     */
    public String getConnectivityType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return Constants.WIFI;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return Constants.MOBILEDATA;
                }
            }
        }
        return Constants.NOINTERNET;
    }

    /**
     * Replaces the stored windows of these trips: the rows of their trip ids are deleted, then
     * today's windows are inserted again.
     */
    public void performTripDataDatabaseOperation(ArrayList<TripOverviewItem.TripDetail> tripList) {
        if (tripList == null || tripList.size() == 0) {
            return;
        }
        StringBuilder tripIds = new StringBuilder();
        for (TripOverviewItem.TripDetail tripDetail : tripList) {
            if (tripIds.length() > 0) {
                tripIds.append(",");
            }
            tripIds.append(tripDetail.getTripDefinitionId());
        }
        LocationDataDatabase database = LocationDataDatabase.getInstance(mContext);
        database.deleteTripDetailData(tripIds.toString());
        database.insertTripDetailData(tripList);
    }

    /**
     * The text centred in white on a solid circle of colorRes, 48dp by default (CircleImageView
     * draws a drawable at its own size) and filling the bounds it is given.
     */
    public static Drawable getPlaceHolderText(String text, Context context, int colorRes) {
        PlaceHolderDrawable drawable = new PlaceHolderDrawable(text, ContextCompat.getColor(context, colorRes));
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }

    /**
     * True when the device offers a locale of that language code.
     */
    public static boolean isLanguageAvailableInMobile(String code) {
        if (code == null || code.isEmpty()) {
            return false;
        }
        // new Locale normalises legacy codes such as "iw" the same way on both sides.
        String language = new Locale(code).getLanguage();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equals(language)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSchoolBusDriver(String packageName) {
        return BuildConfig.APPLICATION_ID.equals(packageName);
    }

    /**
     * True only when every permission in the list is granted.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static String getPhoneBrandName() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * True when Google Play services can be used. Otherwise a resolvable problem is shown in
     * Google's dialog, and false is returned.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Google's encoded polyline format.
     */
    public static String encode(List<LatLng> path) {
        return PolyUtil.encode(path);
    }

    public static ArrayList<LatLng> decode(String encodedPath) {
        return new ArrayList<>(PolyUtil.decode(encodedPath));
    }

    /**
     * A circle filled with one colour, with the text drawn over its centre at half its height.
     */
    private static class PlaceHolderDrawable extends ShapeDrawable {

        private final String text;
        private final Paint textPaint;

        PlaceHolderDrawable(String text, int color) {
            super(new OvalShape());
            this.text = text == null ? "" : text;
            getPaint().setColor(color);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Rect bounds = getBounds();
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }
    }
}
