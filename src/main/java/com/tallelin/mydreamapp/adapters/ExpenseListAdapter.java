/*
 * Binds a list of project records to cards built from current_jobs_item_list, showing each
 * project's name and its total time, or an "Add Time" prompt when none is recorded. Tapping a card
 * builds an ExpensesFragment with the project id and the start and end dates given at
 * construction. It then swaps that fragment into fragmentContainer through the fragment manager
 * passed in. The list, context and manager all come from the caller and are held in fields.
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
import com.tallelin.mydreamapp.ui.fragment.ExpensesFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.ViewInitializer> {


    /**
     * The constructor replaces this with the caller's own list, so the empty initial list is never
     * bound. Later edits to the caller's list show here once the adapter is notified.
     */
    List<LoginDataModel.ProjectDataModel> dataModelList = new ArrayList<>();
    Context context;
    FragmentManager fragmentManager;
    String startDate, endDate;

    public ExpenseListAdapter(List<LoginDataModel.ProjectDataModel> dataModelLists,
                             Context context, FragmentManager fragmentManager, String startDate,
                             String endDate) {
        this.dataModelList = dataModelLists;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.startDate=startDate;
        this.endDate=endDate;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated against the parent without being attached, so the RecyclerView adds
        // it itself while the layout params still come from the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.current_jobs_item_list, viewGroup, false);
        return new ViewInitializer(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewInitializer viewInitializer, final int i) {

        viewInitializer.projectName.setText(dataModelList.get(i).getProject_name());
        // A null or empty total counts as no time recorded. Both branches set text, background and
        // color, because a recycled holder keeps whatever the previous row set on it; resource 0
        // removes the box background.
        if (dataModelList.get(i).getTotal_time()==null||dataModelList.get(i).getTotal_time().equals("")) {
            viewInitializer.total_time.setText("Add Time");
            viewInitializer.total_time.setBackgroundResource(R.drawable.rounded_corner_box);
            viewInitializer.total_time.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            viewInitializer.total_time.setText(dataModelList.get(i).getTotal_time());
            viewInitializer.total_time.setBackgroundResource(0);
            viewInitializer.total_time.setTextColor(ContextCompat.getColor(context, R.color.primaryTextColor));
        }

        viewInitializer.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener uses the position captured when this row was bound.
                Fragment fragment = new ExpensesFragment();
                Bundle bundle = new Bundle();
                // The project id becomes text by concatenation, so an id of 42 is stored as "42".
                // The dates are passed on exactly as the caller supplied them.
                bundle.putString("job_id", "" + dataModelList.get(i).getProject_id());
                bundle.putString("sDate", startDate);
                bundle.putString("eDate", endDate);
                fragment.setArguments(bundle);
                switchFragment(fragment);

            }
        });
    }



    private void switchFragment(Fragment fragment) {

        // Replaces whatever fills fragmentContainer and records the step on the back stack, so
        // Back brings the list back. commit only schedules the change, which runs later on the
        // main thread.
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
     * Looks up the card's child views once per inflated row, so each bind only sets values.
     */
    class ViewInitializer extends RecyclerView.ViewHolder {
        TextView projectName;
        CardView itemLayout;
        TextView total_time;
        ImageView detail,task_info;


        LinearLayout today_layout;
        TextView today_date,today_time;


        ViewInitializer(@NonNull View itemView) {
            super(itemView);
            projectName = itemView.findViewById(R.id.projectName);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            total_time = itemView.findViewById(R.id.total_time);
            detail = itemView.findViewById(R.id.detail);

            today_layout = itemView.findViewById(R.id.today_layout);
            today_date = itemView.findViewById(R.id.todays_date);
            today_time= itemView.findViewById(R.id.todays_time);

        }
    }



}
