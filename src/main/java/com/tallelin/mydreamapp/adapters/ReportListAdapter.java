/*
 * Lists projects with their recorded total time for a date range, and opens a report-status screen
 * when a project card is tapped. The start and end dates given to the constructor are stored and
 * passed unchanged to every ReportStatusFragment this adapter opens, together with the tapped
 * project's id. Binding shows either the total or an Add Time prompt. The click swaps the fragment
 * in fragmentContainer through the fragment manager and adds a back-stack entry.
 */
package com.tallelin.mydreamapp.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.ui.fragment.ReportStatusFragment;

import java.util.ArrayList;
import java.util.List;

public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ViewInitializer> {

    Context context;
    List<LoginDataModel.ProjectDataModel> dataModelList = new ArrayList<>();
    FragmentManager fragmentManager;
    /**
     * Kept exactly as given and sent on as sDate and eDate; the adapter never parses or checks
     * them.
     */
    String startDate, endDate;

    public ReportListAdapter(List<LoginDataModel.ProjectDataModel> dataModelLists, Context context, FragmentManager fragmentManager, String startDate, String endDate) {
        this.dataModelList = dataModelLists;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.current_jobs_item_list, parent, false);
        return new ViewInitializer(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewInitializer holder, final int position) {
        holder.projectName.setText(dataModelList.get(position).getProject_name());

        // A null or empty total means no time is recorded. The row then shows "Add Time" in a
        // rounded box in the accent colour.
        if (dataModelList.get(position).getTotal_time() == null || dataModelList.get(position).getTotal_time().equals("")) {
            holder.total_time.setText("Add Time");
            holder.total_time.setBackgroundResource(R.drawable.rounded_corner_box);
            holder.total_time.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            holder.total_time.setText(dataModelList.get(position).getTotal_time());
            // Resource 0 clears the rounded box that a recycled row may still show from an Add
            // Time entry, and the text colour is reset for the same reason.
            holder.total_time.setBackgroundResource(0);
            holder.total_time.setTextColor(ContextCompat.getColor(context, R.color.primaryTextColor));
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new fragment is made for each click, and its arguments are set before the
                // transaction shows it.
                Fragment fragment = new ReportStatusFragment();
                Bundle bundle = new Bundle();
                // The project id is a String here, so appending an empty string keeps it
                // unchanged, and a null id becomes the text "null".
                bundle.putString("job_id", dataModelList.get(position).getProject_id() + "");
                bundle.putString("sDate", startDate);
                bundle.putString("eDate", endDate);
                fragment.setArguments(bundle);
                switchFragment(fragment);

            }
        });
    }

    /**
     * Replaces the fragment in fragmentContainer and records the change on the back stack, so Back
     * returns to the fragment shown before.
     */
    private void switchFragment(Fragment fragment) {

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public int getItemCount() {
        return dataModelList.size();
    }

    /**
     * Looks each view up once per row; binding then only sets the name, the total and the click
     * listener.
     */
    class ViewInitializer extends RecyclerView.ViewHolder {

        TextView projectName, total_time;
        TextView today_date, today_time;
        ImageView detail, task_info;
        LinearLayout today_layout;
        CardView itemLayout;

        ViewInitializer(View itemView) {
            super(itemView);

            projectName = itemView.findViewById(R.id.projectName);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            total_time = itemView.findViewById(R.id.total_time);
            detail = itemView.findViewById(R.id.detail);
            today_layout = itemView.findViewById(R.id.today_layout);
            today_date = itemView.findViewById(R.id.todays_date);
            today_time = itemView.findViewById(R.id.todays_time);
        }
    }
}
