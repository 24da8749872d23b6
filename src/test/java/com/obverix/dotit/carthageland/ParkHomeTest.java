/*
 * Checks each park's home screen after a park is picked from the park choice, in public mode
 * (launched without login) and in connected mode (after logIn). checkPublicParkHome runs one
 * shared walk for either park: slides, the news box and its toggle, the picture picker, hidden
 * offers, the online ticket tile, and the account button that leads to login. choose and pages are
 * static helpers that ParkScreensTest reuses. slides reads the fragment's private image list by
 * reflection, and pages records the pager's page selections from the moment it is called.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.activities.LoginActivity;
import com.obverix.dotit.carthageland.fragments.ParcChoiceHmammametFragment;
import com.obverix.dotit.carthageland.fragments.ParcChoiceTunisFragment;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** Each park's home screen, in public and in connected mode. */
public class ParkHomeTest extends AppTestCase {

    /**
     * Drawable ids the picker may show for each park; the check only needs the shown pictures to
     * be a nonempty subset of these.
     */
    private static final Set<Integer> TUNIS_PICTURES = new HashSet<>(Arrays.asList(
            R.drawable.cl_tunis1, R.drawable.cl_tunis2, R.drawable.cl_tunis3, R.drawable.cl_tunis4));
    private static final Set<Integer> HAMMAMET_PICTURES = new HashSet<>(Arrays.asList(
            R.drawable.carthage_land_1, R.drawable.carthage_land_2, R.drawable.carthage_land_3, R.drawable.carthage_land_4));

    @Test
    public void tunisHomeShowsItsSlidesNewsPicturesAndPublicTiles() throws Exception {
        checkPublicParkHome(R.id.choice_tunis, ParcChoiceTunisFragment.class, "Tunis",
                "Le parc de Tunis vous accueille tous les jours de 10h à 22h. Nouveau : le Train Fantôme !",
                TUNIS_PICTURES, R.id.layout_offers, Constants.cvTunisWebsiteUrl);
    }

    @Test
    public void hammametHomeShowsItsSlidesNewsPicturesAndPublicTiles() throws Exception {
        checkPublicParkHome(R.id.choice_hammamet, ParcChoiceHmammametFragment.class, "Hammamet",
                "La saison d'été est ouverte à Hammamet : l'Aquapark Yasmine vous attend dès 10h.",
                HAMMAMET_PICTURES, R.id.layout_of, Constants.cvHammametXebsiteUrl);
    }

