/*
 * Drives the shop screens against the club server's seed data. Each test logs in, picks a park and
 * opens the offers or gifts list, which must show three product rows. It buys one affordable
 * product and one that costs more than the balance through the purchase dialog. It then checks the
 * balance and the last history row through the app's own points and history screens. The expected
 * texts come from the server's replies, so the balances and prices in the seed must fit them.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.fragments.GiftsFragment;
import com.obverix.dotit.carthageland.fragments.HomeFragment;
import com.obverix.dotit.carthageland.fragments.PromotionsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Offers (from the park home's tile) and gifts (from the drawer): list and buy with points. */
public class ShopJobsTest extends AppTestCase {

    /**
     * These ids belong to the cn.pedant SweetAlert dialog layout, which the purchase confirmation
     * uses for its title, message and confirm button.
     */
    private static final int TITLE = cn.pedant.SweetAlert.R.id.title_text;
    private static final int CONTENT = cn.pedant.SweetAlert.R.id.content_text;
    private static final int OK = cn.pedant.SweetAlert.R.id.confirm_button;

    private static void tap(HomeActivity home, int viewId) {
        home.findViewById(viewId).performClick();
        // The click only commits the fragment switch; executing it here lets the next findViewById
        // see the new screen.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private static RecyclerView products(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.products_recycler);
        // The helper assumes that every product list used here has exactly three rows; it waits
        // until the adapter is set and the rows are laid out.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return list;
    }

    private static String text(RecyclerView list, int position, int viewId) {
        // getChildAt takes a laid-out child index, which equals the adapter position only while
        // the list shows its rows from the first one.
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    /** Taps a product row, confirms the purchase, waits for the same dialog to show the reply and closes it. */
    private static void buy(RecyclerView list, int position, String expected) {
        list.getChildAt(position).findViewById(R.id.main_layout_voucher).performClick();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals("Confirmation d'achat", ((TextView) confirmation.findViewById(TITLE)).getText().toString());
        // The first confirm sends the purchase. The reply comes back asynchronously into the same
        // dialog's content text, which is why the next steps poll that text.
        confirmation.findViewById(OK).performClick();
        TextView content = confirmation.findViewById(CONTENT);
        waitUntil(() -> expected.equals(content.getText().toString()));
        // This second confirm is on the reply now shown in the same dialog, and closes it.
        confirmation.findViewById(OK).performClick();
    }

    /** The balance and history that the server now holds, read through the app's own points and history screens. */
    private static void assertPointsAndLastPurchase(HomeActivity home, String balance, int rows, String spent) {
        openFromDrawer(home, R.id.nav_points);
        // The balance is loaded from the server after the screen opens, so the test waits for the
        // text rather than reading it at once.
        waitUntil(() -> balance.equals(((TextView) home.findViewById(R.id.nbpoints)).getText().toString()));
        tap(home, R.id.btn_histo);
        RecyclerView history = home.findViewById(R.id.history_recycler);
        waitUntil(() -> history.getAdapter() != null && history.getChildCount() == rows);
        // rows - 1 is the last row, which must be the purchase just made; a refused purchase adds
        // no row.
        assertEquals(spent, text(history, rows - 1, R.id.points));
    }

    @Test
    public void offersListTheParksProductsAndBuyOneWithPointsButNotOneCostingMore() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        tap(home, R.id.choice_tunis);
        tap(home, R.id.layout_offers);
        assertTrue(shown(home) instanceof PromotionsFragment);

        RecyclerView list = products(home);
        assertEquals("Entrée Parc du Lac", text(list, 0, R.id.product_name));
        assertEquals("25 DT", text(list, 0, R.id.product_price));
        assertEquals("500 points", text(list, 0, R.id.fidelity_nbr));
        assertEquals("Pass Illimité Famille", text(list, 2, R.id.product_name));

        // Buying the 500-point entry leaves 1000 points, the figure that the refused 1800-point
        // pass reports; the expectations fit a starting balance of 1500.
        buy(list, 0, "Votre Voucher est crée avec succés.");
        buy(list, 2, "Solde de points insuffisant : ce produit coûte 1800 points, vous en avez 1000.");

        // Three history rows in all, the last being the 500-point purchase, with 1000 points left.
        assertPointsAndLastPurchase(home, "1000", 3, "-500 points");
    }

    @Test
    public void offersShownAgainFromTheBackStackAreListedOnce() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        tap(home, R.id.choice_tunis);
        // A quick double tap stacks two offers screens: Back shows the first one again, with a new view.
        home.findViewById(R.id.layout_offers).performClick();
        tap(home, R.id.layout_offers);
        products(home);
        // Back pops the second screen and shows the first one again, which creates its view anew
        // and loads its list again.
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();

        // The adapter count, not the child count, catches items added twice; a doubled list would
        // give 6 here.
        assertEquals(3, products(home).getAdapter().getItemCount());
    }

    @Test
    public void giftsNeedAParkThenBuyThroughTheGiftsListButNotOneCostingMore() {
        HomeActivity home = logIn("amira@example.tn", "amira1234");
        openFromDrawer(home, R.id.nav_gifts);
        // Without a chosen park the gifts entry keeps the home fragment, where a park must be
        // picked first.
        assertTrue(shown(home) instanceof HomeFragment);

        tap(home, R.id.choice_hammamet);
        openFromDrawer(home, R.id.nav_gifts);
        assertTrue(shown(home) instanceof GiftsFragment);

        RecyclerView list = products(home);
        assertEquals("Glace artisanale", text(list, 1, R.id.product_name));
        assertEquals("5 DT", text(list, 1, R.id.product_price));

        // The 100-point item leaves 150 points, the figure the refused 300-point item reports; the
        // expectations fit a starting balance of 250.
        buy(list, 1, "Votre Voucher est crée avec succés.");
        buy(list, 2, "Solde de points insuffisant : ce produit coûte 300 points, vous en avez 150.");

        // Two history rows, the last being the 100-point purchase.
        assertPointsAndLastPurchase(home, "150", 2, "-100 points");
    }
}
