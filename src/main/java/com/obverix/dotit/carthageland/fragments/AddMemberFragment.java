/*
 * Validates three text fields, posts them as a JSON body with Volley, and reads a code from the
 * reply. One SweetAlertDialog, progressDoalog, is created in addMember and shared by both
 * callbacks. A code of "200" dismisses it and shows a new FamilyFragment. Any other code, or a
 * network error, turns it into an error alert in place. The toolbar is HomeActivity's static one,
 * so the back-arrow listener set here replaces whatever the previous screen had set.
 */
package com.obverix.dotit.carthageland.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.custom.CustomEditText;
import com.obverix.dotit.carthageland.custom.CustomTextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a family member (firstname, lastname, kinship) through Constants.setClientUsers, then
 * returns to a new FamilyFragment.
 */
public class AddMemberFragment extends BaseFragment {

    View view;
    CustomEditText firstname, lastname, lienParente;
    CustomTextView btn_add;

    private SweetAlertDialog progressDoalog;

    String TAG = AddMemberFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_add_member, container, false);

        firstname = (CustomEditText) view.findViewById(R.id.txt_firstname);
        lastname = (CustomEditText) view.findViewById(R.id.txt_lastname);
        lienParente = (CustomEditText) view.findViewById(R.id.txt_lien_parente);
        btn_add = (CustomTextView) view.findViewById(R.id.btn_add_member);

        // Toolbar back arrow returns to the family screen, or opens the drawer
        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        // Navigates only while this fragment is still the one in flContent, so a leftover listener
        // does nothing once another screen is shown. When there is no fragment manager (fragment
        // detached), the drawer opens instead.
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    Fragment currentFrag = getFragmentManager().findFragmentById(R.id.flContent);
                    if (currentFrag instanceof AddMemberFragment)
                        navigateToFamilyFragment();
                } else {
                    HomeActivity.openDrawer();
                }
            }
        });

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("Ajouter un membre");

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in screen order, and only the first empty one is flagged:
                // with firstname filled and both others empty, only lastname gets the error and
                // the focus. TextUtils.isEmpty counts null and zero length as empty, so a field
                // holding only spaces passes.
                CustomEditText focusView = null;

                if (TextUtils.isEmpty(firstname.getText())) {
                    focusView = firstname;
                } else if (TextUtils.isEmpty(lastname.getText())) {
                    focusView = lastname;
                } else if (TextUtils.isEmpty(lienParente.getText())) {
                    focusView = lienParente;
                }

                if (focusView != null) {
                    focusView.setError(getString(R.string.error_field_required));
                    focusView.requestFocus();
                } else {
                    addMember();
                }
            }
        });

        return view;
    }

    /**
     * The commit is asynchronous, and transactions run in commit order, so this removal runs
     * before the replace that navigateToFamilyFragment commits right after it.
     */
    private void closeFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(AddMemberFragment.this)
                .commit();
    }

    /**
     * FamilyFragment removed itself before opening this screen, so popping the back stack would
     * leave flContent empty: a new FamilyFragment is shown instead.
     */
    private void navigateToFamilyFragment() {
        Fragment fragment;
        try {
            closeFragment();
            fragment = FamilyFragment.class.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            fragment = null;
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, fragment).addToBackStack(null)
                .commit();
    }

    public void addMember() {

        // Preloader
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        // The dialog is cancelable, so the user can dismiss the spinner while the request is
        // pending; the callbacks still run and update the same dialog object.
        progressDoalog.show();

        try
        {
            RequestQueue queue = Volley.newRequestQueue(getActivity());

            JSONObject jsonBody = new JSONObject();
            // The body takes the form
            // {"id_client":17,"firstname":"A","lastname":"B","lienParente":"C"}. The stored user
            // id string is parsed so that it goes out as a JSON number, and the three fields are
            // sent as entered, untrimmed.
            jsonBody.put("id_client", Integer.parseInt(getPreferences().getUserId()));
            jsonBody.put("firstname", firstname.getText().toString());
            jsonBody.put("lastname", lastname.getText().toString());
            jsonBody.put("lienParente", lienParente.getText().toString());
            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.setClientUsers,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "Response is " + response);
                            Log.i("VOLLEY", response);
                            parseJSONResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Turns the open progress dialog into an error alert with an OK button
                            // instead of opening a second dialog.
                            progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
                            Log.e("VOLLEYY", error.toString());
                        }
                    }
            )
            {
                // The session token is read from preferences each time Volley asks for headers and
                // is sent as X-Auth-Token, the same header the Retrofit calls in APIInterface use.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("X-Auth-Token", getPreferences().getToken());
                    return params;
                }

                // Sends the prebuilt JSON string as UTF-8 bytes instead of StringRequest's
                // form-encoded params; getBodyContentType below declares the same encoding so the
                // server reads it as JSON.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        Log.e("requestBody ",requestBody);
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType()
                {
                    return "application/json; charset=utf-8";
                }
            };

            queue.add(stringRequest);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Reads "code" with getString, which also turns a numeric 200 into "200", so both forms match.
     * The listener in addMember does not use the returned code.
     */
    public String  parseJSONResponse(String response) {

        try
        {
            JSONObject json = new JSONObject(response);

            String code = json.getString("code");
            Log.e(TAG, String.valueOf(code));

            if (code.equals("200"))
            {
                progressDoalog.dismiss();
                navigateToFamilyFragment();
            }
            else
            {
                // The error text comes from fb_connect_canceled, and the server's "message" is
                // only logged. A reply without "message" throws here, after the dialog has already
                // switched to the error alert.
                progressDoalog.setTitleText("Erreur!").setContentText(getString(R.string.fb_connect_canceled)).setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
                Log.e("msgErr ", json.getString("message"));
            }

            return code;

        }
        catch (JSONException e) {

            e.printStackTrace();
            // Reached when the reply is not a JSON object or lacks "code"; the progress dialog is
            // left as it was and "250" is returned.
            return "250";
        }
    }
}
