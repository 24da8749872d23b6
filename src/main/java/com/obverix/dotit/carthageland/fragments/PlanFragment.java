/*
 * Picks the plan image from the stored park location and sets the toolbar title. The toolbar's
 * navigation icon and listener stay as the previous screen set them.
 */
package com.obverix.dotit.carthageland.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;

/**
 * The plan of the chosen park, picked from the stored location.
 */
public class PlanFragment extends BaseFragment {

    View mView;
    ImageView mPlanImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_plan, container, false);

        mPlanImage = (ImageView) mView.findViewById(R.id.iv_plan);
        // Only the two known locations choose an image; any other stored value leaves whatever
        // image the layout gives iv_plan.
        if (getPreferences().getCarthageLandLocation().equals(Constants.Parameters.CL_TUNIS)) {
            mPlanImage.setImageResource(R.drawable.plan_tunis);
        } else if (getPreferences().getCarthageLandLocation().equals(Constants.Parameters.CL_HAMMAMET)) {
            mPlanImage.setImageResource(R.drawable.plan_hammamet);
        }

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("Plan du parc");

        return mView;
    }
}
