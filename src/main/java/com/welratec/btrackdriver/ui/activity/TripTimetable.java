/*
 * Shows today's trips for the signed-in driver in a list, loading them from the remote service
 * when the screen opens and again on each swipe-to-refresh. getLatestTripData checks connectivity,
 * cancels any request still pending, shows a progress panel and requests the data on a new thread.
 * Results arrive on the main thread. A successful result replaces the adapter's rows or shows a
 * no-data message; other results and errors show a toast. onDestroy cancels the pending request
 * before unbinding the views, so a late response is not delivered to fields that unbind has set to
 * null.
 */
package com.welratec.btrackdriver.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.adapter.TripOverviewAdapter;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.widget.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Acts as the adapter's click callback and the swipe layout's refresh listener; onItemClick does
 * nothing.
 */
public class TripTimetable extends BaseActivity implements TripOverviewAdapter.onClickIntegration,
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rv_overview)
    RecyclerView rvTripOverviewData;
    @BindView(R.id.txtNoData)
    TextView tvNoData;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.panel_progressbar)
    ViewGroup panelProgressbar;
    /**
     * Created in onCreate before the first fetch, so the response handlers can use it.
     */
    private TripOverviewAdapter mAdapter;
    private Unbinder unbinder;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_timetable);
        // Binding must follow setContentView, because the view lookups search the inflated layout.
        // The returned unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        bindToolBar();
        displayHomeButton();
        setTitle(getString(R.string.trip_schedule));

        mAdapter = new TripOverviewAdapter(this, this);
        rvTripOverviewData.setLayoutManager(new LinearLayoutManager(this));
        rvTripOverviewData.setAdapter(mAdapter);

        // Swipe gestures call onRefresh, which calls the same fetch used for the first load below.
        swipeRefresh.setOnRefreshListener(this);
        getLatestTripData();
    }

    /**
     * Nothing is fetched when offline; the settings dialog opens instead, and the list keeps what
     * it showed before.
     */
    private void getLatestTripData() {
        if (isInternetAvailable()) {
            // A request still pending from an earlier fetch is cancelled: the new one replaces it.
            if (disposable != null)
                disposable.dispose();
            panelProgressbar.setVisibility(View.VISIBLE);
            // The service is called with the action name getDriverNextTrip and the driver id
            // stored under driverid in the helper's storage.
            getRemote().getLatestTripData("getDriverNextTrip",
                    getHelper().getInt("driverid"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<TripOverviewItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so the next fetch or onDestroy can cancel a pending response.
                            disposable = d;
                        }

                        @Override
                        public void onNext(ApiResponse<TripOverviewItem> response) {
                            // The progress panel is hidden before any check, so it disappears for
                            // every delivered response, including failed ones.
                            panelProgressbar.setVisibility(View.GONE);
                            if (response != null) {
                                if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                                    // Rows are cleared only on a SUCCESS result. Any other result
                                    // keeps the old rows and the no-data message as they were.
                                    if (mAdapter != null)
                                        mAdapter.clear();
                                    if (response.getData() != null) {
                                        TripOverviewItem tripOverviewItem = response.getData();
                                        if (tripOverviewItem != null) {
                                            ArrayList<TripOverviewItem.TripDetail> tripDetails = tripOverviewItem.getTodayTrips();
                                            // A null or empty trip list shows the no-data text.
                                            // For example, a success response with zero trips
                                            // leaves an empty list with the message visible.
                                            if (tripDetails != null && tripDetails.size() > 0) {
                                                tvNoData.setVisibility(View.GONE);
                                                // Because the adapter was cleared just before, this
                                                // replaces the rows instead of adding to the earlier
                                                // list.
                                                mAdapter.addData(tripDetails);
                                            } else {
                                                tvNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            tvNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        tvNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A non-success result shows the toast but leaves the list
                                    // unchanged.
                                    makeToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                makeToast(getString(R.string.oops_something_wrong_server));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed request the list also stays unchanged; only the progress
                            // panel is hidden and a toast shown.
                            panelProgressbar.setVisibility(View.GONE);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }

                        // Nothing is needed here, because all the work happens in onNext.
                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            openSettingDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled before unbind sets the view fields to null.
        if (disposable != null)
            disposable.dispose();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen; the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once; while loading, the progress panel shown by
        // getLatestTripData stands in for it.
        swipeRefresh.setRefreshing(false);
        getLatestTripData();
    }

    @Override
    public void onItemClick(int position) {

    }
}
