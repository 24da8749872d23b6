package com.obverix.dotit.carthageland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.activities.LoginActivity;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.global.SharedPreferences;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ClubServer;

/**
 * Shared set-up of the tests: the stub club server, started once and reseeded before each test, and
 * waiting on the main looper while the network runs, as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() {
        ClubServer.start();
    }

    @Before
    public void reseedServer() {
        ClubServer.reset();
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper and the clock until the condition holds, for 15 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The text of a view of the newest dialog, or null while there is none. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View view = dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Waits for the newest dialog's view to show the text, and returns it. */
    public static String waitDialogText(int id, String expected) {
        waitUntil(() -> expected.equals(dialogText(id)));
        return dialogText(id);
    }

    /** Logs in through LoginActivity as a user does, and returns the HomeActivity that it opens. */
    public static HomeActivity logIn(String mail, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_email)).setText(mail);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] home = new Intent[1];
        waitUntil(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
    }

    /** Taps a drawer item of HomeActivity and lets its fragment come up. */
    public static void openFromDrawer(HomeActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer item without running the main looper, so that pending replies come after. */
    public static void leaveFor(HomeActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** The app's stored values. */
    public static SharedPreferences prefs() {
        return BaseApplication.getInstance().getApplicationComponent().sharedPreferences();
    }

    /** The fragment that HomeActivity shows in flContent. */
    public static Fragment shown(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }
}
