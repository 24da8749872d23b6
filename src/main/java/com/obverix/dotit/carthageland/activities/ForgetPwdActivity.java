/*
 * Lets a user request a password-reset link for an email address. A click on the reset button runs
 * resetPassword. It validates the address, checks the network, opens a progress dialog and POSTs
 * the address as JSON with Volley. The reply goes to parseJSONResponse, which turns that same
 * progress dialog into a success, not-found or error alert. Because of this, mProgressDialog is
 * shared state that setLoadingDialog must create before a reply can arrive. On success the alert's
 * confirm button dismisses it and closes the activity.
 */
package com.obverix.dotit.carthageland.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.custom.CustomButton;
import com.obverix.dotit.carthageland.custom.CustomEditText;
import com.obverix.dotit.carthageland.global.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private CustomEditText mEmailEd;
    private CustomButton mForgotPassword;
    public Toolbar toolbar;
    private ImageView mReturnBtn;
    private SweetAlertDialog mProgressDialog;
    private String mTokenDevice;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        mTokenDevice = FirebaseInstanceId.getInstance().getToken();
        Log.e("TAG","token push "+mTokenDevice);

        // Only the reset button is registered with this activity as its click listener, so onClick
        // below only needs to compare against that one view.
        mForgotPassword=findViewById(R.id.btn_reset);
        mEmailEd=findViewById(R.id.txt_email);
        mForgotPassword.setOnClickListener(this);


        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back_arrow_ic);

        // The back arrow just finishes this screen, which reveals whatever activity started it,
        // such as the login screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        toolbar.setOnMenuItemClickListener(toolbarListener);

    }

    /**
     * Checks all fields are valid
     */
    private boolean isValidInput() {

        // The checks run in order and stop at the first failure, so the user sees one error dialog
        // at a time.
        if (TextUtils.isEmpty(mEmailEd.getText().toString())) {
                SweetAlertDialog pDialog = new SweetAlertDialog(ForgetPwdActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(getResources().getString(R.string.error_title));
            pDialog.setContentText(getResources().getString(R.string.error_empty));
            pDialog.show();

        } else if (!AppUtils.isValidEmail(mEmailEd.getText().toString())) {
               SweetAlertDialog pDialog = new SweetAlertDialog(ForgetPwdActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(getResources().getString(R.string.error_title));
            pDialog.setContentText(getResources().getString(R.string.invalid_email_format));
            pDialog.show();

        } else if (mEmailEd.getText().toString().length() > 25) {
              SweetAlertDialog pDialog = new SweetAlertDialog(ForgetPwdActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(getResources().getString(R.string.error_title));
            pDialog.setContentText(getResources().getString(R.string.error_mail_length_max));
            pDialog.show();

        } else {
            return true;
        }

        // Any path that showed an error dialog falls through to here. A false result means the
        // user has already been told what is wrong.
        return false;
    }

    /**
     * Steps run in order: validate, check the network, open the dialog, then queue the request.
     * The dialog must exist before the request is queued, because both Volley callbacks write into
     * mProgressDialog.
     */
    private void resetPassword(){

        if (isValidInput()) {

            if (isNetworkAvailable()) {

                setLoadingDialog();

                // A new queue is built for each click. Both callbacks stop it after the one reply,
                // so each queue serves a single request.
                try {
                    // creating a new variable for our request queue
                    RequestQueue queue = Volley.newRequestQueue(this);

                    JSONObject jsonBody= new JSONObject();


                    jsonBody.put("mail",mEmailEd.getText().toString());

                     final String requestBody = jsonBody.toString();

                    Log.e("TAG","Constants.sendLinkUrl " + Constants.sendLinkUrl);

                    // Volley's default delivery runs these callbacks on the main thread, which
                    // lets them change the dialog directly.
                    StringRequest sr = new StringRequest(Request.Method.POST, Constants.sendLinkUrl, new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            queue.stop();

                            Log.e("TAG", "Response is " + response);
                            Log.i("V OLLEY", response);
                            parseJSONResponse( response);
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure (no connection, timeout, or a non-2xx status)
                            // turns the spinner into the generic error alert. Nothing is retried.
                            queue.stop();
                            mProgressDialog.setTitleText(getResources().getString(R.string.error_title)).
                                    setContentText(getResources().getString(R.string.fb_connect_canceled)).setConfirmText(getResources().getString(R.string.ok)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            Log.e("VOLLEYY", error.toString());

                        }
                    }){
                        // Overriding getBody sends the JSON string as raw UTF-8 bytes instead of
                        // form parameters. getBodyContentType below declares it as JSON to match.
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            try {
                                Log.e("requestBody ", requestBody);


                                return requestBody == null ? null : requestBody.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                // On an encoding failure the body is null, so the request goes out
                                // with no body.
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
                    // Queuing starts the request on Volley's worker threads and resetPassword
                    // returns at once. The outcome is shown only through the two callbacks.
                    queue.add(sr);



                } catch (JSONException e) {
                    // A JSONException from put is only printed. No request is sent, and the
                    // loading dialog stays as it was opened.
                    e.printStackTrace();

                }

            } else {
                // When offline, no loading dialog is opened and nothing is queued.
                showErrorNetworkDialog();

            }

        }

    }


    // below is the parse method.
    public String parseJSONResponse(String response) {
        // Volley calls this only for 2xx replies, so "200" and "400" come from the body's "code"
        // string, not the HTTP status. Any JSONException, including a missing "code", returns
        // "250"; a dialog still spinning then shows the connection error, any other keeps its state.
        try {
            // creating a json object and passing string response to it.
            JSONObject responseObj = new JSONObject(response);
            // org.json's getString turns a number into text, so both {"code":200} and
            // {"code":"200"} reach the success branch.
            String codeString = responseObj.getString("code");

            Log.e("Scan json",String.valueOf(codeString));

            if (codeString.equals("200")) {

                // Both the title and the content use success_title. The confirm listener dismisses
                // the dialog and then finishes the activity.
                mProgressDialog.setTitleText(getResources().getString(R.string.success_title))
                        .setContentText(getResources().getString(R.string.success_title))
                        .setConfirmText(getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                mProgressDialog.dismissWithAnimation();
                                finish();
                            }
                        }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                // The result is discarded. If "response" or its "message" object is missing, the
                // throw comes after the dialog is already SUCCESS_TYPE, so the catch leaves the
                // success alert and returns "250".
                responseObj.getJSONObject("response").getJSONObject("message");

            }
            else if (codeString.equals("400")) {
                mProgressDialog.setTitleText(getResources().getString(R.string.error_title))
                        .setContentText(getResources().getString(R.string.error_not_found))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                // The server's message is only logged; the dialog shows the fixed not-found text.
                // If "message" is missing, the catch keeps this error alert and returns "250".
                Log.e("msgErr ", responseObj.getString("message"));
            }
            else{

                mProgressDialog.setTitleText(getResources().getString(R.string.error_title)).
                        setContentText(getResources().getString(R.string.fb_connect_canceled)).setConfirmText(getResources().getString(R.string.ok))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                // Any other code, for example "500", shows the generic connection error.
                Log.e("msgErr ", responseObj.getString("message"));

            }
            // Returns the code text as received, such as "400".
            return codeString;

        } catch (JSONException e) {
            e.printStackTrace();
            // The guard only rewrites a dialog that is still spinning. For example, a body with no
            // "code" fails before any branch runs and gets the connection error.
            if (mProgressDialog.getAlertType() == SweetAlertDialog.PROGRESS_TYPE)
                mProgressDialog.setTitleText(getResources().getString(R.string.error_title)).
                        setContentText(getResources().getString(R.string.fb_connect_canceled)).setConfirmText(getResources().getString(R.string.ok)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
            return String.valueOf(250);
        }
    }



    //Set loading dialog
    private void setLoadingDialog() {
        // Each call builds a new dialog and replaces the previous reference. Because the dialog is
        // cancelable, back closes the spinner but does not cancel the request, and the later
        // callback still updates this dialog object.
        mProgressDialog = new SweetAlertDialog(ForgetPwdActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        mProgressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mProgressDialog.setTitleText(getResources().getString(R.string.loading));
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }


    /**
     * There is only the default case, so every menu item returns false, which reports it as not
     * handled here.
     */
    private Toolbar.OnMenuItemClickListener toolbarListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {


                default:
                    return false;

            }

        }
    };
    /**
     * Up is delegated to onBackPressed, and true reports it as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }



    @Override
    public void onClick(View v) {
        if (v == mForgotPassword){
            resetPassword();

        }
    }
}
