/*
 * Shows the products offered at the park chosen in stored preferences, and lets the user turn one
 * product into a voucher. onCreateView picks the park from preferences and calls getProductsList,
 * which fetches offers through Retrofit and binds them to a RecyclerView. A click on an item opens
 * a confirmation dialog, and confirming calls useVoucher with a one-item request. All paths share
 * the single progressDoalog field: a request shows it as a loading dialog, and its callbacks
 * reshape it into a success or error alert. A separate Volley path, getPromotions, feeds
 * parseJSONResponse and addViews to build rows inside a LinearLayout instead.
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
import com.obverix.dotit.carthageland.adapters.ProductsAdapter;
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
 * Item clicks from the list do not reach this class's own onItemClicked, because ProductsAdapter
 * is given the anonymous listener built in getProductsList.
 */
public class PromotionsFragment extends BaseFragment implements VoucherItemClickListener {
    View view;
    /**
     * Holds the product rows that addViews attaches.
     */
    LinearLayout _linearL;
    LinearLayout _linearLC;
    /**
     * Lists the Retrofit offers. It gets a fresh layout manager and adapter on every successful
     * fetch.
     */
    private RecyclerView mProductsRecycler;
    /**
     * Backing list handed to ProductsAdapter. It is cleared and refilled on each non-empty
     * response.
     */
    private ArrayList<Product> mProdcutsList = new ArrayList<>();
    BaseApplication myApp;
    /**
     * Rebuilt from APIClient.getClient() at the start of each Retrofit request method.
     */
    private APIInterface mApiInerface;
    /**
     * The one dialog used by every request. Callbacks read this field when they run, not when
     * their request started, so a newer request that replaces it also redirects the older
     * callbacks to the new dialog.
     */
    private SweetAlertDialog progressDoalog;

