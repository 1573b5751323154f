/*
 * Shows the expenses of one job over a date range, with the job id and both dates taken from the
 * fragment arguments. onCreateView reads those arguments, binds the views and their listeners,
 * then starts a single load. Binding has to come first because the load and its callbacks write to
 * those views. The request runs on an io thread and its answer is handled on the main thread,
 * where it either fills the RecyclerView or shows the tappable add-expense prompt. The load is
 * held in the disposable container so that onDestroyView can drop it.
 */
package com.tallelin.mydreamapp.ui.fragment;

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
import com.tallelin.mydreamapp.adapters.ExpensesListAdapter;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.ExpensesListModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.ui.activities.AddEditExpenses;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class ExpensesFragment extends Fragment{

    RecyclerView exp_list;

    FloatingActionButton addExpenses;
    TextView loading,addExpensesTv;
    LinearLayout main_container;

    ExpensesListAdapter adapter;

    private String startDate;
    private String endDate;
    private String jobId;
    int firstVisibleInListview;
    /**
     * Vertical delta from the last onScrolled call: positive after scrolling toward later rows,
     * zero or negative after scrolling toward earlier rows or not moving.
     */
    int y;
    /**
     * True while the last idle check has shown the floating button; the next idle check then hides
     * it.
     */
    boolean check = false;
    /*The running load; it is dropped when the view is destroyed.*/
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Bundle.getString gives null for a missing key, and these three values go unchanged into
        // the request, so callers must supply job_id, sDate and eDate.
        jobId = getArguments().getString("job_id");
        startDate = getArguments().getString("sDate");
        endDate = getArguments().getString("eDate");

        View view = inflater.inflate(R.layout.fragment_expenses,container,false);

        // Must run before getExpenses, which uses loading and whose callbacks use main_container,
        // addExpensesTv and exp_list, all bound here.
        initViewsAndSetOnClickListeners(view);

        getExpenses();

        return view;
    }

    private void getExpenses() {

        // The blink marks the wait; every onSuccess branch clears it again.
        Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        loading.setAnimation(startAnimation);
        startAnimation.start();

        try{

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

            // The user id comes from stored preferences. subscribeOn puts the network call on an
            // io thread and observeOn brings the answer back to the main thread, where views may
            // be touched.
            compositeDisposable.add(apiInterface.getExpenses(UserPreferences.getUserPreferences().getString(getActivity(),Constant.USER_ID),jobId,startDate,endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<ExpensesListModel>() {
                @Override
                public void onSuccess(ExpensesListModel expensesDataModel) {

                    // Only "1" with a non-null project list fills the list. "0", any other value,
                    // and "1" without projects all end in the same state: loading hidden, list
                    // hidden, add-expense prompt shown.
                    if (expensesDataModel.getSuccess().equals("1")){

                        if (expensesDataModel.getProject() != null){

                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            main_container.setVisibility(View.VISIBLE);
                            addExpensesTv.setVisibility(View.GONE);
                            // A fresh layout manager and adapter are built from this answer's
                            // project list.
                            exp_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                            exp_list.setAdapter(new ExpensesListAdapter(expensesDataModel.getProject(), getActivity()));

                        }else if (expensesDataModel.getProject() == null){

                            loading.clearAnimation();
                            addExpensesTv.setVisibility(View.VISIBLE);
                            main_container.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            exp_list.setVisibility(View.GONE);

                        }

                    }else if (expensesDataModel.getSuccess().equals("0")){

                        loading.clearAnimation();
                        addExpensesTv.setVisibility(View.VISIBLE);
                        main_container.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        exp_list.setVisibility(View.GONE);

                    }else {

                        loading.clearAnimation();
                        addExpensesTv.setVisibility(View.VISIBLE);
                        main_container.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        exp_list.setVisibility(View.GONE);

                    }

                }

                @Override
                public void onError(Throwable e) {
                    Log.e("Error in expenses ",e.toString());

                    // Logs the failure and, like an empty answer, shows the add-expense prompt
                    // with loading and the list hidden.
                    addExpensesTv.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    exp_list.setVisibility(View.GONE);
                }
            }));

        }catch (Exception e){
            // Only failures raised while building and subscribing the request land here; errors
            // from the call itself arrive in onError.
            Log.e("Exception in expenses",e.toString());
        }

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

        main_container = view.findViewById(R.id.main_container);

        /*recyclerView*/
        exp_list = view.findViewById(R.id.exp_list);
        // onScrolled keeps only the last dy, and each stop of scrolling toggles the button. With
        // check false it shows only if that dy was 0 or less; with check true it hides whatever
        // the direction. Trace: a stop after dy 12 with check false does nothing, a stop after dy
        // -8 shows it and sets check, and the next stop hides it and resets y and check.
        exp_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

        // The floating button and the text prompt open the same AddEditExpenses screen; this
        // fragment has no onResume, so nothing here reloads the list on return.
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

}
