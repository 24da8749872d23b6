/*
 * Static helpers shared by screens, with no state of their own. They convert between pixels and dp
 * from the screen density, check connectivity, format times and dates, produce MD5 hex strings,
 * validate and style text fields, and capitalise text. The Context-taking helpers return 0 or
 * false when the context is null.
 */
package com.obverix.dotit.carthageland.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obverix.dotit.carthageland.models.Parc;
import com.obverix.dotit.carthageland.models.Restaurant;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Divides by densityDpi / 160 (DENSITY_DEFAULT); on a 480 dpi screen the scale is 3, so 30 px
     * gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        if (context == null) {
            return 0;
        }
        float dpiScale = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (px / dpiScale);
    }

    /**
     * Inverse of convertPixelsToDp: at 480 dpi, 10 dp becomes 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        if (context == null) {
            return 0;
        }
        float dpiScale = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (dp * dpiScale);
    }

    /**
     * True only when there is an active network that reports itself connected; a null context or
     * no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    public static String now() {
        Calendar c = Calendar.getInstance();
        // Formats the current moment in the default time zone as a 19-character yyyy-MM-dd
        // HH:mm:ss string.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }

    /**
     * timeStamp is in seconds and is scaled to milliseconds, so 86400 becomes 86,400,000 ms; the
     * result is dd/MM/yyyy in the device time zone.
     */
    public static String getDate(long timeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.FRENCH);
        calendar.setTimeInMillis(timeStamp * 1000);
        return DateFormat.format("dd/MM/yyyy", calendar).toString();
    }

    public final static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the loop pads
                // single digits, so byte 0x0A becomes "0a" and the 16-byte digest gives 32 hex
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    public static boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void changeEditErrorTextStyle(RelativeLayout ll, EditText editText,
                                                ImageView imageView, Context context) {

        // Acts only when the field has text: it centres the text vertically and shows the icon; an
        // empty field is left unchanged.
        if ((editText).getText().length() != 0) {
            editText.setGravity(Gravity.CENTER_VERTICAL);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public static void changeEditTextStyle(RelativeLayout ll, EditText editText,
                                           ImageView imageView, Context context) {

        // Same condition as changeEditErrorTextStyle, but it hides the icon; INVISIBLE keeps the
        // icon's space in the layout.
        if ((editText).getText().length() != 0) {
            editText.setGravity(Gravity.CENTER_VERTICAL);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public static List<Restaurant> getHammametRestaurants() {
        List<Restaurant> restaurantList = new ArrayList<>();


        return restaurantList;
    }

    public static List<Restaurant> getCarthageLandAttractions() {
        final List<Restaurant> restaurants = new ArrayList<>();
        return restaurants;
    }

    public static List<Parc> getHammametParcs() {
        List<Parc> parcList = new ArrayList<>();

        return parcList;
    }

    public static List<Restaurant> getTunisRestaurants() {
        final List<Restaurant> restaurants = new ArrayList<>();
        return restaurants;
    }

    public static List<Parc> getTunisParcs() {
        List<Parc> parcList = new ArrayList<>();
        return parcList;
    }

    /**
     * Null or empty input is returned unchanged; otherwise only the first character is upper-cased
     * in the default locale, so "parc" becomes "Parc".
     */
    public static String capitalizeFirstLetter(String original) {
        if (!TextUtils.isEmpty(original)) {
            return original.substring(0, 1).toUpperCase() + original.substring(1);
        }
        return original;
    }
}
