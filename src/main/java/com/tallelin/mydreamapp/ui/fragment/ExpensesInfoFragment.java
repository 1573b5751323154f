/*
 * Lists the user's jobs with their expenses, optionally narrowed to a start and end date chosen
 * with two date pickers. Every load goes through getProjects, which sends the stored login id and
 * password with the two range strings and fills the RecyclerView on the main thread. When no range
 * is applied, both range strings are "0". The Go/Reset text view holds the range state: a picked
 * date turns it back to Go, Go applies the range and turns it to Reset, and Reset clears the
 * fields and reloads without one. onResume reloads using that state, and onDestroyView drops any
 * load still running.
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
import com.tallelin.mydreamapp.adapters.ExpenseListAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.ui.activities.AddEditExpenses;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the click listener of the two date layouts only; every other clickable view gets its
 * own anonymous listener.
 */
public class ExpensesInfoFragment extends Fragment implements View.OnClickListener {

    private View view;

    RecyclerView jobs;
    LinearLayoutManager layout;

    LinearLayout main_view,heading;
    TextView loading,no_jobs,addExpensesTv;
    /*Date Selection*/
    private LinearLayout startDateLayout,endDateLayout;
    /**
     * startDate and endDate show either a chosen date as yyyy-MM-dd or the placeholders "start
     * date" and "end date", and that text is what getProjects sends.
     */
    private TextView startDate,endDate,go_textView;

    /*End of Date Selection*/

    UserPreferences userPreferences = UserPreferences.getUserPreferences();
    /**
     * The activity's fragment manager, handed to each ExpenseListAdapter and used by
     * switchFragment.
     */
    private FragmentManager fragmentManager;
    /*The running loads; they are dropped when the view is destroyed.*/
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    FloatingActionButton addExpenses;

