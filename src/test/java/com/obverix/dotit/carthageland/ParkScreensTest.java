/*
 * Walks the screens reached from a park home's tiles and from the drawer: the parks list and a
 * park's details, restaurants, plan, photos and protocol, plus an empty reply and a failing
 * server. Each test starts from parkHome or a login and opens tiles with openTile. Lists are read
 * through rows, which binds every item with the list's own adapter instead of relying on what is
 * laid out. Activities that a tap starts are taken from Robolectric's record of started intents
 * and built by hand with that intent. Two tests change shared state: the stub server's data, and
 * Constants.baseUrl, which is restored in finally while forgetRetrofit clears APIClient's cached
 * Retrofit on both sides of the change.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.activities.ParcDetailsActivity;
import com.obverix.dotit.carthageland.activities.ProtocoleDetailsActivity;
import com.obverix.dotit.carthageland.fragments.ParcsFragment;
import com.obverix.dotit.carthageland.fragments.PhotosFragment;
import com.obverix.dotit.carthageland.fragments.PlanFragment;
import com.obverix.dotit.carthageland.fragments.RestaurantsFragment;
import com.obverix.dotit.carthageland.global.APIClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ClubServer;

/** The screens that the park homes and the drawer open. */
public class ParkScreensTest extends AppTestCase {

    @Test
    public void parksTileListsTheSiteParksAndOpensTheTappedOne() throws Exception {
        AppCompatActivity home = parkHome(R.id.choice_tunis);
        assertTrue(openTile(home, R.id.layout_parc) instanceof ParcsFragment);
        assertEquals("Nos parcs", toolbarTitle(home));
        RecyclerView parcs = home.findViewById(R.id.parcs_recycler);
        // rows reads the adapter's items, so this is the full list in adapter order, not only the
        // rows on screen.
        assertEquals(Arrays.asList("Parc d'attractions du Lac", "Aquaparc de Tunis", "Jardin des Petits"),
                rows(parcs, R.id.tv_restaurant_title));

        // Row 1 is the second park; its name in the details toolbar shows that the tapped row's
        // park reached the intent.
        ParcDetailsActivity details = openRow(home, parcs, 1).get();
        assertEquals("Aquaparc de Tunis", toolbarTitle(details));
    }

