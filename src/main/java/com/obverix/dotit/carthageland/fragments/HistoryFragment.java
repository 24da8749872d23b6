/*
 * Loads the client's purchase history when the view is created. getHistory posts the client id
 * with Volley, and parseJSONResponse turns each element of the reply's "response" array into a
 * Historique row. A single progressDoalog spans the request: a "200" code dismisses it before the
 * list is built, while any other code or a network error turns it into an error alert. The
 * toolbar's back arrow is rebound here to open a new SmilesFragment.
 */
package com.obverix.dotit.carthageland.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.obverix.dotit.carthageland.adapters.HistoryAdapter;
import com.obverix.dotit.carthageland.models.Historique;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the client's purchases from Constants.historiqueUrl in a RecyclerView.
 */
public class HistoryFragment extends BaseFragment {

    View view;
    RecyclerView mHistoryRecycler;
    private SweetAlertDialog progressDoalog;
    private ArrayList<Historique> mHistoryList = new ArrayList<>();

    String TAG = HistoryFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);

        mHistoryRecycler = (RecyclerView) view.findViewById(R.id.history_recycler);
        mHistoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Toolbar back arrow returns to the smiles screen, or opens the drawer
        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        // Acts only while this fragment occupies flContent; if the fragment manager is null, the
        // shared drawer opens instead.
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    Fragment currentFrag = getFragmentManager().findFragmentById(R.id.flContent);
                    if (currentFrag instanceof HistoryFragment)
                        navigateToSmilesFragment();
                } else {
                    HomeActivity.openDrawer();
                }
            }
        });

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("Historique des achats");

        // The request starts on every onCreateView, so returning to this screen from the back
        // stack fetches the history again.
        getHistory();

        return view;
    }

    private void closeFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(HistoryFragment.this)
                .commit();
    }

    /**
     * Removes this screen, then replaces flContent with a new SmilesFragment on the back stack,
     * rather than popping back to an earlier entry.
     */
    private void navigateToSmilesFragment() {
        Fragment fragment;
        try {
            closeFragment();
            fragment = SmilesFragment.class.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            fragment = null;
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, fragment).addToBackStack(null)
                .commit();
    }

    public void getHistory() {

        // Preloader
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        // The dialog stays cancelable, so the user can dismiss it while loading; the callbacks
        // keep using the same instance.
        progressDoalog.show();

        try
        {
            RequestQueue queue = Volley.newRequestQueue(getActivity());

            JSONObject jsonBody = new JSONObject();
            // Sent as a JSON number, e.g. {"id_client":42}, like ConvertFragment does.
            jsonBody.put("id_client", Integer.parseInt(getPreferences().getUserId()));
            final String requestBody = jsonBody.toString();

            // Volley delivers both callbacks on the main thread, so they can update the dialog and
            // the RecyclerView directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.historiqueUrl,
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
                            // A failed request, such as no connection, a timeout or an HTTP error
                            // status, reuses the spinner as the error alert.
                            progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
                            Log.e("VOLLEYY", error.toString());
                        }
                    }
            )
            {
                // Sends the stored session token in X-Auth-Token on each request.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("X-Auth-Token", getPreferences().getToken());
                    return params;
                }

                // Overrides StringRequest's form body so the JSON text is sent as UTF-8 bytes,
                // paired with the JSON content type below.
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

    public String  parseJSONResponse(String response) {

        try
        {
            JSONObject json = new JSONObject(response);

            String code = json.getString("code");
            Log.e(TAG, String.valueOf(code));

            // The dialog is dismissed before the array is parsed, so a malformed element lands in
            // the catch below with no dialog showing.
            if (code.equals("200"))
            {
                progressDoalog.dismiss();

                // Each element must hold id_historique, creationDate and montant. getString
                // converts numbers to text, so a montant of 12.5 is stored as "12.5". A missing
                // key throws and stops the loop.
                JSONArray historyArray = json.getJSONArray("response");

                for (int i = 0; i < historyArray.length(); i++)
                {
                    JSONObject objects = (JSONObject) historyArray.get(i);

                    Historique historique = new Historique();
                    historique.setId_historique(objects.getString("id_historique"));
                    historique.setCreationDate(objects.getString("creationDate"));
                    historique.setMontant(objects.getString("montant"));
                    mHistoryList.add(historique);
                }

                // The adapter is set once, after the loop. A "200" reply with an empty array
                // leaves an empty list and shows no message.
                mHistoryRecycler.setAdapter(new HistoryAdapter(mHistoryList, getActivity()));

            }
            else
            {
                // Any code other than "200" shows the fb_connect_canceled text; the server's
                // message only goes to the log.
                progressDoalog.setTitleText("Erreur!").setContentText(getString(R.string.fb_connect_canceled)).setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
                Log.e("msgErr ", json.getString("message"));
            }

            return code;

        }
        catch (JSONException e) {

            e.printStackTrace();
            // A reply that is not a JSON object, or that lacks code or response, ends here and
            // returns "250".
            return "250";
        }
    }
}
