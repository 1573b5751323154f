/*
 * Shows the time-card entries for one job over a date range. onCreate reads the job id and the
 * start and end dates from the launching intent. getProjects sends them with the stored user id
 * and, on the main thread, fills the list through JobtimeAdapter or shows a "No jobs found for
 * you." message. Loads run from onCreate, from every onResume and after any result with request
 * code 100. Each request is added to one CompositeDisposable without clearing it, so overlapping
 * requests can each update the views, and the one that answers last decides what is shown.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.tallelin.mydreamapp.adapters.JobtimeAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.JobTimeModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class JobTimeScreen extends AppCompatActivity {

    Toolbar mToolbar;
    RecyclerView jobtime_list;
    TextView loading;
    LinearLayoutManager layout;
    int firstVisibleInListview;
    /**
     * Supplies the stored ids that the load calls read.
     */
    UserPreferences userPreferences = UserPreferences.getUserPreferences();
    /**
     * Set in onCreate. It is passed to JobtimeAdapter.
     */
    private FragmentManager fragmentManager;
    /**
     * The running loads; they are dropped when the screen is destroyed.
     */
    CompositeDisposable mPostCompositeDisposable = new CompositeDisposable();
    boolean check = false;
    int y;
    LinearLayout main_view;
    /**
     * Read once from the intent extras. A missing extra leaves its field null, and the value is
     * sent as it is with each request.
     */
    private String jobId, startDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_time_screen);
        initializeToolbar();
        // Must run before getProjects below, because the request is built from these three fields.
        getDataFromIntent();
        // The views are found before the first load because getProjects sets the loading label at
        // once.
        loading = findViewById(R.id.loading);
        main_view = findViewById(R.id.container);
        jobtime_list = findViewById(R.id.jobtime_list);
        fragmentManager = getSupportFragmentManager();
        // onResume also loads right after onCreate, so the first start sends two requests.
        getProjects(userPreferences.getString(JobTimeScreen.this, Constant.LOGIN_ID), userPreferences.getString(JobTimeScreen.this, Constant.LOGIN_PASSWORD));
    }

    private void getDataFromIntent() {
        if (getIntent() != null) {
            jobId = getIntent().getStringExtra("job_id");
            startDate = getIntent().getStringExtra("sDate");
            endDate = getIntent().getStringExtra("eDate");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with request code 100 reloads the list, whatever resultCode says.
        if (requestCode == 100) {
            getProjects(userPreferences.getString(JobTimeScreen.this, Constant.LOGIN_ID), userPreferences.getString(JobTimeScreen.this, Constant.LOGIN_PASSWORD));
        }
    }


    private void getProjects(String login_id, String login_pass) {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(anim);
            loading.setVisibility(View.VISIBLE);
            anim.start();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // The request sends the stored USER_ID and the job id and dates from the intent; the
            // io scheduler does the network work and the main thread handles the views.
            mPostCompositeDisposable.add(apiService.getJOBTIME(UserPreferences.getUserPreferences().getString(JobTimeScreen.this, Constant.USER_ID), jobId, startDate, endDate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<JobTimeModel>() {
                        @Override
                        public void onSuccess(JobTimeModel jobTimeModel) {
                            Log.e("result",jobTimeModel.getMessage());
                            // Only success equal to the string "1" together with a non-null entry
                            // list fills the list.
                            if (jobTimeModel.getSuccess().equals("1")) {
                                Log.e("result",jobTimeModel.getMessage());
                                if (jobTimeModel.getJobTimeDataModel() != null) {
                                    loading.clearAnimation();
                                    loading.setVisibility(View.GONE);
                                    main_view.setVisibility(View.VISIBLE);
                                    jobtime_list.setVisibility(View.VISIBLE);
                                    // A new layout manager and adapter replace whatever an earlier
                                    // load showed.
                                    jobtime_list.setLayoutManager(new LinearLayoutManager(JobTimeScreen.this));
                                    jobtime_list.setAdapter(new JobtimeAdapter(jobTimeModel.getJobTimeDataModel(), JobTimeScreen.this, fragmentManager));
                                } else {
                                    // The blink stops and the list an earlier load filled is
                                    // hidden, leaving the message visible.
                                    loading.clearAnimation();
                                    loading.setText("No jobs found for you.");
                                    main_view.setVisibility(View.GONE);
                                    jobtime_list.setVisibility(View.GONE);


                                }
                            } else {
                                // Here loading stays VISIBLE from the start of getProjects, so it
                                // now shows the message in place of "Loading...".
                                loading.clearAnimation();
                                loading.setText("No jobs found for you.");
                                main_view.setVisibility(View.GONE);
                                jobtime_list.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("onError", "onError: " + e.getMessage());
                            // A network or parse failure stops and hides the loading label and
                            // leaves any previous list unchanged.
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            Toast.makeText(JobTimeScreen.this, "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {

            // An exception while setting up the request is only printed; no toast appears.
            e.printStackTrace();

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so the list is fetched again each time the
        // screen is shown.
        getProjects(userPreferences.getString(JobTimeScreen.this, Constant.LOGIN_ID), userPreferences.getString(JobTimeScreen.this, Constant.LOGIN_PASSWORD));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes answers nothing.
        mPostCompositeDisposable.dispose();
    }

    /**
     * If the layout has no toolbar, no action bar, title or navigation handler is set.
     */
    private void initializeToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow is enabled while the separate home icon is hidden.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Time Card ");
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The up arrow goes through onBackPressed, so it behaves exactly like the back
                    // button.
                    JobTimeScreen.this.onBackPressed();
                }
            });

        }
    }
}
