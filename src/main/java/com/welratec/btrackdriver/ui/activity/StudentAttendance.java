/*
 * Shows the students for one trip point and records their attendance on the server. A student can
 * be marked by tapping a row, found through a search screen, found by scanning a QR code in a
 * bottom sheet, or removed from the list. onResume reads the trip, point and mode from the
 * launching intent and reloads only when the point id changes. One of two loaders fills alStudent
 * through setupStudentData. Each attendance change goes through addStudentAttendance, and on
 * success the shared lists, the adapter and the total label are updated and a broadcast is sent.
 * alTemp, alTag, sStudentId and sQrCode carry state between a lookup, its confirmation dialogs and
 * the post. The camera runs only while the sheet is expanded and the activity is resumed.
 */
package com.welratec.btrackdriver.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.adapter.StudentAttendanceDriverAdapter;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.interfaces.AdapterClickListener;
import com.welratec.btrackdriver.model.StudentItem;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.widget.BaseActivity;
import com.welratec.btrackdriver.widget.UserLockBottomSheetBehavior;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Receives view clicks, the adapter's row callbacks (close, attendance, all-checked) and decoded
 * QR results from the scanner view.
 */
public class StudentAttendance extends BaseActivity implements View.OnClickListener, AdapterClickListener, ZXingScannerView.ResultHandler {