    int firstVisibleInListview;
    /**
     * Last dy from onScrolled; with check it drives the floating-button toggle in
     * initViewsAndSetOnClickListeners.
     */
    int y;
    boolean check = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_expenses_info, container, false);

        jobs = view.findViewById(R.id.jobs);
        no_jobs = view.findViewById(R.id.no_jobs);
        heading = view.findViewById(R.id.heading);
        loading = view.findViewById(R.id.loading);
        main_view = view.findViewById(R.id.container);
        addExpensesTv = view.findViewById(R.id.addExpensesTv);

        /*Date Picker*/
        go_textView = view.findViewById(R.id.e_go_textView);
        startDateLayout = view.findViewById(R.id.e_startDateLayout);
        startDate = view.findViewById(R.id.e_startDate);
        endDateLayout = view.findViewById(R.id.e_endDateLayout);
        endDate = view.findViewById(R.id.e_endDate);

        fragmentManager = getActivity().getSupportFragmentManager();

        // Also binds jobs, loading and addExpensesTv again by the same ids used above, and
        // attaches the scroll and click listeners.
        initViewsAndSetOnClickListeners(view);

        setListeners();

        go_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the button reads Go, a tap applies the range only when neither field still
                // shows its placeholder, and asks for a date otherwise. While it reads anything
                // else, a tap restores both placeholders, sets Go and reloads with "0","0".
                if (go_textView.getText().equals("Go")){

                    if (!startDate.getText().equals("start date") && !endDate.getText().equals("end date")){
                        go_textView.setText("Reset");
                        go_textView.setTextColor(getResources().getColor(R.color.red));

                        // The field text is sent as is, so the request carries the yyyy-MM-dd
                        // strings written by getFormattedDate.
                        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),""+startDate.getText(),""+endDate.getText());

                    }else{
                        Toast.makeText(getContext(), "Enter Date", Toast.LENGTH_SHORT).show();
                    }



                }else {

                    startDate.setText("start date");
                    endDate.setText("end date");
                    go_textView.setText("Go");
                    go_textView.setTextColor(getResources().getColor(R.color.white));

                    getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),"0","0");
                }

            }
        });
        /*End of Date Picker*/
        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),"0","0");

        layout = new LinearLayoutManager(getActivity());
        if (layout.getItemCount() > 1) {
            firstVisibleInListview = layout.findFirstVisibleItemPosition();

            jobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (y <= 0 && check == false) {
                            addExpenses.setVisibility(View.VISIBLE);
                            check = true;
                        } else if (check) {
                            y = 0;
                            check = false;
                            // hide button here
                            addExpenses.setVisibility(View.GONE);
                        }

                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    y = dy;

                }
            });
        }


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 reloads with "0","0" whatever resultCode is; the Go/Reset text and the
        // date fields are left unchanged here.
        if (requestCode == 100){
            getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),"0","0");
        }
    }

    /*Date Picker*/
    private void setListeners() {
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both cases open a picker on today's date and write the choice into their own field.
        // Choosing a date sets the button back to Go, so a new range takes effect only after
        // another Go tap.
        switch (v.getId()) {

            case R.id.e_endDateLayout:
                final Calendar c = Calendar.getInstance();
                int eYear = c.get(Calendar.YEAR);
                int eMonth = c.get(Calendar.MONTH);
                int eDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog1 = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar selectedDate = Calendar.getInstance();
                                // DatePicker and Calendar both count months from 0, so monthOfYear
                                // passes straight in; the current time of day stays set but the
                                // yyyy-MM-dd pattern drops it.
                                selectedDate.set(year, monthOfYear, dayOfMonth);

                                endDate.setText(getFormattedDate(selectedDate));
                                go_textView.setText("Go");
                                go_textView.setTextColor(getResources().getColor(R.color.white));
                            }
                        }, eYear, eMonth, eDay);
                datePickerDialog1.show();
                break;

            case R.id.e_startDateLayout:
                final Calendar c1 = Calendar.getInstance();
                int mYear = c1.get(Calendar.YEAR);
                int mMonth = c1.get(Calendar.MONTH);
                int mDay = c1.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar selectedDate = Calendar.getInstance();
                                selectedDate.set(year, monthOfYear, dayOfMonth);

                                startDate.setText(getFormattedDate(selectedDate));
                                go_textView.setText("Go");
                                go_textView.setTextColor(getResources().getColor(R.color.white));
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
                break;
        }
    }

    /**
     * Pattern MM counts months from 1, so a Calendar month of 0 is printed as 01.
     */
    public String getFormattedDate(Calendar calendar) {
        // Latin digits whatever the device's locale, as the server reads this text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
    /*End of Date Picker*/

    /*Job List*/
    private void getProjects(String email, String password,String sDate,String eDate) {

        // The loading view is made visible and reset to "Loading..." on each load, because an
        // earlier empty answer leaves it showing the no-jobs text and a failure leaves it hidden.
        try {
            Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(startAnimation);
            loading.setVisibility(View.VISIBLE);
            startAnimation.start();

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // Login id and password are trimmed, while the range strings go unchanged. Each call
            // adds another subscription, so several loads can be in flight and whichever answers
            // last sets the views.
            compositeDisposable.add(apiService.getExpensesList(email.trim(),password.trim(),sDate,eDate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<LoginDataModel>() {
                        @Override
                        public void onSuccess(LoginDataModel result) {
                            // "1" with a non-null project list shows the list. Any other success
                            // value, or "1" without projects, hides the container, heading and
                            // list and leaves the loading view up with the no-jobs text.
                            if (result.getSuccess().equals("1")) {
                                Log.e("result", result.getMessage());
                                if (result.getProjectDataModel() != null) {

                                    loading.clearAnimation();
                                    loading.setVisibility(View.GONE);
                                    main_view.setVisibility(View.VISIBLE);
                                    heading.setVisibility(View.VISIBLE);
                                    no_jobs.setVisibility(View.GONE);
                                    jobs.setVisibility(View.VISIBLE);
                                    jobs.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    // The adapter receives the fragment manager and the same sDate
                                    // and eDate this load sent.
                                    jobs.setAdapter(new ExpenseListAdapter(result.getProjectDataModel(), getActivity(),fragmentManager,sDate,eDate));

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

                        @Override
                        public void onError(Throwable e) {
                            // Hides the loading view and shows a short toast; the container,
                            // heading and list keep what the last successful load set.
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            Log.e("onError", "onError: " + e.getMessage());
                            Toast.makeText(getActivity(), "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));

        } catch (Exception e) {
            // Only failures raised while starting the request land here; errors from the call
            // itself arrive in onError.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // Runs after onCreateView on first display and again on each return to this screen, so
        // every resume refetches the list.
        super.onResume();
        // A range applied with Go, while the button reads "Reset", stays applied on return.
        boolean applied = go_textView.getText().equals("Reset");
        // Any text other than "Reset", including Go after a date was picked but not applied,
        // reloads with "0","0".
        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID),userPreferences.getString(getActivity(),Constant.LOGIN_PASSWORD),applied ? ""+startDate.getText() : "0",applied ? ""+endDate.getText() : "0");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes answers nothing.
        compositeDisposable.clear();
    }

    private void initViewsAndSetOnClickListeners(View view) {

        addExpenses = view.findViewById(R.id.addExpenses);
        loading = view.findViewById(R.id.loading);

        /*recyclerView*/
        jobs = view.findViewById(R.id.jobs);
        // Each stop of scrolling toggles the floating button. With check false it appears only if
        // the last dy was 0 or less; with check true it disappears and y and check reset. A stop
        // after dy 15 with check false changes nothing.
        jobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (y <= 0 && check == false) {
                        addExpenses.setVisibility(View.VISIBLE);
                        check = true;
                    } else if (check) {
                        y = 0;
                        check = false;
                        // hide button here
                        addExpenses.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                y = dy;
            }
        });

        // Both open AddEditExpenses with startActivity rather than for a result, so the list is
        // refreshed on return by onResume, not by onActivityResult.
        addExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getActivity(), AddEditExpenses.class));
            }
        });

        addExpensesTv = view.findViewById(R.id.addExpensesTv);
        addExpensesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AddEditExpenses.class));
            }
        });

    }
    /*End of Job List*/
    private void switchFragment(Fragment fragment) {
        // Replaces whatever is in fragmentContainer with the given fragment and records the step
        // on the back stack, so Back returns to this list.
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();

    }

}
