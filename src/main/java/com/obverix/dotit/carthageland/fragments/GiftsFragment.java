/*
 * Shows the gift products for the user's park location and lets the user buy one as a voucher.
 * onCreateView picks a district from the stored location, and getProductsList loads the products
 * through Retrofit into a RecyclerView. Each item click builds a confirmation dialog whose OK
 * button calls useVoucher, and useVoucher's callbacks restyle that same shared progressDoalog to
 * show the result. A separate Volley path, getPromotions, then parseJSONResponse, then addViews,
 * fetches promotions and inflates one row per product into the _linearL layout.
 */
package com.obverix.dotit.carthageland.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.adapters.GiftsAdapter;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.custom.CustomTextView;
import com.obverix.dotit.carthageland.global.APIClient;
import com.obverix.dotit.carthageland.global.APIInterface;
import com.obverix.dotit.carthageland.global.VoucherItemClickListener;
import com.obverix.dotit.carthageland.models.Code;
import com.obverix.dotit.carthageland.models.GiftsResponse;
import com.obverix.dotit.carthageland.models.Product;
import com.obverix.dotit.carthageland.models.Produit;
import com.obverix.dotit.carthageland.models.UseVoucherResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter clicks go to the anonymous listener built in getProductsList, not to this class's own
 * onItemClicked.
 */
public class GiftsFragment extends BaseFragment implements VoucherItemClickListener {
    private APIInterface mApiInerface;
    private RecyclerView mProductsRecycler;
    BaseApplication myApp;
    /**
     * A single dialog shared by the purchase confirmation, the voucher result and the promotions
     * load. useVoucher's callbacks restyle whichever instance this holds at the moment they run,
     * so an item click must have set it first.
     */
    private SweetAlertDialog progressDoalog;
    /**
     * Backing list handed to GiftsAdapter. The same list object is cleared and refilled on each
     * non-empty product load.
     */
    private ArrayList<Product> mProdcutsList = new ArrayList<>();

    /**
     * Container that addViews appends promotion rows to.
     */
    LinearLayout _linearL;
    LinearLayout _linearLC;
    View view;

    public GiftsFragment(){

    }


