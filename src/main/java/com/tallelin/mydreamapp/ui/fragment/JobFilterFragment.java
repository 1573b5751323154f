/*
 * Lists jobs that fall in a date range the user picks; nothing loads until both dates are set and
 * the go button is pressed. The two date rows open pickers, which write year-month-day text into
 * the startDate and endDate labels. getProjects sends the stored user id and those two label texts
 * through getJobDateWise, runs the call on an IO thread and handles the answer on the main thread.
 * A good answer fills the RecyclerView through a JobsAdapter; any other answer puts the no-jobs
 * text in the loading label. Returning from the add screen reloads under the same date check as
 * go, and every pending load sits in compositeDisposable until onDestroyView clears it.
 */
package com.tallelin.mydreamapp.ui.fragment;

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
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the click listener for both date rows only; the go and add buttons get their own
 * anonymous listeners.
 */
public class JobFilterFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared preferences holder that supplies the login id, the password and the user id read
     * before each load.
     */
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
     * Set when the view is created; it is handed to each JobsAdapter built on a load.
     */
    private FragmentManager fragmentManager;
    /**
     * The running loads; they are dropped when the view is destroyed.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_job_filter, container, false);
        jobs=view.findViewById(R.id.jobs);
        no_jobs=view.findViewById(R.id.no_jobs);
        heading=view.findViewById(R.id.heading);
        loading=view.findViewById(R.id.loading);
        main_view=view.findViewById(R.id.container);
        go_textView=view.findViewById(R.id.go_textView);

        startDateLayout=view.findViewById(R.id.startDateLayout);
        addButton=view.findViewById(R.id.taskAddButton);

        startDate=view.findViewById(R.id.startDate);
        endDateLayout=view.findViewById(R.id.endDateLayout);
        endDate=view.findViewById(R.id.endDate);

        // getActivity() is not null during onCreateView, which is when this manager is taken.
        fragmentManager = getActivity().getSupportFragmentManager();
        setListeners();
        setHasOptionsMenu(true);


        go_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The labels keep their placeholder text until a date is picked, so this sends the
                // request only once both dates are set; it does not check that the start comes
                // before the end.
                if(!startDate.getText().equals("start date") && !endDate.getText().equals("end date")){
                    // The login id and password read here are passed along, but the request in
                    // getProjects is built from the stored user id and the two label texts.
                    getProjects(userPreferences.getString(getActivity(),Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD));
                }else {
                    Toast.makeText(getContext(), "Enter Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 is the one onActivityResult matches in order to reload.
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
                // Only settled scrolls act. On idle with a delta of zero or less and the button
                // not yet shown, the button appears. Once it is shown, the next idle hides it and
                // resets y whatever the direction. Example: a last dy of -5 shows the button, and
                // a later scroll of dy 12 hides it at the next idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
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
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.startDateLayout:

                // Each time, the picker opens on today's date, not on the date already shown in
                // the label.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar selectedDate = Calendar.getInstance();
                        // monthOfYear is zero-based, as Calendar expects, so it passes through
                        // unchanged; the time fields keep the current time, which the date-only
                        // format drops.
                        selectedDate.set(year, monthOfYear, dayOfMonth);
                        startDate.setText(getFormattedDate(selectedDate));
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
                        endDate.setText(getFormattedDate(selectedDate));
                    }
                }, yearEnd, monthEnd, dayEnd);
                endDatePickerDialog.show();
                break;
        }
    }

    /**
     * Pads to year-month-day in Latin digits whatever the device's locale, so month index 4 and
     * day 7 end in "-05-07". This text is sent to the server as is, so changing the pattern
     * changes the request.
     */
    public String  getFormattedDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancelled add, reloads the list because resultCode is not
        // checked, once both dates are picked, as for the go button; 100 must match the request
        // code used by the add button.
        if (requestCode == 100 && !startDate.getText().equals("start date") && !endDate.getText().equals("end date")) {
            getProjects(userPreferences.getString(getActivity(),Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD));
        }
    }


    private void getProjects(String email, String password) {
        try {
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(animation);
            loading.setVisibility(View.VISIBLE);
            animation.start();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Appending "" turns each label's CharSequence into a String; the dates go out exactly
            // as they are shown.
            compositeDisposable.add(apiService.getJobDateWise(UserPreferences.getUserPreferences().getString(getActivity(),Constant.USER_ID),startDate.getText()+"",endDate.getText()+"")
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
                                    // so rows from an earlier range are replaced; this adapter
                                    // gets empty strings for its last two arguments.
                                    jobs.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    jobs.setAdapter(new JobsAdapter(loginDataModel.getProjectDataModel(), getActivity(), fragmentManager, "", ""));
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
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes answers nothing.
        compositeDisposable.clear();
    }
}