    /**
     * ButterKnife.bind in onCreate fills these view fields, so they are null until it has run.
     */
    @BindView(R.id.rv_student_list)
    RecyclerView rvStudentList;
    @BindView(R.id.tv_title_stop_name)
    TextView tvTitleStopName;
    @BindView(R.id.tv_title_address)
    TextView tvTitleAddress;
    @BindView(R.id.tv_title_total_student_label)
    TextView tvTitleTotalStudentLabel;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.cl_all)
    ConstraintLayout clAll;
    @BindView(R.id.chk_all)
    AppCompatCheckBox chkAll;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.fab_add_student)
    FloatingActionButton fabAddStudent;
    @BindView(R.id.tv_students)
    TextView tvStudents;
    /**
     * The camera preview for QR scanning, started and stopped by the sheet callback, onResume,
     * onPause and onDestroy.
     */
    @BindView(R.id.view_qr_scanner)
    ZXingScannerView viewQrScanner;
    @BindView(R.id.toolbar_scanner)
    Toolbar toolbarScanner;
    /**
     * Driven as a bottom sheet with a peek height of 0, so the collapsed state shows none of it.
     */
    @BindView(R.id.bottom_scanner)
    ConstraintLayout bottomScanner;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;

    /**
     * Read from the intent on each resume. When true, setupStudentData seeds each row's checked
     * state from its attend flag once and then clears it.
     */
    private boolean isEdit;
    /**
     * One reused toast for duplicate scans. Repeated duplicates show the same toast instead of
     * stacking new ones, and a fresh tag cancels it.
     */
    private Toast qrToast;
    /**
     * The last lookup key, which the retry dialog reuses. A scan sets the tag and nulls
     * sStudentId, and a search result sets the id and nulls the tag.
     */
    private String sQrCode = null;
    private String sStudentId = null;
    /**
     * Point and trip ids from the intent extras, 0 when an extra is absent. Every server request
     * sends them.
     */
    private int sPointId, sTripId;
    /**
     * Tags whose attendance post succeeded. A later scan of the same tag only shows "Already
     * Scanned", and checkAll skips students whose tag is here. The list is cleared when the point
     * changes.
     */
    private ArrayList<String> alTag;
    /**
     * The list shown by the adapter. A fetch replaces it, as do alTemp after a successful add and
     * the adapter's own list on a row close.
     */
    private ArrayList<StudentItem.StudentInfo> alStudent;
    private StudentAttendanceDriverAdapter adStudent;
    private BottomSheetBehavior<ViewGroup> bsScanner;
    /**
     * Request codes for the camera permission request and for the SearchStudent result.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_CODE_SEARCH = 2;
    /**
     * Checked through Utility.hasPermission before the scanner sheet is opened.
     */
    private String[] permissionList = {Manifest.permission.CAMERA};
    /**
     * The point whose list was last loaded. It starts at 0, so a point id of 0 does not trigger a
     * load in onResume.
     */
    private int tempPointId;

    /**
     * A working copy built by a lookup, holding alStudent plus the found student. It shares its
     * element objects with alStudent and is adopted only after the server accepts the add.
     */
    private ArrayList<StudentItem.StudentInfo> alTemp;
    /**
     * Intent extras re-read on each resume. Either can be null when the extra is missing.
     */
    private String sPointName = "", sTripType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        // Binding must come before init, because init uses the bound views.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        adStudent = new StudentAttendanceDriverAdapter(this);
        rvStudentList.setLayoutManager(new LinearLayoutManager(this));
        rvStudentList.setAdapter(adStudent);
        btnSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        fabAddStudent.setOnClickListener(this);
        // Starts empty, so checkAll and the lookup path can iterate it before the first fetch
        // returns.
        alStudent = new ArrayList<>();

        // Routes the adapter's AdapterClickListener callbacks to onCloseClick, onAttendanceClick
        // and onAllCheckClick below.
        adStudent.setOnCloseClickListener(this);

        bsScanner = UserLockBottomSheetBehavior.from(bottomScanner);
        bsScanner.setPeekHeight(0);
        // Ties the camera to the sheet. Collapsing stops the camera, and expanding installs this
        // activity as result handler and starts the camera with autofocus. Dragging and settling
        // states do nothing.
        bsScanner.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int state) {
                if (state == BottomSheetBehavior.STATE_COLLAPSED)
                    viewQrScanner.stopCamera();
                else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    viewQrScanner.setResultHandler(StudentAttendance.this);
                    viewQrScanner.startCamera();
                    viewQrScanner.setAutoFocus(true);
                }

            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        alTag = new ArrayList<>();

        btnSubmit.setOnClickListener(this);
        // Tapping the all-students row toggles against the checkbox's current state. The checkbox
        // itself changes only after the server replies.
        clAll.setOnClickListener(this);
        // The scanner toolbar's navigation goes through onBackPressed, which collapses the sheet
        // before doing anything else.
        toolbarScanner.setNavigationOnClickListener(view -> onBackPressed());
    }

    //Sub Activity Actions
    private void requestPermission() {
        // Only CAMERA is requested. The answer arrives in onRequestPermissionsResult under
        // REQUEST_CAMERA.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array, as from an interrupted request, leaves the sheet as it
                // was. grantResults[0] belongs to the single CAMERA permission requested.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (!cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                return;
                            }
                        }
                    } else {
                        // Expanding starts the camera (the callback, or onResume if the sheet is
                        // not laid out yet).
                        bsScanner.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent and reads its extras from getIntent(). Without setIntent
        // it would keep reading the intent that first started the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sTripId = getIntent().getIntExtra("tripId", 0);
        sPointId = getIntent().getIntExtra("point_id", 0);
        sPointName = getIntent().getStringExtra("pointName");
        sTripType = getIntent().getStringExtra("tripType");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // Returning from SearchStudent or the permission dialog keeps the same point id, so the
        // list is not refetched and local changes stay.
        if (tempPointId != sPointId) {
            alTag.clear();
            // A null point name skips the start/end check, which also keeps the trip-type
            // comparison off a possibly null sTripType.
            if (sPointName != null) {
                chkAll.setChecked(false);
                // Pickup trips at "end" and drop trips at "start" use the start/end attendance
                // list. sTripType must be present whenever pointName is.
                if (sTripType.equalsIgnoreCase("pickup") && sPointName.equalsIgnoreCase("end") ||
                        sTripType.equalsIgnoreCase("drop") && sPointName.equalsIgnoreCase("start")) {
                    getStartEndPointsData();
                } else {
                    getStudentData();
                }
            } else {
                getStudentData();
            }
            // Recorded after the fetch starts, so later resumes for the same point do not reload.
            tempPointId = sPointId;
        }
        // onPause stopped the camera. If the sheet is still expanded on return, the handler is
        // reinstalled and the camera restarted.
        if (bsScanner.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            viewQrScanner.setResultHandler(this);
            viewQrScanner.startCamera();
            viewQrScanner.setAutoFocus(true);
        }
    }

    /**
     * Loads the students on the current point for the current trip. It clears the adapter first
     * and hands the response to setupStudentData. A failure shows the retry dialog and the no-data
     * label.
     */
    public void getStudentData() {
        if (isInternetAvailable()) {
            tvNoData.setVisibility(View.INVISIBLE);
            showProgressDialog(true);
            if (adStudent != null)
                adStudent.clear();
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // where the views are touched.
            getRemote().getStudentsOnPointData("getStudentsOnPoint", sPointId, sTripId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<StudentItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(ApiResponse<StudentItem> response) {
                            showProgressDialog(false);
                            setupStudentData(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showServerUnreachableDialog();
                            tvNoData.setVisibility(View.VISIBLE);
                            showProgressDialog(false);
                        }
                    });
        } else {
            // Offline, the retry button in the dialog re-checks the connection through the same
            // loader.
            makeLongToast(getString(R.string.no_internet));
            showServerUnreachableDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the camera again if the sheet is still expanded.
        viewQrScanner.stopCamera();
    }

    //Class Specific Listeners
    @OnClick({R.id.iv_qr_code})
    public void onViewClicked() {
        if (Utility.hasPermission(this, permissionList)) {
            bsScanner.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else requestPermission();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Both branches finish. When Constants.IS_ACTIVE is false, Main is also started
                // with CLEAR_TOP and the flag is set true.
                if (Constants.IS_ACTIVE) {
                    finish();
                } else {
                    finish();
                    Constants.IS_ACTIVE = true;
                    Intent intent = new Intent(this, Main.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            case R.id.fab_add_student: {
                // SearchStudent receives the point and trip. Its chosen studentId comes back
                // through onActivityResult under REQUEST_CODE_SEARCH.
                Intent intent = new Intent(this, SearchStudent.class);
                intent.putExtra("point_id", sPointId);
                intent.putExtra("tripId", sTripId);
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
            break;

            case R.id.cl_all:
                checkAll(!chkAll.isChecked());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewQrScanner.stopCamera();
    }

    private void showServerUnreachableDialog() {
        // Retry picks the loader by point name alone. "start" or "end" hides the add button and
        // loads the trip's start/end list, whatever the trip type. Close finishes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.server_is_out_of_reach_please_try_again_later))
                .setCancelable(false)
                .setPositiveButton(R.string.re_try, (dialog, id) -> {
                    if (sPointName != null) {
                        if (sPointName.equalsIgnoreCase("end") || sPointName.equalsIgnoreCase("start")) {
                            fabAddStudent.setVisibility(View.INVISIBLE);
                            getStartEndPointsData();
                        } else {
                            fabAddStudent.setVisibility(View.VISIBLE);
                            getStudentData();
                        }
                    } else
                        getStudentData();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.close, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.server_unreachable));
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed search results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SEARCH) {
                sQrCode = null;
                // A missing studentId extra becomes "0", and that id is then looked up.
                sStudentId = String.valueOf(data.getIntExtra("studentId", 0));
                getStudentData(sStudentId, sQrCode);
            }
        }
    }

    /**
     * Looks up one student by id (search path) or by scanned tag (scan path), with exactly one of
     * the two non-null. It then chooses between adding the student, asking to drop, re-marking an
     * existing row or reporting no match. Every outcome ends in a post, a dialog or a resumed
     * camera preview.
     */
    public void getStudentData(String studentId, String rfidTag) {
        if (isInternetAvailable()) {
            showProgressDialog(true);
            // The name argument is null, and the driver id is the integer stored in the helper
            // under "driverid".
            getRemote().getStudentSearchData("getStudentInformationByNameOrId", null, String.valueOf(sPointId), studentId, rfidTag, sTripId, String.valueOf(getHelper().getInt("driverid"))).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<ArrayList<StudentItem.StudentInfo>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<StudentItem.StudentInfo>> response) {
                            showProgressDialog(false);
                            if (response != null) {
                                if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                                    ArrayList<StudentItem.StudentInfo> alStudentSearch = response.getData();
                                    // An empty result resumes the camera preview so another code
                                    // can be scanned, with no message.
                                    if (alStudentSearch.size() > 0) {
                                        ArrayList<Integer> studentIds = new ArrayList<>();
                                        ArrayList<Integer> viewTypes = new ArrayList<>();
                                        // The copy keeps alStudent unchanged until
                                        // addStudentAttendance succeeds. Ids and view types are
                                        // collected to test membership.
                                        alTemp = new ArrayList<>(alStudent);
                                        for (StudentItem.StudentInfo item : alTemp) {
                                            studentIds.add(item.getStudentId());
                                            viewTypes.add(item.getViewType());
                                        }

                                        // Only the first match is used.
                                        StudentItem.StudentInfo info = alStudentSearch.get(0);
                                        if (studentId != null) {
                                            // A searched student who is already listed gets no
                                            // post and no message.
                                            if (!studentIds.contains(Integer.valueOf(studentId))) {
                                                // A search-added student gets viewType 2 unless some
                                                // row already has 2, in which case it gets 1. So the
                                                // first search-added student gets 2 and later ones
                                                // 1. tagSort 1 marks search-added rows for
                                                // removeClick and checkAll.
                                                info.setViewType(viewTypes.contains(2) ? 1 : 2);
                                                info.setTagSort(1);
                                                // An already attended student goes through the drop
                                                // confirmation. Otherwise the student joins alTemp
                                                // and is posted as checked, with isPickup taken from
                                                // the student's action.
                                                if (info.isAttend()) dropDialog(info, null);
                                                else {
                                                    alTemp.add(info);
                                                    addStudentAttendance(0, info, "" + info.getStudentId(), true, info.getAction().equalsIgnoreCase("Pickup"), "attendanceClick", null);
                                                }
                                            }
                                        } else {
                                            // A scanned student not yet listed is added with
                                            // viewType 1 only when checkQRCondition allows it for
                                            // this trip type and point.
                                            if (!studentIds.contains(info.getStudentId()) && checkQRCondition()) {
                                                info.setViewType(1);
                                                if (info.isAttend()) dropDialog(info, rfidTag);
                                                else {
                                                    alTemp.add(info);
                                                    addStudentAttendance(0, info, "" + info.getStudentId(), true, info.getAction().equalsIgnoreCase("Pickup"), "attendanceClick", rfidTag);
                                                }
                                            } else {
                                                // Reached when the scanned student is already
                                                // listed, or when checkQRCondition refused the add.
                                                // The tag is matched against the listed rows by
                                                // student id.
                                                if (rfidTag != null) {
                                                    boolean isDialog = true;
                                                    for (StudentItem.StudentInfo studentInfo : alStudent) {
                                                        if (studentInfo.getStudentId() == info.getStudentId()) {
                                                            // On a pickup trip an attended student needs the
                                                            // drop confirmation. The return stops the loop, so
                                                            // matchDialog is not shown.
                                                            if (info.isAttend() && sTripType.equalsIgnoreCase("pickup")) {
                                                                dropPointDialog(info, studentInfo, rfidTag);
                                                                return;
                                                            } else {
                                                                // This row object is shared with alTemp, so its
                                                                // viewType 1 survives when alTemp is adopted after
                                                                // the post.
                                                                studentInfo.setViewType(1);
                                                                addStudentAttendance(0, info, "" + info.getStudentId(), true, info.getAction().equalsIgnoreCase("Pickup"), "attendanceClick", rfidTag);
                                                                isDialog = false;
                                                            }
                                                        }
                                                    }
                                                    // No listed row had this id, for example a drop trip
                                                    // at "end" scanning an unlisted student, so "match
                                                    // not found" is shown.
                                                    if (isDialog) matchDialog();
                                                } else {
                                                    // Reached only without a tag, which here means
                                                    // neither key was set.
                                                    viewQrScanner.resumeCameraPreview(StudentAttendance.this);
                                                    makeToast("Already added");
                                                }
                                            }
                                        }
                                    } else viewQrScanner.resumeCameraPreview(StudentAttendance.this);
                                } else {
                                    // A non-SUCCESS result or a null response offers retry or
                                    // close.
                                    showProgressDialog(false);
                                    showServerUnreachableAddStudentDialog();
                                }
                            } else {
                                showProgressDialog(false);
                                showServerUnreachableAddStudentDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgressDialog(false);
                            showServerUnreachableAddStudentDialog();
                        }
                    });
        } else openSettingDialog();
    }

    /**
     * Confirms dropping a student who is already listed and already attended on a pickup trip. The
     * dialog cannot be dismissed without a button, and Cancel only resumes the camera preview.
     */
    public void dropPointDialog(StudentItem.StudentInfo info, StudentItem.StudentInfo studentInfo, String rfidTag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.drop), (dialog, which) -> {
            if (rfidTag != null)
                studentInfo.setViewType(1);
            // The listed row takes the action returned by the lookup. isPickup for the post comes
            // from the same action.
            studentInfo.setAction(info.getAction());
            addStudentAttendance(0, info, "" + info.getStudentId(), true, info.getAction().equalsIgnoreCase("Pickup"), "attendanceClick", rfidTag);
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> viewQrScanner.resumeCameraPreview(this));
        builder.setMessage(getString(R.string.student_is_already_attended_are_you_sure_want_to_drop));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Used only by the scan path of getStudentData to decide whether an unlisted scanned student
     * may be added to the list.
     */
    private boolean checkQRCondition() {
        // True unless the trip is pickup at the "end" point or a drop trip at any point other than
        // "start". For example, a drop trip at "end" gives false, so a scanned student not yet in
        // the list is not added and falls through to the tag match. sTripType must be non-null,
        // and sPointName must be non-null for pickup and drop trips.
        return (!sTripType.equalsIgnoreCase("pickup") || !sPointName.equalsIgnoreCase("end")) && (!sTripType.equalsIgnoreCase("drop") || sPointName.equalsIgnoreCase("start"));
    }

    /**
     * Confirms dropping a student who is attended but not yet listed. Drop adds the student to
     * alTemp and posts; Cancel resumes the preview.
     */
    public void dropDialog(StudentItem.StudentInfo info, String rfidTag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.drop), (dialog, which) -> {
            // A scanned student gets viewType 1 here. A searched student keeps the view type set
            // at lookup.
            if (rfidTag != null)
                info.setViewType(1);
            alTemp.add(info);
            addStudentAttendance(0, info, "" + info.getStudentId(), true, info.getAction().equalsIgnoreCase("Pickup"), "attendanceClick", rfidTag);
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> viewQrScanner.resumeCameraPreview(this));
        builder.setMessage(getString(R.string.student_is_already_attended_are_you_sure_want_to_drop));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reports a scan with no matching row. OK resumes the camera preview for the next code.
     */
    public void matchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> viewQrScanner.resumeCameraPreview(this));
        builder.setMessage(getString(R.string.match_not_found));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts one student's attendance and, on success, applies it locally. tag selects the update:
     * "attendanceClick" sets the checked flag, and "removeClick" removes info at pos. pos and info
     * are used only for removal, so onAttendanceClick can pass 0 and null.
     */
    public void addStudentAttendance(int pos, StudentItem.StudentInfo info, String studentId, boolean isChecked, boolean isPickup, String tag, String rfidTag) {
        if (isInternetAvailable()) {
            showProgressDialog(true);
            getRemote().addStudentAttendance("addStudentAttendance", sPointId, sTripId, studentId, rfidTag, isPickup, isChecked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            showProgressDialog(false);
                            if (response != null) {
                                if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                                    // The broadcast carries the trip id and this single student
                                    // id, after the server accepted the change.
                                    sendTripAndStudentData(String.valueOf(sTripId), studentId);
                                    if (rfidTag != null)
                                        alTag.add(rfidTag);
                                    // Adopts the working copy built by the search or scan path. If
                                    // it is null or empty, the current list stays. A tap or a
                                    // removal clears it first, so a copy left by a refused or
                                    // cancelled add is never adopted.
                                    if (alTemp != null && alTemp.size() > 0)
                                        alStudent = alTemp;
                                    switch (tag) {
                                        case "attendanceClick":
                                            // The string id is parsed and compared as a number, so
                                            // every row with that id gets the new checked state.
                                            for (StudentItem.StudentInfo student : alStudent) {
                                                if (student.getStudentId() == Integer.valueOf(studentId))
                                                    student.setChecked(isChecked);
                                            }
                                            break;
                                        case "removeClick":
                                            // Hands viewType 2 on when the removed row had it and
                                            // more than one search-added row exists. For example,
                                            // with search-added rows at 3 (type 2) and 4, removing
                                            // 3 first gives row 4 type 2, and the removal then
                                            // shifts it to 3.
                                            ArrayList<Integer> viewTypes = new ArrayList<>();

                                            for (StudentItem.StudentInfo item : alStudent)
                                                if (item.getTagSort() == 1) viewTypes.add(item.getViewType());
                                            if (info.getViewType() == 2)
                                                if (viewTypes.size() > 1)
                                                    alStudent.get(pos + 1).setViewType(2);
                                            // Removes by object, matching the row the adapter
                                            // passed in.
                                            alStudent.remove(info);
                                    }
                                    // An empty list after removal leaves the no-data label as it
                                    // was.
                                    if (alStudent.size() > 0)
                                        tvNoData.setVisibility(View.INVISIBLE);
                                    adStudent.addItem(alStudent);
                                    adStudent.notifyAllChecked();
                                    tvTitleTotalStudentLabel.setText(getString(R.string.total_pickup_drop_students).concat(" : " + alStudent.size()));
                                    // While scanning, a success asks whether to scan again. Next
                                    // resumes the preview, and Cancel collapses the sheet, which
                                    // stops the camera through the callback.
                                    if (bsScanner.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(StudentAttendance.this, R.style.AlertDialogTheme);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(getString(R.string.next_code), (dialog, which) -> viewQrScanner.resumeCameraPreview(StudentAttendance.this));
                                        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> bsScanner.setState(BottomSheetBehavior.STATE_COLLAPSED));
                                        builder.setMessage(getString(R.string.scan_completed));
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                    showProgressDialog(false);
                                } else {
                                    // A rejected post changes no list. The preview resumes and the
                                    // server's message, if any, is shown.
                                    showProgressDialog(false);
                                    viewQrScanner.resumeCameraPreview(StudentAttendance.this);
                                    if (response.getMessage() != null)
                                        makeToast(response.getMessage());
                                }
                            } else {
                                showProgressDialog(false);
                                viewQrScanner.resumeCameraPreview(StudentAttendance.this);
                                serverErrorToast();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgressDialog(false);
                            viewQrScanner.resumeCameraPreview(StudentAttendance.this);
                            serverErrorToast();
                        }
                    });
        } else {
            // Offline, nothing is posted and the settings dialog from the base class opens.
            openSettingDialog();
        }
    }

    /**
     * Shown when a lookup fails or is refused. Close finishes the screen.
     */
    private void showServerUnreachableAddStudentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.server_is_out_of_reach_please_try_again_later))
                .setCancelable(false)
                .setPositiveButton(R.string.re_try, (dialog, id) -> {
                    // Retry repeats the lookup stored in sStudentId and sQrCode: a search
                    // result sets the id, a scan the tag.
                    getStudentData(sStudentId, sQrCode);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.close, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.server_unreachable));
        alert.show();
    }

    /**
     * The scanner pauses after each result until resumeCameraPreview is called, so every branch
     * resumes it, directly or through a dialog button.
     */
    @Override
    public void handleResult(Result result) {
        try {
            // The text must contain "School~" in one of three casings. The tag is the text between
            // the first and second "~", so "School~abc~x" gives "abc" and "School~" gives "".
            if (result.getText().contains("School~") || result.getText().contains("school~") || result.getText().contains("SCHOOL~")) {
                String[] parts = result.getText().split("~");
                String tag = parts.length > 1 ? parts[1] : "";
                // A tag that already posted successfully is not looked up again.
                if (alTag.contains(tag)) {
                    if (qrToast == null) {
                        qrToast = Toast.makeText(this, "Already Scanned", Toast.LENGTH_SHORT);
                        qrToast.show();
                    }
                    if (qrToast != null) {
                        qrToast.show();
                    }
                    viewQrScanner.resumeCameraPreview(this);
                } else {
                    // A new tag cancels any duplicate toast and becomes the lookup key, with the
                    // id cleared so a retry repeats the tag lookup.
                    if (qrToast != null) {
                        qrToast.cancel();
                        qrToast = null;
                    }
                    sStudentId = null;
                    sQrCode = tag;
                    getStudentData(sStudentId, sQrCode);
                }
            } else {
                viewQrScanner.resumeCameraPreview(this);
                makeToast(getString(R.string.match_not_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every eligible row at once. Rows added by search (tagSort 1) and rows whose tag was
     * already scanned are left out. For ids 5, 7 and 9 where 7 was search-added, "5,9" is sent.
     */
    public void checkAll(boolean isChecked) {
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> studentIds = new ArrayList<>();
        for (StudentItem.StudentInfo studentInfo : alStudent) {
            if (!alTag.contains(studentInfo.getTag()) && studentInfo.getTagSort() != 1)
                sb.append(sb.length() > 0 ? ",".concat(String.valueOf(studentInfo.getStudentId())) : String.valueOf(studentInfo.getStudentId()));
            studentIds.add(studentInfo.getStudentId());
        }
        // With nothing to send, the header checkbox is restored from the adapter's all-checked
        // state and no request is made.
        if (sb.length() > 0) {
            showProgressDialog(true);
            // The progress dialog shown here is dismissed in addStartEndPointAttendance's
            // callback.
            addStartEndPointAttendance(sb.toString().trim(), isChecked);
        } else {
            chkAll.setChecked(adStudent.getAllCheck());
        }
        // The broadcast lists every listed id, including skipped ones, joined with "#". It is sent
        // before the server replies.
        sendTripAndStudentData(String.valueOf(sTripId), TextUtils.join("#", studentIds));
    }

    @Override
    public void onBackPressed() {
        // Any sheet state other than collapsed, including dragging, is collapsed first. Only a
        // second back press leaves the screen.
        if(bsScanner.getState() != BottomSheetBehavior.STATE_COLLAPSED)
            bsScanner.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (Constants.IS_ACTIVE) {
            finish();
        } else {
            finish();
            Constants.IS_ACTIVE = true;
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Adopts the adapter's list and clears alTemp, then posts the student as unchecked. The row
     * leaves alStudent only when the server accepts.
     */
    @Override
    public void onCloseClick(int pos, ArrayList<StudentItem.StudentInfo> alStudent, StudentItem.StudentInfo studentInfo) {
        this.alStudent = alStudent;
        alTemp = null;
        addStudentAttendance(pos, studentInfo, "" + studentInfo.getStudentId(), false, studentInfo.getAction().equalsIgnoreCase("Pickup"), "removeClick", null);
    }

    /**
     * Clears alTemp so the current list stays, then posts the tapped row's new state. A null info
     * is fine because the attendanceClick branch does not read it.
     */
    @Override
    public void onAttendanceClick(StudentItem.StudentInfo studentInfo, boolean isChecked) {
        alTemp = null;
        addStudentAttendance(0, null, "" + studentInfo.getStudentId(), isChecked, studentInfo.getAction().equalsIgnoreCase("Pickup"), "attendanceClick", null);
    }

    @Override
    public void onAllCheckClick(boolean isChecked) {
        this.chkAll.setChecked(isChecked);
    }

    /**
     * Loads the start/end attendance list, which is keyed by trip id alone. It otherwise matches
     * getStudentData, sharing setupStudentData and the retry dialog.
     */
    public void getStartEndPointsData() {
        if (isInternetAvailable()) {
            tvNoData.setVisibility(View.INVISIBLE);
            showProgressDialog(true);
            if (adStudent != null)
                adStudent.clear();
            getRemote().getStartPointEndPointAttendanceList("startPointEndPointAttendanceList", sTripId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<StudentItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(ApiResponse<StudentItem> response) {
                            showProgressDialog(false);
                            setupStudentData(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showServerUnreachableDialog();
                            tvNoData.setVisibility(View.VISIBLE);
                            showProgressDialog(false);
                        }

                    });
        } else {
            makeLongToast(getString(R.string.no_internet));
            showServerUnreachableDialog();
        }
    }

    /**
     * Fills the header and the list from either loader's response. The all-students row shows only
     * for pickup at "end" or drop at "start", and not in edit mode. The trip type here comes from
     * the response, not the intent. A null point name leaves the row and the add button as they
     * were.
     */
    public void setupStudentData(ApiResponse<StudentItem> response) {
        try {
            if (response != null) {
                if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                    StudentItem item = response.getData();

                    if (sPointName != null) {
                        if (item.getPointInfo().getTripType().equalsIgnoreCase("pickup") && sPointName.equalsIgnoreCase("end")) {
                            // The add button is hidden only for pickup at "end" and is not shown
                            // again in the other branches.
                            fabAddStudent.setVisibility(View.INVISIBLE);
                            if (!isEdit)
                                clAll.setVisibility(View.VISIBLE);
                        } else if (item.getPointInfo().getTripType().equalsIgnoreCase("drop") && sPointName.equalsIgnoreCase("start")) {
                            if (!isEdit)
                                clAll.setVisibility(View.VISIBLE);
                        } else clAll.setVisibility(View.GONE);
                    }
                    tvTitleStopName.setText(getString(R.string.reached).concat(" " + item.getPointInfo().getPointName()));
                    tvTitleAddress.setText(item.getPointInfo().getPointAddress());
                    tvTitleTotalStudentLabel.setText(getString(R.string.total_pickup_drop_students).concat(" : " + response.getData().getStudentInfo().size()));
                    // For an empty list the no-data label shows. alStudent is empty then too: the
                    // adapter keeps the list it is given, so the clear before the fetch emptied it.
                    if (response.getData().getStudentInfo().size() > 0) {
                        tvNoData.setVisibility(View.INVISIBLE);
                        // This list object goes straight to the adapter, so the activity and
                        // adapter share it.
                        alStudent = item.getStudentInfo();
                        // In edit mode attended students start checked with viewType 1 and the
                        // rest get 0. The header checks only if every student attended.
                        if (isEdit) {
                            for (StudentItem.StudentInfo student : alStudent) {
                                student.setChecked(student.isAttend());
                                student.setViewType(student.isAttend() ? 1 : 0);
                            }
                            boolean isChecked = true;
                            for (StudentItem.StudentInfo student : alStudent) {
                                if (!student.isAttend()) {
                                    isChecked = false;
                                    break;
                                }
                            }
                            chkAll.setChecked(isChecked);
                            // Cleared so a retry load during this resume does not reapply it.
                            // onResume reads the extra again.
                            isEdit = false;
                        }
                        adStudent.addItem(alStudent);
                    } else tvNoData.setVisibility(View.VISIBLE);
                } else {
                    showServerUnreachableDialog();
                    tvNoData.setVisibility(View.VISIBLE);
                }
            } else {
                showServerUnreachableDialog();
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A parse or view error here is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Posts attendance for a comma-separated id list on the trip, with no tag. A "FAIL" result
     * shows a toast, and any other result sets the header and every eligible row, using checkAll's
     * filter, to isAttend.
     */
    public void addStartEndPointAttendance(String studentIds, boolean isAttend) {
        if (isInternetAvailable()) {
            getRemote().addStartPointEndPointAttendance("addStartPointEndPointAttendance", sTripId, studentIds, null, isAttend)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            showProgressDialog(false);
                            if (response.getResult().equalsIgnoreCase("FAIL"))
                                makeToast(getString(R.string.try_again));
                            else {
                                chkAll.setChecked(isAttend);
                                for (StudentItem.StudentInfo info : alStudent) {
                                    if (!alTag.contains(info.getTag()) && info.getTagSort() != 1)
                                        info.setChecked(isAttend);
                                }
                                adStudent.addItem(alStudent);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgressDialog(false);
                            serverErrorToast();
                        }
                    });
        } else {
            openSettingDialog();
        }
    }

    /**
     * Sends STUDENT_PICKUP_DROP_ACTION with the trip id and either one student id or a "#"-joined
     * list. The sTripId parameter, a string, shadows the int field.
     */
    private void sendTripAndStudentData(String sTripId, String studentId) {
        Intent i = new Intent();
        i.setAction(Constants.STUDENT_PICKUP_DROP_ACTION);
        i.putExtra("tripId", sTripId);
        i.putExtra("studentId", studentId);
        sendBroadcast(i);
    }
}
