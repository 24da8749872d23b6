/*
 * Lists the user's family members and lets the user remove one or open the screen for adding one.
 * onCreateView sets up the toolbar and the add button, then getUsers posts the client id to
 * clientUsersUrl; parseJSONResponse reads the reply and addViews appends one row per member to the
 * _linearL container. Each row's trash icon asks for confirmation and calls delUserClient, whose
 * success handler empties the container and calls getUsers again so the list is rebuilt. The
 * progressDoalog field carries the spinner from each request to the handler that dismisses it or
 * changes it into an alert.
 */
package com.obverix.dotit.carthageland.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obverix.dotit.carthageland.custom.CustomTextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the add button; the rows' trash icons get
 * listeners of their own.
 */
public class FamilyFragment extends BaseFragment implements View.OnClickListener{

    View view;
    ImageView add_mbr;
    /**
     * Holds one inflated member row per family member. Rows are only ever appended, so the
     * container has to be emptied before the list is loaded again.
     */
    LinearLayout _linearL;
    BaseApplication myApp;

    private SweetAlertDialog progressDoalog;

    /**
     * Used as the log tag for replies and response codes.
     */
    String TAG = FamilyFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view =  inflater.inflate(R.layout.fragment_family, container, false);

        _linearL = (LinearLayout) view.findViewById(R.id.members);
        add_mbr = (ImageView) view.findViewById(R.id.add_mbr);

        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);

        // The toolbar is static and shared with the activity, so this replaces any listener left
        // by the previous screen. The drawer opens only while the fragment is attached; after
        // detaching, getFragmentManager() is null and a tap does nothing.
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getFragmentManager() != null)
                    HomeActivity.openDrawer();
            }

        });


       add_mbr.setOnClickListener(this);
       myApp = (BaseApplication) getActivity().getApplication();

        // The title view is found through the activity's layout, so this needs an attached
        // activity whose layout contains R.id.toolbar.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("Mon espace familial");

        // The list loads on every onCreateView, including when the view is recreated from the back
        // stack; the container starts empty each time because the layout has just been inflated.
        getUsers();

        return  view;
    }

    /**
     * Puts a new instance of fragClass into flContent under the given tag, with a back-stack entry
     * named "tag"; fragClass needs a public no-argument constructor.
     */
    public void fragmentreplace(Class fragClass,String tag) throws  IllegalAccessException, java.lang.InstantiationException {

        FragmentManager fragmentManager = getFragmentManager();

        Fragment frag = (Fragment) fragClass.newInstance();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.flContent, frag, tag);
        ft.addToBackStack("tag");
        ft.commit();

    }

    /**
     * Removes this fragment in a transaction of its own that is not added to the back stack.
     */
    private void closeFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(FamilyFragment.this)
                .commit();
    }

    /**
     * Shows a cancelable spinner and posts the client id to clientUsersUrl. If the stored user has
     * no id_client, the body sent is just {}; otherwise, for example, {"id_client":37}.
     */
    public void getUsers() {

        // Preloader
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();

        try
        {

            RequestQueue queue = Volley.newRequestQueue(getActivity());

            JSONObject jsonBody = new JSONObject();

            // The null test reads the user object's id_client, while the value that is sent comes
            // from getUserId().
            if (getPreferences().getUser().getId_client() != null)
            jsonBody.put("id_client", Integer.parseInt(getPreferences().getUserId()));
            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.clientUsersUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Stops the one-off queue, then drops the reply if the fragment has
                            // left its activity: parsing would inflate rows with getActivity() and
                            // load text with getString(), and both need an attached fragment.
                            queue.stop();
                            if (getActivity() == null) return;
                            Log.e(TAG, "Response is " + response);
                            Log.i("VOLLEY", response);
                            parseJSONResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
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
     * Returns the reply's code as text, or "250" when the body is not JSON or a required key is
     * missing.
     */
    public String  parseJSONResponse(String response) {

        try
        {
            JSONObject json = new JSONObject(response);

            String code = json.getString("code");
            // "message" must exist even on success. If it is missing, the throw happens before the
            // dismiss below, so the spinner turns into the connection error and "250" is returned.
            json.getString("message");

            Log.e(TAG, String.valueOf(code));
            // Once the reply has been read, the spinner is dismissed before branching, whatever
            // the code is.
            progressDoalog.dismiss();

            if (code.equals("200"))
            {

                JSONArray usersArray = json.getJSONArray("response");

                // Each member object must carry id, firstname, lastname and lienParente; one
                // missing key throws, and the members after it are not added. Rows are appended
                // after any already in the container, so a reply with two members adds two rows.
                if(usersArray.length() > 0)
                {
                    for (int i = 0; i < usersArray.length(); i++)
                    {
                        JSONObject objects = (JSONObject) usersArray.get(i);

                        String member_id = objects.getString("id");
                        String member_fn = objects.getString("firstname");
                        String member_ln = objects.getString("lastname");
                        String member_parente = objects.getString("lienParente");

                        addViews(member_id, member_fn, member_ln, member_parente);
                    }

                }
                else
                {
                    // An empty list clears any rows still shown, so removing the last member
                    // leaves the container empty.
                    _linearL.removeAllViews();
                    _linearL.removeAllViewsInLayout();
                }

            }
            else
            {
                // For codes other than 200 the alert shows a fixed string resource; the server's
                // message goes only to the log.
                progressDoalog.setTitleText("Erreur!").setContentText(getString(R.string.fb_connect_canceled)).setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
                Log.e("msgErr ", json.getString("message"));
            }

            return code;

        }
        catch (JSONException e) {

            e.printStackTrace();
            progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType( SweetAlertDialog.ERROR_TYPE);
            return "250";
        }
    }

    /**
     * Inflates one member row, shows "first last" and the relationship text, and wires up its
     * trash icon. Inflating with a null parent drops the row root's layout_ attributes, and
     * addView then gives it the container's default layout parameters.
     */
    private void addViews(String id_client, String fn, String ln, String lv) {

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.member, null);
        _linearL.addView(layout);
        _linearL.requestLayout();

        CustomTextView mbr_name = (CustomTextView) layout.findViewById(R.id.mbr_name);
        mbr_name.setText(fn+" "+ln);

        CustomTextView parente = (CustomTextView) layout.findViewById(R.id.mbr_parente);
        parente.setText(lv);

        ImageView trash = (ImageView) layout.findViewById(R.id.trash);
        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delete runs only after the user taps Oui, and Non just closes the dialog.
                // id_client is the row's own "id", captured when the row was built.
                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFragment.this.getContext());
                builder.setTitle("Suppression");
                builder.setMessage("Êtes-vous sûr de supprimer ce membre de famille ?");
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        delUserClient(id_client);

                    }
                });
                builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

            }
        });
    }

    private void deleteViews(String id_client, String fn, String ln, String lv) {

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.member, null);
        _linearL.addView(layout);
        _linearL.requestLayout();

        CustomTextView mbr_name = (CustomTextView) layout.findViewById(R.id.mbr_name);
        mbr_name.setText(fn+" "+ln);

        CustomTextView parente = (CustomTextView) layout.findViewById(R.id.mbr_parente);
        parente.setText(lv);

        ImageView trash = (ImageView) layout.findViewById(R.id.trash);
        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                delUserClient(id_client);
            }
        });
    }

    /**
     * Posts {"id_user": id} to delUsersUrl, with the id sent as a JSON string, unlike the numeric
     * id_client in getUsers. For example, a row with id "12" sends {"id_user":"12"}.
     */
    public void delUserClient(String id_client) {

        // Preloader
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();

        try
        {

            RequestQueue queue = Volley.newRequestQueue(getActivity());

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id_user", id_client);
            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.delUsersUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Every reply that reaches this listener is treated as a removal; its
                            // body is only logged.
                            queue.stop();
                            if (getActivity() == null) return;
                            Log.e(TAG, "Response is " + response);
                            Log.i("VOLLEY", response);

                            _linearL.invalidate();
                            _linearL.requestLayout();
                            ViewGroup container = (ViewGroup) view.findViewById(R.id.container);
                            LayoutInflater inflater = getLayoutInflater();
                            inflater.inflate(R.layout.fragment_family, container, false);

                            progressDoalog.setTitleText("Succès").setContentText("Le membre a été retiré avec succès.").setConfirmText("OK").changeAlertType( SweetAlertDialog.SUCCESS_TYPE);

                            // Rows are cleared before getUsers because its parser only appends;
                            // without this, every remaining member would be listed twice. getUsers
                            // then opens a fresh spinner and stores it in progressDoalog.
                            _linearL.removeAllViewsInLayout();
                            _linearL.removeAllViews();

                            getUsers();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            // A failed request leaves the list unchanged and shows the generic
                            // error alert.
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


    @Override
    public void onResume() {
        // Lifecycle hooks only log here; no state is saved or reloaded, since the list reloads in
        // onCreateView.
        Log.e("DEBUG", "onResume of FamilyFragment");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e("DEBUG", "OnPause of FamilyFragment");
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // This listener is registered only on add_mbr; the identity check ignores any other view.
        if(view == add_mbr)
        {
            goToAddMember();
        }
    }

    /**
     * Builds an AddMemberFragment, removes this fragment, then puts the new one into flContent
     * with a back-stack entry named "tag". closeFragment runs only after the new instance has been
     * created.
     */
    public void goToAddMember() {
        Fragment fragment = null;
        try {
            Class fragmentClass = AddMemberFragment.class;
            fragment = (Fragment) fragmentClass.newInstance();
            closeFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, fragment).addToBackStack("tag")
                .commit();
    }
}
