package com.tallelin.mydreamapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.model.ProjectDataModel;
import com.tallelin.mydreamapp.ui.activities.AddEditTaskActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists tasks. A row tap opens the task editor, and the play button counts down the time shown in
 * the row.
 */
public class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.ViewInitializer> {

    Context context;
    List<ProjectDataModel> dataModelList = new ArrayList<>();
    /**
     * Shared by all rows. Each play press overwrites it before starting its timer.
     */
    long millis = 0;

    public ProjectListAdapter(List<ProjectDataModel> dataModelList, Context context) {
        this.dataModelList = dataModelList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.projects_list_items, parent, false);
        return new ViewInitializer(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewInitializer holder, final int position) {

        // A recycled row stops the countdown it ran for another task and shows its play button
        // again.
        if (holder.countDown != null) {
            holder.countDown.cancel();
            holder.countDown = null;
        }
        holder.playButton.setImageResource(R.drawable.play);
        holder.playButton.setVisibility(View.VISIBLE);
        ((View) holder.playButton.getParent()).setVisibility(View.VISIBLE);
        holder.notes.setText(dataModelList.get(position).getNotes());
        holder.projectName.setText(dataModelList.get(position).getProject_name());
        holder.taskName.setText(dataModelList.get(position).getTask_name());
        holder.timer.setText(dataModelList.get(position).getTime());
        // Sends project_name, task_name and notes as extras to AddEditTaskActivity.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddEditTaskActivity.class);
                intent.putExtra("project_name", dataModelList.get(position).getProject_name());
                intent.putExtra("task_name", dataModelList.get(position).getTask_name());
                intent.putExtra("notes", dataModelList.get(position).getNotes());
                context.startActivity(intent);
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs the button shows pause, and a press stops it where it
                // is; the next press goes on from the time the row shows.
                if (holder.countDown != null) {
                    holder.countDown.cancel();
                    holder.countDown = null;
                    holder.playButton.setImageResource(R.drawable.play);
                    return;
                }
                // Needs at least two colon-separated integers. Fewer fields throw
                // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
                String[] time = holder.timer.getText().toString().split(":");
                // The first field counts as hours, the second as minutes and a third, which the
                // row shows once the countdown has ticked, as seconds, so "02:30" gives
                // 7,200,000 + 1,800,000 = 9,000,000 ms. The sum is computed in int, so hours stay
                // correct only up to 596.
                millis = Integer.parseInt(time[0]) * 60 * 60 * 1000 + Integer.parseInt(time[1]) * 60 * 1000
                        + (time.length > 2 ? Integer.parseInt(time[2]) * 1000 : 0);

                // Ticks once a second. The row keeps its timer, so the next press can stop it.
                holder.countDown = new CountDownTimer(millis, 1000) {

                    public void onTick(long millisUntilFinished) {

                        // Formats as HH:MM:SS by removing whole hours and minutes. For example,
                        // 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, shown as
                        // "01:02:05".
                        holder.timer.setText(String.format("%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                        holder.playButton.setImageResource(R.drawable.pause_icon);
                    }

                    // When the countdown ends, the play button and the frame with its word are
                    // hidden and the row shows "Task Done".
                    public void onFinish() {
                        holder.countDown = null;
                        holder.playButton.setVisibility(View.GONE);
                        ((View) holder.playButton.getParent()).setVisibility(View.GONE);
                        holder.timer.setText("Task Done");
                    }
                }.start();

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataModelList.size();
    }

    class ViewInitializer extends RecyclerView.ViewHolder {

        TextView projectName, taskName, notes, timer;
        ImageView playButton;
        LinearLayout itemLayout;
        CountDownTimer countDown;

        public ViewInitializer(View itemView) {
            super(itemView);

            projectName = itemView.findViewById(R.id.projectName);
            taskName = itemView.findViewById(R.id.taskName);
            notes = itemView.findViewById(R.id.notes);
            timer = itemView.findViewById(R.id.timer);
            playButton = itemView.findViewById(R.id.play_job);
            itemLayout = itemView.findViewById(R.id.itemLayout);

        }
    }
}
