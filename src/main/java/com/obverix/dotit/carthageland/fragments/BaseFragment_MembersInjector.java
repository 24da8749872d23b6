/*
 * Dagger members injector that fills BaseFragment's preferences field. Each injectMembers call
 * wraps the shared provider in a new DoubleCheck lazy, so each fragment gets its own Lazy that
 * asks the provider once and then caches the result.
 */
package com.obverix.dotit.carthageland.fragments;

import com.obverix.dotit.carthageland.global.SharedPreferences;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
    private final Provider<SharedPreferences> mSharedPreferencesProvider;

    public BaseFragment_MembersInjector(Provider<SharedPreferences> provider) {
        this.mSharedPreferencesProvider = provider;
    }

    @Override
    public void injectMembers(BaseFragment instance) {
        injectMSharedPreferences(instance, DoubleCheck.lazy(mSharedPreferencesProvider));
    }

    public static MembersInjector<BaseFragment> create(Provider<SharedPreferences> provider) {
        return new BaseFragment_MembersInjector(provider);
    }

    public static void injectMSharedPreferences(BaseFragment instance, Lazy<SharedPreferences> provider) {
        instance.mSharedPreferences = provider;
    }
}
