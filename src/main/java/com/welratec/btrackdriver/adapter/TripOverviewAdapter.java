/*
 * Shows trip summaries in a RecyclerView, one row per trip: its name, vehicle number, pickup and
 * drop times and durations, student count, and the weekdays it runs. addData swaps in a new list
 * and redraws every row. The holder is a non-static inner class, so it reads the adapter's current
 * list and context when it binds. Each bind first resets all seven day buttons and then turns on
 * the ones in the trip's schedule, so a recycled row keeps no days from an earlier trip. Row taps
 * go to the optional listener by adapter position.
 */
package com.welratec.btrackdriver.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.model.TripOverviewItem;

import java.util.ArrayList;

public class TripOverviewAdapter extends RecyclerView.Adapter<TripOverviewAdapter.ViewHolder> {

    /**
     * Fixed labels passed to the placeholder drawable helper. Every row gets the same two pickup
     * and drop images, whatever its trip.
     */
    private static final String PICKUP = "P";
    private static final String DROP = "D";
    private Context mContext;
    /**
     * Backing list. It starts empty so getItemCount works before any data arrives; after addData
     * it is the caller's own list object.
     */
    private ArrayList<TripOverviewItem.TripDetail> alTripOverviewList;
    /**
     * May be null, in which case taps are ignored.
     */
    private onClickIntegration clickIntegration;

    public TripOverviewAdapter(Context context, onClickIntegration clickIntegration) {
        this.mContext = context;
        this.alTripOverviewList = new ArrayList<>();
        this.clickIntegration = clickIntegration;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_overview_child, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binds by the holder's current adapter position rather than by the position argument.
        holder.bindView(holder.getAdapterPosition());

        // A new listener is set on every bind. It reads the holder's position at tap time, so a
        // row that has moved since binding still reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickIntegration != null)
                clickIntegration.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return alTripOverviewList.size();
    }

    public TripOverviewItem.TripDetail getItemAtPosition(int position) {
        return alTripOverviewList.get(position);
    }

    public void addData(ArrayList<TripOverviewItem.TripDetail> alTripOverviewList) {
        // Keeps the given list itself, not a copy, so later changes by the caller or a clear()
        // here affect both sides. notifyDataSetChanged then redraws every row.
        this.alTripOverviewList = alTripOverviewList;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list in place and redraws, leaving zero rows.
        if (alTripOverviewList != null)
            alTripOverviewList.clear();
        notifyDataSetChanged();
    }

    public interface onClickIntegration {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_trip_name)
        TextView tvTripName;
        @BindView(R.id.tv_pickup_departure)
        TextView tvPickupDeparture;
        @BindView(R.id.tv_pickup_arrival)
        TextView tvPickUpArrival;
        @BindView(R.id.tv_drop_departure)
        TextView tvDropDeparture;
        @BindView(R.id.tv_drop_arrival)
        TextView tvDropArrival;
        @BindView(R.id.tv_pickup_duration)
        TextView tvPickUpDuration;
        @BindView(R.id.tv_drop_duration)
        TextView tvDropDuration;
        @BindView(R.id.tv_total_students)
        TextView tvTotalStudents;
        @BindView(R.id.iv_trip_type_pickup)
        ImageView ivTripTypePickup;
        @BindView(R.id.iv_trip_type_drop)
        ImageView ivTripTypeDrop;
        @BindView(R.id.rb_mon)
        RadioButton rbMon;
        @BindView(R.id.rb_tue)
        RadioButton rbTue;
        @BindView(R.id.rb_wed)
        RadioButton rbWeb;
        @BindView(R.id.rb_thu)
        RadioButton rbThu;
        @BindView(R.id.rb_fri)
        RadioButton rbFri;
        @BindView(R.id.rb_sat)
        RadioButton rbSat;
        @BindView(R.id.rb_sun)
        RadioButton rbSun;
        @BindView(R.id.tv_bus_no)
        TextView tvBusNo;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void bindView(final int position) {
            tvTripName.setText(alTripOverviewList.get(position).getTripName());
            tvBusNo.setText(alTripOverviewList.get(position).getVehicleNo());
            tvPickupDeparture.setText(alTripOverviewList.get(position).getTripStartTime());
            tvPickUpArrival.setText(alTripOverviewList.get(position).getTripEndTime());
            tvDropDeparture.setText(alTripOverviewList.get(position).getDropTripStartTime());
            tvDropArrival.setText(alTripOverviewList.get(position).getDropTripEndTime());
            tvPickUpDuration.setText(alTripOverviewList.get(position).getTripDuration());
            tvDropDuration.setText(alTripOverviewList.get(position).getTripDurationDrop());
            // The count is turned into text first, because passing an int to setText would be
            // taken as a string resource id.
            tvTotalStudents.setText(String.valueOf(alTripOverviewList.get(position).getNoOfStudents()));

            ivTripTypePickup.setImageDrawable(Utility.getPlaceHolderText(PICKUP, mContext, R.color.colorPickup));
            ivTripTypeDrop.setImageDrawable(Utility.getPlaceHolderText(DROP, mContext, R.color.colorDrop));
            // Must come before the loop: the holder may be recycled from another trip, and the
            // loop only ever switches days on. For a schedule of [2, 4], the Monday and Wednesday
            // buttons end up checked and enabled and the other five unchecked and disabled. An
            // empty schedule leaves all seven off.
            setAllDefaultScheduleDays();

            for (int i = 0; i < alTripOverviewList.get(position).getScheduleDays().size(); i++) {
                setDayLabels(alTripOverviewList.get(position).getScheduleDays().get(i));
            }

        }

        // Day ids run from 1 (Sunday) to 7 (Saturday).
        private void setDayLabels(int dayId) {
            // Ids outside 1 to 7 match no case and change nothing. A matched day is both checked
            // and enabled, while unscheduled days stay disabled from the reset.
            switch (dayId) {
                case 1:
                    rbSun.setChecked(true);
                    rbSun.setEnabled(true);
                    break;
                case 2:
                    rbMon.setChecked(true);
                    rbMon.setEnabled(true);
                    break;
                case 3:
                    rbTue.setChecked(true);
                    rbTue.setEnabled(true);
                    break;
                case 4:
                    rbWeb.setChecked(true);
                    rbWeb.setEnabled(true);
                    break;
                case 5:
                    rbThu.setChecked(true);
                    rbThu.setEnabled(true);
                    break;
                case 6:
                    rbFri.setChecked(true);
                    rbFri.setEnabled(true);
                    break;
                case 7:
                    rbSat.setChecked(true);
                    rbSat.setEnabled(true);
                    break;
                default:
            }
        }

        /**
         * Clears and disables all seven day buttons. bindView relies on this clean slate before it
         * applies the schedule.
         */
        private void setAllDefaultScheduleDays() {
            rbMon.setChecked(false);
            rbMon.setEnabled(false);
            rbTue.setChecked(false);
            rbTue.setEnabled(false);
            rbWeb.setChecked(false);
            rbWeb.setEnabled(false);
            rbThu.setChecked(false);
            rbThu.setEnabled(false);
            rbFri.setChecked(false);
            rbFri.setEnabled(false);
            rbSat.setChecked(false);
            rbSat.setEnabled(false);
            rbSun.setChecked(false);
            rbSun.setEnabled(false);
        }

    }

}
