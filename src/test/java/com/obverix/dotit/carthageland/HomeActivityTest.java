/*
 * Checks what a user sees on opening the app: the manifest's launcher activity, the home fragment
 * with both park choices, and the drawer in public mode. launch() is also what AccountJobsTest
 * uses to start from the launcher. Choosing Tunis stores the location and swaps in the Tunis park
 * fragment.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.fragments.HomeFragment;
import com.obverix.dotit.carthageland.fragments.ParcChoiceTunisFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTestCase {

    /** Starts the manifest's launcher activity, as the phone does when the user opens the app. */
    public static AppCompatActivity launch() throws Exception {
        // The launcher is found from the package's launch intent instead of being named, so the
        // test follows whatever the manifest declares.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (AppCompatActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherShowsTheParkChoiceInPublicModeAndStoresTheChosenPark() throws Exception {
        AppCompatActivity activity = launch();

        // The launcher must be HomeActivity, opened on HomeFragment.
        assertTrue(activity instanceof HomeActivity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choice_tunis).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choice_hammamet).getVisibility());
        // The drawer starts closed.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("false", prefs().getConnectedMode());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // In public mode, every member item is hidden and only login is visible.
        for (int member : new int[]{R.id.nav_points, R.id.nav_card, R.id.nav_gifts, R.id.nav_family,
                R.id.nav_invite, R.id.nav_messages, R.id.nav_logout}) {
            assertFalse(menu.findItem(member).isVisible());
        }
        assertTrue(menu.findItem(R.id.nav_login).isVisible());

        // The click's fragment change is queued, so pending transactions are run before flContent
        // is checked.
        activity.findViewById(R.id.choice_tunis).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        // Choosing Tunis stores the text "CLTunis" as the location.
        assertEquals("CLTunis", prefs().getCarthageLandLocation());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ParcChoiceTunisFragment);
    }
}
