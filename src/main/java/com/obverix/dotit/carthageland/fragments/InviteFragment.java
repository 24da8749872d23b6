/*
 * Collects invitation email addresses, checks them, posts them as one JSON request to the referral
 * endpoint, and reports the outcome in a single progress dialog. Tapping add_mail appends another
 * input row to the emails container. Tapping btn_add validates those rows and the required
 * edittext_email field; only if all pass does it create progressDoalog and start SHowProgress.
 * That task gathers the non-empty rows and calls parrain, whose Volley callbacks hand the reply to
 * parseJSONResponse. Every later step rewrites the progressDoalog created on click, so it must
 * exist before parrain runs, while mails and mailsPar accumulate reply results until the task
 * clears them.
 */
package com.obverix.dotit.carthageland.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.custom.CustomEditText;
import com.obverix.dotit.carthageland.custom.CustomTextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFragment extends BaseFragment {

    View view;
    ImageView add_mail;
    LinearLayout emails;
    BaseApplication myApp;
    CustomEditText edittext_email;
    CustomTextView btn_add;
    private SweetAlertDialog progressDoalog;
    /**
     * Accumulates each mail list answered with code "400", as the list's toString followed by ",
     * "; it is cleared in SHowProgress.onPostExecute.
     */
    String mails = "";
    /**
     * Accumulates each mail list answered with code "200", in the same bracketed form as mails,
     * and is cleared at the same point.
     */
    String mailsPar = "";

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    boolean areMailsValid = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_invite, container, false);

        myApp = (BaseApplication) getActivity().getApplication();

        add_mail = (ImageView) view.findViewById(R.id.add_mail);
        add_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addViews();
            }
        });

        // This container holds the extra rows added by addViews; the validation, collection and
        // clearing loops all walk only its direct children.
        emails = (LinearLayout) view.findViewById(R.id.parrains);
        edittext_email = (CustomEditText) view.findViewById(R.id.edittext_email);
        btn_add = (CustomTextView) view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean cancel = false;
                View focusView = null;


                int childcount = emails.getChildCount();
                for (int i = 0; i < childcount; i++) {
                    View v = emails.getChildAt(i);
                    if (v instanceof CustomEditText) {
                        CustomEditText email = (CustomEditText) v;
                        // Empty rows are allowed and skipped, and only a non-empty row that fails
                        // isMailValid is flagged. With rows "" and "bob@", only the second gets
                        // the error.
                        if (!TextUtils.isEmpty(email.getText().toString()) && !isMailValid(email.getText().toString())) {
                            email.setError(getString(R.string.error_invalid_mail));
                            focusView = email;
                            cancel = true;
                        }
                    }
                }

                // This check runs after the loop and overwrites focusView, so when both checks
                // fail the required field is the one that receives focus.
                if (TextUtils.isEmpty(edittext_email.getText().toString())) {
                    edittext_email.setError(getString(R.string.error_field_required));
                    focusView = edittext_email;
                    cancel = true;
                }
                if (cancel) {
                    // There was an error; don't attempt parrainage and focus a
                    // form field with an error.
                    focusView.requestFocus();
                } else {

                    // The dialog is built here, before the task starts, because parrain's
                    // callbacks and parseJSONResponse rewrite this same instance rather than
                    // creating their own.
                    progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    progressDoalog.setTitleText("Chargement");
                    progressDoalog.setCancelable(true);
                    progressDoalog.show();

                    new SHowProgress().execute();
                }
            }
        });

        // Set the title
        TextView mTitle = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        mTitle.setText("Inviter des amis");
        return view;
    }

    private void addViews() {
        // The row is inflated with a null parent, so layout attributes on its root are not turned
        // into params; it gets the container's defaults on addView, and requestLayout asks for a
        // new layout pass so the row appears.
        View emailView = LayoutInflater.from(getActivity()).inflate(R.layout.email_add, null);
        emails.addView(emailView);
        emails.requestLayout();
    }

    private void navigateToHomeFragment() {
        Fragment fragment = null;

        try {
            // The removal is committed in its own transaction before the replace below; both
            // commits are queued and run later on the main thread in that order.
            closeFragment();
            fragment = HomeFragment.class.newInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flContent, fragment);
        // The replace is pushed on the back stack under the name "tag", so Back from the home
        // screen can reverse it.
        transaction.addToBackStack("tag").commit();

    }

    private void closeFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this).commit();
    }

    private void parrain(final ArrayList<String> mailList) {

        try {
            // A new queue is built for each call, and whichever callback fires stops it once the
            // single request is done, so its worker threads do not linger.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            JSONObject postparams = new JSONObject();

            Log.e("PROFIL ", "***" + getPreferences().getUser() + "***");

            // The user id is sent as a JSON number. A non-numeric id makes parseInt throw
            // NumberFormatException, which the JSONException catch below does not handle.
            postparams.put("id_client", Integer.parseInt(getPreferences().getUserId()));
            JSONArray mailsJsonArray = new JSONArray();
            // Null entries are dropped, so the server receives only the addresses SHowProgress
            // collected.
            for (int i = 0; i < mailList.size(); i++) {
                if (mailList.get(i) != null)
                    mailsJsonArray.put(mailList.get(i));
            }
            System.out.println(mailsJsonArray.toString());

            postparams.put("mail", mailsJsonArray);

            final String requestBody = postparams.toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.parrainerUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            Log.e("HISTORY", "url " + response);
                            // mailList is passed through so the reply handler can record which
                            // addresses the result refers to.
                            parseJSONResponse(response, mailList);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            // A transport or HTTP failure turns the waiting dialog into an error
                            // dialog, and the reply is never parsed.
                            progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            Log.e("VOLLEYY", error.toString());
                        }
                    }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the stored token in the X-Auth-Token header.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Auth-Token", getPreferences().getToken());
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        Log.e("requestBody ", requestBody);
                        // The JSON text built above is sent as UTF-8 bytes, matching the charset
                        // declared in getBodyContentType.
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
     * Reads "code" and "message" from the reply and rewrites progressDoalog to match. "200" shows
     * success, and on confirm clears the rows and goes home; "400" names the recipients already
     * registered; any other code shows a generic error. It returns the code string, or "250" after
     * showing the connection error when the reply is not JSON or lacks either key.
     */
    public String parseJSONResponse(String response, ArrayList<String> mailList) {
        try {
            JSONObject json = new JSONObject(response);

            final String codeString = json.getString("code");
            String msgErr = json.getString("message");

            if (codeString.equals("200")) {
                // ArrayList.toString produces the bracketed form, so a list of two addresses adds
                // "[first, second], ".
                mailsPar = mailsPar + mailList + ", ";
                progressDoalog.setTitleText("").setContentText("Succès de parrainage.").setConfirmText("OK")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Closing the dialog, blanking every row and navigating home
                                // happen only when the user confirms, not when the reply arrives.
                                progressDoalog.dismissWithAnimation();
                                int childcount = emails.getChildCount();
                                for (int i = 0; i < childcount; i++) {
                                    View v = emails.getChildAt(i);
                                    if (v instanceof CustomEditText) {
                                        CustomEditText email = (CustomEditText) v;
                                        email.setText("");
                                    }
                                }
                                navigateToHomeFragment();
                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            } else if (codeString.equals("400")) {
                mails = mails + mailList + ", ";
                // The second space-separated word of the message is shown as the recipients; for
                // example, "w1 w2 w3" gives "w2". A message with no space makes index 1 throw
                // ArrayIndexOutOfBoundsException, which the catch below does not take.
                String s1 = msgErr.split(" ")[1];
                s1 = s1.split(" ")[0];

                // mails always ends in ", " after the line above. Even a single 400 reply gives
                // "[first], ", which splits into "[first]" and " " (length 2), so the dialog is
                // updated.
                if (mails.split(",").length > 1)
                    progressDoalog.setTitleText("").setContentText("Les destinataires " + s1 + " sont déjà inscrits ou parrainés.").setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Unlike the success path, confirming here clears the rows but
                                    // stays on this screen.
                                    progressDoalog.dismissWithAnimation();
                                    int childcount = emails.getChildCount();
                                    for (int i = 0; i < childcount; i++) {
                                        View v = emails.getChildAt(i);
                                        if (v instanceof CustomEditText) {
                                            CustomEditText email = (CustomEditText) v;
                                            email.setText("");
                                        }
                                    }
                                }
                            })
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);

            } else if (codeString.equals("500")) {
                // Code "500" and every other unmatched code show the same generic error and only
                // log the server message.
                Log.e("TAG", response);
                progressDoalog.setTitleText("Erreur!").setContentText("Un problème est survenu, veuillez essayer plus tard!").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                msgErr = json.getString("message");
                Log.e("msgErr ", msgErr);
            } else {
                progressDoalog.setTitleText("Erreur!").setContentText("Un problème est survenu, veuillez essayer plus tard!").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                msgErr = json.getString("message");
                Log.e("msgErr ", msgErr);
            }

            return codeString;
        } catch (JSONException e) {
                e.printStackTrace();
                progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
        }
        // Reached only through the catch above.
        return "250";
    }

    public boolean isMailValid(String email) {

        // matches() requires the entire string to fit the pattern, so leading or trailing spaces
        // make it fail.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Collects and sends the addresses off the UI thread, then waits a fixed time before resetting
     * the reply accumulators.
     */
    private class SHowProgress extends AsyncTask<Void, Integer, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only direct CustomEditText children that hold text are collected, in on-screen
            // order.
            int childcount = emails.getChildCount();
            ArrayList<String> mailsList = new ArrayList<>();
            for (int i = 0; i < childcount; i++) {
                View v = emails.getChildAt(i);
                if (v instanceof CustomEditText) {
                    CustomEditText email = (CustomEditText) v;
                    if (!TextUtils.isEmpty(email.getText().toString()))
                        mailsList.add(email.getText().toString());
                }
            }
            // parrain only enqueues the Volley request and returns. Its callbacks arrive later on
            // the main thread, independently of this task.
            parrain(mailsList);

            try {
                Log.v("msg", "WAIT CheckFrequencyRun");
                // The 2000 ms sleep delays onPostExecute, giving the reply a window to update
                // mails and mailsPar before they are logged.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            Log.e("Parraiange ", "mails " + mails);
            Log.e("Parraiange ", "mailsPar " + mailsPar);
            // Both accumulators are reset on the UI thread, so the next invite starts from empty
            // strings.
            mails = "";
            mailsPar = "";
        }
    }

}
