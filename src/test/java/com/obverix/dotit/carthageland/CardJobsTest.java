/*
 * Checks the "Ma carte" screen for a member who already has a card and for one without a card who
 * assigns one. Each test logs in through AppTestCase, opens the screen from the drawer, and
 * compares the shown views with the stored card. assign() fills the number field directly, as the
 * scanner's callback would, and then waits for the server's dialog. The barcode is checked by the
 * size of its bitmap and by one pixel.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.dotit.carthageland.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** "Ma carte" shows the client's card, or lets a client without one assign a number. */
public class CardJobsTest extends AppTestCase {

    /**
     * Id of the SweetAlert message view, where success and error texts appear.
     */
    private static final int CONTENT = cn.pedant.SweetAlert.R.id.content_text;

    private static String text(HomeActivity home, int viewId) {
        return ((TextView) home.findViewById(viewId)).getText().toString();
    }

    /** The barcode picture: CODE_128 drawn at 600x300, black bars on white. */
    private static void assertBarcodeShown(HomeActivity home) {
        ImageView image = home.findViewById(R.id.image_card);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image must hold a BitmapDrawable; any other drawable makes this cast fail.
        Bitmap barcode = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(600, barcode.getWidth());
        assertEquals(300, barcode.getHeight());
        // The pixel at the left edge, halfway down, must be opaque white.
        assertEquals(0xFFFFFFFF, barcode.getPixel(0, 150));
    }

    /** Opens "Ma carte" as a client without a card, taps assign and confirms the number, as the scanner's callback would fill it. */
    private static HomeActivity assign(String number) {
        // amira is the seeded client without a card.
        HomeActivity home = logIn("amira@example.tn", "amira1234");
        openFromDrawer(home, R.id.nav_card);
        assertEquals("Aucune carte assignée", text(home, R.id.type_carte));
        assertEquals(View.GONE, home.findViewById(R.id.code_carte).getVisibility());

        // Tapping assign is what reveals the number field; before the tap it is not expected to be
        // visible.
        home.findViewById(R.id.btn_assign).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_num).getVisibility());
        ((EditText) home.findViewById(R.id.txt_num)).setText(number);
        home.findViewById(R.id.btn_confirm).performClick();
        return home;
    }

    @Test
    public void cardShowsItsNumberTypeAndBarcode() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openFromDrawer(home, R.id.nav_card);

        assertEquals("CL0001001", text(home, R.id.code_carte));
        assertEquals("carte Gold", text(home, R.id.type_carte));
        assertEquals(View.GONE, home.findViewById(R.id.btn_assign).getVisibility());
        assertBarcodeShown(home);
    }

    @Test
    public void clientWithoutACardAssignsOneThatIsStoredAndShown() {
        // Another member logs out first on the same phone: the new card carries the client's own points.
        openFromDrawer(logIn("sami@example.tn", "sami1234"), R.id.nav_logout);
        HomeActivity home = assign("CL0002002");
        waitDialogText(CONTENT, "Carte assignée avec succès");
        assertEquals("250", prefs().getCard().getSolde_points());

        assertEquals("CL0002002", text(home, R.id.code_carte));
        assertEquals(View.VISIBLE, home.findViewById(R.id.code_carte).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_assign).getVisibility());
        assertEquals("CL0002002", prefs().getCard().getNum_carte());
        assertBarcodeShown(home);

        // A fresh login reads the card back from the server, showing the assignment was kept and
        // that its type is Classique.
        home = logIn("amira@example.tn", "amira1234");
        openFromDrawer(home, R.id.nav_card);
        assertEquals("CL0002002", text(home, R.id.code_carte));
        assertEquals("carte Classique", text(home, R.id.type_carte));
    }

    @Test
    public void assigningAnotherClientsCardShowsTheErrorAndStoresNothing() {
        // This number belongs to another client, so the server refuses it.
        HomeActivity home = assign("CL0001003");
        // The refusal is shown with the fb_connect_canceled string.
        waitDialogText(CONTENT, home.getString(R.string.fb_connect_canceled));

        // No card is stored, and the screen stays in its no-card state.
        assertNull(prefs().getCard());
        assertEquals("Aucune carte assignée", text(home, R.id.type_carte));
        assertEquals(View.GONE, home.findViewById(R.id.code_carte).getVisibility());
    }
}
