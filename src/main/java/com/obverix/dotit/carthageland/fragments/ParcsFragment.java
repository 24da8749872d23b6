/*
 * Lists the parks of the stored site in a vertical RecyclerView and opens a details screen for the
 * tapped one. onCreateView maps the location preference to a site name and calls getParcsList,
 * whose callback fills mParcsList and sets a ParcsAdapter carrying a click listener. That listener
 * writes the park's code and name to static fields of ParcDetailsActivity before starting it. The
 * toolbar back arrow removes this fragment and pops the back stack, but only while it is the
 * fragment shown in flContent.
 */
package com.obverix.dotit.carthageland.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.activities.ParcDetailsActivity;
import com.obverix.dotit.carthageland.adapters.ParcsAdapter;
import com.obverix.dotit.carthageland.global.APIClient;
import com.obverix.dotit.carthageland.global.APIInterface;
import com.obverix.dotit.carthageland.global.ParcItemClickListener;
import com.obverix.dotit.carthageland.models.Parc;
import com.obverix.dotit.carthageland.models.ParcResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParcsFragment extends BaseFragment implements ParcItemClickListener {

    RecyclerView mParcsRecycler;
    View mView;

    private ArrayList<Parc> mParcsList = new ArrayList<>();

    public APIInterface mApiInerface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.parcs_fragment, container, false);

        // HomeActivity.toolbar is a shared static toolbar, so this icon and listener stay after
        // the user leaves this screen; the instanceof check below stops the listener from acting
        // for other fragments.
        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the fragment is detached, getFragmentManager returns null, and the tap
                // opens the drawer instead.
                if (getFragmentManager() != null) {
                    if (getFragmentManager().findFragmentById(R.id.flContent) instanceof ParcsFragment) {
                        navigateToHomeFragment();
                    }
                } else {
                    HomeActivity.openDrawer();
                }
            }
        });
        mParcsRecycler = (RecyclerView) mView.findViewById(R.id.parcs_recycler);
        mParcsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // "CLTunis" requests "Tunis" and "CLHammamet" requests "Hammamet", both with no category;
        // any other value sends no request, and the list stays empty.
        if (getPreferences().getCarthageLandLocation().toString().equals("CLTunis")) {
            getParcsList("Tunis", null);
        } else if (getPreferences().getCarthageLandLocation().toString().equals("CLHammamet")) {
            getParcsList("Hammamet", null);
        }

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("Nos parcs");

        return mView;
    }


    public void getParcsList(String location,String cat) {
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        // Shown before the request; each onResponse branch and onFailure hide it, provided the
        // fragment still has an activity.
        showProgressBar();
        mApiInerface.getParcsList(getPreferences().getToken(), location,cat).enqueue(new Callback<ParcResponse>() {
            @Override
            public void onResponse(Call<ParcResponse> call, Response<ParcResponse> response) {
                if (getActivity() == null) return;
                Log.d("TAG", "" + response);
                // An empty list or a failed response toasts a message and keeps the previous
                // adapter, if any.
                if (response.isSuccessful() && response.body() != null && response.body().getResponse() != null) {
                    if (!response.body().getResponse().isEmpty()) {
                        mParcsList.clear();
                        for (int i = 0; i < response.body().getResponse().size(); i++) {
                            Parc parcData = response.body().getResponse().get(i);
                            Log.e("TAG",parcData.getName().toString());
                            // Results are appended to mParcsList, cleared before the loop.
                            mParcsList.add(parcData);
                        }
                        hideProgressBar();
                        hideProgressBar();
                        // The values are written to static fields before startActivity; nothing is
                        // put in the Intent.
                        ParcItemClickListener listener = new ParcItemClickListener() {
                            @Override
                            public void onItemClicked(Parc parcData) {
                                ParcDetailsActivity.SelectedParcCode = parcData.getCode();
                                ParcDetailsActivity.SelectedAttractionName = parcData.getName();
                                Intent intent = new Intent(getActivity(), ParcDetailsActivity.class);
                                startActivity(intent);
                            }
                        };
                        // A new adapter is built on each successful load, with the location
                        // preference and the listener above.
                        mParcsRecycler.setAdapter(new ParcsAdapter(mParcsList, getPreferences().getCarthageLandLocation(), getActivity(), listener));
                    } else {
                        hideProgressBar();
                        Toast.makeText(getActivity(), getString(R.string.error_empty_list), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ParcResponse> call, Throwable t) {
                if (getActivity() == null) return;
                hideProgressBar();
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                call.cancel();
            }
        });
    }

    /**
     * Left empty; taps reach the anonymous listener passed to ParcsAdapter instead.
     */
    @Override
    public void onItemClicked(Parc parc) {

    }

    private void closeFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }


    /**
     * Removes this fragment, printing rather than throwing any error, and then pops the back stack
     * even if the removal failed.
     */
    private void navigateToHomeFragment() {
        try {
            closeFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
