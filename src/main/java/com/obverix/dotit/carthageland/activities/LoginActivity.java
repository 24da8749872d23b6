/*
 * Sign-in screen. It checks that both fields are filled, POSTs login, password and the Firebase
 * push token as JSON with Volley, and hands the reply to parseJSONResponse. On code "200" it
 * builds a Carte and a Client from the nested "response"/"user"/"client" objects. It stores them
 * and the session token in BaseApplication and in preferences, sets connected mode to "true" and
 * replaces itself with HomeActivity. Other codes turn the shared progressDoalog into an error
 * alert. The back arrow goes to HomeActivity in disconnected mode, and two links open the reset
 * and registration screens.
 */
package com.obverix.dotit.carthageland.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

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
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.custom.CustomEditText;
import com.obverix.dotit.carthageland.custom.CustomProgressDialog;
import com.obverix.dotit.carthageland.custom.CustomTextView;
import com.obverix.dotit.carthageland.global.SharedPreferences;
import com.obverix.dotit.carthageland.models.Carte;
import com.obverix.dotit.carthageland.models.Client;

import dagger.Lazy;

import java.io.UnsupportedEncodingException;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Login";
    CustomTextView btn_login,btn_new_account;
    CustomTextView mForgotPasswordTv;
    private String tokenDevice;
    /**
     * There are two separate dialogs. mProgressDialog serves the showProgressBar and
     * hideProgressBar overrides. progressDoalog is the login spinner that the Volley callbacks and
     * parseJSONResponse turn into alerts.
     */
    private CustomProgressDialog mProgressDialog;
    private SweetAlertDialog progressDoalog;
    private CustomEditText txt_password,txt_email;
    /**
     * Being static, this holds the toolbar of the most recently created LoginActivity and is
     * shared by all instances.
     */
    public static Toolbar toolbar;
    /**
     * LoginActivity_MembersInjector fills this with a Lazy wrapper, and the preferences object is
     * only obtained on the first get().
     */
    @Inject
    protected Lazy<SharedPreferences> mSharedPreferences;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
         txt_email=(CustomEditText)findViewById(R.id.txt_email);
        txt_password=(CustomEditText)findViewById(R.id.txt_password);
        mForgotPasswordTv=(CustomTextView) findViewById(R.id.btn_pwd);
        btn_login=(CustomTextView)findViewById(R.id.btn_login);
        btn_new_account=(CustomTextView)findViewById(R.id.btn_new_account);

        mForgotPasswordTv.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_new_account.setOnClickListener(this);
        setTitle("Connexion");
        // Read once at creation and used later as the login request's notificationToken.
        tokenDevice = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG,"token push "+tokenDevice);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back_arrow_ic);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the arrow records disconnected mode both in preferences and in
                // the "iSconnected" extra before opening HomeActivity.
                Intent i = new Intent(LoginActivity.this,HomeActivity.class);
                getPreferences().setConnectedMode("false");
                i.putExtra("iSconnected", "false ");
                finish();startActivity(i);
            }
        });


           toolbar.setOnMenuItemClickListener(toolbarListener);
    }
    private Toolbar.OnMenuItemClickListener toolbarListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {


                default:
                    return false;

            }

        }
    };


    public void login(){
        // TextUtils.isEmpty only rejects null or zero length, so a whitespace-only field such as "
        // " passes. Unlike the reset screen, the email format is not checked.
        if (!TextUtils.isEmpty(txt_email.getText()) && !TextUtils.isEmpty(txt_password.getText())) {
            // The spinner is created before the request so that both callbacks and
            // parseJSONResponse have a dialog to change.
            progressDoalog=new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDoalog.setTitleText("Chargement");
            progressDoalog.setCancelable(true);
            progressDoalog.show();
            try
            {
                // creating a new variable for our request queue
                RequestQueue queue = Volley.newRequestQueue(this);

                JSONObject jsonBody= new JSONObject();
                // Produces {"login":...,"password":...,"notificationToken":...}. When tokenDevice
                // is null, org.json's put removes that key, so the body carries only login and
                // password.
                jsonBody.put("login", txt_email.getText().toString());
                jsonBody.put("password", txt_password.getText().toString());
                jsonBody.put("notificationToken", tokenDevice);

                final String requestBody = jsonBody.toString();

                Log.e(TAG,"Constants.loginUrl " + Constants.loginUrl);

                // Volley delivers these callbacks on the main thread by default, so they can
                // update the dialog directly. Each callback stops the single-use queue first.
                StringRequest sr = new StringRequest(Request.Method.POST, Constants.loginUrl, new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        queue.stop();

                        // Only the length is logged, which keeps the reply's token and personal
                        // fields out of logcat.
                        Log.e(TAG, "Response is " + response.length() + " chars");
                        Log.i("V OLLEY", "login reply received");
                        parseJSONResponse( response);
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network failure or non-2xx status shows the fixed connection-error
                        // text. There is no retry.
                        queue.stop();
                        progressDoalog.setTitleText("Erreur!").
                             setContentText("Une erreur est survenue, veuillez v\u00e9rifier votre connexion Internet ou essayer plus tard."
                                     ).setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                              Log.e("VOLLEYY", error.toString());

                    }
                }){
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            // the body holds the password, so it is not written to the log
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of the request body using %s", "utf-8");
                            return null;
                        }
                    }
                    @Override
                    public String getBodyContentType()
                    {
                        return "application/json; charset=utf-8";
                    }
                };
                // Queuing starts the request in the background and login returns at once. The
                // result arrives only through the callbacks.
                queue.add(sr);



            } catch (JSONException e) {
                // A JSONException from put is only printed. No request is sent, and the spinner
                // stays open.
                e.printStackTrace();

            }
        }else {
            // If either field is empty, an error dialog is shown and no request is made.
            SweetAlertDialog pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Erreur...");
            pDialog.setContentText("Veuillez saisir tous les champs!");
            pDialog.show();
        }


    }


    public String parseJSONResponse(String response) {
        try  {
            // creating a json object and passing string response to it.
            JSONObject responseObj = new JSONObject(response);
            // getString turns numbers into text, so a numeric 200 still matches "200". A missing
            // "code" goes to the catch.
            String codeString = responseObj.getString("code");

            Log.e("Scan json",String.valueOf(codeString));


            if (codeString.equals("200")) {

                // Fields missing from the reply keep "" defaults. points and my_carte stay null
                // when there is no client or no card.
                String id_user = "";
                String firstname = "";
                String lastname = "";
                String email = "";
                String address = "";
                String phone = "";

                String id_member = "";
                String my_token = "";
                Carte my_carte = null;
                String birthday = "";
                String points = null;

                // "response", "user" and "token" are required. If any is missing, the catch
                // returns "250" and turns the dialog into the connection error.
                JSONObject response_obj = responseObj.getJSONObject("response");
                JSONObject objUser = response_obj.getJSONObject("user");

                // "id" is optional. An absent or JSON-null value leaves id_member as "".
                if (objUser.has("id") && !objUser.isNull("id")) {
                    id_member = objUser.getString("id");
                    Log.e("TOKEN ", "***id_member*** read");
                }

                // The whole "client" object is optional. Without it the Client has only id_member
                // filled, and the token is still stored.
                if (objUser.has("client") && !objUser.isNull("client")) {
                    JSONObject objClient = objUser.getJSONObject("client");

                    if (objClient.has("id") && !objClient.isNull("id")) {
                        id_user = objClient.getString("id");
                        Log.e("TOKEN ", "***id_user*** read");
                    }

                    if (objClient.has("birthday") && !objClient.isNull("birthday")) {
                        birthday = objClient.getString("birthday");
                        Log.e("TOKEN ", "***birthday*** read");
                    }



                    // Once "client" exists, these fields are required. For example, a client
                    // without "phone" throws to the outer catch: nothing is saved, the dialog
                    // shows the connection error, and "250" is returned.
                    firstname = objClient.getString("firstname");
                    Log.e("TOKEN ", "***firstname*** read");
                    lastname = objClient.getString("lastname");
                    Log.e("TOKEN ", "***lasttname*** read");
                    email = objClient.getString("mail");
                    Log.e("TOKEN ", "***email*** read");
                    phone = objClient.getString("phone");
                    Log.e("TOKEN ", "***phone*** read");
                    address = objClient.getString("address");
                    Log.e("TOKEN ", "***address*** read");
                    // A numeric points value such as 120 is read as "120".
                    points = objClient.getString("points");
                    Log.e("TOKEN ", "***points*** read");

                    // "clientType" is also required, but only its "type" is used, for logging.
                    JSONObject objType = objClient.getJSONObject("clientType");
                    Log.e("TOKEN ", "***clientType*** " + objType.getString("type"));
                    // Card errors are caught here, so a card lacking "code" or "type" is printed
                    // and login goes on with my_carte left null.
                    try {
                        if (objClient.has("carte") && !objClient.isNull("carte")) {

                            JSONObject objCarte = objClient.getJSONObject("carte");
                            Log.e("TOKEN ", "***carte*** read");
                            String numCarte = objCarte.getString("code");
                            Log.e("TOKEN ", "***num_carte*** read");
                            JSONObject scanType = objCarte.getJSONObject("type");
                            String typeCarte = scanType.getString("name");
                            Log.e("TOKEN ", "***type_carte*** " + typeCarte);

                            // The card takes the client's points and id as well as its own code
                            // and type name.
                            my_carte = new Carte(numCarte, points, typeCarte, id_user);

                            getPreferences().setCard(my_carte);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }

                // The token is read only after client parsing, so a missing token reaches the
                // catch after setCard above may already have stored a card.
                my_token = response_obj.getString("token");



                Client my_client = new Client(id_user, id_member, lastname, firstname, email, birthday, address, phone, my_carte);
                // The same values are kept both in memory on BaseApplication and persistently in
                // preferences.
                BaseApplication mApp = (BaseApplication) getApplication();
                mApp.setEmail(email);
                mApp.setToken(my_token);
                mApp.setId_user(id_user);
                mApp.setClient(my_client);
                mApp.setCarte(my_carte);

                getPreferences().saveActiveUser(my_client);
                getPreferences().setUseId(id_user);
                getPreferences().setCard(my_carte);
                getPreferences().setToken(my_token);
                Log.e("TAG", "the token is saved");

                getPreferences().setEmail(email);



                // The client's points are the balance, card or not.
                getPreferences().setBalancePts(points);
                // The spinner is dismissed before leaving so that it is not attached to the
                // finished activity.
                progressDoalog.dismiss();
                Intent i = new Intent(LoginActivity.this,HomeActivity.class);
                getPreferences().setConnectedMode("true");
                i.putExtra("iSconnected","true");
                // Finishing removes this screen from the back stack, so Back from HomeActivity
                // does not return to the login form.
                finish();
                startActivity(i);
                // The transition override applies to the activity switch just requested, so it has
                // to follow startActivity.
                overridePendingTransition(R.anim.no,R.anim.slide_in_top);


            }
            else if (codeString.equals("400")) {
                // Only a 400 shows the server's own "message". A missing "message" throws to the
                // catch, which shows the connection error.
                progressDoalog.setTitleText("Erreur!").
                                      setContentText(responseObj.getString("message")).setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                Log.e("msgErr ", responseObj.getString("message"));
              }

                else{

                // Any other code, for example "401", shows the wrong-credentials message.
                progressDoalog.setTitleText("Erreur!").
                 setContentText("Veuillez v\u00e9rifier votre login/mot de passe").setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                // If "message" is missing, the dialog is already ERROR_TYPE, so the catch keeps
                // this text and returns "250".
                Log.e("msgErr ", responseObj.getString("message"));

            }

            return codeString;
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a dialog that is still spinning is rewritten. For example, a reply that is not
            // JSON gets the connection error.
            if (progressDoalog.getAlertType() == SweetAlertDialog.PROGRESS_TYPE)
                progressDoalog.setTitleText("Erreur!").setContentText("Une erreur est survenue, veuillez v\u00e9rifier votre connexion Internet ou essayer plus tard.").setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
            // "250" marks a reply that could not be parsed, as distinct from the server's own
            // codes.
            return String.valueOf(250);
        }
    }


    @Override
    public void showProgressBar() {
        // A finishing activity's window cannot show a dialog, so nothing is shown then. One
        // CustomProgressDialog is created lazily and reused, and it cannot be cancelled by the
        // user.
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialog(this, R.style.ProgressDialogStyle);
                mProgressDialog.setCancelable(false);
            }
            // Skipping show() while the dialog is already visible keeps repeated calls harmless.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Hide progress bar.
     */
    @Override
    public void hideProgressBar() {
        // Dismiss only runs when the dialog exists and is visible, so calling this without a
        // matching showProgressBar does nothing.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        // Views are compared by reference. Each of the three registered views either opens a
        // screen or starts login.
        if (v == mForgotPasswordTv){
            startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
        }
       else if (v == btn_login){
            login();
        }else if (v==btn_new_account){
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));

        }


    }

}
