/*
 * Lists notifications for the signed-in user. getProjects sends the stored user id to the
 * notification endpoint. On the main thread it then either fills the list through
 * NotificationAdapter or shows a "No new Job" message in the loading label. It runs from onCreate
 * and again from every onResume, so the first start sends two requests. Both go into one
 * CompositeDisposable that is not cleared between loads, so whichever answer arrives last decides
 * the view.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.adapters.NotificationAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class NoticationActivity extends AppCompatActivity {
    Toolbar mToolbar;
    private RecyclerView notification_recycler;
    private FloatingActionButton addButton;
    private LinearLayout main_view;
    /**
     * Serves as both the blinking progress label and the place where the no-notification message
     * appears.
     */
    private TextView loading;
    /**
     * Supplies the stored USER_ID that every load sends.
     */
    UserPreferences userPreferences = UserPreferences.getUserPreferences();
    /**
     * The running loads; they are dropped when the screen is destroyed.
     */
    CompositeDisposable mPostCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notication);
        initializeToolbar();
        // The three views are found before the first load because getProjects updates the loading
        // label immediately.
        notification_recycler = findViewById(R.id.notification_recycler);
        loading = findViewById(R.id.notification_loading);
        main_view = findViewById(R.id.notification_container);
        getProjects(userPreferences.getString(NoticationActivity.this, Constant.USER_ID));

    }

    @Override
    protected void onResume() {
        // Runs after onCreate on the first start and on each return to the foreground; the views
        // it uses were already found in onCreate.
        getProjects(userPreferences.getString(NoticationActivity.this, Constant.USER_ID));
        super.onResume();
    }

    /**
     * Shows a blinking loading label and requests notifications for the given user id. Each call
     * builds a fresh client.
     */
    private void getProjects(String user_id) {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(anim);
            loading.setVisibility(View.VISIBLE);
            anim.start();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // The request runs on the io scheduler, and the results come back on the main thread
            // so the observer can update views.
            mPostCompositeDisposable.add(apiService.getNotification(user_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<LoginDataModel>() {
                        @Override
                        public void onSuccess(LoginDataModel loginDataModel) {
                            // The list is shown only when success equals the string "1" and the
                            // project list is non-null.
                            if (loginDataModel.getSuccess().equals("1")) {
                                if (loginDataModel.getProjectDataModel() != null) {
                                    // Logs only the number of entries received.
                                    Log.e("result",""+loginDataModel.getProjectDataModel().size());
                                    loading.clearAnimation();
                                    loading.setVisibility(View.GONE);
                                    main_view.setVisibility(View.VISIBLE);
                                    notification_recycler.setVisibility(View.VISIBLE);
                                    // Each successful load builds a new layout manager and
                                    // adapter, replacing the earlier list.
                                    notification_recycler.setLayoutManager(new LinearLayoutManager(NoticationActivity.this));
                                    notification_recycler.setAdapter(new NotificationAdapter(loginDataModel.getProjectDataModel(), NoticationActivity.this));
                                } else {
                                    loading.clearAnimation();
                                    // The text differs by branch: "No new Job" for a null list
                                    // here, and "No New Job" when success is not "1".
                                    loading.setText("No new Job");
                                    main_view.setVisibility(View.GONE);
                                    notification_recycler.setVisibility(View.GONE);
                                }
                            } else {
                                loading.clearAnimation();
                                loading.setText("No New Job");
                                main_view.setVisibility(View.GONE);
                                notification_recycler.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the label stops and hides and a toast appears; the previous
                            // list stays as it was.
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            Log.e("onError", "onError: " + e.getMessage());
                            Toast.makeText(NoticationActivity.this, "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {

            // An exception while setting up the request is only printed, with no toast.
            e.printStackTrace();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes answers nothing.
        mPostCompositeDisposable.dispose();
    }

    private void initializeToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        // Without a toolbar in the layout, no title or navigation handler is installed.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Notification ");
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Navigation clicks go through onBackPressed, so the arrow acts like the back
                    // button.
                    NoticationActivity.this.onBackPressed();
                }
            });

        }
    }
}
