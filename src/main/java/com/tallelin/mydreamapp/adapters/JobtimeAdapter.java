/*
 * Shows one time-card row per job-time entry in a RecyclerView. The list passed to the constructor
 * drives getItemCount, and each bind copies the entry at that position into text views that
 * ViewInitializer looks up once per row. The fragment manager is kept so that switchFragment can
 * put a new fragment into fragmentContainer with a back-stack entry.
 */
package com.tallelin.mydreamapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.model.JobTimeModel;

import java.util.ArrayList;
import java.util.List;

public class JobtimeAdapter extends RecyclerView.Adapter<JobtimeAdapter.ViewInitializer> {

    Context context;
    List<JobTimeModel.JobTimeDataModel> jobTimeDataModelList = new ArrayList<>();
    FragmentManager fragmentManager;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear once the adapter
     * is notified.
     */
    public JobtimeAdapter(List<JobTimeModel.JobTimeDataModel> jobTimeDataModelList, Context context, FragmentManager fragmentManager) {
        this.jobTimeDataModelList = jobTimeDataModelList;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the root's layout params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.timecard_item_list, parent, false);
        return new ViewInitializer(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewInitializer holder, final int position) {
        // Every text field is set on each bind, so a recycled row never keeps text from the entry
        // it showed before; the task duration goes into the report_task view.
        holder.report_date.setText(jobTimeDataModelList.get(position).getReport_date());
        holder.report_task.setText(jobTimeDataModelList.get(position).getTask_duration());
        holder.report_overtime.setText(jobTimeDataModelList.get(position).getOver_time());
        holder.report_doubletime.setText(jobTimeDataModelList.get(position).getDouble_time());
        holder.report_notes.setText(jobTimeDataModelList.get(position).getNotes());

    }

    private void switchFragment(Fragment fragment) {

        // Replaces whatever fragment fills fragmentContainer and records the change on the back
        // stack, so Back returns to the previous fragment.
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public int getItemCount() {
        return jobTimeDataModelList.size();
    }

    /**
     * Each view is found once, when the row is created, so binding only sets text.
     */
    class ViewInitializer extends RecyclerView.ViewHolder {

        TextView report_date, report_time,report_task,report_overtime,report_doubletime;
        TextView report_notes;
        LinearLayout today_layout;
        CardView itemLayout;

        ViewInitializer(View itemView) {
            super(itemView);

            report_date = itemView.findViewById(R.id.report_date);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            report_time = itemView.findViewById(R.id.report_time);
            today_layout = itemView.findViewById(R.id.today_layout);
            report_task = itemView.findViewById(R.id.report_task);
            report_overtime = itemView.findViewById(R.id.report_overtime);
            report_doubletime = itemView.findViewById(R.id.report_doubletime);
            report_notes = itemView.findViewById(R.id.report_notes);
        }
    }
}