    /** Connected mode: both homes show the offers and the main restaurants tile, and no account button. */
    @Test
    public void connectedModeShowsOffersAndHidesTheAccountButtonOnBothHomes() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        // Pairs of park choice and that park's offers layout, since the two homes use different
        // ids for their offers.
        int[][] sites = {{R.id.choice_tunis, R.id.layout_offers}, {R.id.choice_hammamet, R.id.layout_of}};
        for (int[] site : sites) {
            // Returns to the park choice through the drawer before each park, so choose finds the
            // choice button on screen.
            openFromDrawer(home, R.id.nav_home);
            choose(home, site[0]);
            assertEquals(View.VISIBLE, home.findViewById(site[1]).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.acces_acount_btn).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.layout_restaurants).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.layout_restaurants_secondary).getVisibility());
        }
    }

    /** Back from the parks to the Tunis home: its slides are listed once, the old view's slideshow has stopped, and the new one shows each slide in turn. */
    @Test
    public void tunisHomeAgainListsItsSlidesOnceAndShowsEachInTurn() throws Exception {
        AppCompatActivity home = HomeActivityTest.launch();
        Fragment tunis = choose(home, R.id.choice_tunis);
        // Listener attached to the first view's pager before leaving; any selection it records
        // would come from a slideshow still running after that view was left.
        List<Integer> before = pages(home.findViewById(R.id.viewPageAndroid));
        home.findViewById(R.id.layout_parc).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Returns to the same Tunis fragment instance, which is read again below through tunis.
        home.getSupportFragmentManager().popBackStackImmediate();

        ViewPager pager = home.findViewById(R.id.viewPageAndroid);
        List<Integer> after = pages(pager);
        // With two slides, the new slideshow selects page 1 and then wraps to page 0, giving [1,
        // 0].
        waitUntil(() -> after.size() == 2);
        assertEquals(Arrays.asList(1, 0), after);
        // Still two, so coming back did not append the slide list a second time to the kept
        // fragment.
        assertEquals(2, slides(tunis).size());
        assertEquals(2, pager.getAdapter().getCount());
        // Checked only after the wait, so the old pager had the same time to select pages and
        // stayed silent.
        assertEquals(Arrays.asList(), before);
    }

    private static void checkPublicParkHome(int choice, Class<? extends Fragment> screen, String site, String news,
                                            Set<Integer> pictures, int offers,
                                            String ticketUrl) throws Exception {
        AppCompatActivity home = HomeActivityTest.launch();
        Fragment fragment = choose(home, choice);
        assertTrue(screen.isInstance(fragment));

        // The slides: the site's sliders only, each at baseImageUrl + webPath + "/" + filename.
        ViewPager pager = home.findViewById(R.id.viewPageAndroid);
        waitUntil(() -> pager.getAdapter().getCount() > 0);
        // For example, "Tunis" gives baseImageUrl + "uploads/sliders/tunis", so the expected
        // slides end in "-1.png" and "-2.png".
        String prefix = Constants.baseImageUrl + "uploads/sliders/" + site.toLowerCase();
        assertEquals(Arrays.asList(prefix + "-1.png", prefix + "-2.png"), slides(fragment));
        assertEquals(2, pager.getAdapter().getCount());

        // The news, hidden and shown again by its two buttons.
        TextView firstText = home.findViewById(R.id.first_text);
        // The news loads asynchronously; the test waits for any text before comparing the exact
        // sentence.
        waitUntil(() -> firstText.getText().length() > 0);
        assertEquals(news, firstText.getText().toString());
        assertEquals(site, ((TextView) home.findViewById(R.id.second_text)).getText().toString());
        View newsLayout = home.findViewById(R.id.news_layout);
        View showNews = home.findViewById(R.id.show_text_tv);
        // The close icon hides the news and shows the link that brings it back; each tap leaves
        // the two views in opposite states.
        home.findViewById(R.id.iv_close_subscribe).performClick();
        assertEquals(View.GONE, newsLayout.getVisibility());
        assertEquals(View.VISIBLE, showNews.getVisibility());
        showNews.performClick();
        assertEquals(View.VISIBLE, newsLayout.getVisibility());
        assertEquals(View.GONE, showNews.getVisibility());

        // The picker shows the site's pictures.
        Set<Integer> shown = pickerPictures(home);
        assertFalse(shown.isEmpty());
        assertTrue(pictures.containsAll(shown));

        // Public mode: no offers, the account button; the online tile opens the ticket site.
        assertFalse(home.findViewById(offers).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_restaurants_secondary).getVisibility());
        home.findViewById(R.id.layout_online).performClick();
        // Robolectric records started intents instead of starting them; the ticket tile must have
        // asked for a view of the park's ticket URL.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ticketUrl, browser.getDataString());

        View account = home.findViewById(R.id.acces_acount_btn);
        assertEquals(View.VISIBLE, account.getVisibility());
        account.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After starting LoginActivity, the home activity finishes.
        assertTrue(home.isFinishing());
    }

    /** Taps a park of the park choice and returns the park's home screen. */
    static Fragment choose(AppCompatActivity home, int choice) {
        home.findViewById(choice).performClick();
        // Runs the commit the click queued, then idles the main looper so posted work runs before
        // the flContent fragment is read.
        home.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The pages that the pager selects from now on. */
    static List<Integer> pages(ViewPager pager) {
        // The list is returned live: the listener keeps adding to it on each page change, and
        // nothing removes the listener.
        List<Integer> pages = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.add(position);
            }
        });
        return pages;
    }

    @SuppressWarnings("unchecked")
    private static List<String> slides(Fragment fragment) throws Exception {
        // Throws NoSuchFieldException if the fragment class declares no field of that name; the
        // list returned is the fragment's own.
        Field list = fragment.getClass().getDeclaredField("mImageslist");
        list.setAccessible(true);
        return (List<String>) list.get(fragment);
    }

    private static Set<Integer> pickerPictures(AppCompatActivity home) {
        DiscreteScrollView picker = home.findViewById(R.id.item_picker);
        Set<Integer> shown = new HashSet<>();
        // Only the picker's laid-out children are read, so pictures not yet laid out are not
        // counted.
        for (int i = 0; i < picker.getChildCount(); i++) {
            ImageView image = picker.getChildAt(i).findViewById(R.id.shop_image);
            // getCreatedFromResId gives the drawable resource the image came from, so it can be
            // compared with the R.drawable ids above.
            shown.add(shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        return shown;
    }
}
