/*
 * Drives login, forgotten password, register and logout end to end under Robolectric, against the
 * stub club server that AppTestCase reseeds before each test, so accounts such as sami (id 101)
 * start fresh each time. Each test reaches its screen the way a user would: it launches
 * HomeActivity, picks a drawer item, then taps buttons, and next() turns the intent an activity
 * just started into the following activity. Refusals made before any request are read at once with
 * dialogText, while server replies are awaited with waitUntil or waitDialogText. Outcomes are
 * checked in the stored preferences and in the drawer items' visibility.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;

import com.obverix.dotit.carthageland.activities.ForgetPwdActivity;
import com.obverix.dotit.carthageland.activities.HomeActivity;
import com.obverix.dotit.carthageland.activities.LoginActivity;
import com.obverix.dotit.carthageland.activities.RegisterActivity;
import com.obverix.dotit.carthageland.fragments.HistoryFragment;
import com.obverix.dotit.carthageland.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Login, forgotten password, register and logout. */
public class AccountJobsTest extends AppTestCase {

    /**
     * These drawer items are shown only to a logged-in member. assertMemberItems expects each of
     * them to match the mode, and nav_login to show the opposite.
     */
    private static final int[] MEMBER_ITEMS = {R.id.nav_points, R.id.nav_card, R.id.nav_gifts, R.id.nav_family,
            R.id.nav_invite, R.id.nav_messages, R.id.nav_logout};

    /**
     * View ids inside the SweetAlert dialog, read through dialogText to check the title, the
     * message and the confirm tap.
     */
    private static final int TITLE = cn.pedant.SweetAlert.R.id.title_text;
    private static final int CONTENT = cn.pedant.SweetAlert.R.id.content_text;
    private static final int CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button;

