/*
 * Lets the user search their projects by name and lists the matches. onCreate first loads the list
 * with an empty key. onCreateOptionsMenu then wires the toolbar SearchView so that each submitted
 * or changed query calls getProjects again with the saved login id and password. getProjects and
 * its observer share one CompositeDisposable and the loading, heading, container and list views,
 * and switch on the main thread between the list and a "No jobs found for you." message. A
 * floating add button opens AddEditTaskActivity, and a scroll listener on the list shows or hides
 * it.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.adapters.JobsAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class JobSearchScreen extends AppCompatActivity {
    /**
     * Set in onCreate. It is handed to each JobsAdapter built in getProjects.
     */
    private FragmentManager fragmentManager;
    /**
     * The running search; a newer one or the screen's end drops it.
     */
    CompositeDisposable mPostCompositeDisposable = new CompositeDisposable();
    /**
     * Source of the saved login id and password that every search sends.
     */
    UserPreferences userPreferences = UserPreferences.getUserPreferences();
    FloatingActionButton addButton;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private Toolbar toolbar;
    RecyclerView jobs;
    TextView no_jobs;
    int firstVisibleInListview;
    LinearLayoutManager layout;
    /**
     * True after the scroll listener has made the add button visible; the next idle stop hides the
     * button and sets this back to false.
     */
    boolean check = false;
    /**
     * The dy of the latest onScrolled call: negative when the last movement went toward the top of
     * the list, positive toward its end, zero when there was none.
     */
    int y;
    /**
     * Serves as both the progress label and the empty-result message: getProjects blinks it with
     * "Loading...", and an empty or unsuccessful answer leaves it visible with "No jobs found for
     * you.".
     */
    TextView loading;
    LinearLayout heading;
    LinearLayout main_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_search_screen);
        // initId only finds the toolbar, and it must run before setSupportActionBar so that
        // toolbar is already set when it becomes the action bar.
        initId();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
        // Set before the first load so that every JobsAdapter built in the callback receives it.
        fragmentManager = getSupportFragmentManager();
        jobs = findViewById(R.id.jobs);
        no_jobs = findViewById(R.id.no_jobs);
        heading = findViewById(R.id.heading);
        loading = findViewById(R.id.loading);
        main_view = findViewById(R.id.container);

        // getProjects changes the loading label at once, so this call must stay after the
        // findViewById calls above. The empty key makes the first list whatever the endpoint
        // returns for no filter.
        getProjects(userPreferences.getString(JobSearchScreen.this, Constant.LOGIN_ID), userPreferences.getString(JobSearchScreen.this, Constant.LOGIN_PASSWORD), "");


        addButton = findViewById(R.id.taskAddButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobSearchScreen.this, AddEditTaskActivity.class);
                // onActivityResult below has an empty body, so coming back from
                // AddEditTaskActivity with request code 100 does not reload anything here.
                JobSearchScreen.this.startActivityForResult(intent, 100);
            }
        });
        layout = new LinearLayoutManager(this);
        // The rows come only with a load, so the listener is attached now, whatever their count.
        firstVisibleInListview = layout.findFirstVisibleItemPosition();
        jobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // when scrolling stops, toggle the add button depending on the last scroll direction
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: a swipe whose last onScrolled gave dy = -12, with check false,
                    // shows the button and sets check. The next idle stop takes the else-if branch
                    // whatever its direction, hides the button and resets y to 0 and check to
                    // false. A stop with y > 0 while check is false changes nothing.
                    if (y <= 0 && !check) {
                        addButton.setVisibility(View.VISIBLE);
                        check = true;
                    } else if (check) {
                        y = 0;
                        check = false;
                        addButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the latest delta is kept, not a running sum, so the direction judged at
                // idle is the direction of the final scroll event.
                y = dy;

            }
        });
    }

    private void initId() {
        toolbar = findViewById(R.id.toolbar);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows a blinking "Loading..." label, then queries the search endpoint. A new query drops the
     * one still running, so the list shown is always the latest query's.
     */
    private void getProjects(String login_id, String login_pass, String key) {

        try {

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(anim);
            loading.setVisibility(View.VISIBLE);
            anim.start();

            // The service proxy is created again on every call, once for each query.
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // clear disposes every earlier subscription but keeps the composite usable. An older
            // request that answers late therefore cannot overwrite the list for a newer key.
            // dispose, by contrast, would refuse all later adds.
            mPostCompositeDisposable.clear();
            // The id and password are trimmed and the key is sent as typed. The request runs on
            // the io scheduler and the observer runs on the main thread, which it needs because it
            // touches views.
            mPostCompositeDisposable.add(apiService.getSearchResult(login_id.trim(), login_pass.trim(), key)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<LoginDataModel>() {
                        @Override
                        public void onSuccess(LoginDataModel loginDataModel) {
                            // The list is filled only when success equals the string "1" and the
                            // project list is non-null. Every other answer stops the blink and
                            // reuses the still-visible loading label for the message.
                            if (loginDataModel.getSuccess().equals("1")) {
                                if (loginDataModel.getProjectDataModel() != null) {
                                    loading.clearAnimation();
                                    loading.setVisibility(View.GONE);
                                    main_view.setVisibility(View.VISIBLE);
                                    heading.setVisibility(View.VISIBLE);
                                    no_jobs.setVisibility(View.GONE);
                                    jobs.setVisibility(View.VISIBLE);
                                    // A new layout manager and adapter on each success replace the
                                    // previous list outright instead of updating it.
                                    jobs.setLayoutManager(new LinearLayoutManager(JobSearchScreen.this));
                                    jobs.setAdapter(new JobsAdapter(loginDataModel.getProjectDataModel(), JobSearchScreen.this, fragmentManager, "0", "0"));
                                } else {
                                    loading.clearAnimation();
                                    // loading stays VISIBLE from the start of getProjects, so this
                                    // text takes the place of "Loading..." in the same view.
                                    loading.setText("No jobs found for you.");

                                    main_view.setVisibility(View.GONE);
                                    heading.setVisibility(View.GONE);
                                    jobs.setVisibility(View.GONE);
                                }
                            } else {
                                loading.clearAnimation();
                                loading.setText("No jobs found for you.");
                                main_view.setVisibility(View.GONE);
                                heading.setVisibility(View.GONE);
                                jobs.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the loading label stops and hides; the list is left as it
                            // was.
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            Log.e("onError", "onError: " + e.getMessage());
                            Toast.makeText(JobSearchScreen.this, "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {
            // An exception while setting up the request is only printed; no toast or message is
            // shown.
            e.printStackTrace();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still running when the screen goes answers nothing.
        mPostCompositeDisposable.dispose();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast needs the menu's action_search item to declare the support SearchView as its
        // action view.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // The maximum width lets the expanded search field span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // Not iconified means the field opens already expanded when the menu is built.
        searchView.setIconified(false);
        searchView.setQueryHint("Enter Project Name");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // reload jobs matching the submitted query
                getProjects(userPreferences.getString(JobSearchScreen.this, Constant.LOGIN_ID), userPreferences.getString(JobSearchScreen.this, Constant.LOGIN_PASSWORD), query);
                // Returning false leaves the SearchView's default submit handling in place after
                // the reload.
                return false;
            }

            // Every keystroke starts a new request, and the clear in getProjects drops the one
            // before it. Typing "abc" sends three requests, and only the latest pending one can
            // still update the list.
            @Override
            public boolean onQueryTextChange(String query) {
                // reload jobs matching the changed query text
                getProjects(userPreferences.getString(JobSearchScreen.this, Constant.LOGIN_ID), userPreferences.getString(JobSearchScreen.this, Constant.LOGIN_PASSWORD), query);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here so that a tap on it does not fall through to finish
        // below.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        // Any other item closes the screen, including the up arrow enabled in onCreate.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // close search view on back button pressed
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        // Reached only when the search view is already iconified, so the first back press
        // collapses an open search and the second one leaves the screen.
        super.onBackPressed();
    }
}
