/*
 * Lists student search results. addData swaps in the caller's list itself, not a copy, and clear
 * empties that same list, so the caller's list is emptied as well. Each row shows the full name,
 * the class followed by the "standard" string, and the division followed by the "division" string.
 * A row tap passes the row's adapter position to the listener set through setOnItemClicklistner.
 * The caller can then get the student with getItemAtPosition.
 */
package com.welratec.btrackdriver.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.StudentItem;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private ArrayList<StudentItem.StudentInfo> alData;
    private Context mContext;

    public SearchAdapter(Context context) {
        mContext = context;
        alData = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentItem.StudentInfo info = alData.get(position);

        // Each text joins a value and a suffix with a single space. For example, first name "Ana"
        // and last name "Ray" give "Ana Ray", and class "5" gives "5 " followed by the standard
        // string.
        holder.tvStudentName.setText(info.getFirstName().concat(" "+info.getLastName()));
        holder.tvClassName.setText(info.getmClass().concat(" "+mContext.getString(R.string.standard)));
        holder.tvDivName.setText(info.getDivision().concat(" "+mContext.getString(R.string.division)));
    }

    @Override
    public int getItemCount() {
        return alData.size();
    }

    public void clear(){
        alData.clear();
        notifyDataSetChanged();
    }

    public void addData(ArrayList<StudentItem.StudentInfo> alData){
        this.alData = alData;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tv_student_name)
        TextView tvStudentName;

        @BindView(R.id.tv_class_name)
        TextView tvClassName;

        @BindView(R.id.tv_div_name)
        TextView tvDivName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(clickedView -> {
                // Taps are ignored until a listener is registered. The position passed on can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                if(clickIntegration != null){
                    clickIntegration.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private onClickIntegration clickIntegration;

    public interface onClickIntegration{
        void onItemClick(int pos);
    }

    public void setOnItemClicklistner(onClickIntegration integration) {
        this.clickIntegration = integration;
    }

    /**
     * A position outside the current list throws IndexOutOfBoundsException.
     */
    public StudentItem.StudentInfo getItemAtPosition(int pos){
        return alData.get(pos);
    }
}
