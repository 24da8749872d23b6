/*
 * Dagger members injector for LoginActivity. It holds a Provider of SharedPreferences, and
 * injectMembers wraps it with DoubleCheck.lazy and assigns the result to the inherited
 * BaseActivity field and to LoginActivity's own mSharedPreferences field.
 */
package com.obverix.dotit.carthageland.activities;

import com.obverix.dotit.carthageland.global.SharedPreferences;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity>
{
    private final Provider<SharedPreferences> mSharedPreferencesProvider;

    public LoginActivity_MembersInjector(Provider<com.obverix.dotit.carthageland.global.SharedPreferences> mSharedPreferencesProvider)
    {
        this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    }

    public static MembersInjector<LoginActivity> create(Provider<com.obverix.dotit.carthageland.global.SharedPreferences> mSharedPreferencesProvider)
    {
        return new LoginActivity_MembersInjector(mSharedPreferencesProvider);
    }

    @Override
    public void injectMembers(LoginActivity instance)
    {
        // The superclass field is filled first, then the subclass field. Each gets its own Lazy
        // wrapper, and each wrapper memoizes separately, so the provider can be asked once per
        // wrapper.
        BaseActivity_MembersInjector.injectMSharedPreferences(instance, DoubleCheck.lazy(mSharedPreferencesProvider));
        injectMSharedPreferences(instance, DoubleCheck.lazy(mSharedPreferencesProvider));
    }

    public static void injectMSharedPreferences(LoginActivity instance,
                                         Lazy<SharedPreferences> mSharedPreferences)
    {
        // The field is assigned directly. This requires mSharedPreferences to be visible from this
        // package, which protected access allows.
        instance.mSharedPreferences = mSharedPreferences;
    }
}
