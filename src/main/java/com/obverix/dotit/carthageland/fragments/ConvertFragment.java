/*
 * Validation in the button listener set up by onCreateView leads to convertPoints, which opens a
 * spinner dialog and sends a JSON POST through a Volley queue made for that one request. The reply
 * goes to parseJSONResponse, which turns that same dialog into a success or error alert, so
 * progressDoalog is the state handed between these steps. Preferences hold the shared data: the
 * user id and token are read for the request, and the balance and card are written back after a
 * success. Leaving the screen removes this fragment first and then replaces the content frame with
 * another fragment.
 */
package com.obverix.dotit.carthageland.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.obverix.dotit.carthageland.custom.CustomEditText;
import com.obverix.dotit.carthageland.custom.CustomTextView;
import com.obverix.dotit.carthageland.models.Carte;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the user's points into a voucher. It checks the entered amount against the card's points,
 * or the stored balance without a card, posts it to Constants.convPtsUrl, then stores the remaining
 * balance the server returns.
 */
public class ConvertFragment extends BaseFragment {

    CustomTextView btn_conv;
    CustomTextView nb_pts;
    CustomEditText nb_pts_conv;

    View view;

    BaseApplication myApp;

    /**
     * Holds whichever dialog is current: the over-balance alert from the button, or the spinner
     * from convertPoints that the response handlers later change into the result alert.
     */
    private SweetAlertDialog progressDoalog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_convert, container, false);

        myApp = (BaseApplication) getActivity().getApplication();

        nb_pts = (CustomTextView) view.findViewById(R.id.nb_pts);
        nb_pts_conv = (CustomEditText) view.findViewById(R.id.nb_pts_conv);
        // The balance is kept as text in preferences, so " points" is only appended here for
        // display.
        nb_pts.setText(getPreferences().getBalancePts() + " points");
        btn_conv = (CustomTextView) view.findViewById(R.id.btn_conv);


        // Toolbar back arrow returns to the smiles screen, or opens the drawer
        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toolbar is a static field shared through the activity, so this listener can
                // still fire after the fragment is detached; getFragmentManager() is then null and
                // the else branch opens the drawer. While attached, a tap does nothing unless this
                // fragment is the one in flContent.
                if (getFragmentManager() != null) {
                    Fragment currentFrag = getFragmentManager().findFragmentById(R.id.flContent);
                    if (currentFrag instanceof ConvertFragment)
                        navigateToSmilesFragment();
                    }
                else
                {
                    HomeActivity.openDrawer();
                }
            }
        });



        btn_conv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View focusView = null;
                boolean cancel = false;

                // An empty field stops here: the error is shown on the field, focus moves to it,
                // and no request is sent.
                if (TextUtils.isEmpty(nb_pts_conv.getText()))
                {
                    nb_pts_conv.setError(getString(R.string.error_field_required));
                    focusView = nb_pts_conv;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();

                } else {

                    // The field takes digits only. A value above 2147483647 makes parseInt throw
                    // NumberFormatException: it is more than any balance, so it gets the message
                    // below.
                    int pts;
                    try {
                        pts = Integer.parseInt(nb_pts_conv.getText().toString());
                    } catch (NumberFormatException e) {
                        pts = Integer.MAX_VALUE;
                    }
                    // The limit comes from the card's solde_points, which the success handler
                    // updates with the getBalancePts() value shown in nb_pts. Without a card,
                    // the limit is that stored balance.
                    Carte card = getPreferences().getCard();
                    int card_pts = Integer.parseInt(card != null ? card.getSolde_points() : getPreferences().getBalancePts());

                    // An amount equal to the limit passes, so the whole balance can be converted,
                    // and 0 passes too and is sent as is. Example: with a limit of "120", entering
                    // 150 shows the alert below, while entering 120 calls convertPoints(120).
                    if (pts<=card_pts) {
                        convertPoints(pts);
                    }
                    else
                    {
                        // Reuses the progressDoalog field for a plain error alert; no request is
                        // made in this case.
                        progressDoalog = new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE);
                        progressDoalog.setTitleText("Erreur...");
                        progressDoalog.setContentText("Le solde saisi dépasse le solde des points disponible.");

                        progressDoalog.setConfirmText("OK");
                        progressDoalog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        progressDoalog.show();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Removes this fragment in a transaction of its own that is not added to the back stack.
     */
    private void closeFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(ConvertFragment.this)
                .commit();
    }

    /**
     * Two transactions are committed in order: the first removes this screen, the second puts a
     * new SmilesFragment into flContent and records that on the back stack.
     */
    private void navigateToSmilesFragment() {
        Fragment fragment;
        try {
            closeFragment();
            Class fragmentClass = SmilesFragment.class;
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            fragment = null;
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, fragment).addToBackStack(null)
                .commit();
    }


    /**
     * Sends {"id_client": user id, "pointsConvertir": n} to convPtsUrl; for example, stored id
     * "37" and n = 80 give {"id_client":37,"pointsConvertir":80}. The spinner is shown before the
     * request and stays until a listener changes it; it is cancelable, so Back can close it while
     * the request is still running.
     */
    public void convertPoints(int nb_points_toConv) {

        // Preloader
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();


        try
        {

            // A new queue is built on each call; each listener stops it after its single reply so
            // its dispatcher threads end.
            final RequestQueue queue = Volley.newRequestQueue(getActivity());

            JSONObject jsonBody = new JSONObject();
            // The stored user id is text; it is parsed so the server receives a JSON number.
            jsonBody.put("id_client", Integer.parseInt(getPreferences().getUserId()));
            jsonBody.put("pointsConvertir", nb_points_toConv);
            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.convPtsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            Log.e("Smiles", "Response is " + response);
                            Log.i("VOLLEY", response);
                            parseJSONResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            // Connection failures, timeouts and HTTP error statuses all arrive
                            // here, and the open spinner becomes a generic error alert.
                            progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
                            Log.e("VOLLEYY", error.toString());
                        }
                    }
            )
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("X-Auth-Token", getPreferences().getToken());
                    return params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        Log.e("requestBody ",requestBody);
                        // requestBody is fixed when the request is built; getBodyContentType below
                        // declares it as UTF-8 JSON to match these bytes.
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
     * Returns the reply's code as text, or "250" when the reply cannot be read as expected.
     * Android's getString turns a numeric code into text, so both 200 and "200" reach the success
     * branch.
     */
    public String  parseJSONResponse(String response) {

        try
        {
            // Declared final so the OK listener below can read remainingPoints from it after the
            // user taps the dialog.
            final JSONObject json = new JSONObject(response);

            final String code = json.getString("code");
            Log.e("Scan json" , String.valueOf(code));

            if (code.equals("200"))
            {
                // This only checks that "response" is present. If it is absent, this throws, the
                // catch turns the progress dialog into the error alert and returns "250".
                json.getString("response");

                // The remaining balance is stored at once, and the card's points with it, so that
                // dismissing the dialog with Back loses neither; the fields show it when the user
                // taps OK.
                String remaining = json.getJSONObject("response").getString("remainingPoints");
                getPreferences().setBalancePts(remaining);
                Carte card = getPreferences().getCard();
                // The Carte is rebuilt with the same number and type but the new points, because
                // its points are the limit the button's check reads next time.
                if (card != null) getPreferences().setCard(new Carte(card.getNum_carte(), remaining, card.getType(), getPreferences().getUserId()));
                // The spinner that is still open becomes the success alert; the listener runs only
                // when the user taps OK.
                progressDoalog.setTitleText("").setContentText("Votre voucher a été créé avec succès.").setConfirmText("OK").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        progressDoalog.dismissWithAnimation();

                        try {

                            JSONObject jresp = json.getJSONObject("response");
                            String new_Pts = jresp.getString("remainingPoints");
                            // Resets the amount field so the next conversion starts empty, then
                            // refreshes the balance text.
                            nb_pts_conv.setText("");
                            nb_pts.setText(new_Pts+"points");
                            nb_pts.setText(getPreferences().getBalancePts());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            }
            else
            {
                // Error replies must carry the text nested as message.message. A plain string
                // under "message" throws here and ends in the catch's error alert.
                JSONObject json_error = json.getJSONObject("message");
                String msgErr = json_error.getString("message");
                // The server's own message becomes the alert text.
                progressDoalog.setTitleText("Erreur!").setContentText(msgErr).setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);

                Log.e("msgErr ", msgErr);

            }

            return code;

        }
        catch (JSONException e) {

            e.printStackTrace();
            // Non-JSON bodies and missing keys all end here, with the same text as a network
            // failure.
            progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
            return "250";
        }

    }

    /**
     * Puts a new instance of fragClass into flContent under the given tag; the back-stack entry is
     * named "tag" whatever tag is passed. newInstance needs a public no-argument constructor and
     * throws otherwise.
     */
    public void fragmentreplace(Class fragClass,String tag) throws  IllegalAccessException, java.lang.InstantiationException {

        FragmentManager fragmentManager = getFragmentManager();

        Fragment frag = (Fragment) fragClass.newInstance();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.flContent, frag, tag);
        ft.addToBackStack("tag");
        ft.commit();

    }

}
