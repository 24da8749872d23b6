/*
 * Shows the user's loyalty card as a CODE_128 barcode image, and lets a user without a card assign
 * one by scanning or typing its number. onCreateView reads the stored card from preferences and
 * either draws it through getBitmapImageCode and encodeAsBitmap or offers the assign button. The
 * assign button reveals the scan and confirm controls, the continuous scanner callback fills
 * txt_num, and confirm posts that number through assignCarte. The server reply goes to
 * parseJSONResponse, which on code "200" builds and stores a new Carte and redraws the card views;
 * the carte field and the progress dialog are shared between the request and its reply handling.
 */
package com.obverix.dotit.carthageland.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.custom.CustomButton;
import com.obverix.dotit.carthageland.custom.CustomEditText;
import com.obverix.dotit.carthageland.custom.CustomTextView;
import com.obverix.dotit.carthageland.models.Carte;

import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BarCodeFragment extends BaseFragment implements View.OnClickListener {

    View view;
    CompoundBarcodeView barcodeView;
    CustomButton scanBtn;
    CustomTextView btn_assign, btn_confirm;
    CustomTextView code_carte;
    CustomEditText txt_num;
    TextView type_carte;
    ImageView image_card;
    /**
     * Opaque ARGB colours for the barcode pixels: a set module in the BitMatrix becomes BLACK and
     * every other pixel becomes WHITE.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * Created anew by each assignCarte call and then switched to the success or error state by the
     * response handlers, so a reply always updates the dialog of the latest request.
     */
    private SweetAlertDialog progressDoalog;
    BaseApplication myApp;
    /**
     * Card currently shown, or null when none is assigned; getBitmapImageCode reads its number,
     * and parseJSONResponse replaces it after a successful assignment.
     */
    Carte carte;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_bar_code, container, false);

        myApp = (BaseApplication) getActivity().getApplication();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Code à barre");
        //Init View
        code_carte = (CustomTextView) view.findViewById(R.id.code_carte);
        type_carte = (TextView) view.findViewById(R.id.type_carte);

        btn_assign = (CustomTextView) view.findViewById(R.id.btn_assign);
        btn_confirm = (CustomTextView) view.findViewById(R.id.btn_confirm);

        barcodeView = (CompoundBarcodeView) view.findViewById(R.id.barcode_scanner);

        scanBtn = (CustomButton) view.findViewById(R.id.btn_scan);
        scanBtn.setOnClickListener(this);

        // The drawer icon is set on HomeActivity's static toolbar, so the fragment relies on that
        // activity having created it first.
        HomeActivity.toolbar.setNavigationIcon(R.drawable.drawer_menu_ic);
        HomeActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.openDrawer();
            }
        });

        btn_assign.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        txt_num = (CustomEditText) view.findViewById(R.id.txt_num);
        image_card = (ImageView) view.findViewById(R.id.image_card);

        // The stored card decides the initial layout: with a card, the number, type and barcode
        // image are shown; without one, only the assign button is shown.
        carte = getPreferences().getCard();
        if (carte != null) {
            code_carte.setText(getPreferences().getCard().getNum_carte());
            type_carte.setText("carte " + getPreferences().getCard().getType());
            code_carte.setVisibility(View.VISIBLE);
            btn_assign.setVisibility(View.GONE);
            image_card.setVisibility(View.VISIBLE);
            getBitmapImageCode();
        } else {
            type_carte.setText("Aucune carte assignée");
            code_carte.setVisibility(View.GONE);
            btn_assign.setVisibility(View.VISIBLE);
            image_card.setVisibility(View.GONE);
        }

        IntentIntegrator.forSupportFragment(this);
        // Decoding is registered here, but the camera runs only between the resume and pause calls
        // made in onResume and onPause.
        barcodeView.decodeContinuous(callback);


        return view;
    }

    /**
     * Needs carte to be non-null. A WriterException is only logged and leaves the image unchanged,
     * while a null bitmap from encodeAsBitmap leaves the ImageView empty.
     */
    public void getBitmapImageCode() {

        try {
            Bitmap bitmap = encodeAsBitmap(carte.getNum_carte(), BarcodeFormat.CODE_128, Constants.Parameters.BARCODE_IMAGE_WIDTH, 300);
            image_card.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every decoded code is written both to the scanner's status line and into txt_num, so a scan
     * fills the same field that the confirm button later sends; a later scan overwrites an earlier
     * one.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            if (result.getText() != null) {
                barcodeView.setStatusText(result.getText());
                txt_num.setText(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {


        }

    };

    @Override
    public void onResume() {
        // The camera preview is resumed and paused together with the fragment, so it does not stay
        // open while the screen is hidden.
        barcodeView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeView.pause();
        super.onPause();
    }


    /**
     * Returns null for null contents or for a format or content the writer rejects. Otherwise
     * every BitMatrix cell becomes one pixel, so the bitmap takes the matrix's own size, which the
     * writer may make larger than the requested size.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {

        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // The character-set hint is added only when some character is above 0xFF; otherwise hints
        // stays null and the writer uses its default encoding.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // MultiFormatWriter signals an unsupported format by IllegalArgumentException, which
            // this method turns into a null return.
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row: in a matrix 3 wide, cell (x=1, y=1) lands at index 1*3+1 =
        // 4.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * For example, "é" (0xE9) fits in one byte, so the result is null; "€" (0x20AC) does not, so
     * the result is "UTF-8".
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Posts the client id from preferences and the card number as JSON, with the stored token in
     * an X-Auth-Token header. The progress dialog stays open until one of the listeners changes
     * it.
     */
    public void assignCarte(final String num_carte) {

        progressDoalog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDoalog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDoalog.setTitleText("Chargement");
        progressDoalog.setCancelable(true);
        progressDoalog.show();

        try {
            // Each call builds its own queue, and both listeners stop that queue once the single
            // request has finished.
            final RequestQueue queue = Volley.newRequestQueue(getActivity());
            JSONObject jsonBody = new JSONObject();
            Log.e("PROFIL ", "***" + getPreferences().getUser() + "***");
            jsonBody.put("id_client", getPreferences().getUser().getId_client());
            jsonBody.put("code_carte", num_carte);

            final String requestBody = jsonBody.toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.assignCarteUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    queue.stop();
                    Log.e("ASSIGN CARTE", "Response is " + response);
                    Log.i("VOLLEY", response);
                    parseJSONResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();

                    progressDoalog.setTitleText("Erreur!")
                            .setContentText("Une erreur est survenue, veuillez vérifier votre connexion Internet ou essayer plus tard.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    Log.e("VOLLEYY", error.toString());

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Auth-Token", getPreferences().getToken());
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        Log.e("requestBody ", requestBody);
                        // The body is the JSON text built before the request was queued, sent as
                        // UTF-8 to match the declared content type.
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
     * Returns the "code" field as a string. On "200", a new Carte is built from txt_num and
     * stored, and the card views and success dialog are shown; any other code shows the error
     * dialog. Text that cannot be parsed, or a missing field, returns "250".
     */
    public String parseJSONResponse(String response) {
        JSONObject jobject;
        try {

            jobject = new JSONObject(response);

            String status = jobject.getString("code");
            Log.e("Scan json", String.valueOf(status));

            if (status.equals("200")) {

                try {
                    // The number comes from txt_num; points and type are copied from the card
                    // object held before this call. A client without a card gets one with the
                    // stored balance and no type.
                    carte = new Carte(txt_num.getText().toString(), carte.getSolde_points(), carte.getType().toString(), getPreferences().getUser().getId_client());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    carte = new Carte(txt_num.getText().toString(), getPreferences().getBalancePts(), "", getPreferences().getUser().getId_client());
                }

                // Saving the card to preferences makes the next onCreateView take the card branch
                // and draw the barcode.
                getPreferences().setCard(carte);

                code_carte.setVisibility(View.VISIBLE);
                btn_assign.setVisibility(View.GONE);
                code_carte.setText(getPreferences().getCard().getNum_carte());
                type_carte.setVisibility(View.VISIBLE);
                type_carte.setText("Carte " + getPreferences().getCard().getType());
                image_card.setVisibility(View.VISIBLE);
                getBitmapImageCode();


                progressDoalog.setTitleText("Succès!")
                        .setContentText("Carte assignée avec succès")
                        .setConfirmText("OK")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                progressDoalog.dismissWithAnimation();
                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                // Once the card is assigned, the scan and confirm controls are hidden so the same
                // assignment is not sent twice from this screen.
                scanBtn.setVisibility(View.GONE);
                txt_num.setVisibility(View.GONE);
                btn_confirm.setVisibility(View.GONE);

            } else {
                progressDoalog.setTitleText("Erreur!")
                        .setContentText(getResources().getString(R.string.fb_connect_canceled))
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                // The error dialog is already shown at this point; if "message" is absent,
                // getString throws and the method returns "250" instead of the status.
                String msg = jobject.getString("message");
                Log.e("msgErr ", msg);
            }

            return status;

        } catch (JSONException e) {
            e.printStackTrace();
            return "250";
        }
    }

    @Override
    public void onClick(View view) {
        // The scan button only reveals the scanner view, since decoding was already started in
        // onCreateView. The assign button reveals the manual controls, and confirm sends whatever
        // txt_num holds at that moment.
        if (view == scanBtn) {
            barcodeView.setVisibility(View.VISIBLE);
        } else if (view == btn_assign) {
            scanBtn.setVisibility(View.VISIBLE);
            txt_num.setVisibility(View.VISIBLE);
            btn_confirm.setVisibility(View.VISIBLE);
        } else if (view == btn_confirm && txt_num.getText().toString() != null) {
            assignCarte(txt_num.getText().toString());
        }
    }
}
