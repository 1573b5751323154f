/*
 * Task list of one project. onCreate sets the title from P_NAME and prepares the list. onResume,
 * which runs after onCreate and again on every return, asks the server for the tasks of project
 * P_ID for the stored user. A successful, non-empty answer sets a new adapter and hides the
 * loading text, while a failed answer or an empty list puts "No tasks" in that text. The loads are
 * held in one CompositeDisposable, which onDestroy disposes so late answers do not reach the
 * destroyed views.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.adapters.ProjectListAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.TaskListModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The tasks of the project named P_NAME with id P_ID; reloads on every resume, so an edited task
 * shows on return.
 */
public class ProjectDetailsActivity extends AppCompatActivity {

    TextView loading;
    RecyclerView tasks;
    /**
     * The running loads; they are dropped when the screen is destroyed.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        // getSupportActionBar is non-null here only because the toolbar was set as the action bar
        // just before.
        getSupportActionBar().setTitle(getIntent().getStringExtra("P_NAME"));
        loading = findViewById(R.id.loading);
        tasks = findViewById(R.id.tasks);
        // The RecyclerView shows no rows until a layout manager is set.
        tasks.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Each resume adds another load to the same container, and earlier ones stay there until
        // onDestroy.
        compositeDisposable.add(apiService.getTasks(UserPreferences.getUserPreferences().getString(this, Constant.USER_ID),
                getIntent().getStringExtra("P_ID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<TaskListModel>() {
                    @Override
                    public void onSuccess(TaskListModel taskListModel) {
                        // Three checks in order: success is "1", a data list is present, and it
                        // holds at least one task. If any of them fails, the else branch runs.
                        if (taskListModel.getSuccess().equals("1") && taskListModel.getData() != null
                                && !taskListModel.getData().isEmpty()) {
                            loading.setVisibility(View.GONE);
                            // A new adapter on each load, so the list always shows the latest
                            // answer in full.
                            tasks.setAdapter(new ProjectListAdapter(taskListModel.getData(), ProjectDetailsActivity.this));
                        } else {
                            loading.setText("No tasks");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse failure leaves the list and loading text as they were
                        // and only shows a toast.
                        Log.e("onError", "onError: " + e.getMessage());
                        Toast.makeText(ProjectDetailsActivity.this, "Connection failed...", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes answers nothing.
        compositeDisposable.dispose();
    }
}
