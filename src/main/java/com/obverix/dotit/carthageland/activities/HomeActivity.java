/*
 * Hosts the app's drawer navigation: each drawer item either swaps a new fragment into flContent
 * or starts another activity. The connected mode, kept as the text "true" or "false" in the
 * preferences that BaseActivity supplies, decides which drawer items are visible. onCreate settles
 * that mode from the launching intent before configureMenu reads it, and logout sets it back to
 * "false" and runs configureMenu again. The drawer layout is kept in a static field so that
 * openDrawer can be called without a reference to the activity.
 */
package com.obverix.dotit.carthageland.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.fragments.BarCodeFragment;
import com.obverix.dotit.carthageland.fragments.FamilyFragment;
import com.obverix.dotit.carthageland.fragments.GiftsFragment;
import com.obverix.dotit.carthageland.fragments.HomeFragment;
import com.obverix.dotit.carthageland.fragments.InviteFragment;
import com.obverix.dotit.carthageland.fragments.NotificationsFragment;
import com.obverix.dotit.carthageland.fragments.PhotosFragment;
import com.obverix.dotit.carthageland.fragments.SmilesFragment;

/**
 * The launcher: holds the shared toolbar, the drawer and flContent, where every fragment is shown.
 * It starts in public mode unless LoginActivity sends it "true".
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    // Drawer items that need a logged in user: their fragments read the stored user.
    private static final int[] MEMBER_ITEMS = new int[]{
            R.id.nav_points, R.id.nav_card, R.id.nav_gifts, R.id.nav_family, R.id.nav_invite,
            R.id.nav_messages, R.id.nav_logout};

    /**
     * Static, so other classes can reach the toolbar of the most recently created HomeActivity.
     */
    public static Toolbar toolbar;
    /**
     * Static only so openDrawer can reach it. It holds the drawer of the latest HomeActivity to
     * run onCreate.
     */
    private static DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden, so the toolbar shows only what the layout puts in it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps arrive in onNavigationItemSelected.
        mNavigationView.setNavigationItemSelectedListener(this);

        // LoginActivity sends "true" or "false " (with a space). Without it the stored mode stays,
        // and with none stored the app starts in public mode.
        String isConnected = getIntent().getStringExtra("iSconnected");
        if (isConnected != null) {
            // The trim turns "false " into "false", so configureMenu's exact comparison with
            // "true" works for both values LoginActivity sends.
            getPreferences().setConnectedMode(isConnected.trim());
        } else if (getPreferences().getConnectedMode() == null) {
            getPreferences().setConnectedMode("false");
        }
        // This must run after the mode is settled above, because configureMenu calls equals on the
        // stored mode and needs it to be non-null.
        configureMenu();

        // On recreation the fragment manager restores the fragment already in flContent, so
        // HomeFragment is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    /**
     * This works only after some HomeActivity has run onCreate, because that is where the static
     * drawer is assigned.
     */
    public static void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    private void configureMenu() {
        // Only the exact text "true" counts as connected. With "false", for example, the seven
        // member items are hidden and only the login item shows.
        boolean connected = getPreferences().getConnectedMode().equals("true");
        Menu menu = mNavigationView.getMenu();
        for (int itemId : MEMBER_ITEMS) {
            menu.findItem(itemId).setVisible(connected);
        }
        // Login is the opposite of the member items, so exactly one of login and logout is
        // visible.
        menu.findItem(R.id.nav_login).setVisible(!connected);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment is in flContent. No back stack entry is added here, so
        // Back does not return to the previous drawer screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes first, whichever item was picked.
        mDrawerLayout.closeDrawers();
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new HomeFragment());
                break;
            case R.id.nav_points:
                showFragment(new SmilesFragment());
                break;
            case R.id.nav_card:
                showFragment(new BarCodeFragment());
                break;
            case R.id.nav_gifts:
                // The gifts are the chosen park's: without a park, the park choice comes first.
                if (getPreferences().getCarthageLandLocation() == null) {
                    showFragment(new HomeFragment());
                } else {
                    showFragment(new GiftsFragment());
                }
                break;
            case R.id.nav_family:
                showFragment(new FamilyFragment());
                break;
            case R.id.nav_invite:
                showFragment(new InviteFragment());
                break;
            case R.id.nav_messages:
                showFragment(new NotificationsFragment());
                break;
            case R.id.nav_photos:
                showFragment(new PhotosFragment());
                break;
            case R.id.nav_protocol:
                // The activity stays open beneath it, so Back returns to the drawer screens.
                startActivity(new Intent(this, ProtocoleDetailsActivity.class));
                break;
            case R.id.nav_login:
                startActivity(new Intent(this, LoginActivity.class));
                // This activity finishes so it is not left under the login screen.
                finish();
                break;
            case R.id.nav_logout:
                getUnauthorizedAction().run();
                // The mode is reset before configureMenu, which reads it to hide the member items
                // again.
                getPreferences().setConnectedMode("false");
                configureMenu();
                // Back must not bring back a screen of the member who left.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(new HomeFragment());
                break;
        }
        // Returning true marks the tapped item as the selected one in the drawer.
        return true;
    }
}
