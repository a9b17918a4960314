/*
 * Shows one trip's stops on a Google map, steps through them on a detail card, and lists them in a
 * bottom sheet whose rows open a stop's students. onCreate reads the trip ids, type and navigation
 * flag from the intent, sets up the list and the sheet, and asks for the map. onMapReady then
 * loads the stops, so stop data is only requested once the map exists. The list alTripPoints feeds
 * the adapter, the markers in alMarkers and mCurrentPosition, which the card, the arrows and the
 * navigation buttons all index into. When an actual trip id is present, a second request marks
 * visited stops and redraws the markers.
 */
package com.welratec.btrackdriver.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.adapter.StudentAttendanceAdapter;
import com.welratec.btrackdriver.adapter.TripPointAdapter;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.ImageHelper;
import com.welratec.btrackdriver.interfaces.DialogClickListener;
import com.welratec.btrackdriver.model.PointStatusItem;
import com.welratec.btrackdriver.model.StudentItem;
import com.welratec.btrackdriver.model.TripDetailItem;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.remote.ApiConstant;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.widget.BaseActivity;
import com.welratec.btrackdriver.widget.BaseDialog;
import com.welratec.btrackdriver.widget.UserLockBottomSheetBehavior;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One trip's stops on a map, a card stepping through them and a sheet listing them. A stop in the
 * list shows its students, and Google Maps can navigate to a stop or along the whole route.
 */
public class TripPointNavigation extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        TripPointAdapter.onClickIntegration {

