/*
 * Persists the signed-in user's session and cached data in one SecurePreferences file, read and
 * written through typed getters and setters. The store is a static field that every constructor
 * call replaces, so all instances share the most recently opened store. The static set method
 * works only after at least one instance has been built. Objects and lists are saved as Gson JSON
 * strings and rebuilt on read. Some setters commit synchronously while others apply in the
 * background.
 */
package com.obverix.dotit.carthageland.global;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;
import com.obverix.dotit.carthageland.models.Carte;
import com.obverix.dotit.carthageland.models.Client;
import com.obverix.dotit.carthageland.models.POI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferences {

    /**
     * Shared by all instances and by the static set method; null until the first constructor call.
     */
    private static android.content.SharedPreferences mSharedPreferences;

    // Auth User data.
    private static final String USER_FLAG = "user_flag";
    private static final String CARD_FLAG = "card_flag";
    private static final String HOME_RESPONSE_FLAG = "home_response";

    private static final String CARTHAGELAND_FLAG = "carthageland_flag";
    private static final String POI_FLAG = "poi_flag";

    private static final String PUBLIC_MODE = "public_mode_flag";

    // User Id defines that the user is connected or not.
    private static final String USER_ID_FLAG = "user_id_flag";
    private static final String EMAIL_FLAG = "email_flag";
    private static final String TOKEN_FLAG = "token_flag";
    private static final String POINTS_FLAG = "points_flag";

    private static final String LAST_CALL_TIME_FLAG = "last_call_time";
    private static final String LOOTs_FLAG = "loots_flag";
    private static final String NEXT_DRAW_FLAG = "next_draw";

    private static final String SECRET_KEY = "secret_bingo_key";
    private static final String FILE_NAME_FLAG = "bingo_file.xml";


    /**
     * Each call reopens the store with the fixed key and file name and overwrites the static
     * field, so the newest context's store serves every instance.
     */
    public SharedPreferences(Context context) {
        mSharedPreferences = new SecurePreferences(context, SECRET_KEY, FILE_NAME_FLAG);
    }

    /**
     * Get login information.
     *
     * @return true if user is connected.
     */
    public boolean isConnected() {
        String userId = getUserId();
        // A null or an empty stored user id both count as not connected.
        return !TextUtils.isEmpty(userId);
    }

    public void setUseId(String userId) {
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER_ID_FLAG, userId);
        editor.commit();
    }
    public void setConnectedMode(String connectedMode) {
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PUBLIC_MODE, connectedMode);
        editor.commit();
    }
    public String getConnectedMode() {
        return mSharedPreferences.getString(PUBLIC_MODE, null);
    }


    /**
     * Static writer for any key. It uses whichever store the latest constructor opened and throws
     * a NullPointerException if none has been opened yet.
     */
    public static void set(String key, String value) {

        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public String getUserId() {
        return mSharedPreferences.getString(USER_ID_FLAG, null);
    }
    public String getEmail() {
        return mSharedPreferences.getString(EMAIL_FLAG, null);
    }
    public void setEmail(String email){
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(EMAIL_FLAG, email);
        // apply saves in the background, unlike the commit used by the id and token setters.
        editor.apply();

    }
    public void saveActiveUser(Client client) {
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        // Stored as Gson JSON; a null client is serialised as the text null, which getUser reads
        // back as null.
        String jsonUser = gson.toJson(client);
        editor.putString(USER_FLAG, jsonUser);
        editor.apply();
    }
    public Client getUser() {
        String userJson = mSharedPreferences.getString(USER_FLAG, null);
        Gson gson = new Gson();
        // Gson returns null for a null string, so callers get null rather than an exception when
        // no user was saved.
        return gson.fromJson(userJson, Client.class);
    }

    /**
     * Clears only the user id and the saved client; email, token, card, points, location and
     * cached POIs stay stored.
     */
    public void clearSharedPreferences() {
        setUseId(null);
        saveActiveUser(null);
    }

    public Carte getCard() {
        // Returns null when no card has been saved, because Gson maps a null string to null.
        return new Gson().fromJson(mSharedPreferences.getString(CARD_FLAG, null), Carte.class);
    }
    public void setCard(Carte card) {
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String jsonCard = gson.toJson(card);
        editor.putString(CARD_FLAG, jsonCard);
        editor.apply();
    }

    public void setToken(String token) {
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TOKEN_FLAG, token);
        editor.commit();
    }

    public String getBalancePts() {
        return mSharedPreferences.getString(POINTS_FLAG, null);
    }
    public void setBalancePts(String pts) {
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(POINTS_FLAG, pts);
        editor.commit();
    }

    public String getToken() {
        return mSharedPreferences.getString(TOKEN_FLAG, null);
    }

    public void setCarthageLandLocation(String location){
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CARTHAGELAND_FLAG, location);
        editor.commit();
    }
    public String getCarthageLandLocation(){
        return mSharedPreferences.getString(CARTHAGELAND_FLAG, null);
    }


    public void saveHammametPois(List<POI> pois) {
        String json = new Gson().toJson(pois);
        // Kept under its own key, separate from the Tunis list stored under pois.
        mSharedPreferences.edit().putString("hammamet_pois", json).apply();
    }
    public ArrayList<POI> getHammametPois() {
        Type listType = new TypeToken<ArrayList<POI>>() {
        }.getType();
        // Defaults to an empty string when nothing is cached; Gson turns empty input into null, so
        // callers get null instead of an empty list.
        String json = mSharedPreferences.getString("hammamet_pois", "");
        return  new Gson().fromJson(json, listType);
    }

    public void saveTunisPois(List<POI> pois) {
        String json = new Gson().toJson(pois);
        mSharedPreferences.edit().putString("pois", json).apply();
    }
    public ArrayList<POI> getTunisPois() {
        Type listType = new TypeToken<ArrayList<POI>>() {
        }.getType();
        // Same empty-string default as getHammametPois, so a missing cache also yields null here.
        String json = mSharedPreferences.getString("pois", "");
        return  new Gson().fromJson(json, listType);
    }
}
