/*
 * Sign-up form: on a tap of the register button it checks the five fields locally, then posts them
 * as a JSON body to Constants.subscribeUrl with Volley. The reply flows through parseJSONResponse,
 * which reads the "code" field and turns the loading dialog created by setLoadingDialog into a
 * success or error dialog. Because the callbacks write to mProgressDialog, setLoadingDialog must
 * run before the request is queued. A successful sign-up closes the screen only after the user
 * confirms the dialog.
 */
package com.obverix.dotit.carthageland.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.custom.CustomButton;
import com.obverix.dotit.carthageland.custom.CustomEditText;
import com.obverix.dotit.carthageland.global.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen that posts a new client to Constants.subscribeUrl. One SweetAlertDialog is reused:
 * it starts as a spinner and is then switched to success or error from the server's "code" field.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private CustomEditText mFirstnameEd, mLastnameEd, mEmailEd, mPhoneEd, mPasswordEd;
    private CustomButton mRegisterBtn;
    public static Toolbar toolbar;
    /**
     * A new dialog is made on each submit. The Volley callbacks and parseJSONResponse update that
     * same instance instead of opening a new one.
     */
    private SweetAlertDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mFirstnameEd = findViewById(R.id.txt_firstname);
        mLastnameEd = findViewById(R.id.txt_lastname);
        mEmailEd = findViewById(R.id.txt_email);
        mPhoneEd = findViewById(R.id.txt_phone);
        mPasswordEd = findViewById(R.id.txt_password);
        mRegisterBtn = findViewById(R.id.btn_register);
        // The activity is the click listener, and onClick checks which view was tapped.
        mRegisterBtn.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back arrow closes the form without sending anything.
        toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks all fields are valid. Stops at the first failure, so only one error dialog appears.
     */
    private boolean isValidInput() {
        // Holds the string resource id of the message to show. It is assigned on every failing
        // branch before the dialog reads it.
        int error = 0;
        // All five fields are required. A field holding only spaces is not empty for
        // TextUtils.isEmpty, so it passes this check.
        if (TextUtils.isEmpty(mFirstnameEd.getText().toString()) || TextUtils.isEmpty(mLastnameEd.getText().toString())
                || TextUtils.isEmpty(mEmailEd.getText().toString()) || TextUtils.isEmpty(mPhoneEd.getText().toString())
                || TextUtils.isEmpty(mPasswordEd.getText().toString())) {
            error = R.string.error_empty_fields;
        } else if (!AppUtils.isValidEmail(mEmailEd.getText().toString())) {
            error = R.string.invalid_email_format;
        } else if (mPasswordEd.getText().toString().length() < Constants.Parameters.MIN_PASSWORD_SIZE
                || mPasswordEd.getText().toString().length() > Constants.Parameters.MAX_PASSWORD_SIZE) {
            error = R.string.error_password_length;
        } else {
            return true;
        }

        // This is a separate error dialog, not the loading dialog, because no request has been
        // started yet.
        SweetAlertDialog pDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getResources().getString(R.string.error_title));
        pDialog.setContentText(getResources().getString(error));
        pDialog.show();
        return false;
    }

    private void register() {

        if (isValidInput()) {

            // The spinner must exist before the request is queued, since both response callbacks
            // change this dialog.
            setLoadingDialog();

            try {
                // A new Volley queue is created for each submit.
                RequestQueue queue = Volley.newRequestQueue(this);

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("firstname", mFirstnameEd.getText().toString());
                jsonBody.put("lastname", mLastnameEd.getText().toString());
                // The email goes to the server under the key "mail".
                jsonBody.put("mail", mEmailEd.getText().toString());
                jsonBody.put("phone", mPhoneEd.getText().toString());
                jsonBody.put("password", mPasswordEd.getText().toString());

                // It is final so the anonymous request below can read it in getBody.
                final String requestBody = jsonBody.toString();

                Log.e("TAG", "Constants.subscribeUrl " + Constants.subscribeUrl);

                // Volley runs the request off the main thread and delivers both listeners on the
                // main thread, so they can change the dialog directly.
                StringRequest sr = new StringRequest(Request.Method.POST, Constants.subscribeUrl, new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "Response is " + response);
                        parseJSONResponse(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error reuses the spinner and shows a generic error
                        // text, not the server's message.
                        mProgressDialog.setTitleText(getResources().getString(R.string.error_title)).
                                setContentText(getResources().getString(R.string.fb_connect_canceled)).setConfirmText(getResources().getString(R.string.ok)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        Log.e("VOLLEYY", error.toString());
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // The body is always built by toString above, so it is sent as the
                            // UTF-8 bytes of that JSON.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            // the body holds the password, so it is not written to the log
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of the request body using %s", "utf-8");
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the body as JSON instead of Volley's default form encoding.
                        return "application/json; charset=utf-8";
                    }
                };
                // Queuing returns at once. The result comes back later through the listeners
                // above.
                queue.add(sr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String parseJSONResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            // getString also turns a numeric code into text, so a reply of 200 or "200" both match
            // below.
            String codeString = responseObj.getString("code");

            Log.e("Scan json", String.valueOf(codeString));

            if (codeString.equals("200")) {

                // The screen closes, back to LoginActivity, only when the user confirms.
                mProgressDialog.setTitleText(getResources().getString(R.string.success_title))
                        .setContentText(getResources().getString(R.string.register_success))
                        .setConfirmText(getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                mProgressDialog.dismissWithAnimation();
                                finish();
                            }
                        }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

            } else if (codeString.equals("400")) {
                // For a 400 reply the server's own "message" is shown. If that key is missing, a
                // JSONException is thrown and handled in the catch below.
                mProgressDialog.setTitleText(getResources().getString(R.string.error_title))
                        .setContentText(responseObj.getString("message"))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
            } else {
                // Any other code shows the generic error text. The server message only goes to the
                // log.
                mProgressDialog.setTitleText(getResources().getString(R.string.error_title)).
                        setContentText(getResources().getString(R.string.fb_connect_canceled)).setConfirmText(getResources().getString(R.string.ok))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                Log.e("msgErr ", responseObj.getString("message"));
            }
            // The code text is returned, for example "200" after a successful sign-up.
            return codeString;

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON, or that has no "code" field, returns "250" and leaves the
            // dialog unchanged.
            return String.valueOf(250);
        }
    }

    //Set loading dialog
    private void setLoadingDialog() {
        mProgressDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        mProgressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mProgressDialog.setTitleText(getResources().getString(R.string.loading));
        // Back or an outside tap can dismiss the spinner, but the request continues and its
        // callbacks still update this dialog object.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the register button has this listener, so other views never reach register.
        if (v == mRegisterBtn) {
            register();
        }
    }
}