    @Test
    public void parkDetailsShowTheParkAndFillTheSheetWithTheTappedAttraction() throws Exception {
        AppCompatActivity home = parkHome(R.id.choice_tunis);
        openTile(home, R.id.layout_parc);
        ParcDetailsActivity details = openRow(home, (RecyclerView) home.findViewById(R.id.parcs_recycler), 0).get();

        TextView title = details.findViewById(R.id.parc_title);
        // Details load asynchronously; an empty title means the reply has not been applied yet.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Parc d'attractions du Lac", title.getText().toString());
        assertEquals("Le grand parc d'attractions de Tunis, au bord du lac : manèges, spectacles et restaurants.",
                ((TextView) details.findViewById(R.id.parc_description)).getText().toString());
        RecyclerView attractions = details.findViewById(R.id.attractions_recycler);
        assertEquals(View.VISIBLE, attractions.getVisibility());
        assertEquals(Arrays.asList("Grande Roue", "Train Fantôme"), rows(attractions, R.id.marker_title));
        assertEquals(2, ((ViewPager) details.findViewById(R.id.viewPageAndroid)).getAdapter().getCount());

        BottomSheetBehavior sheet = BottomSheetBehavior.from(details.findViewById(R.id.bottom_sheet));
        // The sheet starts hidden and collapses only after an attraction is tapped.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        // Unlike rows, a tap needs real laid-out children, so the test waits until both attraction
        // rows exist.
        waitUntil(() -> attractions.getChildCount() == 2);
        attractions.getChildAt(1).findViewById(R.id.attraction_layout).performClick();
        assertEquals("Train Fantôme", ((TextView) details.findViewById(R.id.poi_title)).getText().toString());
        assertEquals("Frissons garantis dans le château hanté.",
                ((TextView) details.findViewById(R.id.poi_description)).getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.poi_image_description)).getDrawable());
        // The state change can come after the click returns, so it is awaited rather than asserted
        // at once.
        waitUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    /** Recreated (as on a rotation), the details keep their park; the old slideshow stops and the new one shows each picture in turn. */
    @Test
    public void recreatedParkDetailsKeepTheirParkAndShowEachPictureInTurn() throws Exception {
        AppCompatActivity home = parkHome(R.id.choice_tunis);
        openTile(home, R.id.layout_parc);
        ActivityController<ParcDetailsActivity> details = openRow(home, (RecyclerView) home.findViewById(R.id.parcs_recycler), 1);
        TextView loaded = details.get().findViewById(R.id.parc_title);
        waitUntil(() -> loaded.getText().length() > 0);
        // Attached to the first activity's pager before recreate; this list must stay empty,
        // showing the old slideshow no longer turns pages.
        List<Integer> before = ParkHomeTest.pages(details.get().findViewById(R.id.viewPageAndroid));

        // Destroys the activity and builds a new one from the same intent and saved state, as a
        // rotation does.
        details.recreate();
        assertEquals("Aquaparc de Tunis", toolbarTitle(details.get()));
        TextView title = details.get().findViewById(R.id.parc_title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Aquaparc de Tunis", title.getText().toString());
        List<Integer> after = ParkHomeTest.pages(details.get().findViewById(R.id.viewPageAndroid));
        // Two selections on the new pager, page 1 and then back to 0, show that the slideshow
        // cycles through both pictures.
        waitUntil(() -> after.size() == 2);
        assertEquals(Arrays.asList(1, 0), after);
        assertEquals(Arrays.asList(), before);
    }

    @Test
    public void restaurantsTilesListTheSiteRestaurants() throws Exception {
        AppCompatActivity home = parkHome(R.id.choice_tunis);
        // In public mode the secondary restaurants tile is the visible one, as ParkHomeTest
        // checks.
        assertTrue(openTile(home, R.id.layout_restaurants_secondary) instanceof RestaurantsFragment);
        assertEquals("Nos restaurants", toolbarTitle(home));
        assertEquals(Arrays.asList("Le Grill du Lac", "Snack Les Palmiers"),
                rows((RecyclerView) home.findViewById(R.id.restaurants_recycler), R.id.tv_restaurant_title));

        // A logged-in client: connected mode uses the main restaurants tile instead, here on the
        // Hammamet home.
        HomeActivity member = logIn("karim@example.tn", "karim1234");
        openFromDrawer(member, R.id.nav_home);
        ParkHomeTest.choose(member, R.id.choice_hammamet);
        openTile(member, R.id.layout_restaurants);
        assertEquals(Arrays.asList("Restaurant La Médina", "Café Andalou", "Pizzeria Plage"),
                rows((RecyclerView) member.findViewById(R.id.restaurants_recycler), R.id.tv_restaurant_title));
    }

    @Test
    public void planTileAndTextShowThePlanOfTheChosenPark() throws Exception {
        AppCompatActivity home = parkHome(R.id.choice_tunis);
        assertTrue(openTile(home, R.id.layout_plan) instanceof PlanFragment);
        assertEquals("Plan du parc", toolbarTitle(home));
        assertEquals(R.drawable.plan_tunis, planPicture(home));
        // Back to the Tunis home, so the plan text link can be tapped as a second way into the
        // plan.
        home.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(openTile(home, R.id.txt_plan) instanceof PlanFragment);
        assertEquals(R.drawable.plan_tunis, planPicture(home));

        // The cast assumes HomeActivityTest.launch returned a HomeActivity.
        openFromDrawer((HomeActivity) home, R.id.nav_home);
        ParkHomeTest.choose(home, R.id.choice_hammamet);
        assertTrue(openTile(home, R.id.txt_plan) instanceof PlanFragment);
        assertEquals(R.drawable.plan_hammamet, planPicture(home));
    }

    @Test
    public void photosFromTheDrawerShowTheGridOfPictures() throws Exception {
        HomeActivity home = (HomeActivity) HomeActivityTest.launch();
        openFromDrawer(home, R.id.nav_photos);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PhotosFragment);
        GridView grid = home.findViewById(R.id.gridView);
        // The expected number of cells follows the length of the image_ids resource array.
        int pictures = home.getResources().obtainTypedArray(R.array.image_ids).length();
        assertTrue(pictures > 0);
        assertEquals(pictures, grid.getAdapter().getCount());
        // Builds the last cell straight from the adapter; for example, with 6 pictures it is
        // position 5 with the text "Image#5".
        View cell = grid.getAdapter().getView(pictures - 1, null, grid);
        assertEquals("Image#" + (pictures - 1), ((TextView) cell.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void protocolFromTheDrawerShowsItsTitleAndDescription() throws Exception {
        HomeActivity home = (HomeActivity) HomeActivityTest.launch();
        openFromDrawer(home, R.id.nav_protocol);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProtocoleDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the protocol activity built from the recorded intent through create, start
        // and resume.
        ProtocoleDetailsActivity protocol = Robolectric.buildActivity(ProtocoleDetailsActivity.class, intent).setup().get();

        TextView title = protocol.findViewById(R.id.protocole_title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Protocole Title", title.getText().toString());
        assertEquals(protocol.getString(R.string.protocol_description),
                ((TextView) protocol.findViewById(R.id.protocole_description)).getText().toString());
        assertEquals(View.VISIBLE, protocol.findViewById(R.id.protocole_image).getVisibility());
        ViewPager pictures = protocol.findViewById(R.id.viewpager_protocole);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.getAdapter().getCount());
        // Lets the pager load its pictures on the main looper before the first page's drawable is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) pictures.getChildAt(0)).getDrawable());
    }

    /** A site with no parks: its parks and restaurants say the list is empty. */
    @Test
    public void siteWithoutParksShowsTheEmptyListMessage() throws Exception {
        // Reset with the Hammamet site before its home is opened, so that site has no parks.
        ClubServer.reset("Hammamet");
        AppCompatActivity home = parkHome(R.id.choice_hammamet);
        String empty = home.getString(R.string.error_empty_list);
        // Back before the reply: the empty list comes to the parks screen that the user left.
        openTile(home, R.id.layout_parc);
        home.getSupportFragmentManager().popBackStackImmediate();
        // Lets the first parks call finish and its callback run against the parks screen already
        // popped; an exception there would fail the test.
        waitForReplies();

        openTile(home, R.id.layout_parc);
        // The empty-list notice comes as a toast, and the list itself must keep zero rows.
        waitUntil(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.parcs_recycler)).getChildCount());

        home.getSupportFragmentManager().popBackStackImmediate();
        // Clears the recorded toast so the next wait cannot pass on the parks screen's message.
        ShadowToast.reset();
        openTile(home, R.id.layout_restaurants_secondary);
        waitUntil(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A server that does not answer: the park home's news and the parks list say so. */
    @Test
    public void serverThatDoesNotAnswerShowsTheServerError() throws Exception {
        String baseUrl = Constants.baseUrl;
        // Points the client at a local port where the calls fail, so every request takes the
        // failure path.
        Constants.baseUrl = "http://127.0.0.1:1/api/";
        // Needed before the first call, so APIClient builds its Retrofit on the changed URL.
        forgetRetrofit();
        try {
            AppCompatActivity home = parkHome(R.id.choice_tunis);
            String error = home.getString(R.string.error_server);
            // The home's news call fails first and shows the server error toast.
            waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            openTile(home, R.id.layout_parc);
            waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));

            // Back twice: the news failure comes to the Tunis home that the user left.
            home.getSupportFragmentManager().popBackStackImmediate();
            home.getSupportFragmentManager().popBackStackImmediate();
            // Lets the news failure reach the home that was left before the test ends.
            waitForReplies();
        } finally {
            // Restored even if an assertion fails; the cached Retrofit is dropped again so later
            // tests use the restored URL.
            Constants.baseUrl = baseUrl;
            forgetRetrofit();
        }
    }

    /** The launcher, then a park of the park choice: that park's home, in public mode. */
    private static AppCompatActivity parkHome(int choice) throws Exception {
        AppCompatActivity home = HomeActivityTest.launch();
        ParkHomeTest.choose(home, choice);
        return home;
    }

    private static Fragment openTile(AppCompatActivity home, int tile) {
        home.findViewById(tile).performClick();
        // Runs the click's pending commit, so the flContent fragment returned is the new screen.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Taps a row of the parks list and starts the ParcDetailsActivity that it opens. */
    private static ActivityController<ParcDetailsActivity> openRow(AppCompatActivity home, RecyclerView parcs, int row) {
        // The list fills asynchronously, so the test waits until the row's child exists before
        // tapping it.
        waitUntil(() -> parcs.getChildCount() > row);
        parcs.getChildAt(row).findViewById(R.id.main_parc_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ParcDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity, so callers can also recreate it.
        return Robolectric.buildActivity(ParcDetailsActivity.class, intent).setup();
    }

    /** Waits until every club call has its reply or failure, and its callback has run. */
    private static void waitForReplies() {
        // Reads the OkHttp client behind APIClient's Retrofit; the cast assumes callFactory is an
        // OkHttpClient.
        Dispatcher calls = ((OkHttpClient) APIClient.getClient().callFactory()).dispatcher();
        waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // A call leaves the dispatcher before its callback, which Retrofit posts to the main
        // thread, has run; idling the looper runs those callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of each row of a list, once its adapter is set, bound by the list's own adapter. */
    private static List<String> rows(RecyclerView list, int textId) {
        waitUntil(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh view holder is made and bound for each item, so the list's layout and
            // scrolling do not limit which rows are read.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String toolbarTitle(AppCompatActivity activity) {
        // The title is a text view inside the toolbar, read by its id.
        return ((TextView) activity.findViewById(R.id.toolbar).findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static int planPicture(AppCompatActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.iv_plan)).getDrawable()).getCreatedFromResId();
    }

    /** APIClient keeps its first Retrofit, built on the baseUrl of that time: drop it so the next call reads baseUrl. */
    private static void forgetRetrofit() throws Exception {
        Field retrofit = APIClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // The field is static, so null stands in for the instance.
        retrofit.set(null, null);
    }
}
