/*
 * Fetches the restaurants of the stored park with Retrofit and lists them in a RecyclerView. The
 * stored location selects the "Tunis" or "Hammamet" query, and RESTAURANTS_PARAM is sent as cat.
 * Every poi of every returned parc becomes one row. Back navigation removes this screen and pops
 * the back stack rather than building a new fragment.
 */
package com.obverix.dotit.carthageland.fragments;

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
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.adapters.RestaurantsAdapter;
import com.obverix.dotit.carthageland.global.APIClient;
import com.obverix.dotit.carthageland.global.APIInterface;
import com.obverix.dotit.carthageland.models.POI;
import com.obverix.dotit.carthageland.models.Parc;
import com.obverix.dotit.carthageland.models.ParcResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chosen site's restaurants: the pois of every parc that getParcsList returns for the
 * RESTAURANT category.
 */
public class RestaurantsFragment extends BaseFragment {

    RecyclerView mRestaurantsRecycler;
    View mView;

    private ArrayList<POI> mRestaurantsList = new ArrayList<>();

    public APIInterface mApiInerface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_restaurants, container, false);

        // Navigates only while this fragment is in flContent; with no fragment manager, the drawer
        // opens instead.
        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFragmentManager() != null) {
                    if (getFragmentManager().findFragmentById(R.id.flContent) instanceof RestaurantsFragment) {
                        navigateToHomeFragment();
                    }
                } else {
                    HomeActivity.openDrawer();
                }
            }
        });
        mRestaurantsRecycler = (RecyclerView) mView.findViewById(R.id.restaurants_recycler);
        mRestaurantsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // With any other stored location, no request is made, the progress bar never shows and the
        // list stays empty.
        if (getPreferences().getCarthageLandLocation().equals(Constants.Parameters.CL_TUNIS)) {
            getRestaurantsList("Tunis");
        } else if (getPreferences().getCarthageLandLocation().equals(Constants.Parameters.CL_HAMMAMET)) {
            getRestaurantsList("Hammamet");
        }

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("Nos restaurants");

        return mView;
    }


    public void getRestaurantsList(String location) {
        // APIClient hands back one shared Retrofit whose callbacks run on the main looper, so the
        // callback below may touch views and Toasts directly.
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        showProgressBar();
        mApiInerface.getParcsList(getPreferences().getToken(), location, Constants.Parameters.RESTAURANTS_PARAM).enqueue(new Callback<ParcResponse>() {
            @Override
            public void onResponse(Call<ParcResponse> call, Response<ParcResponse> response) {
                Log.d("TAG", "" + response);
                // A non-2xx status, a missing body or a null list all count as a server error.
                // Only a list that is present but empty gives the empty-list message.
                if (response.isSuccessful() && response.body() != null && response.body().getResponse() != null) {
                    if (!response.body().getResponse().isEmpty()) {
                        // Every poi of every returned parc is one restaurant row.
                        for (Parc parcData : response.body().getResponse()) {
                            // Rows from all parcs are joined in response order: two parcs with 3
                            // and 2 pois give 5 rows.
                            mRestaurantsList.addAll(parcData.getPois());
                        }
                        hideProgressBar();
                        mRestaurantsRecycler.setAdapter(new RestaurantsAdapter(mRestaurantsList, getPreferences().getCarthageLandLocation(), getActivity()));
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
                hideProgressBar();
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                // Cancelling the failed call only marks it canceled; nothing retries it.
                call.cancel();
            }
        });
    }

    private void closeFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }


    /**
     * Removes this fragment, then pops the most recent back-stack transaction. If the removal
     * fails, the error is logged and the pop still runs.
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
