/*
 * Lists projects by name. When a row's detail icon is tapped, it asks the server to destroy that
 * project's notification and opens the project's detail screen. The click listener reads the user
 * id from UserPreferences under USER_ID and the project id from the row's entry. It starts
 * destroy_Notification, then starts ProjectDetailsActivity with the name and id as the P_NAME and
 * P_ID extras. The request runs on an RxJava io thread and reports back on the main thread. The
 * activity opens at once without waiting for it.
 */
package com.tallelin.mydreamapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.ui.activities.ProjectDetailsActivity;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewInitializer> {

    Context context;
    /**
     * Replaced by the constructor's list, which is held by reference.
     */
    List<LoginDataModel.ProjectDataModel> dataModelList = new ArrayList<>();
    /**
     * Obtained once when the adapter is built and used here only to read the user id when a row is
     * clicked.
     */
    UserPreferences userPreferences = UserPreferences.getUserPreferences();

    public NotificationAdapter(List<LoginDataModel.ProjectDataModel> dataModelLists, Context context) {
        this.dataModelList = dataModelLists;
        this.context = context;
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
        // Only the detail icon gets a listener; the position used is the one from this bind, and
        // the list is read again when the tap happens.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server call is started first but not awaited, so the detail screen opens
                // whether or not the call succeeds.
                destroy_Notification(userPreferences.getString(context, Constant.USER_ID), dataModelList.get(position).getProject_id());
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                intent.putExtra("P_NAME", dataModelList.get(position).getProject_name());
                intent.putExtra("P_ID", dataModelList.get(position).getProject_id());
                context.startActivity(intent);
            }
        });
    }


    /**
     * Sends the notification-destroy request for a user id and project id. Exceptions thrown while
     * building the request are caught and printed. Network errors reach onError instead. Neither
     * case reaches the click listener, so the screen change still happens.
     */
    private void destroy_Notification(String id, String p_id) {
        try {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.blink);
            anim.start();
            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            // subscribeOn runs the request on the io scheduler and observeOn delivers the result
            // to the main thread, where showing a toast is allowed.
            compositeDisposable.add(apiService.getNotification_Destroy(id, p_id).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<LoginDataModel>() {

                        @Override
                        public void onSuccess(LoginDataModel o) {

                            if (o.getSuccess().equals("1")) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("onError", "onError: " + e.getMessage());
                            // Shown on the main thread because of observeOn above; the message is
                            // the same whatever the error.
                            Toast.makeText(context, "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return dataModelList.size();
    }

    class ViewInitializer extends RecyclerView.ViewHolder {

        /**
         * The row layout is current_jobs_item_list, the same one ReportListAdapter inflates, so
         * both holders look up the same view ids.
         */
        TextView projectName, total_time;
        TextView today_date, today_time;
        ImageView detail;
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
