/*
 * Checks the points screens reached from the drawer: the balance, the purchase history and
 * converting points into a voucher. openPoints waits until the balance text equals the expected
 * value, tap clicks and runs the pending fragment commit, and convert types an amount and presses
 * the convert button. Tests open the points screen first and only then move to history or
 * conversion. After a conversion they read the stored balance through prefs.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.fragments.ConvertFragment;
import com.obverix.dotit.carthageland.fragments.HistoryFragment;
import com.obverix.dotit.carthageland.fragments.SmilesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Points, history and converting points, from the drawer's "Mes points". */
public class PointsJobsTest extends AppTestCase {

    /**
     * Body text and confirm button of SweetAlert dialogs, used to read result messages and close
     * the dialogs.
     */
    private static final int CONTENT = cn.pedant.SweetAlert.R.id.content_text;
    private static final int OK = cn.pedant.SweetAlert.R.id.confirm_button;

    private static void tap(HomeActivity home, int viewId) {
        home.findViewById(viewId).performClick();
        // Without this, the fragment that the click commits would not yet be in place when shown
        // is read.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** Opens "Mes points" and waits for the balance that soldeWithEmail returns. */
    private static void openPoints(HomeActivity home, String balance) {
        openFromDrawer(home, R.id.nav_points);
        assertTrue(shown(home) instanceof SmilesFragment);
        // Waits for the exact balance, so a stale value from before a conversion cannot pass.
        waitUntil(() -> balance.equals(((TextView) home.findViewById(R.id.nbpoints)).getText().toString()));
    }

    private static RecyclerView openHistory(HomeActivity home, int rows) {
        tap(home, R.id.btn_histo);
        assertTrue(shown(home) instanceof HistoryFragment);
        RecyclerView list = home.findViewById(R.id.history_recycler);
        // Waits for both the adapter and the expected number of laid-out rows, since row reads
        // children by position.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    private static String row(RecyclerView list, int position, int viewId) {
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    private static void convert(HomeActivity home, String points) {
        ((EditText) home.findViewById(R.id.nb_pts_conv)).setText(points);
        tap(home, R.id.btn_conv);
    }

    @Test
    public void pointsShowTheBalanceAndOpenHistoryAndConversion() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openPoints(home, "1500");

        tap(home, R.id.btn_histo);
        assertTrue(shown(home) instanceof HistoryFragment);
        openPoints(home, "1500");
        tap(home, R.id.conv_pts);
        assertTrue(shown(home) instanceof ConvertFragment);
    }

    @Test
    public void historyListsEachPurchaseWithItsFormattedDate() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openPoints(home, "1500");
        RecyclerView list = openHistory(home, 2);

        assertEquals("10 Mar, 2024 14:30:00", row(list, 0, R.id.first_date));
        assertEquals("500", row(list, 0, R.id.montant));
        // Row 0 shows an amount of 500 and its points negated with a unit, "-500 points".
        assertEquals("-500 points", row(list, 0, R.id.points));
        assertEquals("20 Apr, 2024 16:45:00", row(list, 1, R.id.first_date));
        assertEquals("-240 points", row(list, 1, R.id.points));
    }

    @Test
    public void convertingWithinTheCardsPointsStoresTheRemainderAndAddsToTheHistory() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openPoints(home, "1500");
        tap(home, R.id.conv_pts);
        assertEquals("1500 points", ((TextView) home.findViewById(R.id.nb_pts)).getText().toString());

        convert(home, "200");
        waitDialogText(CONTENT, "Votre voucher a été créé avec succès.");
        ShadowDialog.getLatestDialog().findViewById(OK).performClick();

        // 1500 minus the 200 converted leaves 1300, both on screen and in the stored balance.
        assertEquals("1300", ((TextView) home.findViewById(R.id.nb_pts)).getText().toString());
        assertEquals("1300", prefs().getBalancePts());
        openPoints(home, "1300");
        RecyclerView list = openHistory(home, 3);
        // The conversion appears as a third history row, at position 2.
        assertEquals("-200 points", row(list, 2, R.id.points));
    }

    @Test
    public void convertingRefusesAnEmptyFieldAndMoreThanTheCardsPointsWithoutSending() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openPoints(home, "1500");
        tap(home, R.id.conv_pts);
        // Kept to prove that the empty field raised only a field error and opened no dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        convert(home, "");
        assertEquals(home.getString(R.string.error_field_required),
                ((EditText) home.findViewById(R.id.nb_pts_conv)).getError().toString());
        assertSame(before, ShadowDialog.getLatestDialog());

        // One more than the card's 1500 points: refused with a dialog that is read at once,
        // without waiting.
        convert(home, "1501");
        assertEquals("Le solde saisi dépasse le solde des points disponible.", dialogText(CONTENT));
        ShadowDialog.getLatestDialog().findViewById(OK).performClick();
        // A value far beyond the int range must get the same refusal, not a crash.
        convert(home, "99999999999");
        assertEquals("Le solde saisi dépasse le solde des points disponible.", dialogText(CONTENT));
        ShadowDialog.getLatestDialog().findViewById(OK).performClick();

        // 0 is within the card's points: the server refuses it and its nested message is shown.
        convert(home, "0");
        waitDialogText(CONTENT, "Le nombre de points à convertir est invalide.");
        // The stored balance is unchanged after the refusal.
        assertEquals("1500", prefs().getBalancePts());
    }

    @Test
    public void aClientWithoutACardConvertsWithinTheirOwnPoints() {
        // This client has no card, so the limit is their own 250 points.
        HomeActivity home = logIn("amira@example.tn", "amira1234");
        openPoints(home, "250");
        tap(home, R.id.conv_pts);
        assertEquals("250 points", ((TextView) home.findViewById(R.id.nb_pts)).getText().toString());

        convert(home, "251");
        assertEquals("Le solde saisi dépasse le solde des points disponible.", dialogText(CONTENT));
        ShadowDialog.getLatestDialog().findViewById(OK).performClick();

        // Converting exactly the whole balance is allowed and leaves a stored balance of "0".
        convert(home, "250");
        waitDialogText(CONTENT, "Votre voucher a été créé avec succès.");
        ShadowDialog.getLatestDialog().findViewById(OK).performClick();
        assertEquals("0", prefs().getBalancePts());
    }
}
