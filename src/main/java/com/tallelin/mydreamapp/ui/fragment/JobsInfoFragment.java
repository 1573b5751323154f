/*
 * Lists the user's jobs, with a date range the user may add. The list loads once when the view is
 * created and again on every resume, using getLogin with the stored login id and password and two
 * dates. "0" is sent for both dates when no range is applied. The go button toggles. While it
 * reads "Go" it needs both dates, sends them and turns into a red "Reset". While it reads "Reset"
 * it restores the placeholders and reloads with "0". Picking either date turns it back to "Go".
 * The options menu opens a search screen, and the add button opens the task editor, whose result
 * reloads the list.
 */
package com.tallelin.mydreamapp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.adapters.JobsAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.ui.activities.AddEditTaskActivity;
import com.tallelin.mydreamapp.ui.activities.JobSearchScreen;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Turns off lint's check on how fragments are built; the class declares no constructor, so the
 * default no-argument one is used.
 */
@SuppressLint("ValidFragment")
public class JobsInfoFragment extends Fragment implements View.OnClickListener {
    UserPreferences userPreferences=UserPreferences.getUserPreferences();
    RecyclerView jobs;
    TextView no_jobs;
    LinearLayout heading;
    TextView loading;
    LinearLayout main_view;
    private TextView startDate,endDate;
    private LinearLayout startDateLayout,endDateLayout;
    private TextView go_textView;
    FloatingActionButton addButton;
    /**
     * The last vertical scroll delta from onScrolled, read when scrolling settles; a positive
     * value means the last move scrolled toward the end of the list.
     */
    int y;
    /**
     * True after the idle handler has shown the add button, so the next idle hides it again.
     */
    boolean check=false;
    int firstVisibleInListview;
    LinearLayoutManager layout;
    /**
     * Set when the view is created; switchFragment and each JobsAdapter use it.
     */
    private FragmentManager fragmentManager;
    /**
     * The running loads; they are dropped when the view is destroyed.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_jobs_info, container, false);
        jobs=view.findViewById(R.id.jobs);
        no_jobs=view.findViewById(R.id.no_jobs);
        heading=view.findViewById(R.id.heading);
        loading=view.findViewById(R.id.loading);
        main_view=view.findViewById(R.id.container);
        go_textView=view.findViewById(R.id.go_textView);
        startDateLayout=view.findViewById(R.id.startDateLayout);
        startDate=view.findViewById(R.id.startDate);
        endDateLayout=view.findViewById(R.id.endDateLayout);
        endDate=view.findViewById(R.id.endDate);


        // Taken from the activity, so switchFragment replaces that activity's fragmentContainer
        // and not one of this fragment's child containers.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        setListeners();

        go_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's text holds the filter state. The code only ever sets "Go" and
                // "Reset", so any text other than "Go" counts as an applied range to clear.
                if(go_textView.getText().equals("Go")){
                    if(!startDate.getText().equals("start date") && !endDate.getText().equals("end date")){
                        go_textView.setText("Reset");
                        go_textView.setTextColor(getResources().getColor(R.color.red));
                        // The dates are read from the labels here and become sDate and eDate, so
                        // the adapter later gets the same range that was requested.
                        getProjects(userPreferences.getString(getActivity(),Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),startDate.getText()+"",endDate.getText()+"");
                    }else {
                        Toast.makeText(getContext(), "Enter Date", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Putting the placeholders back makes the go check fail until both dates are
                    // picked again.
                    startDate.setText("start date");
                    endDate.setText("end date");
                    go_textView.setText("Go");
                    go_textView.setTextColor(getResources().getColor(R.color.white));
                    // Reloads with "0" for both dates, as when no range was ever applied.
                    getProjects(userPreferences.getString(getActivity(),Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),"0","0");
                }



            }
        });

        // First load; onResume runs after onCreateView and starts a second load of its own, and
        // both are held in compositeDisposable.
        getProjects(userPreferences.getString(getActivity(),Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),"0","0");
        addButton=view.findViewById(R.id.taskAddButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), AddEditTaskActivity.class), 100);
            }
        });
        layout=new LinearLayoutManager(getActivity());
        // The rows come only with a load, so the listener is attached now, whatever their count.
        firstVisibleInListview = layout.findFirstVisibleItemPosition();
        jobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only settled scrolls act. On idle with a delta of zero or less and the
                    // button not yet shown, the button appears. Once it is shown, the next idle
                    // hides it and resets y whatever the direction.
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
                // Only the latest delta is kept, so the final callback of a fling decides the idle
                // branch.
                y = dy;
            }
        });

        return  view;
    }



    private void setListeners() {
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        case R.id.startDateLayout:

            // Each time, the picker opens on today's date, not on the date already shown in the
            // label.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month
            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
            // date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, as Calendar expects, so it passes through
                    // unchanged; the time fields keep the current time, which the date-only format
                    // drops.
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(year, monthOfYear, dayOfMonth);
                    startDate.setText(getFormattedDate(selectedDate));
                    // Picking a date ends the "Reset" state. The list keeps showing the old range
                    // until Go is pressed, but the next onResume or add result sends "0" because
                    // the button no longer reads "Reset".
                    go_textView.setText("Go");
                    go_textView.setTextColor(getResources().getColor(R.color.white));
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
            break;
        case R.id.endDateLayout:

            final Calendar endCal = Calendar.getInstance();
            int yearEnd = endCal.get(Calendar.YEAR); // current year
            int monthEnd = endCal.get(Calendar.MONTH); // current month
            int dayEnd = endCal.get(Calendar.DAY_OF_MONTH); // current day
            // date picker dialog
            final DatePickerDialog endDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(year, monthOfYear, dayOfMonth);
                    // Example: after Go with a range, picking a new end date turns the button back
                    // to "Go", and returning to the screen then loads the list with no range at
                    // all.
                    endDate.setText(getFormattedDate(selectedDate));
                    go_textView.setText("Go");
                    go_textView.setTextColor(getResources().getColor(R.color.white));
                }
            }, yearEnd, monthEnd, dayEnd);
            endDatePickerDialog.show();
            break;
    }
    }

    /**
     * Pads to year-month-day in Latin digits whatever the device's locale, so month index 4 and
     * day 7 end in "-05-07"; this text becomes the request's date parameter.
     */
    public String  getFormattedDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter menu is inflated into the host's menu before super runs;
        // onOptionsItemSelected handles its filter item.
        inflater.inflate(R.menu.filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Replaces whatever the activity's fragmentContainer holds and adds the change to the back
     * stack, so Back returns to this list.
     */
    private void switchFragment(Fragment fragment) {
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here, by starting the search screen as its own activity.
        // The call still goes on to super, so the return value is whatever super gives.
        if(item.getItemId()==R.id.action_filter){
            Intent intent=new Intent(getContext(), JobSearchScreen.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancelled add, reloads the list because resultCode is not
        // checked; a range applied with Go (the button then reads "Reset") stays applied. 100 must
        // match the add button's request code.
        if (requestCode == 100) {
            boolean applied = go_textView.getText().equals("Reset");
            getProjects(userPreferences.getString(getActivity(),Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),applied ? startDate.getText()+"" : "0",applied ? endDate.getText()+"" : "0");
        }
    }


    /**
     * sDate and eDate are final so the observer can hand them to the adapter; they are sent as
     * given, with "0" for no range.
     */
    private void getProjects(String email, String password, final String sDate, final  String eDate) {
        try {
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(animation);
            loading.setVisibility(View.VISIBLE);
            animation.start();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // trim strips whitespace around the stored id and password; a null stored value would
            // make trim throw before the request is built, and the catch below only prints it.
            compositeDisposable.add(apiService.getLogin(email.trim(), password.trim(),sDate,eDate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<LoginDataModel>() {
                        @Override
                        public void onSuccess(LoginDataModel loginDataModel) {
                            // Only a success value of "1" with a non-null job list shows rows.
                            // Every other case changes the label to the no-jobs text, and because
                            // that label was made visible at the start, it stays on screen.
                            if(loginDataModel.getSuccess().equals("1")) {
                                if(loginDataModel.getProjectDataModel()!=null) {
                                    loading.clearAnimation();
                                    loading.setVisibility(View.GONE);
                                    main_view.setVisibility(View.VISIBLE);
                                    heading.setVisibility(View.VISIBLE);
                                    no_jobs.setVisibility(View.GONE);
                                    jobs.setVisibility(View.VISIBLE);
                                    // A new layout manager and a new adapter are set on each load,
                                    // so earlier rows are replaced.
                                    jobs.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    // The adapter is given the dates this load was made with, "0"
                                    // included when no range is applied.
                                    jobs.setAdapter(new JobsAdapter(loginDataModel.getProjectDataModel(), getActivity(), fragmentManager,sDate,eDate));
                                } else {
                                    loading.clearAnimation();
                                    loading.setText("No jobs found for you.");
                                    main_view.setVisibility(View.GONE);
                                    heading.setVisibility(View.GONE);
                                    jobs.setVisibility(View.GONE);
                                }
                            }else {
                                loading.clearAnimation();
                                loading.setText("No jobs found for you.");
                                main_view.setVisibility(View.GONE);
                                heading.setVisibility(View.GONE);
                                jobs.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request stops and hides the loading label, logs and toasts;
                            // the list keeps whatever it showed.
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            Log.e("onError", "onError: "+e.getMessage());
                            Toast.makeText(getActivity(), "Connection failed...", Toast.LENGTH_SHORT).show();

                        }
                    }));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, with the range applied with Go while the button reads "Reset"
        // and with "0" for both dates otherwise, so the list matches the dates shown.
        boolean applied = go_textView.getText().equals("Reset");
        getProjects(userPreferences.getString(getActivity(),Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),applied ? startDate.getText()+"" : "0",applied ? endDate.getText()+"" : "0");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes answers nothing.
        compositeDisposable.clear();
    }
}
