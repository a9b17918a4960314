/*
 * Shows the driver's checklist of students for marking attendance. Each row shows a checkbox, the
 * student's details and photo, an action label and an optional close icon. Each student's stored
 * view type sorts rows into three kinds. Normal rows report an attendance toggle on tap,
 * additional rows may show the close icon, and sticky rows always show the close icon and the
 * additional label. The adapter never changes a student's checked flag: taps go to the
 * AdapterClickListener set through setOnCloseClickListener. getCheckStudentId, notifyAllChecked
 * and getAllCheck read the checked flags back out.
 */
package com.welratec.btrackdriver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.ImageHelper;
import com.welratec.btrackdriver.extra.SessionHelper;
import com.welratec.btrackdriver.interfaces.AdapterClickListener;
import com.welratec.btrackdriver.model.StudentItem.StudentInfo;
import com.welratec.btrackdriver.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class StudentAttendanceDriverAdapter extends RecyclerView.Adapter<StudentAttendanceDriverAdapter.ViewHolder> {
    /**
     * These values equal the raw view-type numbers stored on each student, so getItemViewType maps
     * 0, 1 and 2 straight across.
     */
    private final static int NORMAL = 0;
    private final static int ADDITIONAL = 1;
    private final static int STICKY = 2;
    private Context mContext;
    private ArrayList<StudentInfo> alStudent;
    private AdapterClickListener adapterClickListener;
    private SessionHelper helper;

    public StudentAttendanceDriverAdapter(Context mContext) {
        this.mContext = mContext;
        alStudent = new ArrayList<>();
        helper = new SessionHelper(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lay_student_detail_child, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final StudentInfo model = alStudent.get(i);
        // Every branch sets the row click listener and close-icon visibility again, because a
        // recycled holder may still carry them from a row of another kind.
        switch (getItemViewType(i)) {
            case NORMAL: {
                viewHolder.tvAdditionalStudent.setVisibility(View.GONE);
                viewHolder.itemView.setOnClickListener(v -> {
                    // The requested state is the opposite of what the checkbox shows now. For
                    // example, an unticked box sends onAttendanceClick(model, true). The box
                    // itself is left unchanged here.
                    final boolean checked = !viewHolder.chkAttendance.isChecked();
                    if (adapterClickListener != null)
                        adapterClickListener.onAttendanceClick(model, checked);
                });
                viewHolder.ivClose.setVisibility(View.INVISIBLE);
            }
            break;
            case ADDITIONAL: {
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.tvAdditionalStudent.setVisibility(View.GONE);
                // Only a tagSort of 1 shows the close icon. INVISIBLE, unlike GONE, keeps the
                // icon's space so the row layout does not shift.
                if (model.getTagSort() == 1) viewHolder.ivClose.setVisibility(View.VISIBLE);
                else viewHolder.ivClose.setVisibility(View.INVISIBLE);
            }
            break;
            case STICKY: {
                viewHolder.ivClose.setVisibility(View.VISIBLE);
                // Sticky rows are the only kind that shows the additional-student label. The other
                // two branches hide it.
                if (viewHolder.tvAdditionalStudent.getVisibility() == View.GONE)
                    viewHolder.tvAdditionalStudent.setVisibility(View.VISIBLE);
                viewHolder.itemView.setOnClickListener(null);
            }
            break;
        }
        // The checkbox is set from the model on every bind, after the switch, so a recycled row
        // never keeps another student's tick.
        viewHolder.chkAttendance.setChecked(model.isChecked());
        viewHolder.tvStudentname.setText(model.getFirstName().concat(" " + model.getLastName()));
        viewHolder.tvClassName.setText(model.getmClass().concat(" " + mContext.getString(R.string.standard)));
        viewHolder.tvDivName.setText(model.getDivision().concat(" " + mContext.getString(R.string.division)));
        viewHolder.tvAddress.setText(model.getAddress());
        viewHolder.ivStudent.setBorderColor(getStatusColor(model));
        viewHolder.tvStudentStatus.setTextColor(getStatusColor(model));
        viewHolder.tvStudentStatus.setVisibility(getVisibility(model));
        viewHolder.tvStudentStatus.setText(getString(model));
        viewHolder.tvTripType.setText(model.getAction());
        // Label colour: an unchecked student gets light grey. A checked student gets the
        // unvisited-marker colour when the action is "Drop" (any case), and the enable colour
        // otherwise.
        viewHolder.tvTripType.setTextColor(ContextCompat.getColor(mContext, model.isChecked() ? model.getAction().equalsIgnoreCase("Drop") ? R.color.colorUnvisitedMarker : R.color.colorEnable : R.color.colorLightGrey));
        ImageHelper.loadImage(mContext, viewHolder.ivStudent, model.getFirstName(), String.valueOf(model.getImageid()));
        // The listener captures the position and student as they were at bind time and passes the
        // whole list along with them.
        viewHolder.ivClose.setOnClickListener(v -> {
            if (adapterClickListener != null)
                adapterClickListener.onCloseClick(i, alStudent, model);
        });
    }

    /**
     * This single listener receives the attendance, close and all-check callbacks, not close
     * clicks alone.
     */
    public void setOnCloseClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Reads the student's stored view type on each call. Any value other than 0, 1 or 2 is
        // treated as a normal row.
        switch (alStudent.get(position).getViewType()) {
            case 0:
                return NORMAL;
            case 1:
                return ADDITIONAL;
            case 2:
                return STICKY;
            default:
                return NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return alStudent.size();
    }

    public void clear() {
        alStudent.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list and sorts it in place by tagSort compared as text, not as numbers.
     * For example, tags 2, 10 and 1 end up ordered 1, 10, 2. The sort is stable, so students with
     * equal tags keep their order.
     */
    public void addItem(ArrayList<StudentInfo> alStudent) {
        this.alStudent = alStudent;
        Collections.sort(alStudent, (pt1, pt2) -> String.valueOf(pt1.getTagSort()).compareToIgnoreCase(String.valueOf(pt2.getTagSort())));
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.constraintLayout)
        ConstraintLayout constraintLayout;
        @BindView(R.id.lay_start_trip)
        CardView layStartTrip;
        @BindView(R.id.tv_student_status)
        TextView tvStudentStatus;
        @BindView(R.id.iv_student)
        CircleImageView ivStudent;
        @BindView(R.id.tv_studentname)
        TextView tvStudentname;
        @BindView(R.id.tv_class_name)
        TextView tvClassName;
        @BindView(R.id.tv_div_name)
        TextView tvDivName;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.chk_attendance)
        AppCompatCheckBox chkAttendance;
        @BindView(R.id.tv_addition_student)
        TextView tvAdditionalStudent;
        @BindView(R.id.iv_close)
        ImageView ivClose;
        @BindView(R.id.tv_trip_type)
        TextView tvTripType;

        /**
         * Border width, overlay and checkbox visibility are set once here. Each bind then sets the
         * border colour.
         */
        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            ivStudent.setBorderWidth(3);
            ivStudent.setBorderOverlay(true);
            chkAttendance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the ids of checked students in list order, comma-separated with no trailing comma.
     * For example, checked ids 7 and 12 give "7,12", and no checked students give "".
     */
    public String getCheckStudentId() {
        final StringBuilder builder = new StringBuilder();
        for (final StudentInfo info : alStudent) {
            if (info.isChecked())
                builder.append(builder.length() > 0 ? ",".concat(String.valueOf(info.getStudentId())) : String.valueOf(info.getStudentId()));
        }
        return builder.toString();
    }

    /**
     * The other-trip flag wins over the other-point flag. The method returns a resolved colour
     * value, not a resource id.
     */
    private int getStatusColor(StudentInfo model) {
        final int color;
        if (model.getOtherTripStudent()) color = R.color.colorAbsent;
        else if (model.getOtherPointStudent()) color = R.color.colorEnable;
        else color = R.color.colorBlack;
        return ContextCompat.getColor(mContext, color);
    }

    /**
     * The status line shows only for flagged students.
     */
    private int getVisibility(StudentInfo model) {
        final int visible;
        if (model.getOtherTripStudent()) visible = View.VISIBLE;
        else if (model.getOtherPointStudent()) visible = View.VISIBLE;
        else visible = View.GONE;
        return visible;
    }

    /**
     * Unflagged students get an empty string. For other-point students, the action "drop" (any
     * case) picks the step-out message, and any other action picks the step-in message.
     */
    private String getString(StudentInfo model) {
        String studentStatus = "";
        if (model.getOtherTripStudent()) {
            studentStatus = mContext.getString(R.string.student_enter_in_wrong_bus);
        } else if (model.getOtherPointStudent()) {
            final boolean stepOut = model.getAction().equalsIgnoreCase("drop");
            studentStatus = stepOut ? mContext.getString(R.string.student_step_out_at_another_location) : mContext.getString(R.string.student_step_in_at_another_location);
        }
        return studentStatus;
    }

    /**
     * Counts checked students from the start and stops at the first unchecked one, so the count
     * equals the size only when every student is checked. An empty list gives 0 == 0 and reports
     * true. This call has no null check, so a listener must already be set.
     */
    public void notifyAllChecked() {
        final ArrayList<Boolean> boolCheck = new ArrayList<>();
        for (StudentInfo modal : alStudent) {
            if (modal.isChecked()) boolCheck.add(true);
            else break;
        }
        adapterClickListener.onAllCheckClick(boolCheck.size() == alStudent.size());
    }

    /**
     * Uses the same test as notifyAllChecked, but an empty list gives false here.
     */
    public boolean getAllCheck() {
        final ArrayList<Boolean> boolCheck = new ArrayList<>();
        for (StudentInfo modal : alStudent) {
            if (modal.isChecked()) boolCheck.add(true);
            else break;
        }
        // Example: with three students where the second is unchecked, the count stops at 1, which
        // is not 3, so the result is false.
        return alStudent.size() > 0 && boolCheck.size() == alStudent.size();
    }
}
