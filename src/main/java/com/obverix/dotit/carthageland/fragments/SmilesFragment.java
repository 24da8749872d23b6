/*
 * Shows the user's points balance and leads to the history and conversion screens. onCreateView
 * binds the labels and wires the toolbar and button clicks. It then posts the stored email to the
 * balance endpoint through Volley, with the stored token as a header. The progress dialog opened
 * by getNbPoints is shared with both response paths. parseJSONResponse either dismisses that
 * dialog and writes the balance into nb_points, or the same dialog is turned into an error alert.
 */
package com.obverix.dotit.carthageland.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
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
import com.obverix.dotit.carthageland.application.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmilesFragment extends BaseFragment {

    /**
     * Views bound in onCreateView; nb_points is written later by parseJSONResponse when the
     * balance arrives.
     */
    TextView nb_points, btn_histo, conv_pts;
    BaseApplication myApp;
    View view;
    /**
     * Progress dialog opened by getNbPoints and reused by both response paths, which either
     * dismiss it or switch it in place to an error alert.
     */
    private SweetAlertDialog progressDoalog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_smiles, container, false);
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Mes points");
        myApp = (BaseApplication) getActivity().getApplication();

        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    HomeActivity.openDrawer();
                }
            }
        });

        nb_points = (TextView) view.findViewById(R.id.nbpoints);
        btn_histo = (TextView) view.findViewById(R.id.btn_histo);

        // This drawer icon replaces the back arrow set just above, so the drawer icon is the one
        // the toolbar shows; the click listener still opens the drawer.
        HomeActivity.toolbar.setNavigationIcon(R.drawable.drawer_menu_ic);

        btn_histo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goTo(HistoryFragment.class);
            }
        });

        conv_pts = (TextView) view.findViewById(R.id.conv_pts);

        conv_pts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goTo(ConvertFragment.class);
            }
        });

        // The email saved in preferences selects whose balance is requested, and the progress
        // dialog stays up until the answer arrives.
        final String email1 = getPreferences().getEmail();
        getNbPoints(email1);

        return view;
    }

    /**
     * Always returns 0; the real balance reaches the screen later through parseJSONResponse. Each
     * call opens a new progress dialog that the user can cancel, then posts the request.
     */
    public int getNbPoints(final String email) {

        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();
        StringRequest stringRequest;
        try {
            // A new request queue is built on every call, and stopped when its request ends.
            final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            final JSONObject jsonBody = new JSONObject();
            // The body is {"email": email}; with a null email, org.json's put drops the key and
            // the body becomes {}.
            jsonBody.put("email", email);
            final String requestBody = jsonBody.toString();
            stringRequest = new StringRequest(Request.Method.POST, Constants.soldeWithEmailUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestQueue.stop();
                    Log.e("Smiles", "Response is " + response);
                    Log.i("VOLLEY", response);
                    parseJSONResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    // Network or HTTP failures reuse the open progress dialog, turning it into an
                    // error alert with an OK button instead of opening a second dialog.
                    progressDoalog.setTitleText("Erreur!")
                            .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    Log.e("VOLLEYY", error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("X-Auth-Token", getPreferences().getToken());
                    return params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        Log.e("requestBody ", requestBody);
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Builds the target through its no-argument constructor and swaps it into flContent using the
     * activity's support fragment manager; adding it to the back stack lets Back return to this
     * points screen.
     */
    public void goTo(Class fragmentClass) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit();
    }

    /**
     * Like goTo, but it uses the manager this fragment is attached to and tags the new fragment
     * with tag. Instantiation errors reach the caller instead of being caught.
     */
    public void fragmentreplace(Class fragmentClass, String tag) throws IllegalAccessException, java.lang.InstantiationException {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = (Fragment) fragmentClass.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent, fragment, tag);
        fragmentTransaction.addToBackStack("tag");
        fragmentTransaction.commit();
    }

    /**
     * Returns the response's code string, or "250" when the text is not valid JSON or lacks a
     * needed field. For {"code":"200","response":"120"} it dismisses the dialog, shows 120 and
     * returns "200".
     */
    public String parseJSONResponse(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("code");
            Log.e("Scan json", String.valueOf(code));
            // Only the string "200" counts as success; any other code turns the dialog into an
            // error alert.
            if (code.equals("200")) {
                String value = jsonObject.getString("response");
                progressDoalog.dismiss();
                nb_points.setText(value);

            } else {
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Une erreur est survenue, veuillez essayer plus tard.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                // The server message is only logged. If this field is missing, the JSONException
                // is caught below, and the dialog, already an error alert, is left as it is.
                String msgErr = jsonObject.getString("message");
                Log.e("msgErr ", msgErr);
            }
            return code;

        } catch (JSONException e) {
            e.printStackTrace();
            // The type check keeps the error already shown by the else branch from being replaced
            // by the connection message; only a dialog that is still spinning gets that message.
            if (progressDoalog.getAlertType() == SweetAlertDialog.PROGRESS_TYPE)
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
            return "250";
        }
    }

}
