/*
 * Dagger component for the app: it injects BaseActivity and BaseFragment and exposes the single
 * SharedPreferences instance provided by ApplicationModule.
 */
package com.obverix.dotit.carthageland.application;

import com.obverix.dotit.carthageland.activities.BaseActivity;
import com.obverix.dotit.carthageland.fragments.BaseFragment;
import com.obverix.dotit.carthageland.global.SharedPreferences;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(BaseActivity activity);

    void inject(BaseFragment fragment);

    /**
     * Lets code without injection, such as the application class, read the same preferences
     * instance.
     */
    SharedPreferences sharedPreferences();
}
