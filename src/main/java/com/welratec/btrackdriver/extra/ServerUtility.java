/*
 * Sends location records to the server in the background and keeps the ones that fail in the local
 * database so they can be sent again later. A live record goes out through setLiveData; if the
 * socket send fails, its historyData form is stored as a GPSData row. sendHistoryData reads every
 * stored row, joins the rows into one batch and sends it, and deletes those rows only when the
 * server acknowledges the batch. Every send runs on an RxJava io thread, and callers get no result
 * back.
 */
package com.welratec.btrackdriver.extra;

import android.content.Context;
import android.util.Log;

import com.welratec.btrackdriver.database.AppDatabase;
import com.welratec.btrackdriver.database.GPSData;
import com.welratec.btrackdriver.extra.utility.NetworkHelper;
import com.welratec.btrackdriver.extra.utility.Utility;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

@SuppressWarnings("All")
public class ServerUtility {

    private static final String SERVER_UTILITY = "ServerUtility";
    private Context mContext;
    private Utility mUtility;

    public ServerUtility(Context context) {
        mContext = context;
        mUtility = new Utility(mContext);
    }

    public void sendHistoryData() {
        // historyBatch is created once per call and captured by the lambda, so each call builds
        // its own batch.
        StringBuilder historyBatch = new StringBuilder();
        Observable.fromCallable(() -> {
            return getDataBase().getGPSDataDao().getAllHistoryGPSData();
        })
                .flatMap(list -> {
                    ArrayList<GPSData> gpsDataList = (ArrayList<GPSData>) list;
                    for (GPSData data : gpsDataList) {
                        // Rows are joined back to back with no separator added. Each row's
                        // "#status" text is replaced with the connectivity type at resend time,
                        // not the type at the original send.
                        historyBatch.append(data.getData().replace("#status", mUtility.getConnectivityType()));
                    }

                    // An empty table sends nothing, so no empty write reaches the socket.
                    if (gpsDataList.size() > 0) {
                        sendGPSDataToServer(historyBatch.toString(), false, gpsDataList, null);
                    }
                    return Observable.just(list);
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * historyData is what gets saved if this live send fails.
     */
    public void setLiveData(String data, String historyData) {
        // An empty list is passed because a live send has no stored rows to delete when it
        // succeeds.
        sendGPSDataToServer(data, true, new ArrayList<GPSData>(), historyData);
    }

    /**
     * isLive true means a live record and false means a history batch. list holds the rows to delete
     * when a history batch is acknowledged; historyData is saved when a live record fails.
     */
    private void sendGPSDataToServer(String data, boolean isLive, ArrayList<GPSData> list, String historyData) {
        Observable.fromCallable(() -> {
            // The SocketConnection instance is shared and its send method is synchronized, so a
            // live record and a concurrent history batch are written one after the other on the
            // same socket.
            return SocketConnection.getInstance(mContext).sendGPSDataOnServer(data);
        })
                .flatMap(aBoolean -> {
                    if (aBoolean) {
                        if (isLive) {
                            Log.d(SERVER_UTILITY, "Location Update (On Server) Live.");
                        } else {
                            // Rows are deleted only after an OK reply. Rows inserted after the
                            // batch was read are not in the list, so they are kept for the next
                            // call.
                            performHistoryOperation(list);
                        }
                    } else {
                        if (isLive) {
                            performLiveToHistoryOperation(historyData);
                        } else {
                            // A failed batch needs no re-storing, because its rows were never
                            // deleted; the next sendHistoryData call resends them. Only the log
                            // message depends on the network state.
                            if (NetworkHelper.isNetworkAvailable(mContext)) {
                                Log.d(SERVER_UTILITY, "Location Update (In Device), Server was not reachable History Data");
                            } else {
                                Log.d(SERVER_UTILITY, "Location Update (In Device),Sending fail, Internet is not available History Data");
                            }
                        }
                    }
                    return Observable.just(aBoolean);
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void performLiveToHistoryOperation(String historyData) {
        GPSData data = new GPSData();
        // Stores historyData rather than the live text, so the retry sends whatever form the
        // caller prepared for history.
        data.setData(historyData);
        getDataBase().getGPSDataDao().insertGPSData(data);
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            Log.d(SERVER_UTILITY, "Location Update (In Device), Server was not reachable Live Data");
        } else {
            Log.d(SERVER_UTILITY, "Location Update (In Device),Sending fail, Internet is not available Live Data");
        }
    }


    private void performHistoryOperation(ArrayList<GPSData> list) {
        Log.d(SERVER_UTILITY, "History Location Update (On Server) History.");
        getDataBase().getGPSDataDao().deleteGPSData(list);
    }

    private AppDatabase getDataBase() {
        return AppDatabase.getDatabase(mContext);
    }
}