    /**
     * Inflates the layout and wires the shared toolbar's back arrow. It then starts the product
     * load for the stored location and sets the toolbar title. Only the stored values "CLTunis"
     * and "CLHammamet" start a request, mapped to the districts "Tunis" and "Hammamet"; any other
     * value leaves the list empty and sends nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_promotions, container, false);
        myApp = (BaseApplication) getActivity().getApplication();
        // HomeActivity.toolbar is static, so this listener replaces whatever click handler the
        // previous screen set on it.
        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When attached, the arrow goes home only if flContent currently holds a
                // GiftsFragment, and does nothing for any other fragment there. When
                // getFragmentManager() returns null, the drawer opens instead.
                if (getFragmentManager()!=null){
                    Fragment currentFragment1 = getFragmentManager().findFragmentById(R.id.flContent);
                    if (currentFragment1 instanceof GiftsFragment) {
                        navigateToHomeFragment();
                    }
                }else {
                    HomeActivity.openDrawer();
                }
            }
        });
        _linearL = (LinearLayout) view.findViewById(R.id.promotions);
        _linearLC = (LinearLayout) view.findViewById(R.id.cadeaux);
        mProductsRecycler = (RecyclerView) view.findViewById(R.id.products_recycler);

        if (getPreferences().getCarthageLandLocation().toString().equals("CLTunis")){
            getProductsList("Tunis");
        }else if (getPreferences().getCarthageLandLocation().toString().equals("CLHammamet")){
            getProductsList("Hammamet");
        }
        Log.e("TAG", "USER CLIENT ID "+getPreferences().getUser().getId_client().toString());
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbarTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.products_label));

        return view;
    }

    /**
     * Creates the fragment by reflection, so fragmentClass needs a public no-argument constructor.
     * It replaces flContent, with the tag argument naming the new fragment; the back stack entry
     * is always named with the literal string "tag".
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
     * Removes this fragment in one commit, then puts a fresh HomeFragment into flContent in a
     * second commit that is added to the back stack with no name.
     */
    private void navigateToHomeFragment() {
        Fragment fragment = null;
        Class fragmentClass;
        try {
            closeFragment();
            fragmentClass = HomeFragment.class;
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit();
    }

    private void closeFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Creates the API interface and shows the progress bar. It then enqueues the product request
     * with the stored token and district. Both callbacks return early when getActivity() is null,
     * so they touch no views or strings after the fragment has been detached.
     */
    public void getProductsList(String district) {
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        showProgressBar();
        Call<GiftsResponse> call = mApiInerface.getProducts(getPreferences().getToken(), district);
        call.enqueue(new Callback<GiftsResponse>() {
            @Override
            public void onResponse(Call<GiftsResponse> call, Response<GiftsResponse> response) {
                if (getActivity() == null) return;

                Log.d("TAG", "" + response);


                // mProdcutsList is emptied before the results are added, so items from earlier
                // loads in the same fragment instance do not stay in it.
                if (response.isSuccessful() && response.body() != null && response.body().getOfferList() != null) {
                    // Only a non-empty offer list replaces the adapter. A new GiftsAdapter is
                    // built on each load with the refreshed list and a fresh click listener.
                    if (!response.body().getOfferList().isEmpty()) {
                        mProdcutsList.clear();
                        for (int l = 0; l < response.body().getOfferList().size(); l++) {
                            Product productLocal = response.body().getOfferList().get(l);
                            Log.e("TAG", productLocal.getName().toString());
                            Log.e("TAG", "the product code is " + productLocal.getCode().toString());
                            mProdcutsList.add(productLocal);
                        }

                        hideProgressBar();

                        // On a click, a progress dialog is shown and then immediately turned into
                        // a normal confirmation dialog with "OK" and "Annuler". OK sends the
                        // clicked code to useVoucher; Annuler dismisses the dialog.
                        VoucherItemClickListener voucherListener = new VoucherItemClickListener() {

                            @Override
                            public void onItemClicked(String code) {
                                // Each click overwrites progressDoalog, so a voucher result that
                                // arrives later always lands on the dialog of the most recent
                                // click.
                                progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                                progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                progressDoalog.setTitleText("Chargement");
                                progressDoalog.setCancelable(true);
                                progressDoalog.show();

                                progressDoalog.setTitleText("Confirmation d'achat")
                                        .setContentText( "Voulez vous acheter ce produit ? ")
                                        .setConfirmText("OK")
                                        .setCancelText("Annuler")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                // Builds a one-entry request list. For example, code
                                                // "X1" gives [{nb=1, code=X1}]. useVoucher reads
                                                // only the "code" key of the first entry.
                                                final HashMap codeObject = new HashMap<>();
                                                codeObject.put("nb","1");
                                                codeObject.put("code",code);
                                                ArrayList<Map> list = new ArrayList<>();
                                                list.add(codeObject);
                                                useVoucher(list);
                                            }
                                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        progressDoalog.dismissWithAnimation();
                                    }
                                }).changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            }
                        };
                        mProductsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        mProductsRecycler.setAdapter(new GiftsAdapter(mProdcutsList, getActivity(),voucherListener));
                        mProductsRecycler.setVisibility(View.VISIBLE);
                    } else {
                        hideProgressBar();
                        Toast.makeText(getActivity(), getString(R.string.error_empty_list), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers a non-2xx status, a null body or a null offer list.
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                }
            }
            @Override
            public void onFailure(Call<GiftsResponse> call, Throwable t) {
                if (getActivity() == null) return;
                hideProgressBar();
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                // Cancels the failed call after the user has been told about the error.
                call.cancel();
            }
        });
    }

    /**
     * Intentionally does nothing; purchases are triggered by the listener passed to GiftsAdapter.
     */
    @Override
    public void onItemClicked(String voucherCode) {

    }

    /**
     * Posts the purchase and reports the outcome by restyling progressDoalog. Only the "code"
     * value of codes.get(0) is sent, "nb" is always "1", and any further list entries are ignored.
     * codes must hold at least one map with a "code" key. When codes is null, no request is sent.
     */
    public void useVoucher(ArrayList<Map> codes) {
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        showProgressBar();
        Log.e("TAG", "USER CLIENT ID "+getPreferences().getUserId().toString());
        Log.e("TAG", "CODE "+codes);

                if (codes !=null) {
                    try {
                        JsonObject jsonObject = new JsonObject();
                        // The client id comes from the stored user object, not from getUserId(),
                        // which is only logged above.
                        jsonObject.addProperty("id_client", getPreferences().getUser().getId_client());

                         JsonObject codeObject = new JsonObject();
                         codeObject.addProperty("code", codes.get(0).get("code").toString());
                         codeObject.addProperty("nb", "1");
                    ArrayList list = new ArrayList();
                    list.add(codeObject);
                    // Gson turns the one-element list into a JSON array, giving a body such as
                    // {"id_client":..., "data":[{"code":"X1","nb":"1"}]}.
                    jsonObject.add("data", new Gson().toJsonTree(list));



                    // The token is passed separately from the body; the headers used depend on
                    // APIInterface.useVoucher.
                    Call<UseVoucherResponse> call = mApiInerface.useVoucher(getPreferences().getToken(), jsonObject);
                    Log.e("TAG", "the params body is " + jsonObject.toString());
                    call.enqueue(new Callback<UseVoucherResponse>() {
                @Override
                public void onResponse(Call<UseVoucherResponse> call, Response<UseVoucherResponse> response) {
                    if (getActivity() == null) return;

                    Log.d("TAG", "" + response);


                    if (response.isSuccessful() && response.body() != null && response.body().getResponse() != null) {
                        // Success is decided by the "code" string in the body, not by the HTTP
                        // status; any code other than "200" or "400" hides the progress bar and
                        // leaves the confirmation dialog as it was.
                        if (response.body().getCode().equals("200")) {
                            hideProgressBar();
                            // Turns the dialog into a success dialog. Both its buttons only
                            // dismiss it.
                            progressDoalog.setTitleText("")
                                    .setContentText("Votre Voucher est crée avec succés.")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            progressDoalog.dismissWithAnimation();

                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    progressDoalog.dismissWithAnimation();
                                }
                            }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        }
                        else if (response.body().getCode().equals("400")){
                            hideProgressBar();

                            // The server's message text becomes the dialog content, with the same
                            // dialog switched to the error type; without one, the generic error text.
                            progressDoalog.setTitleText("Erreur!")
                                    .setContentText(response.body().getMessage() != null && response.body().getMessage().getMessage() != null
                                            ? response.body().getMessage().getMessage().toString() : "Un problème est survenu, veuillez essayer plus tard!")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    progressDoalog.dismissWithAnimation();
                                }
                            }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                        else {
                            hideProgressBar();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        // A non-2xx status, a null body or a null response field shows a toast and
                        // turns the dialog into a generic error. The progress bar is hidden only
                        // after the dialog has changed.
                        progressDoalog.setTitleText("Erreur!")
                                .setContentText("Un problème est survenu, veuillez essayer plus tard!")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        progressDoalog.dismissWithAnimation();
                                    }
                                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                progressDoalog.dismissWithAnimation();
                            }
                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        hideProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<UseVoucherResponse> call, Throwable t) {
                    if (getActivity() == null) return;
                    hideProgressBar();
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    // Network failures turn the dialog into an error dialog without setting click
                    // listeners, so the button keeps the library's default behaviour.
                    progressDoalog.setTitleText("Erreur!")
                            .setContentText("Un problème est survenu, veuillez essayer plus tard!")
                            .setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    hideProgressBar();
                    call.cancel();
                }
            });
        } catch (JsonIOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog, then sends a Volley POST to Constants.promotionsUrl. The request
     * has a JSON content type and an X-Auth-Token header but no request body is supplied. A new
     * queue is created on each call and stopped in both callbacks. Successful text goes to
     * parseJSONResponse; a Volley error turns the dialog into a connection error.
     */
    public void getPromotions(){
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();
        final RequestQueue queue = Volley.newRequestQueue(getActivity());

        StringRequest request = new StringRequest(Request.Method.POST, Constants.promotionsUrl
                ,new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {
                queue.stop();
                Log.e("PROMOTIONS", "Response is "+responseText);
                Log.i("VOLLEY", responseText);
                parseJSONResponse(responseText);
            }
        },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                        .setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                Log.e("VOLLEYY", error.toString());
            }

        }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Auth-Token", getPreferences().getToken());
                return headers;
            }

        };
        queue.add(request);
    }

    /**
     * Returns the response's "code" string, or "250" when the JSON cannot be read. For code "200",
     * both response.cadeaux and response.produits must be arrays. Each produits entry needs
     * "name", "description" and "price" strings; it becomes a Produit that is passed to addViews,
     * and the dialog is dismissed at the end. Example: {"code":"401"} with no "message" first
     * turns the dialog into the login error. getString("message") then throws, the catch leaves
     * that error in place, and the method returns "250".
     */
    public String parseJSONResponse(String response){
        JSONObject obj = null;
        String code = "250";
        try
        {   obj = new JSONObject(response);
            code=obj.getString("code");
            Log.e("Scan json", String.valueOf(code));
            if(code.equals("200"))
            {JSONObject resp=obj.getJSONObject("response");

                // fails the parse when the gifts array is missing
                resp.getJSONArray("cadeaux");
                // A missing field in any product stops the loop at that item. Rows added before it
                // stay visible, and the catch shows the connection error.
                JSONArray array1= resp.getJSONArray("produits");

                for(int i=0;i<array1.length();i++){
                    JSONObject r=(JSONObject) array1.get(i);
                    Produit p = new Produit();
                    p.setNom_produit(r.getString("name"));
                    p.setDesignation(r.getString("description"));
                    p.setPrixTND(r.getString("price"));
                    // An empty points price marks the item as a product, so addViews attaches it
                    // and shows the price in dinars.
                    p.setPrixPTS("");

                    addViews(p);
                }

                progressDoalog.dismiss();

            }
            else {
                // Any code other than "200" shows this message, whatever the server sent.
                progressDoalog.setTitleText("Erreur!").
                        setContentText("Veuillez vérifier votre login/mot de passe")
                        .setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                String msgErr=obj.getString("message");
                Log.e("msgErr ", msgErr);

            }

        }
        catch (JSONException e1) {

            e1.printStackTrace();
            // Only a dialog still in progress mode is changed, so an error already set at the
            // non-200 branch is not overwritten.
            if (progressDoalog.getAlertType() == SweetAlertDialog.PROGRESS_TYPE)
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                        .setConfirmText("OK").changeAlertType(SweetAlertDialog.ERROR_TYPE);
            return "250";
        }
        return code;
    }

    /**
     * Inflates one promotion row. Only items with an empty points price are appended to _linearL
     * and shown as "<price> DT"; for example, price "12" gives "12 DT". Other items get "<points>
     * points" text but their row is attached nowhere. A NullPointerException, for example from a
     * null points price at the first equals check, is caught and the row is not added.
     */
    private void addViews(Produit produit) {
        try
        {
            Log.e("cadeaux ","cdo "+produit.getPrixPTS());

            // The row is inflated without a parent, so addView gives it the container's default
            // layout parameters.
            View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.promo, null);
            Log.e("cadeaux ","cdo "+produit.getNom_produit());

            if(produit.getPrixPTS().equals("")){
                Log.e("Promo ","produits");
                _linearL.addView(rowView);
                _linearL.requestLayout();
            }

            else{
                Log.e("Promo ","cadeaux");
            }
            CustomTextView nom = (CustomTextView) rowView.findViewById(R.id.product_name);
            nom.setText(produit.getNom_produit());
            CustomTextView desg = (CustomTextView) rowView.findViewById(R.id.product_desc);
            desg.setText(produit.getDesignation());
            CustomTextView prix = (CustomTextView) rowView.findViewById(R.id.product_price);
            if(produit.getPrixPTS().equals("")){
                prix.setText(produit.getPrixTND()+" DT");
            }
            else{
                prix.setText(produit.getPrixPTS()+" points");
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
