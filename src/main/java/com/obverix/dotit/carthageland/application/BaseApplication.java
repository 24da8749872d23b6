package com.obverix.dotit.carthageland.application;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.obverix.dotit.carthageland.global.BackgroundManager;
import com.obverix.dotit.carthageland.models.Carte;
import com.obverix.dotit.carthageland.models.Client;

/**
 * The app's Application: builds the injection component, starts Firebase and keeps the logged in
 * user in memory.
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;
    private ApplicationComponent mApplicationComponent;

    private String mEmail;
    private String mToken;
    private String mId_user;
    private Client mClient;
    private Carte mCarte;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Nothing else starts Firebase here, so it is started before any screen asks for a push
        // token.
        FirebaseApp.initializeApp(this);
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        registerActivityLifecycleCallbacks(BackgroundManager.getInstance());
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public ApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setId_user(String id_user) {
        mId_user = id_user;
    }

    public void setClient(Client client) {
        mClient = client;
    }

    public void setCarte(Carte carte) {
        mCarte = carte;
    }

    /**
     * Forgets the user kept in memory and the one stored in preferences.
     */
    public void clearUserCache() {
        mEmail = null;
        mToken = null;
        mId_user = null;
        mClient = null;
        mCarte = null;
        mApplicationComponent.sharedPreferences().clearSharedPreferences();
    }
}
