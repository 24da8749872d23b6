/*
 * Sets the mSharedPreferences field of BaseActivity. injectMembers wraps the preferences provider
 * in DoubleCheck.lazy, so each injected activity gets its own Lazy, which builds the value on the
 * first get() and reuses it afterwards. The static setter writes the protected field directly,
 * which works because it sits in the same package.
 */
package com.obverix.dotit.carthageland.activities;

import com.obverix.dotit.carthageland.global.SharedPreferences;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  public BaseActivity_MembersInjector(Provider<SharedPreferences> mSharedPreferencesProvider) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<SharedPreferences> mSharedPreferencesProvider) {
    return new BaseActivity_MembersInjector(mSharedPreferencesProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectMSharedPreferences(instance, DoubleCheck.lazy(mSharedPreferencesProvider));
  }

  public static void injectMSharedPreferences(
      BaseActivity instance, Lazy<SharedPreferences> mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }
}
