/*
 * Shows the reports for one job and date range, fetched from a network service, with a blinking
 * loading label until the answer comes. onCreateView reads the job id and dates from the
 * arguments, binds the views and calls getReports. getReports runs the request on an io thread and
 * switches views on the main thread: a success flag of "1" fills the list, while any other flag or
 * an error shows the no-report text. The add button opens UploadReport, and an OK result from it
 * runs getReports again. Running loads are held in disposable until onDestroyView clears them.
 */
package com.tallelin.mydreamapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.adapters.ReportsAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.ProjectDataModel;
import com.tallelin.mydreamapp.model.ReportDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.ui.activities.UploadReport;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReportStatusFragment  extends Fragment{
    TextView loading,no_report;
    LinearLayout main_container;
    FloatingActionButton add_report;
    ReportsAdapter adapter;
    RecyclerView report_view;

    private String jobId,startDate,endDate;

    List<ProjectDataModel> reportModel = new ArrayList<>();
    /**
     * The running loads; they are dropped when the view is destroyed.
     */
    final CompositeDisposable disposable=new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with an arguments bundle, or getArguments() returns null
        // and this line throws; a missing key gives null, which is passed into the request as is.
        jobId = getArguments().getString("job_id");
        startDate = getArguments().getString("sDate");
        endDate = getArguments().getString("eDate");

        View view = inflater.inflate(R.layout.fragment_report, container, false);

        no_report = view.findViewById(R.id.no_report);
        loading = view.findViewById(R.id.loading);
        main_container = view.findViewById(R.id.main_container);
        report_view = view.findViewById(R.id.report_view);
        add_report = view.findViewById(R.id.add_report);

        add_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 is the value onActivityResult checks before reloading.
                startActivityForResult(new Intent(getActivity(), UploadReport.class),100);
            }
        });

        // Runs on every view creation, so a fragment whose view was destroyed and rebuilt loads
        // its reports again.
        getReports();

        return view;
    }

    private void getReports() {

        // The label keeps blinking until a success callback clears the animation and hides it.
        Animation blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        loading.setAnimation(blink);
        blink.start();

        try {
            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);


            // The user id comes from stored preferences under Constant.USER_ID. subscribeOn(io)
            // keeps the network call off the main thread, and observeOn(mainThread) lets the
            // callbacks touch views; adding the observer to disposable lets onDestroyView cancel
            // it.
            disposable.add(apiService.getReports(UserPreferences.getUserPreferences().getString(getActivity(),Constant.USER_ID),jobId,startDate,endDate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<ReportDataModel>() {
                        @Override
                        public void onSuccess(ReportDataModel data) {

                            // The flag is compared as a string, so any value other than "1", for
                            // example "0", takes the else branch and shows no_report instead of
                            // the list.
                            if (data.getSuccess().equals("1")) {

                                loading.clearAnimation();
                                loading.setVisibility(View.GONE);
                                main_container.setVisibility(View.VISIBLE);
                                no_report.setVisibility(View.GONE);
                                // Each success shows the list, which an earlier failure may have
                                // hidden, with a fresh layout manager and adapter.
                                report_view.setVisibility(View.VISIBLE);
                                report_view.setLayoutManager(new LinearLayoutManager(getActivity()));
                                report_view.setAdapter(new ReportsAdapter(data.getProject(),getActivity()));
                            }

                            else {
                                main_container.setVisibility(View.VISIBLE);
                                loading.clearAnimation();
                                loading.setVisibility(View.GONE);
                                report_view.setVisibility(View.GONE);
                                no_report.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request ends in the same empty state as a non-"1" answer.
                            Log.e("Error in expenses ",e.toString());
                            main_container.setVisibility(View.VISIBLE);
                            no_report.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            report_view.setVisibility(View.GONE);
                        }
                    }));

        }catch (Exception e){
            Log.e("Exception in expenses",e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes answers nothing.
        disposable.clear();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled upload, or any other request code, leaves the shown list unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            getReports();

        }
    }
}
