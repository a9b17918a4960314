/*
 * Lists the points of a trip in a RecyclerView, one row per point, pairing each point with an
 * optional status entry found by its student point id. addData supplies the points and
 * addStatusData the status table. Either call redraws every row, and they may come in either
 * order, since bindView reads both at bind time. Binding writes the resolved status text back into
 * the point object, and the status colour is then chosen from that stored text. Start and end
 * points get flags, the other points get running stop numbers, and taps go to an optional listener
 * by position.
 */
package com.welratec.btrackdriver.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.PointStatusItem;
import com.welratec.btrackdriver.model.TripDetailItem;

import java.util.ArrayList;
import java.util.Hashtable;

public class TripPointAdapter extends RecyclerView.Adapter<TripPointAdapter.TripPointAdapterViewHolder> {

    private Context mContext;
    /**
     * Starts empty, so the row count is zero until addData; afterwards it is the caller's list,
     * not a copy.
     */
    private ArrayList<TripDetailItem.PointDetail> alTripPoints;
    /**
     * Status per student point id. A row whose id has no entry shows "--", an empty student count
     * and the bare point name.
     */
    private Hashtable<Integer, PointStatusItem> htStatusData;
    private onClickIntegration clickIntegration;

    public TripPointAdapter(Context context, onClickIntegration clickIntegration) {
        this.mContext = context;
        this.alTripPoints = new ArrayList<>();
        this.htStatusData = new Hashtable<>();
        this.clickIntegration = clickIntegration;
    }

    @NonNull
    @Override
    public TripPointAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, without attaching, since
        // RecyclerView attaches rows itself.
        return new TripPointAdapterViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.lay_trip_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TripPointAdapterViewHolder holder, int position) {
        holder.bindView(holder.getAdapterPosition());
    }

    public void addData(ArrayList<TripDetailItem.PointDetail> trip) {
        this.alTripPoints = trip;
        notifyDataSetChanged();
    }

    public void clear() {
        if (alTripPoints != null) {
            alTripPoints.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return alTripPoints.size();
    }

    /**
     * Returns the point as a plain Object, so callers must cast it to TripDetailItem.PointDetail.
     */
    public Object getItemAtPosition(int position) {
        return alTripPoints.get(position);
    }

    /**
     * Replaces the whole table rather than merging into it, then rebinds every row so statuses and
     * counts refresh.
     */
    public void addStatusData(Hashtable<Integer, PointStatusItem> hashtable) {
        htStatusData = hashtable;
        notifyDataSetChanged();
    }

    public interface onClickIntegration {
        void onItemClick(int position);
    }

    class TripPointAdapterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_point_name)
        TextView tvPointName;
        @BindView(R.id.tv_point_no)
        TextView tvPointNo;
        @BindView(R.id.tv_point_address)
        TextView tvPointAddress;
        @BindView(R.id.tv_total_students)
        TextView tvTotalStudents;
        @BindView(R.id.iv_trip_stop_icon)
        ImageView ivTripStopIcon;
        @BindView(R.id.tv_point_status)
        TextView tvPointStatus;

        TripPointAdapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Set once per holder rather than on each bind. getAdapterPosition is read at tap
            // time, so the reported index follows the row as it is reused.
            itemView.setOnClickListener(v -> {
                if (clickIntegration != null)
                    clickIntegration.onItemClick(getAdapterPosition());
            });
        }

        private void bindView(int position) {
            String tripStatus = "--";
            String numberOfStudent = "";
            String tripStatusType = "";

            TripDetailItem.PointDetail pointDetail = alTripPoints.get(position);
            if (htStatusData.containsKey(pointDetail.getStudentPointId())) {
                // Overwrites the point's stored status on every bind. Afterwards the model holds
                // the localized text from the latest table, or "--" when the point has no entry.
                pointDetail.setPointStatus(htStatusData.get(pointDetail.getStudentPointId()).getPointStatusLocalize(mContext, htStatusData.get(pointDetail.getStudentPointId()).getPointStatus()));
                tripStatusType = htStatusData.get(pointDetail.getStudentPointId()).getType();
                numberOfStudent = htStatusData.get(pointDetail.getStudentPointId()).getStudents();
            } else {
                pointDetail.setPointStatus("--");
            }

            // The status type is appended with no separator: name "Gate" with type "X" shows
            // "GateX", and with no status entry the type is empty, so it shows "Gate".
            tvPointName.setText(alTripPoints.get(position).getPointName().concat(tripStatusType));
            tvPointAddress.setText(alTripPoints.get(position).getLocation());
            tvTotalStudents.setText(numberOfStudent);

            // The colour comes from the status text stored just above, so this must follow the
            // write to pointDetail.
            tvPointStatus.setTextColor(getStatusColor(pointDetail));
            // The "--" fallback is used only if the stored status is null.
            tvPointStatus.setText(pointDetail.getPointStatus() != null ? pointDetail.getPointStatus() : tripStatus);

            // Names are compared ignoring case. "start" gets the start flag only at position 0,
            // and "end" gets the end flag only at the last position; elsewhere they show no icon.
            // Neither takes a stop number.
            // A stop's number counts the points up to it that are neither, so start, A, B, end
            // number A as 1 and B as 2 whatever order the rows are bound in.
            if (alTripPoints.get(position).getPointName().equalsIgnoreCase("start")) {
                tvPointNo.setVisibility(View.GONE);
                ivTripStopIcon.setImageDrawable(position == 0 ? ContextCompat.getDrawable(mContext, R.drawable.ic_start_flag) : null);
            } else if (alTripPoints.get(position).getPointName().equalsIgnoreCase("end")) {
                tvPointNo.setVisibility(View.GONE);
                ivTripStopIcon.setImageDrawable(position == alTripPoints.size() - 1 ? ContextCompat.getDrawable(mContext, R.drawable.ic_end_flag) : null);
            } else {
                int number = 0;
                for (int i = 0; i <= position; i++) {
                    String name = alTripPoints.get(i).getPointName();
                    if (!name.equalsIgnoreCase("start") && !name.equalsIgnoreCase("end")) {
                        number++;
                    }
                }
                // Made visible again because a recycled holder may come from a start or end row
                // that hid it.
                tvPointNo.setVisibility(View.VISIBLE);
                tvPointNo.setText(String.valueOf(number));
                ivTripStopIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_stoppage));
            }
        }

        int getStatusColor(TripDetailItem.PointDetail pointDetail) {
            // Matches exact strings; anything else, including "--" for points without a status
            // entry, gets light grey. The stored text comes from getPointStatusLocalize, so the
            // three coloured cases apply only when that call returns exactly these words.
            switch (pointDetail.getPointStatus()) {
                case "Upcoming":
                    return ContextCompat.getColor(mContext, R.color.colorEnable);
                case "Visited":
                    return ContextCompat.getColor(mContext, R.color.colorVisitedMarker);
                case "Missed":
                    return ContextCompat.getColor(mContext, R.color.colorAbsent);
                default:
                    return ContextCompat.getColor(mContext, R.color.colorLightGrey);
            }
        }
    }

}
