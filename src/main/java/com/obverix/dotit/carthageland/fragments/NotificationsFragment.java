/*
 * Fetches the signed-in client's messages when the view is created and lists those whose type
 * contains "receptions". onCreateView builds no rows itself: it calls getMessages, which opens
 * progressDoalog and sends a Volley POST carrying client_id. The reply goes to parseJSONResponse,
 * which either dismisses the dialog and adds one row per kept message through addViews, or turns
 * the dialog into an error. onCreateView also sets the toolbar title and points the shared
 * HomeActivity toolbar's back arrow at the home screen.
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
import com.obverix.dotit.carthageland.models.Message;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment {
    View view;
    LinearLayout _linearL;
    CustomTextView mEmptyTv;
    BaseApplication myApp;
    private SweetAlertDialog progressDoalog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_messages, container, false);

        myApp = (BaseApplication) getActivity().getApplication();

        _linearL = (LinearLayout) view.findViewById(R.id.messages);

        mEmptyTv = (CustomTextView) view.findViewById(R.id.empty_msg_tv);
        // This starts the request immediately; rows are filled in asynchronously once the reply
        // arrives.
        getMessages(getPreferences().getUser().getId_client());


        // Set the title
        TextView mTitle = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        mTitle.setText("Boite de messagerie");

        // To Change the icon
        Toolbar tb = HomeActivity.toolbar;
        tb.setNavigationIcon(R.drawable.back_arrow_ic);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a fragment manager and this fragment shown in flContent, the arrow returns
                // home. With a manager but another fragment shown, the tap does nothing. Without a
                // manager, the drawer opens.
                if (getFragmentManager() != null) {

                    if (getFragmentManager().findFragmentById(R.id.flContent) instanceof NotificationsFragment) {
                        navigateToHomeFragment();
                    }
                } else {
                    HomeActivity.openDrawer();
                }
            }
        });

        return view;

    }

    private void navigateToHomeFragment() {
        Fragment fragment = null;

        try {
            closeFragment();
            fragment = HomeFragment.class.newInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flContent, fragment);
        // Unlike the invite screen, this back stack entry is unnamed.
        transaction.addToBackStack(null).commit();

    }

    private void closeFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this).commit();
    }


    public void getMessages(final String clientId) {

        // The dialog is created before the request, so every callback path can rewrite this same
        // instance.
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();

        try {
            // One queue is created per call and stopped by whichever callback fires.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            JSONObject postparams = new JSONObject();

            Log.e("PROFIL ", "***" + getPreferences().getUser() + "***");


            // clientId is sent as a string, taken from getUser().getId_client() in onCreateView.
            postparams.put("client_id", clientId);

            final String requestBody = postparams.toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.messagesUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            // If the fragment is no longer attached when the reply arrives, the
                            // reply is dropped, since building rows needs getActivity for
                            // inflation.
                            if (getActivity() == null) return;
                            Log.e("Messagerie", "Response is " + response);
                            Log.i("VOLLEY", response);
                            parseJSONResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            // Network and HTTP failures never reach parseJSONResponse.
                            progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);

                            Log.e("VOLLEYY", error.toString());
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Auth-Token", getPreferences().getToken());
                    return headers;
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

            queue.add(stringRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the reply's code string, or "250" after a JSON problem. Only "200" builds rows;
     * every other code shows the login/password error.
     */
    public String parseJSONResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);

            final String codeString = json.getString("code");
            Log.e("Scan json", String.valueOf(codeString));

            if (codeString.equals("200")) {
                // The dialog is dismissed before the loop, so a JSON error inside the loop reaches
                // the catch after the dialog has already started closing.
                progressDoalog.dismissWithAnimation();
                JSONArray mesgsArrayTable = json.getJSONArray("response");
                Log.e("TAG", "the mesgs list size is " + mesgsArrayTable.length());

                // The empty notice appears when the array is empty; otherwise the list is built.
                if (mesgsArrayTable.length() == 0)
                    mEmptyTv.setVisibility(View.VISIBLE);
                else {
                    // Every message is parsed and its date converted, but only those whose type
                    // contains "receptions" get a row. If the array is non-empty yet none match,
                    // the empty notice is not made visible.
                    for (int i = 0; i < mesgsArrayTable.length(); i++) {

                        JSONObject jsonObject = (JSONObject) mesgsArrayTable.get(i);
                        Message msg = new Message();
                        msg.setObjet(jsonObject.getString("type"));
                        msg.setTitle(jsonObject.getString("titre"));
                        msg.setContent(jsonObject.getString("content"));

                        // The date text sits in a nested object, under date.date.
                        String jsonDateLong = jsonObject.getJSONObject("date").getString("date");

                        // Converts from year-month-day with seconds to day-month-year without
                        // seconds; format2 uses the device's default locale.
                        DateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
                        DateFormat format2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                        Date date = null;
                        try {
                            // A ParseException is only logged, which leaves date null when it
                            // reaches format2.format.
                            date = format.parse(jsonDateLong);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        String requredDate = format2.format(date);

                        msg.setDate(requredDate);

                        if (jsonObject.getString("type").contains("receptions"))
                            addViews(msg);

                    }

                }
            } else {
                progressDoalog.setTitleText("Erreur!").setContentText("Veuillez vérifier votre login/mot de passe").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                String msgErr = json.getString("message");
                Log.e("msgErr ", msgErr);
            }

            return codeString;
        } catch (JSONException e) {
            e.printStackTrace();
            // The dialog is rewritten only while it is still in progress mode, so an error the
            // else branch already set is not replaced.
            if (progressDoalog.getAlertType() == SweetAlertDialog.PROGRESS_TYPE)
                progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
        }
        return "250";
    }

    private void addViews(final Message message) {
        // Rows are appended in the order the reply lists the messages.
        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.message, null);

        _linearL.addView(messageView);
        _linearL.requestLayout();

        CustomTextView title = ((CustomTextView) messageView.findViewById(R.id.notif_title));
        title.setText(message.getTitle());

        CustomTextView date = ((CustomTextView) messageView.findViewById(R.id.notif_date));
        date.setText(message.getDate());

        CustomTextView content = ((CustomTextView) messageView.findViewById(R.id.notif_content));
        // Content longer than 30 characters shows its first 29 characters plus "...", and the row
        // becomes tappable to show the full text. A 40-character text shows 29 characters and
        // "...", while exactly 30 characters are shown in full with no tap handler.
        if (message.getContent().length()>30) {
            content.setText(message.getContent().subSequence(0, 29) + "...");
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(message.getTitle())
                            .setMessage(message.getContent())
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        // The handler is empty; the dialog closes through the
                                        // button's default dismiss behavior.
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    }).show();
                }
            });


        }else{
            content.setText(message.getContent());
        }




    }

}
