/*
 * Shows the time entries for one job over a date range passed in as fragment arguments: the job id
 * and both dates are read once, then getProjects asks the server for entries and fills a
 * RecyclerView through JobtimeAdapter. Loads start from onCreateView, from every onResume and from
 * onActivityResult with request code 100, and all of them go through getProjects. That method
 * shows a blinking loading label and redraws the views when the response arrives on the main
 * thread. Each request is added to compositeDisposable, which onDestroyView clears so no callback
 * touches views after they are gone.
 */
package com.tallelin.mydreamapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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

public class JobtimeFragment extends Fragment {

    /**
     * Set in onCreateView to the manager of the activity the fragment is attached to.
     */
    private FragmentManager fragmentManager;
    private View view;
    RecyclerView jobtime_list;
    LinearLayout main_view;
    TextView loading;
    UserPreferences userPreferences = UserPreferences.getUserPreferences();
    private String jobId,startDate,endDate;
    int firstVisibleInListview;
    LinearLayoutManager layout;
    int y;
    boolean check = false;
    /**
     * The running loads; they are dropped when the view is destroyed.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    public JobtimeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment must be given arguments before it is shown: with none, getArguments()
        // returns null and this line throws. A missing key leaves its field null.
        jobId = getArguments().getString("job_id");
        startDate = getArguments().getString("sDate");
        endDate = getArguments().getString("eDate");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_jobtime, container, false);

        loading = view.findViewById(R.id.loading);
        main_view = view.findViewById(R.id.container);
        jobtime_list = view.findViewById(R.id.jobtime_list);

        // Handed to every JobtimeAdapter built on a successful load.
        fragmentManager = getActivity().getSupportFragmentManager();

        // First load for this view; onResume follows onCreateView in the lifecycle, so a second
        // load starts right after.
        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 reloads, and it does so whatever resultCode says; other codes are
        // ignored and super is not called.
        switch (requestCode) {
            case 100:
                getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD));
                break;
        }
    }


    /**
     * The request sends the stored "user_id" with jobId, startDate and endDate. Overlapping calls
     * run side by side and each response redraws the views.
     */
    private void getProjects(String email, String password) {
        try {
            // The blink keeps running on the label until one of the callbacks calls
            // clearAnimation.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            loading.setText("Loading...");
            loading.setAnimation(anim);
            loading.setVisibility(View.VISIBLE);
            anim.start();

            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);

            // subscribeOn(io) keeps the network call off the main thread, and
            // observeOn(mainThread) lets both callbacks change views.
            compositeDisposable.add(apiService.getJOBTIME(
                    UserPreferences.getUserPreferences().getString(getActivity(), Constant.USER_ID), jobId,startDate,endDate
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<JobTimeModel>() {
                        @Override
                        public void onSuccess(JobTimeModel projectModel) {
                            Log.e("result",projectModel.getMessage());
                            // A success value other than "1" and a null data list end the same
                            // way: the label, made visible at the start of the load, stops
                            // blinking and shows the no-jobs text while the container and list are
                            // hidden.
                            if (projectModel.getSuccess().equals("1")) {
                                Log.e("result",projectModel.getMessage());
                                if (projectModel.getJobTimeDataModel()!= null) {
                                    loading.clearAnimation();
                                    loading.setVisibility(View.GONE);
                                    main_view.setVisibility(View.VISIBLE);
                                    jobtime_list.setVisibility(View.VISIBLE);
                                    // Each success gets a fresh layout manager and adapter, so the
                                    // list shows only this response's rows.
                                    jobtime_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    jobtime_list.setAdapter(new JobtimeAdapter(projectModel.getJobTimeDataModel(), getActivity(),fragmentManager));
                                } else {
                                    loading.clearAnimation();
                                    loading.setText("No jobs found for you.");
                                    main_view.setVisibility(View.GONE);
                                    jobtime_list.setVisibility(View.GONE);
                                }

                            } else {
                                loading.clearAnimation();
                                loading.setText("No jobs found for you.");
                                main_view.setVisibility(View.GONE);
                                jobtime_list.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The loading label stops and hides; the list keeps what it showed.
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            Log.e("onError", "onError: " + e.getMessage());
                            Toast.makeText(getActivity(), "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {
            // Only failures while starting the request land here; network errors reach onError
            // instead. The label keeps the text and animation set above.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with the same job id and dates read in onCreateView.
        getProjects(userPreferences.getString(getActivity(), Constant.LOGIN_ID), userPreferences.getString(getActivity(), Constant.LOGIN_PASSWORD));
    }

    /**
     * clear() rather than dispose() leaves the composite usable, so loads added after the view is
     * created again are still tracked.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes answers nothing.
        compositeDisposable.clear();
    }
}