    @BindView(R.id.tv_point_no)
    TextView tvPointNo;
    @BindView(R.id.tv_point_name)
    TextView tvPointName;
    @BindView(R.id.tv_total_students)
    TextView tvTotalStudent;
    @BindView(R.id.tv_point_navigation)
    TextView tvPointNavigation;
    @BindView(R.id.tv_map_navigation)
    TextView tvMapNavigation;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.bottom_sheet)
    ViewGroup bottomSheet;
    @BindView(R.id.panel_trip_detail)
    CardView panelTripDetail;
    @BindView(R.id.panel_main_trip_points)
    ViewGroup panelMainTripPoints;
    @BindView(R.id.panel_trip_points)
    ViewGroup panelTripPoints;
    @BindView(R.id.panel_trip_shadow)
    ViewGroup panelTripShadow;
    @BindView(R.id.panel_toolbar)
    ViewGroup panelToolbar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ib_reset)
    AppCompatImageButton ibReset;

    /**
     * Null until onMapReady; the methods that draw on the map return early while it is null.
     */
    private GoogleMap mGoogleMap;
    private TripPointAdapter adTripPoints;
    private BottomSheetBehavior<ViewGroup> mBottomSheetBehavior;
    /**
     * Stops in the order the server returns them; a position here matches the same position in
     * alMarkers.
     */
    private ArrayList<TripDetailItem.PointDetail> alTripPoints;
    /**
     * One marker per stop at the same index as alTripPoints, rebuilt on each addMarkerToMap.
     */
    private ArrayList<Marker> alMarkers;
    /**
     * Trip definition id from the intent, 0 when absent; it is sent with every request.
     */
    private int mTripDefinitionId;
    /**
     * Id of a run of the trip; 0 means none, and then the visited-status request is skipped.
     */
    private int mActualTripId;
    /**
     * Index of the stop shown on the card; the arrows move it and both navigation buttons read it.
     */
    private int mCurrentPosition;
    private String mTripType;
    /**
     * When false, the two navigation buttons are hidden and their clicks do nothing.
     */
    private boolean mIsNavigationAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_point_navigation);
        ButterKnife.bind(this);
        mTripDefinitionId = getIntent().getIntExtra("tripId", 0);
        mIsNavigationAllowed = getIntent().getBooleanExtra("tripNavigation", false);
        mActualTripId = getIntent().getIntExtra("actualTripId", 0);
        // A missing tripType becomes an empty string, so requests and the student adapter receive
        // that instead of null.
        mTripType = getIntent().getStringExtra("tripType") != null ? getIntent().getStringExtra("tripType") : "";
        // tripData only supplies the toolbar title; without it the title is left as it is.
        TripOverviewItem.TripDetail tripData = (TripOverviewItem.TripDetail) getIntent().getSerializableExtra("tripData");
        if (tripData != null) {
            mToolbar.setTitle(tripData.getTripName());
        }
        if (!mIsNavigationAllowed) {
            tvPointNavigation.setVisibility(View.GONE);
            tvMapNavigation.setVisibility(View.GONE);
        }
        alTripPoints = new ArrayList<>();
        alMarkers = new ArrayList<>();
        adTripPoints = new TripPointAdapter(this, this);
        RecyclerView rvTripPoints = findViewById(R.id.rv_trip_points);
        rvTripPoints.setLayoutManager(new LinearLayoutManager(this));
        rvTripPoints.setAdapter(adTripPoints);
        // Only code moves the sheet: a peek height of 0 hides it until a trip points panel opens it.
        mBottomSheetBehavior = UserLockBottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Styling comes from a raw resource. The map toolbar is turned off so a marker tap does
        // not show the map's own direction buttons.
        mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.custom_map_style));
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.setOnMarkerClickListener(this);
        // The stop request starts only here, so on this path addMarkerToMap and showAllPoints run
        // with the map already set.
        getTripDetailData();
    }

    private void getTripDetailData() {
        // Without a network the settings dialog opens and the map stays empty.
        if (!isInternetAvailable()) {
            openSettingDialog();
            return;
        }
        showProgressDialog(true);
        // Runs on a new thread and delivers on the main thread, so the view updates in onNext run
        // on the main thread.
        getRemote().getTripDetailData("getTripStudentPointDetailDriver", mTripDefinitionId, mActualTripId, mTripType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<TripDetailItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ApiResponse<TripDetailItem> response) {
                        showProgressDialog(false);
                        // The result is compared ignoring case; a null response or any other
                        // result gives the generic server error.
                        if (response == null || !"SUCCESS".equalsIgnoreCase(response.getResult())) {
                            serverErrorToast();
                        } else if (response.getData() == null || response.getData().getPointDetail() == null
                                || response.getData().getPointDetail().isEmpty()) {
                            makeToast(getString(R.string.no_pickup_drop_point_found));
                        } else {
                            // The server's list replaces the empty one, then markers, camera and
                            // card are built from it in that order.
                            alTripPoints = response.getData().getPointDetail();
                            adTripPoints.addData(alTripPoints);
                            addMarkerToMap();
                            showAllPoints();
                            // Position 0 exists here because an empty list took the branch above.
                            showPoint(0);
                            if (mActualTripId != 0) {
                                // Status is fetched only after the stops are loaded, because it is
                                // matched onto alTripPoints.
                                getActualTripPointStatus();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressDialog(false);
                        serverErrorToast();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void getActualTripPointStatus() {
        // Runs on the io scheduler and expects a single result. No progress dialog is shown, so a
        // failure only shows the error toast.
        getRemote().getActualTripPointStatus(ApiConstant.MTHED_GETACTUALTRIPPOINTSTATUS, mTripDefinitionId, mActualTripId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResponse<ArrayList<PointStatusItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(ApiResponse<ArrayList<PointStatusItem>> response) {
                        if (response != null && "SUCCESS".equalsIgnoreCase(response.getResult()) && response.getData() != null) {
                            // Statuses are keyed by point id; if an id repeats, the last entry
                            // wins.
                            Hashtable<Integer, PointStatusItem> htStatus = new Hashtable<>();
                            for (PointStatusItem item : response.getData()) {
                                htStatus.put(item.getPointId(), item);
                            }
                            // A visited stop gets the visited flag on the map, as on Main.
                            for (TripDetailItem.PointDetail point : alTripPoints) {
                                // A stop with no status entry, or with any status other than
                                // exactly Visited, is set to not visited, which clears an earlier
                                // flag.
                                PointStatusItem status = htStatus.get(point.getStudentPointId());
                                point.setIsVisited(status != null && "Visited".equals(status.getPointStatus()));
                            }
                            adTripPoints.addStatusData(htStatus);
                            // Markers are redrawn so that visited stops switch to the visited flag
                            // icon.
                            addMarkerToMap();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        serverErrorToast();
                    }
                });
    }

    /**
     * Draws the stops like Main.addMarkerToMap: start and end flags, and numbered stops between.
     * The markers are kept in list order so a tapped marker gives its stop.
     */
    private void addMarkerToMap() {
        if (mGoogleMap == null) {
            return;
        }
        // Clearing both the map and the list keeps each marker's index aligned with its stop's
        // position on every redraw.
        mGoogleMap.clear();
        alMarkers.clear();
        int number = 0;
        for (TripDetailItem.PointDetail point : alTripPoints) {
            Bitmap icon;
            // A stop named start or end, in any letter case, gets a flag with no number; for
            // example start, A, B, end gives the markers start, 1, 2, end.
            if (point.getPointName().equalsIgnoreCase("start")) {
                icon = ImageHelper.getMapMarker(this, R.drawable.ic_start_flag_small);
            } else if (point.getPointName().equalsIgnoreCase("end")) {
                icon = ImageHelper.getMapMarker(this, R.drawable.ic_end_flag_small);
            } else {
                number = number + 1;
                // Only numbered stops show visited state; the start and end flags look the same
                // either way.
                icon = ImageHelper.getMapMarker(this, point.getIsVisited() ? R.drawable.ic_visited_flag : R.drawable.ic_upcoming_flag, number);
            }
            alMarkers.add(mGoogleMap.addMarker(new MarkerOptions().position(getLatLng(point))
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))));
        }
    }

    /**
     * Fits the camera to all stops, the way Main does.
     */
    private void showAllPoints() {
        if (mGoogleMap == null || alTripPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (TripDetailItem.PointDetail point : alTripPoints) {
            builder.include(getLatLng(point));
        }
        // Reserves 50 px at the top of the map before the camera is fitted.
        mGoogleMap.setPadding(0, 50, 0, 0);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        // First fits every stop inside the bounds with 100 px padding, then re-centres on the
        // bounds' centre 0.7 zoom levels further out to leave extra margin; for example, a fit at
        // zoom 14 ends at 13.3.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(),
                mGoogleMap.getCameraPosition().zoom - 0.7f));
    }

    /**
     * Shows the stop at this list position on the card. Start and end carry no number.
     */
    private void showPoint(int position) {
        // position must lie within alTripPoints. Callers pass 0, a neighbour limited by the arrow
        // checks, or a marker index found in alMarkers.
        mCurrentPosition = position;
        TripDetailItem.PointDetail point = alTripPoints.get(position);
        int number = 0;
        // Counts the numbered stops up to and including position, so the card number matches the
        // marker label; for example start, A, B at position 2 gives 2.
        for (int i = 0; i <= position; i++) {
            String name = alTripPoints.get(i).getPointName();
            if (!name.equalsIgnoreCase("start") && !name.equalsIgnoreCase("end")) {
                number = number + 1;
            }
        }
        boolean isStop = !point.getPointName().equalsIgnoreCase("start") && !point.getPointName().equalsIgnoreCase("end");
        // INVISIBLE keeps the number's space in the card for start and end, whose count is set but
        // not shown.
        tvPointNo.setVisibility(isStop ? View.VISIBLE : View.INVISIBLE);
        tvPointNo.setText(String.valueOf(number));
        tvPointName.setText(point.getPointName());
        tvTotalStudent.setText(getString(R.string.total_pickup_drop_students).concat(": ").concat(String.valueOf(point.getTotalStudent())));
    }

    private void moveToPoint(int position) {
        showPoint(position);
        if (mGoogleMap != null) {
            // Centres the camera at zoom 16 on the stop; marker taps do not call this and only
            // update the card.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getLatLng(alTripPoints.get(position)), 16f));
        }
    }

    private LatLng getLatLng(TripDetailItem.PointDetail point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    private String getLatLngText(TripDetailItem.PointDetail point) {
        // Gives text such as 12.5,77.6 for the navigation query.
        return point.getLatitude() + "," + point.getLongitude();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // indexOf finds the stop because alMarkers is kept in the same order as alTripPoints; a
        // marker not in the list is ignored.
        int position = alMarkers.indexOf(marker);
        if (position != -1) {
            showPoint(position);
        }
        // Returning false keeps the map's default marker handling, which centres on the marker and
        // shows any info window.
        return false;
    }

    @OnClick({R.id.tv_point_navigation, R.id.tv_map_navigation, R.id.iv_left, R.id.iv_right, R.id.iv_left_arrow,
            R.id.iv_right_arrow, R.id.panel_main_trip_points, R.id.panel_trip_points, R.id.panel_trip_shadow,
            R.id.iv_back, R.id.ib_reset})
    public void onClickArrow(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
            case R.id.iv_left_arrow:
                // The arrows stop at the first stop instead of wrapping around.
                if (mCurrentPosition > 0) {
                    moveToPoint(mCurrentPosition - 1);
                }
                break;
            case R.id.iv_right:
            case R.id.iv_right_arrow:
                // Bounded by the last index; with no stops, size - 1 is -1, so nothing moves.
                if (mCurrentPosition < alTripPoints.size() - 1) {
                    moveToPoint(mCurrentPosition + 1);
                }
                break;
            case R.id.ib_reset:
                showAllPoints();
                break;
            case R.id.tv_point_navigation:
                // The flag is checked here as well as hiding the button, so a click while
                // navigation is off does nothing.
                if (mIsNavigationAllowed && !alTripPoints.isEmpty()) {
                    openNavigation(Constants.GOOGLE_NAVIGATION_DESTINATION + getLatLngText(alTripPoints.get(mCurrentPosition)));
                }
                break;
            case R.id.tv_map_navigation:
                if (mIsNavigationAllowed && !alTripPoints.isEmpty()) {
                    // The route runs from the first stop to the last through every stop between.
                    StringBuilder wayPoints = new StringBuilder();
                    for (int i = 1; i < alTripPoints.size() - 1; i++) {
                        // Waypoints are the stops strictly between the first and the last, joined
                        // by %7C, the URL-encoded pipe; stops P0..P3 give P1%7CP2, and two stops
                        // give no waypoints.
                        wayPoints.append(i > 1 ? "%7C" : "").append(getLatLngText(alTripPoints.get(i)));
                    }
                    // With a single stop, the origin and the destination are the same point.
                    openNavigation(Constants.GOOGLE_NAVIGATION_ORIGIN + getLatLngText(alTripPoints.get(0))
                            + Constants.GOOGLE_NAVIGATION_DESTINATION + getLatLngText(alTripPoints.get(alTripPoints.size() - 1))
                            + Constants.GOOGLE_NAVIGATION_WAY_POINTS + wayPoints);
                }
                break;
            case R.id.panel_main_trip_points:
            case R.id.panel_trip_points:
                showTripPoints(true);
                break;
            case R.id.panel_trip_shadow:
                showTripPoints(false);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void openNavigation(String query) {
        // The URI joins a base query, the caller's origin, destination or waypoint part, then the
        // travel mode and action from Constants.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_NAVIGATION_QUERY + query
                + Constants.GOOGLE_NAVIGATION_TRAVEL_MODE + Constants.GOOGLE_NAVIGATION_ACTION));
        // Setting the package sends the intent only to the Maps app; if it is not installed,
        // startActivity throws and a toast says so.
        intent.setPackage(Constants.GOOGLE_MAP_PACKAGE_NAME);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            makeToast(getString(R.string.google_maps_not_installed));
        }
    }

    private void showTripPoints(boolean show) {
        // The sheet and the shadow panel change together, and a tap on the shadow closes the
        // sheet.
        mBottomSheetBehavior.setState(show ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        panelTripShadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a sheet that is open or moving; it leaves the screen only when the
        // sheet is collapsed.
        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            showTripPoints(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(int position) {
        if (isInternetAvailable()) {
            // The stop is read back from the adapter at the tapped row rather than from
            // alTripPoints.
            getStudentsOnPoint((TripDetailItem.PointDetail) adTripPoints.getItemAtPosition(position));
        } else {
            openSettingDialog();
        }
    }

    private void getStudentsOnPoint(TripDetailItem.PointDetail point) {
        showProgressDialog(true);
        // Sends the stop's student point id with both trip ids; mActualTripId may be 0 when no
        // trip run was passed.
        getRemote().getStudentsOnPointDataDashboard(ApiConstant.MTHED_GETPOINTWISESTUDENTLISTFORDASHBOARD,
                mTripDefinitionId, point.getStudentPointId(), mActualTripId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResponse<StudentItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(ApiResponse<StudentItem> response) {
                        showProgressDialog(false);
                        // A null response or a non-SUCCESS result gives the server error; missing
                        // data or an empty student list gives a no-students toast instead of an
                        // empty dialog.
                        if (response == null || !"SUCCESS".equalsIgnoreCase(response.getResult())) {
                            serverErrorToast();
                        } else if (response.getData() == null || response.getData().getStudentInfo() == null
                                || response.getData().getStudentInfo().isEmpty()) {
                            makeToast(getString(R.string.no_student_found));
                        } else {
                            showStudentDialog(point, response.getData().getStudentInfo());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressDialog(false);
                        serverErrorToast();
                    }
                });
    }

    /**
     * The stop's students, read-only. The dialog's save button opens StudentAttendance to edit
     * them.
     */
    private void showStudentDialog(TripDetailItem.PointDetail point, ArrayList<StudentItem.StudentInfo> students) {
        StudentAttendanceAdapter adStudent = new StudentAttendanceAdapter(this);
        RecyclerView rvStudents = new RecyclerView(this);
        rvStudents.setLayoutManager(new LinearLayoutManager(this));
        rvStudents.setAdapter(adStudent);
        // A stop with no status shows -- as its status text in the list.
        adStudent.addItem(students, point.getPointStatus() != null ? point.getPointStatus() : "--", mTripType, point.getPointName());
        BaseDialog dialog = new BaseDialog(this, null, rvStudents, getString(R.string.edit_attendance), false);
        // The listener is set before show, so the dialog's button is already wired when it
        // appears.
        dialog.dailogClickListener = new DialogClickListener() {
            @Override
            public void onSaveClick() {
                dialog.dismiss();
                Intent intent = new Intent(TripPointNavigation.this, StudentAttendance.class);
                // These extras open StudentAttendance in edit mode for this stop and trip run,
                // with the same trip type.
                intent.putExtra(Constants.IS_EDIT, true);
                intent.putExtra(Constants.POINT_ID, point.getStudentPointId());
                intent.putExtra(Constants.TRIPID, mActualTripId);
                intent.putExtra(Constants.POINT_NAME, point.getPointName());
                intent.putExtra(Constants.TRIPTYPE, mTripType);
                startActivity(intent);
            }

            @Override
            public void onCancelClick() {
            }
        };
        dialog.show();
    }
}
