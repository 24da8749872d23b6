/*
 * Dagger module that keeps the application context and builds the SharedPreferences store from it.
 */
package com.obverix.dotit.carthageland.application;

import android.content.Context;

import com.obverix.dotit.carthageland.global.SharedPreferences;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the one app-wide preferences store.
 */
@Module
public class ApplicationModule {

    /**
     * Only the context given at construction is used to build the preferences.
     */
    private final Context mContext;

    public ApplicationModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences() {
        return new SharedPreferences(mContext);
    }
}
