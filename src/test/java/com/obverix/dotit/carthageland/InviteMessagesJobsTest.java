/*
 * Drives a logged-in client through the invitation and messages screens and checks what the app
 * shows. invite fills one address field per argument, adding fields as it goes, then presses send.
 * inviteScreen logs in and opens the invitation entry of the drawer before that. The message tests
 * open the messages entry, wait for the list to fill, and read each row through row and text,
 * which look the list up again on every call.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Inviting friends and the message box. */
public class InviteMessagesJobsTest extends AppTestCase {

    /**
     * Id of the body text view in SweetAlert dialogs; waitDialogText and dialogText read the
     * result messages from it.
     */
    private static final int CONTENT = cn.pedant.SweetAlert.R.id.content_text;

    /** Types the addresses in the invitation screen, one field each (adding fields as needed), and sends. */
    private static void invite(HomeActivity home, String... mails) {
        LinearLayout fields = home.findViewById(R.id.parrains);
        // Relies on each add_mail click appending exactly one EditText to parrains. For example,
        // with one field at the start, two addresses fill field 0, click add_mail once when i is
        // 1, then fill field 1. If a click added no field, getChildAt(i) would return null.
        for (int i = 0; i < mails.length; i++) {
            if (i == fields.getChildCount()) {
                home.findViewById(R.id.add_mail).performClick();
            }
            ((EditText) fields.getChildAt(i)).setText(mails[i]);
        }
        // Send is pressed once, after every field holds its text.
        home.findViewById(R.id.btn_add).performClick();
    }

    private static HomeActivity inviteScreen() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openFromDrawer(home, R.id.nav_invite);
        return home;
    }

    @Test
    public void invitingNewMailsSucceedsAndOkGoesHomeOnce() {
        HomeActivity home = inviteScreen();
        invite(home, "hela@example.tn", "omar@example.tn");
        waitDialogText(CONTENT, "Succès de parrainage.");
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(shown(home) instanceof HomeFragment);
        // The count must be exactly one after OK; a second move to home would raise it.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void invitingRefusesBadFieldsBeforeSendingAndKnownMailsAfter() {
        HomeActivity home = inviteScreen();
        // Taken before sending, so the equality below proves the bad fields stopped the send
        // without showing any dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        invite(home, "", "pas-une-adresse@");
        LinearLayout fields = home.findViewById(R.id.parrains);
        assertEquals(home.getString(R.string.error_field_required), ((EditText) fields.getChildAt(0)).getError().toString());
        assertEquals(home.getString(R.string.error_invalid_mail), ((EditText) fields.getChildAt(1)).getError().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        invite(home, "sami@example.tn", "yasmine.ayari@example.tn");
        // Both known addresses come back in one message, in the order typed, joined by a comma
        // with no space.
        waitDialogText(CONTENT, "Les destinataires sami@example.tn,yasmine.ayari@example.tn sont déjà inscrits ou parrainés.");
    }

    private static View row(HomeActivity home, int index) {
        return ((LinearLayout) home.findViewById(R.id.messages)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesListsTheReceivedOnesAndOpensALongOneInFull() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        openFromDrawer(home, R.id.nav_messages);
        LinearLayout list = home.findViewById(R.id.messages);
        // Rows arrive asynchronously; the count check right after this wait assumes both rows are
        // added together.
        waitUntil(() -> list.getChildCount() > 0);

        assertEquals(2, list.getChildCount());
        assertEquals("Bienvenue au club", text(row(home, 0), R.id.notif_title));
        assertEquals("01-03-2024 09:30", text(row(home, 0), R.id.notif_date));
        // The list shows the content cut short with "...", and the tap below must show the full
        // text in the dialog's standard message view.
        assertEquals("Merci pour votre inscription,...", text(row(home, 0), R.id.notif_content));
        assertEquals("Offre du week-end", text(row(home, 1), R.id.notif_title));
        assertEquals("12-04-2024 18:00", text(row(home, 1), R.id.notif_date));
        assertEquals(View.GONE, home.findViewById(R.id.empty_msg_tv).getVisibility());

        row(home, 0).performClick();
        assertEquals("Merci pour votre inscription, vos 100 points de bienvenue sont crédités.",
                dialogText(android.R.id.message));
    }

    @Test
    public void leavingMessagesBeforeTheReplyDoesNotCrash() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        leaveFor(home, R.id.nav_messages);
        leaveFor(home, R.id.nav_invite);

        openFromDrawer(home, R.id.nav_messages);
        // The last opening must still receive both rows, so the replies for the screens left
        // earlier did not disturb the new one.
        waitUntil(() -> ((LinearLayout) home.findViewById(R.id.messages)).getChildCount() == 2);
    }

    @Test
    public void messagesShowsASingleMessageAndTheEmptyNoticeToAClientWithoutMessages() {
        HomeActivity amira = logIn("amira@example.tn", "amira1234");
        openFromDrawer(amira, R.id.nav_messages);
        waitUntil(() -> ((LinearLayout) amira.findViewById(R.id.messages)).getChildCount() == 1);
        assertEquals("Ouverture de l'Aquapark", text(row(amira, 0), R.id.notif_title));
        assertEquals(View.GONE, amira.findViewById(R.id.empty_msg_tv).getVisibility());

        HomeActivity home = logIn("karim@example.tn", "karim1234");
        openFromDrawer(home, R.id.nav_messages);
        // For a client with no messages, the empty notice becomes visible while the list keeps
        // zero rows.
        waitUntil(() -> home.findViewById(R.id.empty_msg_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.messages)).getChildCount());
    }
}
