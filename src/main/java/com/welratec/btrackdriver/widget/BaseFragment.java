/*
 * Base for the app's fragments, giving them the host activity, session storage, web access,
 * toasts, action bar titles, a progress dialog and today's date strings. onAttach stores the host,
 * which must be a FragmentActivity, and builds a new transparent progress dialog for it. The
 * fragment is retained across configuration changes, so each new host gets its own dialog.
 * onDetach hides the dialog. The title methods catch their own failures; showHomeIcon does not.
 */
package com.welratec.btrackdriver.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.extra.utility.NetworkHelper;
import com.welratec.btrackdriver.remote.MyRetrofit;
import com.welratec.btrackdriver.remote.VtsService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mContext;
    private SessionHelper helper;
    private String sUserLanguageCode = "en";
    private FullScreenProgress fullScreenProgress;
    private Gson gson;

    /**
     * Fragment life cycle method call when child view attached
     *
     * @param context pass context
     */
    @Override
    public void onAttach(Context context) {
        // Retained instances keep their fields across host re-creation, which is why the host and
        // dialog are set again on every attach.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mContext = (FragmentActivity) context;
        helper = new SessionHelper(getActivity());
        fullScreenProgress = new FullScreenProgress(mContext, R.style.FullScreenDialogfilter);
        fullScreenProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onAttach(context);
    }

    /**
     * The progress dialog belongs to the activity being left; onAttach makes one for the next.
     */
    @Override
    public void onDetach() {
        showProgressDialog(false);
        super.onDetach();
    }

    /**
     * to get current activity context
     *
     * @return Current context of activity
     */
    public FragmentActivity getMyContext() {
        return mContext;
    }

    public void setTitle(String msg) {
        try {
            // The catch covers a host that is not an AppCompatActivity or that has no support
            // action bar.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(msg);
            // This single-argument form clears any subtitle, while the two-argument form keeps the
            // existing subtitle when it is passed null.
            actionBar.setSubtitle(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return object method help to call all web api
     */
    public VtsService getRemote() {
        return MyRetrofit.getInstance(getActivity()).create(VtsService.class);
    }


    /**
     * method is for toast message
     *
     * @param msg display message on toast
     */
    public void makeToast(String msg) {
        try {
            // Toasts are not cancelled, so repeated calls queue one after another.
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(final String title, @Nullable final String subtitle) {
        try {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(title);
            if (subtitle != null)
                actionBar.setSubtitle(subtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeLongToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * method to check internet connectivity
     *
     * @return true/fase
     */

    public boolean isInternetAvailable() {
        // Returns false rather than failing while the fragment has not been attached yet.
        return getMyContext() != null && NetworkHelper.isNetworkAvailable(getMyContext());
    }

    /**
     * call this method to open Internet setting page
     */
    public void openSettingDialog() {
        NetworkHelper.openInternetDialog(getActivity());
    }

    public SessionHelper getHelper() {
        // Normally already set by onAttach; this only covers calls made before attach.
        if (helper == null) {
            helper = new SessionHelper(getActivity());
        }
        return helper;
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public void openNewActivity(Class<?> clz) {
        startActivity(new Intent(mContext, clz));
    }

    public void serverErrorToast() {
        makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
    }


    public void showHomeIcon(boolean isShowHome) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(isShowHome);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(isShowHome);
    }

    /**
     * call this method to show progress
     *
     * @param loading : boolean value false for no progress/true for show progress on UI
     */
    public void showProgressDialog(boolean loading) {
        try {
            if (loading) {
                if (!fullScreenProgress.isShowing())
                    fullScreenProgress.show();
            } else {
                if (fullScreenProgress.isShowing())
                    fullScreenProgress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Today's date in the default locale as dd-MM-yyyy, followed by the hour, minute and second
     * fields without zero padding, giving "dd-MM-yyyy 0:0:0". The Date formatted here is the
     * current time; the time part comes from the adjusted calendar.
     */
    public String startDateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(date) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);

    }

    /**
     * Same format as startDateTime but with the time fields set to the last second of the day,
     * giving "dd-MM-yyyy 23:59:59".
     */
    public String endDateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(date) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);

    }

    public String currentDate() {
        Date date = new Date();
        // Two-digit day of the month, such as "07".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        return dateFormat.format(date);
    }

    public String currentMonth() {
        Date date = new Date();
        // Full month name in the device's default language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        return dateFormat.format(date);
    }


}
