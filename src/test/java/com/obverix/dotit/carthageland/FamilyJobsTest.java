/*
 * Exercises the family screen on sami's account, which the reseeded server starts with two
 * members, Leila first. One test goes through list, add and delete, and checks each step from the
 * rows drawn in R.id.members. Another taps away and back while the deletion and list replies are
 * still on their way, to make sure a late reply does not crash the app. A third checks that an
 * empty field in AddMemberFragment is flagged on the field itself and that nothing is sent.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.fragments.AddMemberFragment;
import com.obverix.dotit.carthageland.fragments.FamilyFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The family members, listed, added (AddMemberFragment) and deleted. */
public class FamilyJobsTest extends AppTestCase {

    /** "firstname lastname / kinship" of each row of the shown list. */
    private static List<String> members(HomeActivity home) {
        // The rows are read from the drawn views, so the list counts as loaded only once the reply
        // has been rendered.
        List<String> rows = new ArrayList<>();
        LinearLayout list = home.findViewById(R.id.members);
        // A missing container gives an empty list, so waitUntil keeps polling instead of throwing
        // while the fragment is not there yet.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.mbr_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.mbr_parente)).getText());
        }
        return rows;
    }

    private static void type(HomeActivity root, int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
    }

    @Test
    public void familyListsAddsAndDeletesMembers() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openFromDrawer(home, R.id.nav_family);
        // The list comes from the server, so the test waits until both seeded rows are drawn.
        waitUntil(() -> members(home).size() == 2);
        assertTrue(members(home).get(0).startsWith("Leila "));
        assertTrue(members(home).get(0).endsWith(" / Epouse"));

        home.findViewById(R.id.add_mbr).performClick();
        assertTrue(shown(home) instanceof AddMemberFragment);
        type(home, R.id.txt_firstname, "Amine");
        type(home, R.id.txt_lastname, "Ben Salah");
        type(home, R.id.txt_lien_parente, "Fils");
        home.findViewById(R.id.btn_add_member).performClick();

        // Adding returns to FamilyFragment, and the new member comes third, after the two seeded
        // ones.
        waitUntil(() -> shown(home) instanceof FamilyFragment && members(home).size() == 3);
        assertEquals("Amine Ben Salah / Fils", members(home).get(2));

        ((LinearLayout) home.findViewById(R.id.members)).getChildAt(0).findViewById(R.id.trash).performClick();
        // The trash tap opens a confirmation dialog, which the test confirms with its positive
        // button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After deleting the first row, Leila is gone and the added member moves to second place.
        waitUntil(() -> members(home).size() == 2);
        assertFalse(members(home).get(0).startsWith("Leila "));
        assertEquals("Amine Ben Salah / Fils", members(home).get(1));
    }

    @Test
    public void leavingBeforeTheDeletionOrListReplyDoesNotCrash() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openFromDrawer(home, R.id.nav_family);
        waitUntil(() -> members(home).size() == 2);
        ((LinearLayout) home.findViewById(R.id.members)).getChildAt(0).findViewById(R.id.trash).performClick();
        // Idling lets the confirmation dialog come up before its button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the "Oui" click, which sends the deletion
        // leaveFor does not run the looper, so the replies are handled only after these switches,
        // when their fragment may already be gone.
        leaveFor(home, R.id.nav_invite);
        leaveFor(home, R.id.nav_family);
        leaveFor(home, R.id.nav_invite);

        openFromDrawer(home, R.id.nav_family);
        // Only one member is left: the deletion happened even though its screen was left.
        waitUntil(() -> members(home).size() == 1);
    }

    @Test
    public void addMemberMarksTheFirstEmptyFieldAndSendsNothing() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openFromDrawer(home, R.id.nav_family);
        waitUntil(() -> members(home).size() == 2);
        home.findViewById(R.id.add_mbr).performClick();
        // shown() runs the pending transaction, so the add form is in place before the dialog
        // count is taken.
        shown(home);
        int dialogs = ShadowDialog.getShownDialogs().size();

        type(home, R.id.txt_firstname, "Amine");
        type(home, R.id.txt_lien_parente, "Fils");
        home.findViewById(R.id.btn_add_member).performClick();

        EditText lastname = home.findViewById(R.id.txt_lastname);
        // Only the missing last name is flagged, and the first name, which is filled, is not.
        assertEquals(home.getString(R.string.error_field_required), lastname.getError().toString());
        assertNull(((EditText) home.findViewById(R.id.txt_firstname)).getError());
        // The dialog count is unchanged and the form is still shown, so no request was sent.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(shown(home) instanceof AddMemberFragment);
    }
}
