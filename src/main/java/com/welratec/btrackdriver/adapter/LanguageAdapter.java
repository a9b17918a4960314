/*
 * Shows the languages as a list of radio buttons and tracks one chosen language id in sSelected.
 * Each bind checks the row whose id matches sSelected, ignoring case. Checking a row stores that
 * row's id and redraws every row, so the other rows end up unchecked. Tapping anywhere on a row
 * toggles its button. getSelected returns the current choice.
 */
package com.welratec.btrackdriver.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.LanguageItem;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    private ArrayList<LanguageItem> list;
    private Context context;
    /**
     * Must not be null, because onBindViewHolder calls equalsIgnoreCase on it for every row.
     */
    private String sSelected = "";

    public LanguageAdapter(Context context, ArrayList<LanguageItem> list,String sSelected) {
        this.list = list;
        this.context = context;
        this.sSelected = sSelected;
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_change_language_item, parent, false);
        return new LanguageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {
        LanguageItem item = list.get(position);
        holder.rbLanguage.setText(item.getLanguageName());

        // The listener is cleared before setChecked because recycled holders keep the listener
        // from their previous bind. Without this, restoring the checked state would overwrite
        // sSelected and call notifyDataSetChanged in the middle of a bind.
        holder.rbLanguage.setOnCheckedChangeListener(null);

        if(sSelected.equalsIgnoreCase(item.getLanguageId())){
            holder.rbLanguage.setChecked(true);
        }else {
            holder.rbLanguage.setChecked(false);
        }

        holder.rbLanguage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The position is read when the event fires, not captured from the bind, so the id
            // still matches the row after the list shifts.
            sSelected = list.get(holder.getAdapterPosition()).getLanguageId();
            notifyDataSetChanged();
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the button fires the listener set above, which records this row's id.
                holder.rbLanguage.setChecked(!holder.rbLanguage.isChecked());
            }
        });
    }

    public void addData(ArrayList<LanguageItem> mData){
        this.list = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public String getSelected() {
        return sSelected;
    }

    public class LanguageHolder extends RecyclerView.ViewHolder {
        RadioButton rbLanguage;
        public LanguageHolder(View view){
            super(view);
            rbLanguage = view.findViewById(R.id.rb_language);
        }
    }
}
