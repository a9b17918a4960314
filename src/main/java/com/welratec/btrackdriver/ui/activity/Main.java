/*
 * Driver home screen that shows the next scheduled trip, its stops on a map and a countdown or
 * delay message, and opens navigation, the timetable, trip creation and settings. Two RxJava
 * interval timers run between onResume and onPause. A 60-second one checks the licence and device
 * flags and, while no trip is running, refetches the next trip. A 10-second one fetches visited
 * stops while a trip is running. The next-trip response fills mTripDetail, mActualTripId and
 * mTripDefinitionId, and these decide whether stop details are refetched, how markers are drawn
 * and whether trip creation is allowed.
 */
package com.welratec.btrackdriver.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welratec.btrackdriver.BuildConfig;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.adapter.LanguageAdapter;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.ImageHelper;
import com.welratec.btrackdriver.extra.LocalHelper;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.utility.DateUtility;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.model.LanguageItem;
import com.welratec.btrackdriver.model.TripDetailItem;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.model.TripRunningItem;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.service.UserDataService;
import com.welratec.btrackdriver.widget.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own map-ready, map-click, marker-click and pull-to-refresh listener, so a tap
 * anywhere on the map or on any marker opens the same navigation screen as the preview image.
 */
public class Main extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * One-letter labels drawn into the trip-type badge: PICKUP goes with Constants.PICKUP_TRIP and
     * DROP with Constants.DROP_TRIP.
     */
    private final static String DROP = "D";
    private final static String PICKUP = "P";
    /**
     * Pattern for the header date: abbreviated month name, two-digit day, a comma and a four-digit
     * year, rendered in the stored user language.
     */
    private static final String DATE_FORMAT = "MMM dd, yyyy";
    @BindView(R.id.ic_menu)
    ImageButton icMenu;
    @BindView(R.id.tv_current_date)
    TextView tvCurrentDate;
    @BindView(R.id.iv_trip_preview)
    ImageView ivTripPreview;
    @BindView(R.id.tv_trip_name)
    TextView tvTripName;
    @BindView(R.id.tv_departure)
    TextView tvDeparture;
    @BindView(R.id.tv_arrival)
    TextView tvArrival;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_total_students)
    TextView tvTotalStudents;
    @BindView(R.id.fab_create_trip)
    FloatingActionButton fabCreateTrip;
    @BindView(R.id.fab_time_table)
    FloatingActionButton fabTimeTable;
    @BindView(R.id.fab_start_trip)
    FloatingActionButton fabStartTrip;
    @BindView(R.id.tv_est_start_trip)
    TextView tvEstStartTrip;
    @BindView(R.id.tv_running)
    TextView tvRunning;
    @BindView(R.id.tv_bus_no)
    TextView tvBusNo;
    @BindView(R.id.tv_trip_status_message)
    TextView tvTripStatsMessage;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.panel_trip_detail)
    ViewGroup panelTripDetail;
    @BindView(R.id.panel_no_data)
    ViewGroup paneNoData;
    @BindView(R.id.iv_trip_type)
    ImageView ivTripType;
    /**
     * Shared by the next-trip and trip-detail requests; each new subscription replaces the
     * previous handle, and onDestroy disposes whichever one is current.
     */
    private Disposable disposable;
    /**
     * Handles of the 60-second and 10-second interval timers; they are set in onSubscribe and
     * disposed in onPause.
     */
    private Disposable tripTimerDisposable;
    private Disposable tripPointTimerDisposable;
    private Disposable visitedPointDisposable;
    /**
     * True until the first next-trip response arrives; only while it is true do requests show the
     * blocking progress dialog, so later polling and pull-to-refresh run without it.
     */
    private boolean isFirstTimeCall;
    private Unbinder unbinder;
    /**
     * Definition id of the trip whose stops are on the map; zero means none is loaded, which
     * forces getTripDetailData on the next scheduled response.
     */
    private int mTripDefinitionId;
    /**
     * Last next-trip info from the server; it is the source of the start time for the countdown
     * and of the trip data passed to navigation.
     */
    private TripOverviewItem.TripDetail mTripDetail;
    /**
     * Non-zero while the server reports a started trip; it switches polling from the 60-second
     * next-trip check to the 10-second visited-point check, and it blocks trip creation.
     */
    private int mActualTripId;
    /**
     * Whether NewTrip may be opened; it starts true and is recalculated by
     * checkStartTrackingButtonStatus.
     */
    private boolean mIsTripCreationAllowed;
    /**
     * Stops of the loaded trip in server order; the last entry supplies the end location, and
     * visited flags are set on the entries in place.
     */
    private ArrayList<TripDetailItem.PointDetail> alTripPoints;
    private String mTripType;
    private GoogleMap mGoogleMap;
    /**
     * Both hold "latitude,longitude" strings that are sent with the running-trip request.
     */
    private String mCurrentLatLng;
    private String mEndLocationLatLng;
    private boolean mTripRunningStatus;
    /**
     * Set by the first back press and cleared 2 seconds later; a second press inside that window
     * exits.
     */
    private boolean isDoublePressed;
    private Utility utility;
    /**
     * Scheduled start of the next trip in epoch milliseconds, forwarded to the running-trip
     * request.
     */
    private long mTripStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must follow setContentView so ButterKnife can find the annotated views; the
        // returned unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        this.utility = new Utility(this);
        // The first response will show the progress dialog, and trip creation stays allowed until
        // the schedule says otherwise.
        isFirstTimeCall = true;
        mIsTripCreationAllowed = true;
        // Starts as an empty list so the size checks in getVisitedTripPoint and addMarkerToMap
        // work before any stops load.
        alTripPoints = new ArrayList<>();
        swipeRefresh.setOnRefreshListener(this);
        // Map setup is asynchronous: mGoogleMap stays null until onMapReady, and addMarkerToMap
        // draws nothing before then.
        initializeMap();
        // The header date uses the stored language code as its locale, so the month name follows
        // the chosen app language.
        tvCurrentDate.setText(DateUtility.
                getFormatDate(DATE_FORMAT, Calendar.getInstance().
                        getTimeInMillis(), new Locale(getHelper().getString("userLanguage"))));
    }

    /**
     * Fetches the driver's next trip and today's trips, then updates the header panel, the
     * trip-type badge and the status message, and loads stop details when the trip definition
     * changes. It is called by the 60-second timer while no trip is running, by pull-to-refresh,
     * and when a running trip turns out to have ended.
     */
    private void getLatestTripData() {
        if (isInternetAvailable()) {
            if (isFirstTimeCall) {
                showProgressDialog(true);
            }

            // The driver id comes from stored session data; the first argument names the server
            // action.
            Observable<ApiResponse<TripOverviewItem>> observable = getRemote().getLatestTripData("getDriverNextTrip", getHelper().getInt("driverid"));
            // Network work runs on a new thread and results arrive on the main thread, because the
            // callbacks update views.
            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<TripOverviewItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(ApiResponse<TripOverviewItem> response) {
                            // Any response, successful or not, ends the first-load state and
                            // starts both background services again.
                            showProgressDialog(false);
                            isFirstTimeCall = false;
                            startAllService();
                            if (response != null) {
                                if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                                    if (response.getData() != null) {
                                        TripOverviewItem data = response.getData();
                                        ArrayList<TripOverviewItem.TripDetail> tripList = data.getTodayTrips();
                                        if (tripList != null && tripList.size() > 0) {
                                            // Today's trips are handed to Utility for storage only
                                            // when the list is non-empty, so an empty or missing
                                            // list leaves stored data untouched.
                                            utility.performTripDataDatabaseOperation(tripList);
                                        }

                                        // A non-zero actual trip id means the trip has started:
                                        // the label switches to the actual-start text and the
                                        // running indicator appears.
                                        mActualTripId = data.getActualTripId();
                                        if (mActualTripId != 0) {
                                            tvEstStartTrip.setText(getString(R.string.act_start));
                                            tvRunning.setVisibility(View.VISIBLE);
                                        } else {
                                            tvEstStartTrip.setText(getString(R.string.start));
                                            tvRunning.setVisibility(View.GONE);
                                        }

                                        // A missing next trip or missing data replaces the detail
                                        // panel with the no-data panel.
                                        TripOverviewItem.TripDetail tripInfo = data.getNextTripInfo();
                                        if (tripInfo != null) {
                                            mTripDetail = tripInfo;
                                            // Runs after mTripDetail is replaced and before the
                                            // panels are filled, so the status message is computed
                                            // from the new start time.
                                            checkStartTrackingButtonStatus();
                                            mTripType = tripInfo.getTripType();
                                            // Trip types other than pickup or drop leave the
                                            // previous badge image in place.
                                            if (mTripType.equalsIgnoreCase(Constants.PICKUP_TRIP)) {
                                                ivTripType.setImageDrawable(Utility.getPlaceHolderText(PICKUP, Main.this,R.color.colorPickup));
                                            } else if (mTripType.equalsIgnoreCase(Constants.DROP_TRIP)) {
                                                ivTripType.setImageDrawable(Utility.getPlaceHolderText(DROP, Main.this,R.color.colorDrop));
                                            }
                                            // Kept for the running-trip request; the countdown
                                            // itself reads the start time from mTripDetail.
                                            mTripStartTime = tripInfo.getTripStartTimeMillies();
                                            tvBusNo.setText(mTripDetail.getVehicleNo());
                                            // Schedule days are compared with
                                            // Calendar.DAY_OF_WEEK, so they must use its
                                            // numbering, where Sunday is 1 and Saturday is 7. A
                                            // list of [2, 4, 6] shows the detail panel only on
                                            // Monday, Wednesday and Friday. On other days, or when
                                            // the list is null or empty, the no-data panel is
                                            // shown.
                                            ArrayList<Integer> listWeekDays = tripInfo.getScheduleDays();
                                            boolean isBreak = true;
                                            if (listWeekDays != null) {
                                                if (listWeekDays.size() > 0) {
                                                    for (int i = 0; i < listWeekDays.size(); i++) {
                                                        Calendar c = Calendar.getInstance();
                                                        if (listWeekDays.get(i) == c.get(Calendar.DAY_OF_WEEK)) {
                                                            isBreak = false;
                                                            break;
                                                        }
                                                    }
                                                    if (isBreak) {
                                                        panelTripDetail.setVisibility(View.GONE);
                                                        paneNoData.setVisibility(View.VISIBLE);
                                                    } else {
                                                        paneNoData.setVisibility(View.GONE);
                                                        panelTripDetail.setVisibility(View.VISIBLE);
                                                        tvTripName.setText(tripInfo.getTripName());
                                                        tvDeparture.setText(tripInfo.getTripStartTime());
                                                        tvArrival.setText(tripInfo.getTripEndTime());
                                                        tvDuration.setText(tripInfo.getTripDuration());
                                                        tvTotalStudents.setText(String.valueOf(tripInfo.getNoOfStudents()));
                                                        // Stop details are fetched only when the definition
                                                        // id differs from the one already mapped. If 7 is
                                                        // loaded and 7 comes back again, the map is left as
                                                        // it is; the reset to zero in onResume forces a
                                                        // reload.
                                                        if (mTripDefinitionId != tripInfo.getTripDefinitionId()) {
                                                            getTripDetailData(tripInfo.getTripDefinitionId(), mActualTripId);
                                                        }
                                                    }
                                                } else {
                                                    panelTripDetail.setVisibility(View.GONE);
                                                    paneNoData.setVisibility(View.VISIBLE);
                                                }

                                            } else {
                                                panelTripDetail.setVisibility(View.GONE);
                                                paneNoData.setVisibility(View.VISIBLE);
                                            }
                                            // Recorded whether or not today is a scheduled day;
                                            // only a reset to zero, in onResume or when a running
                                            // trip ends, allows the same id to be fetched again.
                                            mTripDefinitionId = tripInfo.getTripDefinitionId();
                                        } else {
                                            panelTripDetail.setVisibility(View.GONE);
                                            paneNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        panelTripDetail.setVisibility(View.GONE);
                                        paneNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A result other than SUCCESS only shows a toast, and the
                                    // panels keep whatever they showed before.
                                    makeToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                makeToast(getString(R.string.oops_something_wrong_server));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors hide the dialog but leave isFirstTimeCall unchanged, so the
                            // next attempt shows the dialog again if no response has arrived yet.
                            showProgressDialog(false);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            // Without a connection nothing is requested and no state changes; the timer tries
            // again on its next tick.
            makeToast(getString(R.string.no_internet));
        }
    }

    /**
     * Loads the stop list for a trip definition, sending the actual trip id and trip type with it.
     * It then draws the markers and at once asks for visited points.
     */
    private void getTripDetailData(int tripDefinitionId, int actualTripId) {
        if (isInternetAvailable()) {
            if (isFirstTimeCall) {
                showProgressDialog(true);
            }

            Observable<ApiResponse<TripDetailItem>> observable = getRemote().getTripDetailData("getTripStudentPointDetailDriver",
                    tripDefinitionId, actualTripId, mTripType);
            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<TripDetailItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(ApiResponse<TripDetailItem> response) {
                            showProgressDialog(false);
                            if (response != null) {
                                if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                                    if (response.getData() != null) {

                                        // The new list replaces alTripPoints entirely, dropping
                                        // visited flags set on the old list; getVisitedTripPoint
                                        // then marks them again from the server.
                                        ArrayList<TripDetailItem.PointDetail> listPoints = response.getData().getPointDetail();
                                        if (listPoints != null) {
                                            if (listPoints.size() > 0) {
                                                checkStartTrackingButtonStatus();
                                                alTripPoints = listPoints;
                                                // The last point is taken as the trip's end. For a
                                                // last point at 12.5, 77.25, the string becomes
                                                // "12.5,77.25".
                                                mEndLocationLatLng = listPoints.get(listPoints.size() - 1).getLatitude() + "," +
                                                        listPoints.get(listPoints.size() - 1).getLongitude();
                                                addMarkerToMap(alTripPoints);
                                                // Runs after addMarkerToMap, so every marker appears
                                                // at once; visited flags arrive asynchronously and
                                                // trigger a redraw.
                                                getVisitedTripPoint();
                                            } else {
                                                makeToast(getString(R.string.no_pickup_drop_point_found));
                                            }
                                        } else {
                                            makeToast(getString(R.string.no_pickup_drop_point_found));
                                        }
                                    } else {
                                        makeToast(getString(R.string.no_pickup_drop_point_found));
                                    }
                                } else {
                                    makeToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                makeToast(getString(R.string.oops_something_wrong_server));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgressDialog(false);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            makeToast(getString(R.string.no_internet));
        }
    }

    /**
     * Sends the device's current position, the trip end and the trip start time for the running
     * trip, then marks the visited stops it gets back and redraws the markers. It does nothing
     * while LocationService has no location yet. Any exception thrown while building the request
     * is printed and swallowed.
     */
    private void getVisitedTripPoint() {
        try {
            Location currentLocation = LocationService.getCurrentLocation();
            if (currentLocation != null) {
                // Built in the same "lat,lng" form as the end location.
                mCurrentLatLng = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                if (isInternetAvailable()) {
                    Observable<ApiResponse<TripRunningItem>> observable = getRemote().getRunningTripPointInfo("getRunningTripInfoDriver",
                            mActualTripId, mCurrentLatLng, mEndLocationLatLng, mTripStartTime);
                    observable.subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ApiResponse<TripRunningItem>>() {
                                // Kept so onDestroy can cancel a pending response.
                                @Override
                                public void onSubscribe(Disposable d) {
                                    visitedPointDisposable = d;
                                }

                                @Override
                                public void onNext(ApiResponse<TripRunningItem> response) {
                                    if (response != null) {
                                        if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                                            TripRunningItem tripRunningItem = response.getData();
                                            if (tripRunningItem != null) {
                                                // If a trip was believed started but the server says
                                                // it is not running, both ids are cleared and the
                                                // next trip is fetched. Because mTripDefinitionId is
                                                // now zero, that fetch also reloads stop details.
                                                // The 10-second timer stops calling this method
                                                // while mActualTripId stays zero.
                                                mTripRunningStatus = tripRunningItem.getTripRunning();
                                                if (mActualTripId != 0 && !mTripRunningStatus) {
                                                    mActualTripId = 0;
                                                    mTripDefinitionId = 0;
                                                    getLatestTripData();
                                                }
                                                // Each visited id is checked against every stop's
                                                // student point id, so the work grows with visited
                                                // count times stop count. Matching stops get
                                                // isVisited set and are written back at the same
                                                // index.
                                                ArrayList<Integer> visitedPointList = tripRunningItem.getVisitedPoints();
                                                if (visitedPointList != null && alTripPoints != null
                                                        && visitedPointList.size() > 0 && alTripPoints.size() > 0) {
                                                    for (int j = 0; j < visitedPointList.size(); j++) {
                                                        for (int i = 0; i < alTripPoints.size(); i++) {
                                                            if (visitedPointList.get(j) == alTripPoints.get(i).getStudentPointId()) {
                                                                TripDetailItem.PointDetail details = alTripPoints.get(i);
                                                                details.setIsVisited(true);
                                                                alTripPoints.set(i, details);
                                                            }
                                                        }
                                                    }
                                                }

                                                // The markers are redrawn on every response that
                                                // carries data, even when no stops were visited, so
                                                // flags set earlier stay visible.
                                                if (alTripPoints != null && alTripPoints.size() > 0) {
                                                    addMarkerToMap(alTripPoints);
                                                }
                                            }
                                        } else {
                                            makeToast(getString(R.string.oops_something_wrong_server));
                                        }
                                    } else {
                                        makeToast(getString(R.string.oops_something_wrong_server));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Failures only show a toast; the 10-second timer retries on
                                    // its next tick as long as a trip is still marked as running.
                                    makeToast(getString(R.string.oops_something_wrong_server));
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } else {
                    makeToast(getString(R.string.no_internet));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the map once, and SupportMapFragment delivers it to onMapReady. The fragment is
     * expected in the layout under map_container, because the result of the lookup is used without
     * a null check.
     */
    private void initializeMap() {
        if (mGoogleMap == null) {
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().
                    findFragmentById(R.id.map_container));
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvCurrentDate.setText(DateUtility.
                getFormatDate(DATE_FORMAT, Calendar.getInstance().
                        getTimeInMillis(), new Locale(getHelper().getString("userLanguage"))));
        // Clearing both ids makes the first 60-second tick, which fires at once, treat no trip as
        // running and reload the next-trip data and stop details from scratch.
        mActualTripId = 0;
        mTripDefinitionId = 0;
        // Both timers emit their first tick at once and are disposed in onPause, so polling runs
        // only while the screen is in the foreground; each resume creates new subscriptions.
        startTripRXTimer();
        startTripPointRXTimer();
        // The style is also applied in onMapReady; this call covers resumes after the map already
        // exists.
        if (mGoogleMap != null) {
            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.custom_map_style));
        }
    }

    /**
     * From API level O, services are started with startForegroundService, and Android then expects
     * each of them to call startForeground shortly after it starts.
     */
    private void startAllService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, UserDataService.class));
            startForegroundService(new Intent(this, LocationService.class));
        } else {
            startService(new Intent(this, UserDataService.class));
            startService(new Intent(this, LocationService.class));
        }
    }

    /**
     * Handles taps on the menu button, the timetable button, the create-trip button and the
     * preview image. Each action except opening the popup menu needs a connection, and without one
     * it opens the settings dialog.
     */
    @OnClick({R.id.ic_menu, R.id.fab_time_table, R.id.fab_create_trip, R.id.iv_trip_preview})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_menu:
                // The wrapper applies the popup style to a menu anchored on the tapped button.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MyPopupMenu);
                PopupMenu menu = new PopupMenu(wrapper, v, Gravity.CENTER);
                menu.getMenuInflater().inflate(R.menu.setting_menu, menu.getMenu());
                // The version item shows the localized label followed by BuildConfig.VERSION_NAME.
                menu.getMenu().findItem(R.id.version).setTitle(getString(R.string.version).concat(" ").concat(BuildConfig.VERSION_NAME));
                menu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.logout:
                            showLogoutDialog();
                            break;
                        case R.id.change_server:
                            showChangeSchoolDialog();
                            break;
                        case R.id.change_language:
                            if (isInternetAvailable()) {
                                showChangeLanguageDialog();
                            } else {
                                openSettingDialog();
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning true marks every item click as consumed, including ids that no
                    // case handles.
                    return true;
                });
                menu.show();
                break;
            case R.id.fab_time_table:
                if (isInternetAvailable()) {
                    startActivity(new Intent(this, TripTimetable.class));
                } else {
                    openSettingDialog();
                }
                break;
            case R.id.fab_create_trip:
                // The allowance is recalculated against the current time before the decision,
                // since the stored flag was computed at the last response.
                checkStartTrackingButtonStatus();
                if (isInternetAvailable()) {
                    if (mIsTripCreationAllowed) {
                        startActivity(new Intent(this, NewTrip.class));
                    } else {
                        showCreateTripPreventionDialog();
                    }
                } else {
                    openSettingDialog();
                }
                break;
            case R.id.iv_trip_preview:
                if (isInternetAvailable()) {
                    startTrip();
                } else {
                    openSettingDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("Main", "1 Min Timer Stop");
        Log.e("Main", "30 Sec Timer Stop");
        // Disposing the timers here stops both polling loops; requests already in flight are only
        // disposed in onDestroy.
        if (tripTimerDisposable != null) {
            tripTimerDisposable.dispose();
        }
        if (tripPointTimerDisposable != null) {
            tripPointTimerDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The disposals that follow stop pending callbacks, whose onNext methods would otherwise
        // update views that were just unbound.
        unbinder.unbind();
        if (disposable != null) {
            disposable.dispose();
        }
        if (visitedPointDisposable != null) {
            visitedPointDisposable.dispose();
        }
    }

    @SuppressLint("InflateParams")
    private void showChangeLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // A null parent is what the InflateParams suppression covers; the dialog supplies the
        // container for this view.
        View view = LayoutInflater.from(this).inflate(R.layout.lay_dialog_languages, null);
        ArrayList<LanguageItem> listData = LanguageItem.setLanguages(this);
        RecyclerView rvLanguages = view.findViewById(R.id.rvLanguages);
        // The adapter starts with the stored language selected, and getSelected later returns the
        // driver's choice.
        LanguageAdapter adapter = new LanguageAdapter(this, listData, getHelper().getString("userLanguage"));
        adapter.addData(listData);
        rvLanguages.setLayoutManager(new LinearLayoutManager(this));
        rvLanguages.setAdapter(adapter);
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Log.e("language", adapter.getSelected());
                        // The choice is saved before the locale is applied. The activity is then
                        // finished and reopened, so every view is inflated again in the new
                        // language and the header date uses the new locale.
                        getHelper().putString("userLanguage", adapter.getSelected());
                        LocalHelper languageHelper = new LocalHelper();
                        languageHelper.setLocal(Main.this, adapter.getSelected());
                        finish();
                        dialog.dismiss();
                        openNewActivity(Main.class);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.change_language));
        alertDialog.show();
    }

    @SuppressLint("StringFormatInvalid")
    private void showChangeSchoolDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // The message template takes the stored server name as its single format argument.
        builder.setMessage(String.format(getResources().getString(R.string.are_you_sure_change_school)
                , getHelper().getString(SessionConstant.SERVERNAME)))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request needs a connection; without one the settings dialog opens,
                        // and this dialog closes either way.
                        if (isInternetAvailable()) {
                            callLogout(false);
                        } else {
                            openSettingDialog();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.change_school));
        // setLayoutDirection exists only from API 17, hence the check; the dialog is laid out
        // left-to-right whatever the app language is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR); //Set LTR
        }
        alertDialog.show();
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_logout))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (isInternetAvailable()) {
                            callLogout(true);
                        } else {
                            openSettingDialog();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.logout));
        alertDialog.show();
    }

    /**
     * Stores the map, evaluates the status message, applies the raw style and registers this
     * activity for map and marker taps. Responses that arrive before this point draw no markers
     * until the next redraw.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        checkStartTrackingButtonStatus();
        if (mGoogleMap != null) {
            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.custom_map_style));
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.setOnMapClickListener(this);
            mGoogleMap.setOnMarkerClickListener(this);
        }
    }

    /**
     * Clears the map and draws one marker per point. Points named start or end, in any case, get
     * the small start and end flags; the others are numbered in list order with a visited or
     * upcoming flag, so for points start, A, B, end, A gets 1 and B gets 2. Stop and end markers
     * carry the student point id as their tag, and the start marker has none. Nothing happens for
     * an empty list or before the map is ready.
     */
    private void addMarkerToMap(ArrayList<TripDetailItem.PointDetail> listData) {
        int number = 0;
        // Every branch below adds its point to the builder, so the bounds always hold at least one
        // point when they are built.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mGoogleMap != null && listData.size() > 0) {
            mGoogleMap.clear();
            for (int i = 0; i < listData.size(); i++) {
                if (!listData.get(i).getPointName().equalsIgnoreCase("start") &&
                        !listData.get(i).getPointName().equalsIgnoreCase("end")) {
                    number = number + 1;
                    if (listData.get(i).getIsVisited()) {
                        LatLng latLng = new LatLng(listData.get(i).getLatitude(), listData.get(i).getLongitude());
                        mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(ImageHelper.getMapMarker(
                                        this, R.drawable.ic_visited_flag, number)))).setTag(listData.get(i).getStudentPointId());
                        builder.include(latLng);
                    } else {
                        LatLng latLng = new LatLng(listData.get(i).getLatitude(), listData.get(i).getLongitude());
                        mGoogleMap.addMarker(new MarkerOptions().position(latLng).
                                icon(BitmapDescriptorFactory.fromBitmap(ImageHelper.getMapMarker(
                                        this, R.drawable.ic_upcoming_flag, number))))
                                .setTag(listData.get(i).getStudentPointId());
                        builder.include(latLng);
                    }
                } else if (listData.get(i).getPointName().equalsIgnoreCase("start")) {
                    LatLng latLng = new LatLng(listData.get(i).getLatitude(), listData.get(i).getLongitude());
                    mGoogleMap.addMarker(new MarkerOptions().position(latLng).
                            icon(BitmapDescriptorFactory.fromBitmap(ImageHelper.getMapMarker(
                                    this, R.drawable.ic_start_flag_small))));
                    builder.include(latLng);
                } else {
                    LatLng latLng = new LatLng(listData.get(i).getLatitude(), listData.get(i).getLongitude());
                    mGoogleMap.addMarker(new MarkerOptions().position(latLng).
                            icon(BitmapDescriptorFactory.fromBitmap(ImageHelper.getMapMarker(
                                    this, R.drawable.ic_end_flag_small))))
                            .setTag(listData.get(i).getStudentPointId());
                    builder.include(latLng);
                }
            }
            // A top padding of 50 pixels shifts the usable map area down before the camera fits
            // the points.
            mGoogleMap.setPadding(0, 50, 0, 0);
            // The camera first fits all points with a 100-pixel margin, then centres on the middle
            // of the bounds at the fitted zoom minus 0.7, which zooms out slightly. The second
            // move must follow the first because it reads the zoom the first one produced: a
            // fitted zoom of 14 ends at 13.3.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(),
                    mGoogleMap.getCameraPosition().zoom - 0.7f));
        }
    }


    /**
     * Every 60 seconds, starting at once, checks the licence and device flags, and fetches the
     * next trip only while no trip is running. Results are observed on the main thread because the
     * checks show dialogs and start activities.
     */
    private void startTripRXTimer() {
        Observable.interval(0, 60000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                tripTimerDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                Log.e("Main", "Main Timer Start 1 Min");
                checkLicence();
                checkMobiGPSActive();
                if (mActualTripId == 0) {
                    getLatestTripData();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

        });
    }

    /**
     * Every 10 seconds, starting at once, polls visited points, but only while mActualTripId is
     * non-zero. The two timers split the trip polling: this one works while a trip is running, and
     * the 60-second one works while none is.
     */
    private void startTripPointRXTimer() {
        Observable.interval(0, 10000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                tripPointTimerDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                Log.e("Main", "Main Timer Start 30 Seconds");
                if (mActualTripId != 0) {
                    getVisitedTripPoint();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

        });
    }

    /**
     * Sets the status message and mIsTripCreationAllowed from the next trip's start time. A
     * started trip always blocks creation. Before the start time, creation is allowed only when
     * more than 30 whole minutes remain: 45 minutes ahead gives 2,700,000 ms, or 45 minutes, which
     * is allowed, while 20 minutes ahead is blocked. After the start time, a delay of at least one
     * minute shows the delay message and blocks creation. With no trip detail, nothing changes.
     */
    @SuppressLint("StringFormatInvalid")
    private void checkStartTrackingButtonStatus() {
        try {
            if (mActualTripId != 0) {
                tvTripStatsMessage.setText(getString(R.string.trip_started));
                mIsTripCreationAllowed = false;
            } else if (mTripDetail != null) {
                long tripdiff = mTripDetail.getTripStartTimeMillies() - System.currentTimeMillis();
                if (tripdiff > 0) {
                    tvTripStatsMessage.setText(String.format(getString(R.string.trip_start_message),
                            durationWithHourMinute(tripdiff)));
                    // Long division truncates to whole minutes, so 1,859,000 ms (30 min 59 s)
                    // yields 30, which does not exceed 30 and blocks creation.
                    double min = Math.ceil(tripdiff / 60000L);
                    mIsTripCreationAllowed = min > 30;

                } else {
                    tripdiff = Math.abs(tripdiff);
                    String time = durationWithHourMinute(tripdiff);
                    // A delay under one minute, such as 45,000 ms, formats as "0 min", so during
                    // that first minute past the start neither the message nor the allowance
                    // changes.
                    if (!time.equalsIgnoreCase("0 min")) {
                        tvTripStatsMessage.setText(String.format(getString(R.string.trip_delay_message), time));
                        mIsTripCreationAllowed = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves the message and the allowance as they were, and is only logged.
            Log.e("Main", e.getMessage());
        }
    }

    /**
     * Shown when NewTrip is requested while creation is blocked; it offers only a close button.
     */
    private void showCreateTripPreventionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.trip_creation_not_allowed_message))
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.trip_creation_not_allowed));
        alertDialog.show();
    }

    /**
     * Cannot be cancelled; closing it also finishes this activity.
     */
    private void showLicenceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.licence_message))
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.licence_expired));
        alertDialog.show();
    }

    private void checkMobiGPSActive() {
        // A false isDeviceActive flag stops both services and signs out through the no-argument
        // callLogout, which clears the session and opens Login.
        if (!getHelper().getBoolean("isDeviceActive")) {
            stopAllService();
            callLogout();
        }
    }

    private void stopAllService() {
        stopService(new Intent(this, LocationService.class));
        stopService(new Intent(this, UserDataService.class));
    }

    private void checkLicence() {
        // When the licence flag is false, tracking is marked off in stored data before the
        // blocking dialog appears.
        if (!getHelper().getBoolean("isLicence")) {
            getHelper().putBoolean("isTracking", false);
            showLicenceDialog();
        }
    }

    /**
     * Clears the login flags, the tracking flag and the stored mobile number and password, resets
     * the language to "en", then finishes this screen and opens Login.
     */
    private void callLogout() {
        getHelper().putBoolean(SessionConstant.ISLOGIN, false);
        getHelper().putBoolean(SessionConstant.LOGINVISITED, false);
        getHelper().putBoolean("isTracking", false);
        getHelper().putString("mobileno", "");
        getHelper().putString("password", "");
        getHelper().putString("userLanguage", "en");
        makeToast(getString(R.string.device_not_registered));
        finish();
        openNewActivity(Login.class);
    }

    /**
     * Any map tap opens trip navigation when a connection is available; the tapped position is not
     * used.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (isInternetAvailable()) {
            startTrip();
        } else {
            openSettingDialog();
        }
    }

    @Override
    public void onBackPressed() {
        if (isDoublePressed) {
            super.onBackPressed();
            return;
        }

        // The first press only sets the flag and shows a toast. A Handler on the main looper
        // clears the flag after 2000 ms, so two presses within 2 seconds exit, while slower
        // presses just repeat the toast.
        isDoublePressed = true;
        makeToast(getString(R.string.back_again_exit));

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isDoublePressed = false;
            }
        }, 2000L);
    }

    /**
     * Opens navigation with the current ids, trip type and trip detail. These may be zero or null
     * when no trip is loaded, and they are passed on as they are.
     */
    private void startTrip() {
        Intent intent = new Intent(this, TripPointNavigation.class);
        intent.putExtra("tripId", mTripDefinitionId);
        intent.putExtra("tripNavigation", fabStartTrip.isEnabled());
        intent.putExtra("actualTripId", mActualTripId);
        intent.putExtra("tripType", mTripType);
        intent.putExtra("tripData", mTripDetail);
        startActivity(intent);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        onMapClick(marker.getPosition());
        // Returning false lets the map also run its default marker behaviour after navigation
        // opens.
        return false;
    }

    /**
     * Formats a span in milliseconds as minutes, as hours and minutes, or as days, hours and
     * minutes, dropping the seconds. 5,400,000 ms is 5400 s or 90 min, which gives "1 hr 30 min".
     * 90,061,000 ms is 1501 min or 25 h, which gives "1 day 1 hr 1 min". Zero returns an empty
     * string, and anything under a minute gives "0 min".
     */
    @SuppressLint("DefaultLocale")
    public String durationWithHourMinute(long duration) {
        String data = "";
        if (duration != 0) {
            long warpSec = duration / 1000;
            long sec = warpSec % 60;
            long warpMin = warpSec / 60;
            int min = (int) (warpMin % 60);
            long warpHour = warpMin / 60;
            int hour = (int) (warpHour % 24);
            int day = (int) (warpHour / 24);
            if (day == 0) {
                if (hour == 0) {
                    // A field width of 1 never pads, so every number prints at its natural length.
                    data = String.format("%1d min", min);
                } else {
                    data = String.format("%1d hr %1d min", hour, min);
                }
            } else {
                data = String.format("%d day %1d hr %1d min", day, hour, min);
            }
        }
        Log.e("data", data);
        return data;
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden at once rather than when the request finishes; after the first
        // response the request shows no progress dialog either.
        swipeRefresh.setRefreshing(false);
        getLatestTripData();
    }
}