    /**
     * Inflates the layout and takes over the shared toolbar's navigation button. It then chooses
     * the park and starts the fetch, so the list fills in asynchronously after the view is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_promotions, container, false);
        myApp = (BaseApplication) getActivity().getApplication();
        // HomeActivity.toolbar is static, so the icon and listener set here stay on it until
        // something else sets them again.
        HomeActivity.toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager() is null when the fragment is detached, and then the click
                // opens the drawer. When attached, it closes only if this class is the fragment in
                // flContent; otherwise the click does nothing.
                if (getFragmentManager() != null) {
                    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.flContent);
                    if (currentFragment instanceof PromotionsFragment) {
                        navigateToHomeFragment();
                    }
                } else {
                    HomeActivity.openDrawer();
                }
            }
        });
        _linearL = (LinearLayout) view.findViewById(R.id.promotions);
        _linearLC = (LinearLayout) view.findViewById(R.id.cadeaux);
        mProductsRecycler =  view.findViewById(R.id.products_recycler);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        // With location "CLTunis", the title becomes "Parc Tunis" and getProductsList("Tunis")
        // runs. Any value other than the two tested leaves the title unchanged and sends no
        // request.
        if(getPreferences().getCarthageLandLocation().toString().equals("CLTunis")){
            mTitle.setText("Parc Tunis");
            getProductsList("Tunis");
        }
        else if(getPreferences().getCarthageLandLocation().toString().equals("CLHammamet")){
            mTitle.setText("Parc Hammamet");
            getProductsList("Hammamet");
        }

        Log.e("TAG","USER CLIENT ID "+getPreferences().getUserId().toString());

        return view;

    }

    /**
     * Creates cClass through its public no-argument constructor and swaps it into flContent with a
     * back-stack entry. A class that cannot be instantiated throws one of the declared exceptions,
     * and a class that is not a Fragment throws ClassCastException at the cast.
     */
    public void fragmentreplace(Class cClass, String tag) throws IllegalAccessException, java.lang.InstantiationException {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment myFragment = (Fragment) cClass.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent,
                myFragment, tag);
        // The back-stack entry name is always the literal "tag", while the fragment itself is
        // tagged with the tag argument.
        fragmentTransaction.addToBackStack("tag");
        fragmentTransaction.commit();

    }

    /**
     * Queues a removal of this fragment, then pops the back stack. Any exception from the removal
     * is only printed, so the pop is still attempted.
     */
    private void navigateToHomeFragment() {

        try {
            closeFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }


        getActivity().getSupportFragmentManager().popBackStack();

    }

    /**
     * A FragmentTransaction commit throws IllegalStateException once the activity has saved its
     * state. navigateToHomeFragment catches that.
     */
    private void closeFragment() {

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }


    /**
     * Shows a loading dialog, then asks the API for the offers of parc using the stored token. The
     * reply arrives later on the main thread in the callback below.
     */
    public void getProductsList(String parc){
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        // Being cancelable, the user can dismiss the loading dialog with back, but nothing cancels
        // the request, so its callback still runs.
        progressDoalog.setCancelable(true);
        progressDoalog.show();
        Call<GiftsResponse> call = mApiInerface.getProducts(getPreferences().getToken(),parc);
        call.enqueue(new Callback<GiftsResponse>() {
            @Override
            public void onResponse(Call<GiftsResponse> call, Response<GiftsResponse> response) {
                // A detached fragment has no context, and getString would throw. Returning here
                // drops the reply.
                if (getActivity() == null) return;
                Log.e("TAG","products "+response);
                // A non-2xx reply, an empty body and a null offer list all take the same path: a
                // server-error toast, then the loading dialog is dismissed.
                if ((!response.isSuccessful()) || response.body() == null || response.body().getOfferList() == null) {
                    Toast.makeText(getActivity(),getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                    progressDoalog.dismissWithAnimation();
                    return;
                }
                // A successful reply with an empty offer list takes the else branch: the dialog is
                // dismissed and an empty-list toast is shown.
                if(!response.body().getOfferList().isEmpty()){
                    int i = 0;
                    Product product;
                    // mProdcutsList is emptied first, so a view made again (back from the back
                    // stack) lists each offer once.
                    mProdcutsList.clear();
                    // Copies every offer in server order. For example, three offers give positions
                    // 0, 1 and 2 in the adapter.
                    while (i < response.body().getOfferList().size()) {
                        product = response.body().getOfferList().get(i);
                        Log.e("TAG",product.getName().toString());
                        Log.e("TAG","the product code is "+ product.getCode().toString());
                        mProdcutsList.add(product);
                        i++;
                    }
                    // The loading dialog closes before the adapter is bound. The same field is
                    // reassigned on the first click.
                    progressDoalog.dismissWithAnimation();
                    // Each click builds a fresh dialog, shows it as loading, then switches it to
                    // NORMAL_TYPE with OK and Annuler buttons. On OK the dialog stays open, and
                    // useVoucher later reshapes it into the result alert.
                    VoucherItemClickListener voucherItemClickListener = new VoucherItemClickListener() {
                        @Override
                        public void onItemClicked(final String code) {
                            progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                            progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            progressDoalog.setTitleText("Chargement");
                            progressDoalog.setCancelable(true);
                            progressDoalog.show();
                            progressDoalog.setTitleText("Confirmation d'achat")
                                    .setContentText("Voulez vous acheter ce produit ? ")
                                    .setConfirmText("OK")
                                    .setCancelText("Annuler")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The request payload is a single map, code to the
                                            // clicked code and nb to "1". The Code object only
                                            // carries the code string into that map.
                                            HashMap<String , String> selectedProduct = new HashMap<String , String>();
                                            Code selected_Code = new Code();
                                            selected_Code.setCode(code);
                                            selected_Code.setNumber(1);

                                            selectedProduct.put("code",selected_Code.getCode());
                                            selectedProduct.put("nb","1");

                                            // The list always holds exactly one map, and
                                            // useVoucher reads only its first element.
                                            final ArrayList<Map> arrayList=new ArrayList<Map>();
                                            arrayList.add(selectedProduct);
                                            useVoucher(arrayList);
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        }
                    };
                    // Binding happens only here, after the list is filled. When a later fetch is
                    // empty or fails, the adapter from an earlier success stays in place.
                    mProductsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    mProductsRecycler.setAdapter(new ProductsAdapter(mProdcutsList, getActivity(),voucherItemClickListener));
                    mProductsRecycler.setVisibility(View.VISIBLE);
                }else {
                    hideProgressBar();
                    progressDoalog.dismissWithAnimation();
                    Toast.makeText(getActivity(), getString(R.string.error_empty_list), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<GiftsResponse> call, Throwable t) {
                // On a network failure, the loading dialog becomes an error alert that the user
                // closes with OK, and a toast is also shown.
                if (getActivity() == null) return;
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                call.cancel();
            }
        });
    }

    @Override
    public void onItemClicked(String voucherCode) {

    }

    /**
     * Shows the progress bar, builds the JSON body from offers and the stored client id, and posts
     * it with the token. The result is shown by reshaping progressDoalog, the confirmation dialog
     * left open by the click handler. With null offers, nothing is sent.
     */
    public void useVoucher(ArrayList<Map> offers){

        mApiInerface = APIClient.getClient().create(APIInterface.class);
        showProgressBar();
        // Body: {"id_client": ..., "data": [{"code": ..., "nb": "1"}]}
        if(offers !=null) {
            try {

                JsonObject dataframe= new JsonObject();
                // id_client comes from the stored user, not from offers.
                dataframe.addProperty("id_client", getPreferences().getUser().getId_client());

                JsonObject dataframefield = new JsonObject();
                // Only the first map's "code" is used, and "nb" is always "1" whatever the map
                // holds. An empty list throws IndexOutOfBoundsException, which the catch below
                // does not handle.
                dataframefield.addProperty("code", offers.get(0).get("code").toString());
                dataframefield.addProperty("nb", "1");
                ArrayList<Object>dataframfieldlist = new ArrayList<>();
                dataframfieldlist.add(dataframefield);

                // Gson turns the one-element list into a JSON array under "data".
                dataframe.add("data", new Gson().toJsonTree(dataframfieldlist));


                Call<UseVoucherResponse> call= mApiInerface.useVoucher(getPreferences().getToken(), dataframe);

                Log.e("TAG", "the params body is " + dataframe.toString());

                call.enqueue(new Callback<UseVoucherResponse>() {
                    @Override
                    public void onResponse(Call<UseVoucherResponse> call, Response<UseVoucherResponse> response) {
                        if (getActivity() == null) return;
                        Log.d("TAG","" + response);
                        // A non-2xx reply, an empty body or a missing response object all turn the
                        // dialog into an error alert, whose confirm and cancel buttons both
                        // dismiss it.
                        if ((!response.isSuccessful()) || response.body() == null || response.body().getResponse() == null) {
                            Toast.makeText(getActivity(),getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            progressDoalog.setTitleText("Erreur!")
                                    .setContentText("Un problème est survenu, veuillez essayer plus tard!")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            hideProgressBar();
                            return;
                        }
                        // The API status is read from the body as a string, not from the HTTP
                        // status. A code other than "200" or "400" hides the progress bar and
                        // leaves the dialog as it is.
                        if(response.body().getCode().equals("200")){
                            hideProgressBar();
                            // On code "200", the blank title and SUCCESS_TYPE show the success
                            // text with its icon. Either button dismisses the dialog.
                            progressDoalog.setTitleText("")
                                    .setContentText("Votre Voucher est crée avec succés.")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();

                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }else if(response.body().getCode().equals("400")){
                            hideProgressBar();
                            // The server's own message text is shown as the dialog content; without
                            // one, the generic error text.
                            progressDoalog.setTitleText("Erreur!")
                                    .setContentText(response.body().getMessage() != null && response.body().getMessage().getMessage() != null
                                            ? response.body().getMessage().getMessage().toString() : "Un problème est survenu, veuillez essayer plus tard!")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            progressDoalog.dismissWithAnimation();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }else{
                            hideProgressBar();
                        }


                    }

                    @Override
                    public void onFailure(Call<UseVoucherResponse> call, Throwable t) {
                        if (getActivity() == null) return;
                        hideProgressBar();
                        Toast.makeText(getActivity(),getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        progressDoalog.setTitleText("Erreur!")
                                .setContentText("Un problème est survenu, veuillez essayer plus tard!")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                        hideProgressBar();
                        call.cancel();

                    }

                });



            }catch (JsonIOException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Older Volley path that fills _linearL from promotionsUrl. A new request queue is created on
     * each call and stopped when its request ends. The token goes in the X-Auth-Token header,
     * whereas the Retrofit calls pass it as an argument.
     */
    public void getPromotions(){
        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();
        // The queue is stopped in both listeners, so each call's queue handles exactly this one
        // request.
        final RequestQueue MyRequestQueue = Volley.newRequestQueue(getActivity());
        String url = Constants.promotionsUrl;
        // The response string goes straight to parseJSONResponse, and the code it returns is not
        // used here.
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyRequestQueue.stop();
                Log.e("PROMOTIONS","Response is " + response);
                Log.i("VOLLEY", response);
                parseJSONResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            // A Volley error turns the loading dialog into the connection error alert. The dialog
            // is left for the user to close.
            @Override
            public void onErrorResponse(VolleyError error) {
                MyRequestQueue.stop();
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                Log.e("VOLLEYY" , error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("X-Auth-Token",getPreferences().getToken());
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // Adding String request to request queue
        MyRequestQueue.add(MyStringRequest);


    }

    /**
     * Returns the root "code" string when it can be read, and "250" on any JSONException,
     * including a missing "code". For example,
     * {"code":"200","response":{"cadeaux":[],"produits":[{"name":"A","description":"B","price":"10"}]}}
     * adds one row showing A, B and "10 DT", and returns "200".
     */
    public String parseJSONResponse(String response){
        String code ="0";
        try {
            JSONObject root = new JSONObject(response);
            code = root.getString("code");
            Log.e("Scan json",String.valueOf(code));
            if(code.equals("200")) {
                JSONObject obj = root.getJSONObject("response");

                // The "cadeaux" array is read and its value discarded. It must still be present,
                // because a missing key throws and the error branch runs.
                obj.getJSONArray("cadeaux");
                JSONArray produits = obj.getJSONArray("produits");
                for(int i = 0 ; i < produits.length() ; i++) {
                    JSONObject item = (JSONObject) produits.get(i);
                    Produit p = new Produit();
                    p.setNom_produit(item.getString("name"));
                    p.setDesignation(item.getString("description"));
                    p.setPrixTND(item.getString("price"));
                    // The empty points price makes addViews attach the row to _linearL and show
                    // its price in DT.
                    p.setPrixPTS("");
                    addViews(p);
                }
                // The dialog is dismissed only after all product views have been added. A parse
                // error turns it into the error alert instead.
                progressDoalog.dismiss();
            }
            else{
                // Any code other than "200" shows the login/password message. If "message" is then
                // missing, the catch runs, but the dialog is already ERROR_TYPE, so it keeps this
                // text and "250" is returned.
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Veuillez vérifier votre login/mot de passe")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                Log.e("msgErr ",root.getString("message"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This check keeps an alert already switched to an error from being overwritten, and
            // changes only a dialog still in its loading state.
            if (progressDoalog.getAlertType() == SweetAlertDialog.PROGRESS_TYPE)
                progressDoalog.setTitleText("Erreur!")
                        .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
            code = "250";
        }
        return code;
    }

    /**
     * Inflates one promo row and fills in its name, description and price. Inflating with a null
     * parent drops the root's layout params, so addView gives the row default ones. Only a product
     * with an empty points price is attached, to _linearL.
     */
    private void addViews(Produit produit) {

        try {
            Log.e("cadeaux ","cdo " + produit.getPrixPTS());
            final View p_item = LayoutInflater.from(getActivity()).inflate(
                    R.layout.promo, null);
            Log.e("cadeaux ","cdo " + produit.getNom_produit());
            if(produit.getPrixPTS().equals("")){
                Log.e("Promo ","produits");
                _linearL.addView(p_item);
                _linearL.requestLayout();
            }else{
                Log.e("Promo ","cadeaux");
            }

            ((CustomTextView) p_item.findViewById(R.id.product_name)).setText(produit.getNom_produit());
            ((CustomTextView) p_item.findViewById(R.id.product_desc)).setText(produit.getDesignation());
            CustomTextView product_price = ((CustomTextView) p_item.findViewById(R.id.product_price));
            // An empty points price shows the TND price, for example "10 DT". Otherwise the points
            // are shown, for example "50 points".
            if(produit.getPrixPTS().equals(""))
                product_price.setText(produit.getPrixTND()+" DT");
            else
                product_price.setText(produit.getPrixPTS()+" points");
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

}