    /** Builds the activity that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // If nothing was started, the intent is null and the next line fails with an exception
        // instead of a plain assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The target is built from that same intent, so whatever it carries reaches it, and
        // setup() takes it through its start-up lifecycle.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static LoginActivity loginFromDrawer() throws Exception {
        // Starting from the launcher makes the app open in public mode, as it does for a user,
        // before login is reached from the drawer.
        HomeActivity home = (HomeActivity) HomeActivityTest.launch();
        openFromDrawer(home, R.id.nav_login);
        return next(home, LoginActivity.class);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Checks every member item against shown, and the login item against its opposite, so one call
     * covers both modes.
     */
    private static void assertMemberItems(HomeActivity home, boolean shown) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int item : MEMBER_ITEMS) {
            assertEquals(shown, menu.findItem(item).isVisible());
        }
        assertEquals(!shown, menu.findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void loginFromTheDrawerOpensHomeConnectedAndStoresTheUser() throws Exception {
        LoginActivity login = loginFromDrawer();
        type(login, R.id.txt_email, "sami@example.tn");
        type(login, R.id.txt_password, "sami1234");
        login.findViewById(R.id.btn_login).performClick();

        // A one-element array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // The login reply comes over the network, so the main looper has to run until
        // LoginActivity starts HomeActivity.
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup().get();

        // Connected mode is stored as the text "true", not as a boolean.
        assertEquals("true", prefs().getConnectedMode());
        assertEquals("101", prefs().getUserId());
        assertEquals("101", prefs().getUser().getId_client());
        assertEquals("sami@example.tn", prefs().getEmail());
        // The stored token must be exactly 32 lowercase hex characters.
        assertTrue(prefs().getToken().matches("[0-9a-f]{32}"));
        assertEquals("CL0001001", prefs().getCard().getNum_carte());
        assertEquals("Gold", prefs().getCard().getType());
        assertEquals("1500", prefs().getBalancePts());
        assertMemberItems(home, true);
        // No log line may contain the session token or the member's phone number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(prefs().getToken()) || item.msg.contains("+216 98 123 456"));
        }
    }

    @Test
    public void loginShowsTheServerRefusalAndSendsNothingWithAnEmptyField() throws Exception {
        LoginActivity login = loginFromDrawer();
        type(login, R.id.txt_email, "sami@example.tn");
        // Only the email is typed, so the check stops before any request: the dialog is already
        // showing, and it is the only dialog.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Veuillez saisir tous les champs!", dialogText(CONTENT));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        type(login, R.id.txt_password, "mauvais");
        login.findViewById(R.id.btn_login).performClick();
        // Now both fields are filled, so the request goes out and the server's refusal arrives
        // later. Nothing is opened and no user id is stored.
        waitDialogText(CONTENT, "Login ou mot de passe incorrect.");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs().getUserId());
    }

    @Test
    public void forgottenPasswordOfAClientGivesTheSuccessDialog() throws Exception {
        LoginActivity login = loginFromDrawer();
        login.findViewById(R.id.btn_pwd).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.txt_email, "sami@example.tn");
        forget.findViewById(R.id.btn_reset).performClick();

        waitDialogText(TITLE, forget.getString(R.string.success_title));
        // Tapping confirm on the success dialog is what closes the forgotten-password screen.
        ShadowDialog.getLatestDialog().findViewById(CONFIRM).performClick();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void forgottenPasswordRefusesUnknownAndMalformedMails() throws Exception {
        LoginActivity login = loginFromDrawer();
        login.findViewById(R.id.btn_pwd).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);

        // This address fails the format check before sending, so its dialog is already there and
        // is the only dialog shown.
        type(forget, R.id.txt_email, "sami@example");
        forget.findViewById(R.id.btn_reset).performClick();
        assertEquals(forget.getString(R.string.invalid_email_format), dialogText(CONTENT));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A well-formed address reaches the server, the not-found error comes back in the dialog,
        // and the screen stays open.
        type(forget, R.id.txt_email, "personne@example.tn");
        forget.findViewById(R.id.btn_reset).performClick();
        waitDialogText(CONTENT, forget.getString(R.string.error_not_found));
        assertFalse(forget.isFinishing());
    }

    private static RegisterActivity registerFromLogin() throws Exception {
        LoginActivity login = loginFromDrawer();
        login.findViewById(R.id.btn_new_account).performClick();
        return next(login, RegisterActivity.class);
    }

    private static void fillRegister(RegisterActivity register, String mail, String password) {
        type(register, R.id.txt_firstname, "Ines");
        type(register, R.id.txt_lastname, "Trabelsi");
        type(register, R.id.txt_email, mail);
        type(register, R.id.txt_phone, "22123456");
        type(register, R.id.txt_password, password);
    }

    @Test
    public void registerCreatesAClientWhoCanThenLogIn() throws Exception {
        RegisterActivity register = registerFromLogin();
        fillRegister(register, "ines@example.tn", "ines1234");
        register.findViewById(R.id.btn_register).performClick();

        // The success dialog must be confirmed before the register screen finishes.
        waitDialogText(CONTENT, register.getString(R.string.register_success));
        ShadowDialog.getLatestDialog().findViewById(CONFIRM).performClick();
        assertTrue(register.isFinishing());

        // Logging in with the new account proves the server kept it; 104 is the id the reseeded
        // server gives the new client.
        logIn("ines@example.tn", "ines1234");
        assertEquals("104", prefs().getUserId());
        assertEquals("ines@example.tn", prefs().getEmail());
        assertEquals("true", prefs().getConnectedMode());
    }

    @Test
    public void registerRefusesBadFieldsBeforeSendingAndAKnownMailAfter() throws Exception {
        RegisterActivity register = registerFromLogin();
        // Each row holds an email, a password and the expected message: empty field, malformed
        // mail, and a password that is too short.
        String[][] refused = {
                {"", "ines1234", register.getString(R.string.error_empty_fields)},
                {"ines@example", "ines1234", register.getString(R.string.invalid_email_format)},
                {"ines@example.tn", "ines", register.getString(R.string.error_password_length)}};
        for (String[] input : refused) {
            fillRegister(register, input[0], input[1]);
            register.findViewById(R.id.btn_register).performClick();
            assertEquals(input[2], dialogText(CONTENT));
            // Dismissing the dialog makes the next round's dialog the latest one that dialogText
            // reads.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // One dialog per refused row means none of the three inputs produced a server reply.
        assertEquals(refused.length, ShadowDialog.getShownDialogs().size());

        // sami's mail already exists on the server, so this refusal only comes back after the
        // request is sent.
        fillRegister(register, "sami@example.tn", "ines1234");
        register.findViewById(R.id.btn_register).performClick();
        waitDialogText(CONTENT, "Cette adresse mail est déjà utilisée.");
        assertFalse(register.isFinishing());
    }

    @Test
    public void logoutFromTheDrawerClearsTheUserAndHidesTheMemberItems() {
        HomeActivity home = logIn("sami@example.tn", "sami1234");
        assertMemberItems(home, true);
        // The test goes down to the history screen first, so that logout has to replace a deeper
        // fragment.
        openFromDrawer(home, R.id.nav_points);
        home.findViewById(R.id.btn_histo).performClick();
        assertTrue(shown(home) instanceof HistoryFragment);

        openFromDrawer(home, R.id.nav_logout);

        // Logout removes the stored user and user id, and sets connected mode to the text "false".
        assertNull(prefs().getUser());
        assertNull(prefs().getUserId());
        assertEquals("false", prefs().getConnectedMode());
        assertMemberItems(home, false);
        assertTrue(shown(home) instanceof HomeFragment);

        // Back on the home fragment finishes the activity instead of returning to history.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(shown(home) instanceof HomeFragment);
    }
}
