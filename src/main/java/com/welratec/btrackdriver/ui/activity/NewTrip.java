/*
 * Records a driver's route on a map and uploads it as a named trip. Each location broadcast runs
 * myLocationChanged, which reads the latest fix from LocationService. It moves the position marker
 * and accuracy circle and, between the start and end buttons, appends each new coordinate to the
 * path that drawPoly redraws. Button clicks add flagged start, intermediate and end points, and
 * drawMarker checks their spacing against the previous point through the shared distance field.
 * Saving encodes the path and points and sends them, with their timestamps, through addTrip.
 * Permission and location-settings dialogs run first, and a progress dialog stays up until the
 * first fix arrives.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.ImageHelper;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.widget.BaseActivity;
import com.welratec.btrackdriver.widget.MyEditText;
import com.welratec.btrackdriver.widget.UserLockBottomSheetBehavior;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip state lives in lists that grow together: alPaths with alPathTime for the continuous route,
 * and alPoints with alPointTime and alPointLocation for the flagged points, each time stored as
 * the fix's Location.getTime string.
 */
public class NewTrip extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Request code for the fine-location permission request; onRequestPermissionsResult does not
     * compare it because this is the only permission request made.
     */
    private final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 0;
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult.
     */
    private final static int REQUEST_CHECK_SETTINGS = 1;
    @BindView(R.id.lay_add_end_point)
    ViewGroup layAddEndPoint;
    @BindView(R.id.btn_start_point)
    Button btnStartPoint;
    @BindView(R.id.btn_end_point)
    Button btnEndPoint;
    @BindView(R.id.bottomsheet_trip_name)
    ConstraintLayout bottomSheet;
    @BindView(R.id.btn_save_point)
    Button btnSavePoint;
    @BindView(R.id.et_trip_name)
    MyEditText etTripName;
    private BottomSheetBehavior mBottomSheetBehavior;
    private GoogleMap mGoogleMap;
    private Marker positionMarker;
    /**
     * False until the first camera move, which zooms to 17; later moves keep the current zoom.
     * onActivityResult resets it so the fix after enabling location zooms in again.
     */
    private boolean isZoom;
    /**
     * Stroke and fill use the same blue; the fill has alpha 100 of 255, so the map shows through
     * the accuracy circle.
     */
    private int accuracyStrokeColor = Color.argb(255, 130, 182, 228);
    private int accuracyFillColor = Color.argb(100, 130, 182, 228);
    private Circle accuracyCircle;
    /**
     * Last accepted fix as a LatLng, null until the first fix passes the accuracy filter; the
     * start button refuses to start without it.
     */
    private LatLng lastLatLng;
    private ArrayList<LatLng> alPaths;
    private ArrayList<String> alPathTime;
    private ArrayList<LatLng> alPoints;
    private ArrayList<String> alPointTime;
    private ArrayList<Marker> alMarker;
    private Location lastLocation;
    /**
     * Set by the start button; it switches new flags from the start icon to the visited icon,
     * enables path recording and makes leaving the screen ask for confirmation.
     */
    private boolean isStarted;
    private ProgressDialog mProgressDialog;
    private LocationManager mLocationManager;
    /**
     * Set by the end button before drawMarker runs; drawMarker resets it when the end point is too
     * close. Once it stays true, the path stops growing.
     */
    private boolean isEnded;
    private Polyline polyline;
    /**
     * Filled only when the trip is saved, then read by addTrip; the same holds for encodedPoint.
     */
    private String encodedPoly;
    private AlertDialog alertDialog;
    private Marker marker;
    private MarkerOptions markerOptions;
    /**
     * Guards against registering the receiver again on every resume.
     */
    private boolean isReceiverRegistered;
    // Receives location updates and reacts when the GPS provider is switched off
    private BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // matches compares the whole action string as a regular expression, not as a plain
                // equality test.
                if (intent.getAction().matches(Constants.LOCATION_RECEIVER)) {
                    myLocationChanged();
                } else if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // PROVIDERS_CHANGED_ACTION fires for any provider change, so the dialog
                    // appears only when GPS itself is off.
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showLocationAlertDialog();
                    }
                }
            }
        }
    };
    /**
     * Metres from the last flagged point to a fix. It is written by myLocationChanged and by the
     * add and end clicks just before drawMarker reads it.
     */
    private float distance;
    /**
     * Full Location objects of the flagged points, kept so distanceTo can measure from the last
     * one.
     */
    private ArrayList<Location> alPointLocation;
    private String encodedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trip);
        ButterKnife.bind(this);
        bindToolBar();
        setTitle(getString(R.string.create_trip));
        displayHomeButton();
        // init must run first: it creates the lists and the progress dialog that the permission
        // callbacks and myLocationChanged use.
        init();
        // onMapReady calls checkPermissions again, so with permission already granted the settings
        // check runs twice.
        checkPermissions();
        // Without internet or Play services the map is never requested and mGoogleMap stays null,
        // so myLocationChanged drops every fix.
        if (isInternetAvailable()) {
            if (Utility.checkPlayServices(this))
                initializeMap();
        } else {
            openSettingDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Toolbar Up uses the same erase-trip confirmation as onBackPressed once a trip has
            // started.
            if (isStarted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewTrip.this, R.style.AlertDialogTheme);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.erase_trip));
                builder.setMessage(getString(R.string.exit_message));
                // Calls the superclass directly, so the confirmation in this class's onBackPressed
                // is not shown again.
                builder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> NewTrip.super.onBackPressed());
                builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> alertDialog.dismiss());
                alertDialog = builder.create();
                alertDialog.show();
            } else
                super.onBackPressed();
        }
        // Runs after the dialog is shown, so the menu event is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // Collapsed with a peek height of 0 keeps the trip-name sheet fully hidden until the save
        // button expands it.
        mBottomSheetBehavior = UserLockBottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setPeekHeight(0);
        alPaths = new ArrayList<>();
        alPoints = new ArrayList<>();
        alPointLocation = new ArrayList<>();
        alPointTime = new ArrayList<>();
        alPathTime = new ArrayList<>();
        alMarker = new ArrayList<>();
        // Not cancellable; it is dismissed by the first non-null fix in myLocationChanged or from
        // the permission-denied dialog.
        mProgressDialog = new ProgressDialog(this, R.style.FindLocationDialog);
        mProgressDialog.setMessage(getString(R.string.find_location));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once, on the first resume, and kept until onDestroy, so the path is still
        // recorded while the screen is paused.
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.LOCATION_RECEIVER);
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(locationChangeReceiver, intentFilter);
            isReceiverRegistered = true;
        }
        // Redraws the path from alPaths, including points collected while the screen was paused,
        // because the receiver stays registered.
        drawPoly();
    }

    @OnClick({R.id.btn_add_point, R.id.btn_start_point, R.id.btn_end_point, R.id.btn_save_point, R.id.btn_save_trip})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_add_point:
                // Measures from the last flagged point to the last accepted fix, which is the
                // position addMarkerOnMap will store.
                if (alPointLocation.size() > 0)
                    distance = alPointLocation.get(alPointLocation.size() - 1).distanceTo(lastLocation);
                drawMarker(lastLatLng);
                // alPoints counts the start point, so a value of 2 means start plus one accepted
                // intermediate point; only then can the trip be ended.
                if (alPoints.size() >= 2) {
                    btnEndPoint.setBackgroundResource(R.drawable.bg_button_blue);
                    btnEndPoint.setEnabled(true);
                }
                break;

            case R.id.btn_end_point:
                // Must be set before drawMarker so it picks the end flag and the 100 m rule.
                isEnded = true;
                if (alPointLocation.size() > 0)
                    distance = alPointLocation.get(alPointLocation.size() - 1).distanceTo(lastLocation);
                drawMarker(lastLatLng);
                break;
            case R.id.btn_start_point:
                // The start point skips drawMarker's distance check. The fix goes straight into
                // both the point lists and the path lists, so the path begins exactly at the start
                // point.
                if (lastLatLng != null) {
                    alPointTime.add(String.valueOf(lastLocation.getTime()));
                    alPoints.add(lastLatLng);
                    isStarted = true;
                    btnStartPoint.setVisibility(View.GONE);
                    layAddEndPoint.setVisibility(View.VISIBLE);
                    alPaths.add(lastLatLng);
                    alPathTime.add(String.valueOf(lastLocation.getTime()));
                    alPointLocation.add(lastLocation);
                } else {
                    makeToast(getString(R.string.location_was_not_found));
                }
                break;

            case R.id.btn_save_point:
                // Opens the keyboard and expands the hidden sheet so the driver can type the trip
                // name.
                Utility.showKeyboard(this, etTripName);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;

            case R.id.btn_save_trip:

                // A name made only of whitespace counts as empty.
                if (!etTripName.getText().toString().trim().equals("")) {
                    if (isInternetAvailable()) {
                        // Removes the live markers, accuracy circle and path line so only the
                        // saved route preview remains.
                        mGoogleMap.clear();
                        if (alPaths.size() > 0) {
                            // The preview below is drawn from the decoded path string rather than
                            // from alPaths.
                            encodedPoly = Utility.encode(alPaths);
                            encodedPoint = Utility.encode(alPoints);
                            ArrayList<LatLng> decodedPoints = Utility.decode(encodedPoly);
                            mGoogleMap.addPolyline(new PolylineOptions()
                                    .addAll(decodedPoints)
                                    .width(5)
                                    .color(Color.BLUE)
                                    .geodesic(true));

                            // The bounds cover every decoded point and are built inside the
                            // map-loaded callback, which replaces any camera move animateMap set
                            // there.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (int i = 0; i < decodedPoints.size(); i++) {
                                builder.include(decodedPoints.get(i));
                            }
                            mGoogleMap.setOnMapLoadedCallback(() -> {
                                LatLngBounds bounds = builder.build();
                                int padding = 230;
                                // Padding is 230 pixels on each side of the route bounds.
                                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                            });
                            // Must follow the encoding above, because addTrip sends encodedPoly
                            // and encodedPoint.
                            addTrip();

                        } else {
                            // An empty path means start was never pressed, so any point list is
                            // discarded.
                            alPoints.clear();
                            Toast.makeText(this, R.string.trip_is_not_created_yet, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        openSettingDialog();
                    }
                } else
                    makeToast(getString(R.string.please_enter_trip_name));

                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered on the first resume stays active until here, so a paused screen
        // keeps recording.
        unregisterReceiver(locationChangeReceiver);
    }

    /**
     * Builds comma-joined time lists and trims the trailing comma with substring: ["1000","2000"]
     * becomes "1000,2000," and then "1000,2000". Both lists gain an entry when start is pressed,
     * and this runs only when alPaths is non-empty.
     */
    private void addTrip() {
        StringBuilder stringBuilderPathTime = new StringBuilder();
        StringBuilder stringBuilderPointTime = new StringBuilder();
        for (String str : alPathTime)
            stringBuilderPathTime.append(str).append(",");

        for (String str : alPointTime)
            stringBuilderPointTime.append(str).append(",");

        if (isInternetAvailable()) {
            showProgressDialog(true);
            // The request runs on a new thread and its result is delivered on the main thread, so
            // the callbacks can touch views and dialogs.
            getRemote().addTrip("addNewTrip", etTripName.getText().toString(), getHelper().getInt("driverid"), encodedPoly, encodedPoint,
                    stringBuilderPathTime.toString().substring(0, stringBuilderPathTime.toString().length() - 1)
                    , stringBuilderPointTime.toString().substring(0, stringBuilderPointTime.toString().length() - 1))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            showProgressDialog(false);
                            if (response != null) {
                                // Only a result of "SUCCESS" closes the screen. Any other value
                                // keeps the trip so the driver can retry saving, and a null
                                // response just hides the progress dialog.
                                if (response.getResult().equals("SUCCESS")) {
                                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    makeToast(getString(R.string.your_trip_has_been_saved_successfully));
                                    finish();
                                } else
                                    makeToast(getString(R.string.oops_something_wrong_server));

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures keep the screen and collected data as they are, so saving
                            // can be tried again.
                            makeToast(getString(R.string.oops_something_wrong_server));
                            showProgressDialog(false);
                        }
                    });
        } else
            openSettingDialog();

    }

    private void initializeMap() {
        // getMapAsync hands the map to onMapReady; the null check stops a second request once the
        // map exists.
        if (mGoogleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_container);
            mapFragment.getMapAsync(this);
        }
    }

    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        // A granted permission goes straight to the location-settings check; a missing one is
        // requested, and its outcome arrives in onRequestPermissionsResult.
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            showLocationRequestDefaultDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // An interrupted request (e.g. a second one while the first dialog is open) gives empty
        // results and decides nothing. Only fine location is requested, so the first result
        // decides.
        if (grantResults.length == 0)
            return;
        // The rationale check is true after an earlier plain denial, so the driver can retry or go
        // to settings. When it is false, the settings prompt follows straight away.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.permission_denied);
                builder.setCancelable(false);
                builder.setMessage(R.string.permission_denied_message);
                builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    dialog.dismiss();
                    // The find-location progress dialog would otherwise block the screen, since no
                    // fix can come without permission.
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    promptSettings(getString(R.string.unable_to_get_location), getString(R.string.denied_permission_for_location));
                });
                builder.setNegativeButton(getString(R.string.re_try), (dialog, which) -> {
                    dialog.dismiss();
                    checkPermissions();
                });
                builder.show();

            } else {
                promptSettings(getString(R.string.unable_to_get_location), getString(R.string.denied_permission_for_location));
            }
        } else {
            // After a grant, the settings check runs next so the location service can deliver
            // fixes.
            showLocationRequestDefaultDialog();

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        this.mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        // Runs again now that the map exists, so the settings check can be repeated.
        checkPermissions();
        this.mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.custom_map_style));
        this.mGoogleMap.setOnMarkerClickListener(this);
        // Draws the latest fix at once instead of waiting for the next broadcast; fixes before
        // this were dropped for lack of a map.
        myLocationChanged();
    }

    /**
     * Turning GPS on leads to the settings resolution flow; cancelling finishes the screen and
     * discards any trip in progress.
     */
    private void showLocationAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(R.string.gps_is_off)
                .setCancelable(false)
                .setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        showLocationRequestDefaultDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> finish());
        final AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.turn_on_gps));
        alert.show();
    }

    private void showLocationRequestDefaultDialog() {
        // Nothing is checked while LocationService has no API client.
        if (LocationService.getGoogleApiClient() != null) {
            LocationRequest locationRequest = LocationService.getLocationRequest();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // setAlwaysShow asks Play services to show the enable-location dialog whenever
            // settings are lacking.
            builder.setAlwaysShow(true);

            Task<LocationSettingsResponse> result =
                    LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        // getResult throws ApiException when the settings are lacking; a
                        // successful check needs no action.
                        task.getResult(ApiException.class);
                    } catch (ApiException exception) {
                        // Only RESOLUTION_REQUIRED can be fixed by the driver, and the answer
                        // comes back to onActivityResult under REQUEST_CHECK_SETTINGS. Other
                        // status codes are ignored.
                        if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(NewTrip.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // The settings dialog could not be shown; nothing else to do.
                            }
                        }
                    }
                }
            });
        }
    }

    private void myLocationChanged() {

        Location location = LocationService.getCurrentLocation();
        if (location != null) {
            // The first non-null fix ends the find-location wait, even one later rejected for
            // accuracy.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // Fixes with an accuracy of 60 m or worse, and any fix while there is no map yet, are
            // dropped entirely. The marker, path, lastLatLng and lastLocation then stay at the
            // previous good fix; onMapReady takes the latest fix once the map exists.
            if (location.getAccuracy() < 60.0 && mGoogleMap != null) {
                Double lat = location.getLatitude();
                Double lng = location.getLongitude();
                // Keeps distance current, so it reflects the latest accepted fix.
                if(alPointLocation.size()>0)
                    distance = alPointLocation.get(alPointLocation.size() - 1).distanceTo(location);
                LatLng latLng = new LatLng(lat, lng);
                // The position marker and accuracy circle are removed and re-added, so exactly one
                // of each is on the map.
                if (positionMarker != null) {
                    positionMarker.remove();
                }
                MarkerOptions options = new MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageHelper.getMapMarker(this, R.drawable.ic_current_location)));
                positionMarker = mGoogleMap.addMarker(options);

                if (accuracyCircle != null)
                    accuracyCircle.remove();
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                // Radius equals the reported accuracy in metres; a 25 m fix draws a 25 m circle.
                circleOptions.radius(location.getAccuracy());
                circleOptions.fillColor(accuracyFillColor);
                circleOptions.strokeColor(accuracyStrokeColor);
                circleOptions.strokeWidth(1f);
                accuracyCircle = mGoogleMap.addCircle(circleOptions);

                // Before start, the start flag follows the driver. drawMarker creates it once,
                // then only its position changes.
                if (!isStarted) {
                    if (marker != null) {
                        marker.setPosition(latLng);
                    } else {
                        drawMarker(latLng);
                    }

                } else if (!isEnded && lastLatLng != null) {
                    if (!alPaths.contains(latLng)) {
                        alPaths.add(latLng);
                        alPathTime.add(String.valueOf(location.getTime()));
                    }
                    drawPoly();
                }
                animateMap(latLng);
                // Updated last, so the button handlers measure and record this exact fix.
                lastLatLng = latLng;
                lastLocation = location;
            }
        }
    }

    private void animateMap(LatLng latLng) {
        if (!isZoom) {
            // The camera move is deferred through the map-loaded callback. Each call replaces the
            // previous callback, so only the newest position is pending.
            mGoogleMap.setOnMapLoadedCallback(() -> mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f)));
            isZoom = true;
        } else {
            mGoogleMap.setOnMapLoadedCallback(() -> mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGoogleMap.getCameraPosition().zoom)));
        }
    }

    @Override
    public void onBackPressed() {
        // Once a trip has started, leaving asks for confirmation, because the unsaved points are
        // lost.
        if (isStarted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewTrip.this, R.style.AlertDialogTheme);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.erase_trip));
            builder.setMessage(getString(R.string.exit_message));
            builder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> NewTrip.super.onBackPressed());
            builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> alertDialog.dismiss());
            alertDialog = builder.create();
            alertDialog.show();
        } else
            super.onBackPressed();
    }

    //for draw poly
    private void drawPoly() {

        // The old line is removed before the full path is added again, so exactly one path line
        // stays on screen.
        if (polyline != null) {
            polyline.remove();
        }

        if (alPaths != null && alPaths.size() > 0)
            polyline = mGoogleMap.addPolyline(new PolylineOptions()
                    .addAll(alPaths)
                    .width(5)
                    .color(Color.BLUE)
                    .geodesic(true));

    }

    /**
     * Picks the icon first: the visited flag anchored at x 0.38, the start flag before start, or
     * the end flag once ended, each anchored at its bottom edge. Before start the marker is added
     * with no checks. After start, the first intermediate point or the end point needs more than
     * 100 m from the last flagged point, and other points need more than 10 m. Example: with only
     * the start recorded, a point 80 m away is refused with a toast.
     */
    private void drawMarker(LatLng latLng) {
        Bitmap bitmap = ImageHelper.getMapMarker(this, R.drawable.ic_visited_flag);
        float anchorX = 0.38F;
        if (!isStarted) {
            bitmap = ImageHelper.getMapMarker(this, R.drawable.ic_start_flag);
            anchorX = 0.0f;
        }
        if (isEnded) {
            bitmap = ImageHelper.getMapMarker(this, R.drawable.ic_end_flag);
            anchorX = 0.0f;
        }
        markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(anchorX, 1)
                .position(latLng);
        boolean isAddTheMarker=false;
        if (!isStarted) {
            marker = mGoogleMap.addMarker(markerOptions);
            alMarker.add(marker);
        }
        if (isStarted) {

            // alPoints.size() of 1 means only the start exists, so this is the first point after
            // it.
            if (alPoints.size() == 1 || isEnded) {
                if (distance > 100) {
                    if (isEnded) {
                        // An accepted end hides the add and end buttons and shows the save button.
                        layAddEndPoint.setVisibility(View.GONE);
                        btnSavePoint.setVisibility(View.VISIBLE);
                    }
                    isAddTheMarker=true;
                } else {
                    makeToast(getString(R.string.add_start_end_point));
                    // Clearing isEnded lets recording continue and the end button be pressed again
                    // later.
                    isEnded = false;
                }
            } else {
                if (distance >10){
                    isAddTheMarker = true;
                }else{
                    makeToast(getString(R.string.add_same_point));

                }
            }
            if(isAddTheMarker)
                addMarkerOnMap();
        }
    }

    /**
     * Stores lastLatLng and lastLocation, the same fix that distance was measured to, and points
     * the marker field at the newest flag.
     */
    private void addMarkerOnMap() {
        marker = mGoogleMap.addMarker(markerOptions);
        alMarker.add(marker);
        alPoints.add(lastLatLng);
        alPointTime.add(String.valueOf(lastLocation.getTime()));
        alPointLocation.add(lastLocation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // The progress dialog is shown again until the next non-null fix, and the
                        // zoom reset makes the camera zoom back to 17.
                        mProgressDialog.show();
                        isZoom = false;
                        myLocationChanged();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // Declining the settings dialog shows the GPS prompt again; it repeats
                        // until location is enabled or the driver cancels and the screen finishes.
                        showLocationAlertDialog();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click behaviour: the camera centres on
        // the marker and its info window opens.
        return false;
    }

    private void editPointDialog(final Marker marker, final int index) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.delete_trip_point_message))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (index == 0) {
                            btnStartPoint.setVisibility(View.VISIBLE);
                            layAddEndPoint.setVisibility(View.GONE);
                            isStarted = false;
                        }
                        alMarker.remove(index);
                        alPoints.remove(index);
                        alPointTime.remove(index);
                        marker.remove();
                    }
                }).setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());
        final AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.delete_trip_point));
        alert.show();
    }

}
