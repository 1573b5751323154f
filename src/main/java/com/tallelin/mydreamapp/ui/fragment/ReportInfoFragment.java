/*
 * Shows the user's report list, optionally limited to a start and end date, and opens UploadReport
 * from a floating button. Every load goes through getProjects with the stored login id and
 * password and either a picked date range or "0","0" for no range. The response fills the list
 * through ReportListAdapter or shows the no-jobs text. The Go/Reset text view is the only record
 * of whether a range is applied: onResume and onActivityResult read it to choose the dates to
 * send, and picking a date sets it back to Go. A scroll listener shows and hides the add button,
 * and onDestroyView drops any running request.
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
import com.tallelin.mydreamapp.adapters.ReportListAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.ui.activities.UploadReport;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReportInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and handed to every ReportListAdapter.
     */
    private FragmentManager fragmentManager;
    /**
     * The running loads; they are dropped when the view is destroyed.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    private View view;
    RecyclerView jobs;
    LinearLayout main_view, heading;
    TextView no_jobs;
    TextView loading;
    FloatingActionButton addButton;
    UserPreferences userPreferences = UserPreferences.getUserPreferences();
    int firstVisibleInListview;
    LinearLayoutManager layout;
    /**
     * Last vertical delta from onScrolled; it is positive when the list moves toward its end.
     */
    int y;
    /**
     * True after the idle handler has shown the add button; the next idle with check set hides the
     * button again.
     */
    boolean check = false;

    private TextView go_textView;
    private LinearLayout startDateLayout;
    private TextView startDate;
    private LinearLayout endDateLayout;
    private TextView endDate;

    public ReportInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_report_info, container, false);

        jobs = view.findViewById(R.id.jobs);
        no_jobs = view.findViewById(R.id.no_jobs);
        heading = view.findViewById(R.id.heading);
        loading = view.findViewById(R.id.loading);
        main_view = view.findViewById(R.id.container);
        addButton = view.findViewById(R.id.taskAddButton);
        go_textView = view.findViewById(R.id.r_go_textView);
        startDateLayout = view.findViewById(R.id.r_startDateLayout);
        startDate = view.findViewById(R.id.r_startDate);
        endDateLayout = view.findViewById(R.id.r_endDateLayout);
        endDate = view.findViewById(R.id.r_endDate);

        fragmentManager = getActivity().getSupportFragmentManager();

        // Request code 100 makes onActivityResult reload the list when UploadReport returns.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), UploadReport.class), 100);
            }
        });

        // Both date layouts use this fragment's onClick, which picks the dialog by view id.
        setListeners();
        go_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text holds the state: "Go" means no range is applied yet, and any
                // other text is handled as Reset.
                if (go_textView.getText().equals("Go")){
                    // Both dates must be picked first, which shows in the texts no longer matching
                    // their placeholders.
                    if (startDate.getText().equals("start date") || endDate.getText().equals("end date")) {
                        Toast.makeText(getContext(),"Enter Date",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        go_textView.setText("Reset");
                        go_textView.setTextColor(getResources().getColor(R.color.red));
                        // The dates are sent exactly as shown, in the yyyy-MM-dd form that
                        // getFormattedDate writes.
                        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD),startDate.getText()+"",endDate.getText()+"");
                    }
                }
                else {
                    // Restores the placeholders, so the next Go needs both dates picked again,
                    // then reloads with "0","0", the value sent for no range.
                    startDate.setText("start date");
                    endDate.setText("end date");
                    go_textView.setText("Go");
                    go_textView.setTextColor(getResources().getColor(R.color.white));
                    getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD),"0","0");
                }
            }
        });

        // Initial load with no range; onResume runs right after and loads again, reading the
        // button text to choose the range.
        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD),"0","0");

        layout = new LinearLayoutManager(getActivity());
        // The rows come only with a load, so the listener is attached now, whatever their count.
        firstVisibleInListview = layout.findFirstVisibleItemPosition();

        // Shows the add button after an upward or still scroll and hides it on the next idle.
        // Trace from check false: a scroll up ending with dy -5 then a stop gives y -5, so the
        // button shows and check becomes true; the next stop hides it whatever the direction and
        // resets y and check; a stop after a downward scroll with check false (y 12) changes
        // nothing.
        jobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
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
                // Only the last delta before idle is kept, so the direction is judged by the final
                // scroll step.
                y = dy;
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the result code, with the range applied with Go while the button reads
        // "Reset" and with "0","0" otherwise. The date texts and the button keep their values.
        switch (requestCode) {
            case 100:
                boolean applied = go_textView.getText().equals("Reset");
                getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD),applied ? startDate.getText()+"" : "0",applied ? endDate.getText()+"" : "0");
                break;
        }
    }

    private void setListeners() {
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each dialog opens at today's date. The chosen date goes into its text view and the
        // button returns to Go, so a changed range takes effect only after Go is pressed again;
        // the list is not reloaded here.
        switch (v.getId()) {
            case R.id.r_startDateLayout: {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                // Calendar months start at 0, the same numbering DatePickerDialog takes and
                // returns.
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                final Calendar c = Calendar.getInstance();
                                // For the third month the picker passes 2, which Calendar reads as
                                // March and the pattern prints as "03".
                                c.set(year, monthOfYear, dayOfMonth);
                                startDate.setText(getFormattedDate(c));
                                // Resets the button even when a range was applied, so onResume and
                                // onActivityResult send "0","0" until Go is pressed again.
                                go_textView.setText("Go");
                                go_textView.setTextColor(getResources().getColor(R.color.white));

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
                break;
            }
            case R.id.r_endDateLayout: {
                final Calendar cal = Calendar.getInstance();
                int eYear = cal.get(Calendar.YEAR); // current year
                int eMonth = cal.get(Calendar.MONTH); // current month
                int eDay = cal.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Same handling as the start date, for the end text view.
                                final Calendar c = Calendar.getInstance();
                                c.set(year, monthOfYear, dayOfMonth);
                                endDate.setText(getFormattedDate(c));
                                go_textView.setText("Go");
                                go_textView.setTextColor(getResources().getColor(R.color.white));
                            }
                        }, eYear, eMonth, eDay);
                datePickerDialog1.show();
                break;
            }
        }
    }

    /**
     * Produces year-month-day with zero padding, in Latin digits whatever the device's locale. For
     * example, day 7 of the third month ends in "-03-07". The Go check relies on this text
     * differing from the placeholders.
     */
    public String getFormattedDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }


    /**
     * sDate and eDate hold either two picked dates or "0","0". They are sent unchanged and passed
     * on to ReportListAdapter with each new list.
     */
    private void getProjects(String email, String password, String sDate, String eDate) {
        try {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(anim);
            loading.setVisibility(View.VISIBLE);
            anim.start();

            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);

            // email and password are trimmed first; a null stored value makes trim throw, and the
            // catch below only prints it, leaving the label blinking.
            compositeDisposable.add(apiService.getReportList(
                    email.trim(),
                    password.trim(), sDate,eDate
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<LoginDataModel>() {
                        @Override
                        public void onSuccess(LoginDataModel projectModel) {
                            // A success value other than "1" and missing data both put the no-jobs
                            // text on the label, which is still visible, and hide the container,
                            // heading and list; no_jobs itself is not shown on these paths.
                            if (projectModel.getSuccess().equals("1")) {
                                if (projectModel.getProjectDataModel() != null) {
                                    loading.clearAnimation();
                                    loading.setVisibility(View.GONE);
                                    main_view.setVisibility(View.VISIBLE);
                                    heading.setVisibility(View.VISIBLE);
                                    no_jobs.setVisibility(View.GONE);
                                    jobs.setVisibility(View.VISIBLE);
                                    // A fresh layout manager on each success replaces the previous
                                    // one; the scroll listener added in onCreateView stays on the
                                    // list.
                                    jobs.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    jobs.setAdapter(new ReportListAdapter(projectModel.getProjectDataModel(), getActivity(),fragmentManager, sDate,eDate));
                                } else {
                                    loading.clearAnimation();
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

                        // Errors stop and hide the loading label, log and show a toast. The list
                        // keeps whatever the last response left.
                        @Override
                        public void onError(Throwable e) {
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            Log.e("onError", "onError: " + e.getMessage());
                            Toast.makeText(getActivity(), "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {
            // Only failures while starting the request land here; the label keeps the text and
            // animation set above.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, with the range applied with Go while the button reads "Reset" and
        // with "0","0" otherwise. The date texts and the button keep their current values.
        boolean applied = go_textView.getText().equals("Reset");
        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD),applied ? startDate.getText()+"" : "0",applied ? endDate.getText()+"" : "0");
    }

    /**
     * clear() rather than dispose() leaves the composite usable for loads started after the view
     * is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes answers nothing.
        compositeDisposable.clear();
    }
}
