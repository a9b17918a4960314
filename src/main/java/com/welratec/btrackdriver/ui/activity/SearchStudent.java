/*
 * Lets a user search students by text and returns the chosen student's id to the calling screen.
 * Query text from the SearchView goes into a subject and passes through a 300 ms debounce and a
 * filter for at least three characters. It then reaches getData, which cancels any request still
 * in flight, clears the list and asks the server for matches with this screen's point id, trip id
 * and the stored driver id. Results fill the adapter, and an empty list or a failure shows the
 * no-data label. Tapping a row finishes with RESULT_OK and the student id, and the back icon
 * simply finishes.
 */
package com.welratec.btrackdriver.ui.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.adapter.SearchAdapter;
import com.welratec.btrackdriver.model.StudentItem;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.widget.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SearchStudent extends BaseActivity implements View.OnClickListener, SearchAdapter.onClickIntegration {
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.iv_back)
    AppCompatImageView ivBack;
    @BindView(R.id.cardView)
    CardView cardView;
    @BindView(R.id.rv_student)
    RecyclerView rvStudent;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    /**
     * Point and trip ids come from the starting intent and are 0 when the extras are absent; both
     * go into every search request.
     */
    private int sPointId, sTripId;
    private SearchAdapter adapter;
    /**
     * Holds the subscription of the newest search request only, so it can be cancelled by the next
     * query or by onDestroy.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_student);
        ButterKnife.bind(this);
        // The query listener is attached before the adapter exists, which is why the text-change
        // handler checks the adapter for null.
        rxJavaSearchWithDeBounce(searchView);
        adapter = new SearchAdapter(this);
        rvStudent.setLayoutManager(new LinearLayoutManager(this));
        rvStudent.setAdapter(adapter);
        sPointId = getIntent().getIntExtra("point_id", 0);
        sTripId = getIntent().getIntExtra("tripId", 0);
        adapter.setOnItemClicklistner(this);
        ivBack.setOnClickListener(this);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        int resID = R.drawable.bg_cursor;
        try {
            // Reflection on TextView's private cursor field; if the field is missing or cannot be
            // set, the exception is printed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, resID); // replaces the search field's cursor drawable
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * debounce emits a text only after 300 ms with no newer text, so typing "abcd" quickly sends
     * just "abcd"; the filter then drops texts of two characters or fewer. observeOn returns to
     * the main thread because debounce emits on a background scheduler and getData touches views.
     */
    @SuppressLint("CheckResult")
    private void rxJavaSearchWithDeBounce(SearchView searchView) {
        fromView(searchView)
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter(text -> text.length() > 2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::getData);
    }

    public Observable<String> fromView(SearchView searchView) {

        // A PublishSubject passes on only the texts sent after subscription; the pipeline
        // subscribes as soon as this method returns, before any typing.
        PublishSubject subject = PublishSubject.create();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {

                // The submitted text goes through debounce like typing, and the stream stays open
                // for later changes.
                subject.onNext(text);

                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {

                // Clearing the field empties the list at once, because the empty text is dropped
                // by the length filter and never reaches getData.
                if (text.length() == 0) {
                    if (adapter != null)
                        adapter.clear();
                    tvNoData.setVisibility(View.INVISIBLE);
                }
                subject.onNext(text);
                return true;
            }

        });

        return subject;
    }

    public void getData(String query) {
        // Old results and the no-data label are cleared before each request, and a request still
        // in flight is cancelled, so only the latest query's results are shown.
        if (disposable != null)
            disposable.dispose();
        // Clearing before the request starts means stale rows never appear next to the new query's
        // results.
        tvNoData.setVisibility(View.INVISIBLE);
        if (adapter != null)
            adapter.clear();
        // The request runs on the io scheduler and its result is delivered on the main thread; the
        // point id is sent as a string and the driver id comes from stored preferences.
        getRemote().getStudentSearchData("getStudentInformationByNameOrId",query, "" + sPointId, null, null, sTripId, String.valueOf(getHelper().getInt("driverid")))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResponse<ArrayList<StudentItem.StudentInfo>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved so the next query or onDestroy can cancel this request, and a
                        // cancelled request reports neither success nor error.
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(ApiResponse<ArrayList<StudentItem.StudentInfo>> studentItemApiResponse) {

                        if (studentItemApiResponse != null) {
                            // The result text is compared ignoring case, so "success" also counts;
                            // any other result shows the no-data label and a server error toast.
                            if (studentItemApiResponse.getResult().equalsIgnoreCase("SUCCESS")) {
                                ArrayList<StudentItem.StudentInfo> students = studentItemApiResponse.getData();
                                // A successful but empty list only shows the no-data label,
                                // without an error toast.
                                if (students.size() > 0) {
                                    tvNoData.setVisibility(View.INVISIBLE);
                                    adapter.addData(students);
                                } else {
                                    tvNoData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                                serverErrorToast();
                            }
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            serverErrorToast();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures are shown the same way as a non-success
                        // result.
                        tvNoData.setVisibility(View.VISIBLE);
                        serverErrorToast();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending search so its callback cannot touch the views after the screen is
        // destroyed.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                searchView.clearFocus();
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        searchView.clearFocus();
        StudentItem.StudentInfo studentInfo = adapter.getItemAtPosition(position);
        // The caller receives only the student id, under the "studentId" extra.
        setResult(RESULT_OK,new Intent().putExtra("studentId",studentInfo.getStudentId()));
        finish();
    }
}
