/*
 * Shows the park choice and points the shared toolbar's navigation icon at the drawer. A tap
 * stores the park in preferences before creating its fragment, so the next screen reads the new
 * location. The swap is added to the back stack.
 */
package com.obverix.dotit.carthageland.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.HomeActivity;

/**
 * The park choice: Tunis or Hammamet. The choice is stored as the location that every park screen
 * reads, then that park's home screen replaces this one.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    View view;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.choice_tunis).setOnClickListener(this);
        view.findViewById(R.id.choice_hammamet).setOnClickListener(this);

        TextView mTitle = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.choose_park));

        // Resets the toolbar to the menu icon, replacing the back arrow that other screens set.
        HomeActivity.toolbar.setNavigationIcon(R.drawable.drawer_menu_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.openDrawer();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        // Only choice_tunis and choice_hammamet have this listener, so any other id is taken as
        // Hammamet. PlanFragment and RestaurantsFragment compare the stored location against these
        // two constants.
        if (v.getId() == R.id.choice_tunis) {
            getPreferences().setCarthageLandLocation(Constants.Parameters.CL_TUNIS);
            fragment = new ParcChoiceTunisFragment();
        } else {
            getPreferences().setCarthageLandLocation(Constants.Parameters.CL_HAMMAMET);
            fragment = new ParcChoiceHmammametFragment();
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, fragment).addToBackStack(null).commit();
    }
}
