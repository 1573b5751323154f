/*
 * Lists the crew members returned by the server's crew request in a RecyclerView, with a blinking
 * loading label while the request runs. onCreateView finds the views, sets a vertical layout
 * manager once and starts the single load in getPnpCrewMembers; nothing else reloads the list. The
 * response arrives on the main thread and either fills the list through PnpListAdapter or shows
 * the no_pnp message. The request is held in compositeDisposable so onDestroyView can drop it.
 */
package com.tallelin.mydreamapp.ui.fragment;

import android.os.Bundle;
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
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.adapters.PnpListAdapter;
import com.tallelin.mydreamapp.model.PNPList;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class PnpCrewFragment extends Fragment {

    RecyclerView crew_viewer;
    /**
     * Set on a successful response and attached to crew_viewer.
     */
    PnpListAdapter adapter;
    TextView no_pnp;
    TextView loading;
    LinearLayout main_view;
    /**
     * The running load; it is dropped when the view is destroyed.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    public PnpCrewFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pnp_crew, container, false);

        crew_viewer = view.findViewById(R.id.crew_viewer);
        no_pnp = view.findViewById(R.id.no_pnp);
        loading = view.findViewById(R.id.loading);

        main_view = view.findViewById(R.id.main_container1);

        // Set once here; a success only attaches an adapter, so this vertical layout stays in use.
        crew_viewer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        getPnpCrewMembers();

        return view;

    }

    private void getPnpCrewMembers() {
        try {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            loading.setAnimation(anim);
            loading.setVisibility(View.VISIBLE);
            anim.start();
            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);

            // The request takes no parameters; it runs on the io thread and its callbacks run on
            // the main thread, where views can change.
            compositeDisposable.add(apiService.getPnpCrew()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<PNPList>() {
                        @Override
                        public void onSuccess(PNPList pnpList) {
                            // Any success value other than "1" shows no_pnp over a hidden list.
                            // This branch does not change the loading label, which stays as it was
                            // set at the start of the load.
                            if (pnpList.getSuccess().equals("1")) {
                                loading.clearAnimation();
                                loading.setVisibility(View.GONE);
                                main_view.setVisibility(View.VISIBLE);
                                crew_viewer.setVisibility(View.VISIBLE);
                                no_pnp.setVisibility(View.GONE);
                                adapter = new PnpListAdapter(getActivity(), pnpList.getData());
                                crew_viewer.setAdapter(adapter);
                            } else {
                                main_view.setVisibility(View.VISIBLE);
                                no_pnp.setVisibility(View.VISIBLE);
                                crew_viewer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors end in a fixed view state: the label is stopped and hidden,
                            // the container shows no_pnp, the list is hidden and a short toast
                            // appears.
                            Log.e("onError", "onError: " + e.getMessage());
                            loading.clearAnimation();
                            loading.setVisibility(View.GONE);
                            main_view.setVisibility(View.VISIBLE);
                            no_pnp.setVisibility(View.VISIBLE);
                            crew_viewer.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Connection failed...", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {
            // Reached when setting up the request throws, before any callback runs; it leaves the
            // views in the same state as onError.
            e.printStackTrace();
            loading.clearAnimation();
            loading.setVisibility(View.GONE);
            main_view.setVisibility(View.VISIBLE);
            no_pnp.setVisibility(View.VISIBLE);
            crew_viewer.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Connection failed...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * clear() rather than dispose() leaves the composite usable for a load started after the view
     * is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes answers nothing.
        compositeDisposable.clear();
    }
}
