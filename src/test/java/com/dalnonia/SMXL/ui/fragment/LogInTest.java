/*
 * Drives the login screen on the app's second tab. Each test types into its fields or taps its
 * Facebook or forgot-password views, then waits on what results: field errors, toasts, dialogs,
 * the stored user id, or which child fragment fills the profile container. openLogIn selects the
 * tab and keeps the FragmentLogIn, while profileScreen looks the current child up again at each
 * call because a successful login replaces it. Facebook sign-in gets its account as JSON through a
 * system property that facebookLogIn sets and forgetFacebook clears after each test, along with
 * the LoginManager session.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.login.LoginManager;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The login screen (offline profile tab): e-mail and password with its error branches, Facebook
 * through the sign-in stand-in, and the forgotten password.
 */
public class LogInTest extends AppTestCase {

    /**
     * System property key for the account JSON built by account(); facebookLogIn sets it just
     * before tapping the Facebook button.
     */
    private static final String FACEBOOK_ACCOUNT = "smxl.facebook.account";

    private MainNavigationActivity main;
    private FragmentLogIn logIn;

    @Before
    public void openLogIn() {
        main = launchApp();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The tab change has to settle before the profile container holds the login fragment read
        // on the next line.
        idle();
        logIn = (FragmentLogIn) profileScreen();
    }

    @After
    public void forgetFacebook() {
        // Cleared, and the LoginManager session logged out, so the next test does not start with
        // this test's Facebook account.
        System.clearProperty(FACEBOOK_ACCOUNT);
        LoginManager.getInstance().logOut();
    }

    @Test
    public void theRightPairConnectsAndOpensTheProfileTab() {
        // The server stores ApiServer.md5 of the password, while the screen is given the plain
        // text "abc12!".
        final int id = server.addUser("login.ok@test.example", ApiServer.md5("abc12!"), "Ann", "Lee", 2);

        logIn("login.ok@test.example", "abc12!");
        // Utils.getIdUser gives -1 while nobody is connected, so seeing the new id means the login
        // answer has been handled.
        waitUntil(() -> Utils.getIdUser(main) == id);
        idle();

        // After login the selected tab moves to position 0, and the quick-size profile replaces
        // the login fragment.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(profileScreen() instanceof FragmentProfileQuickSize);
        // The connected id is also sent as the OneSignal tag "id".
        assertEquals(String.valueOf(id), OneSignal.getTags().get("id"));
    }

    @Test
    public void refusedPairsShowTheirFieldError() {
        server.addUser("login.refused@test.example", ApiServer.md5("abc12!"), "Ann", "Lee", 2);
        EditText email = field(R.id.fragment_log_in_edit_text_email);
        EditText password = field(R.id.fragment_log_in_edit_text_password);

        logIn("login.refused@test.example", "wrong1!");
        // A wrong password for a known e-mail puts the error on the password field only.
        waitUntil(() -> password.getError() != null);
        assertEquals(main.getString(R.string.incorrect_password), password.getError().toString());
        assertNull(email.getError());
        // Each error is cleared before the next attempt, because the next waitUntil only checks
        // for a non-null error and would pass at once on a stale one.
        password.setError(null);

        // An unknown e-mail puts the error on the e-mail field.
        logIn("login.nobody@test.example", "abc12!");
        waitUntil(() -> email.getError() != null);
        assertEquals(main.getString(R.string.password_not_associated), email.getError().toString());
        email.setError(null);

        // A login that is not an e-mail is also refused on the e-mail field, and after all three
        // attempts no user id is stored.
        logIn("login.not-an-email", "abc12!");
        waitUntil(() -> email.getError() != null);
        assertEquals(main.getString(R.string.login_not_mail), email.getError().toString());
        assertNull(password.getError());
        assertEquals(-1, Utils.getIdUser(main));
    }

    @Test
    public void emptyFieldsShowTheirToast() {
        // Empty fields are refused without waiting on the server, so the toast is already there
        // after logIn's idle() and no waitUntil is needed.
        logIn("", "abc12!");
        assertEquals(main.getString(R.string.choose_login), ShadowToast.getTextOfLatestToast());

        logIn("login.empty@test.example", "");
        assertEquals(main.getString(R.string.choose_password_six_carac), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt leaves the login screen.
        assertTrue(profileScreen() instanceof FragmentLogIn);
    }

    @Test
    public void aKnownFacebookUserConnects() throws Exception {
        // This user has a Facebook id, and signing in with that same id connects it without any
        // dialog.
        final int id = server.addFacebookUser("fb.known@test.example", "fb-known", "Bob", "Ray", 1);

        facebookLogIn(account("fb-known", "male", "fb.known@test.example", "05/23/1990"));
        waitUntil(() -> Utils.getIdUser(main) == id);
        idle();

        assertTrue(profileScreen() instanceof FragmentProfileQuickSize);
    }

    @Test
    public void anUnknownFacebookUserGivesWhatIsMissingAndGoesOnToTheGarmentSizes() throws Exception {
        // Neither gender nor e-mail: the dialog asks for both; the birthday comes from Facebook.
        Dialog before = ShadowDialog.getLatestDialog();
        facebookLogIn(account("fb-new", null, null, "05/23/1990"));
        // The first dialog after the tap asks for what the account lacked: the gender group is
        // present and the birthday button is absent.
        AlertDialog missing = (AlertDialog) newDialog(before);
        assertTrue(missing.findViewById(R.id.gender_field_radio_group) != null);
        assertNull(missing.findViewById(R.id.birthday_field_button));

        ((RadioButton) missing.findViewById(R.id.gender_field_radio_button_men)).setChecked(true);
        ((EditText) missing.findViewById(R.id.email_field_edittext)).setText("fb.new@test.example");
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> profileScreen() instanceof FragmentSetGarmentSizes);

        assertFalse(missing.isShowing());
        // Still -1, so the dialog itself has created no account.
        assertEquals(-1, Utils.getIdUser(main));
        // What the garment-sizes step will create the account with.
        Bundle args = profileScreen().getArguments();
        assertEquals("fb-new", args.getString("facebook"));
        // The men radio button gives gender 1, and in the next test women gives 2.
        assertEquals(1, args.getInt("gender"));
        assertEquals("fb.new@test.example", args.getString("email"));
        // Facebook's month/day/year birthday is passed on reordered as day/month/year.
        assertEquals("23/05/1990", args.getString("birthday"));
    }

    @Test
    public void theScreenKeepsRunningWhileTheFacebookEmailIsChecked() throws Exception {
        // Facebook gives the e-mail but no gender: the e-mail is checked with the server, held here.
        server.hold("GET", "emails/*");
        Dialog before = ShadowDialog.getLatestDialog();
        facebookLogIn(account("fb-wait", null, "fb.wait@test.example", "05/23/1990"));
        // For about 3 seconds each idle() call is timed while the e-mail request is held; a main
        // thread blocked on that request would show up as one long call.
        long longest = 0;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            long start = System.currentTimeMillis();
            idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
        }
        assertTrue("the main thread waited " + longest + " ms for the server", longest < 10000);
        // No new dialog may appear until the held answer is released, since what the dialog asks
        // for depends on the e-mail check.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        server.release();

        // Once the answer is released the dialog shows, and since the e-mail came from Facebook
        // only the gender is asked.
        AlertDialog missing = (AlertDialog) newDialog(before);
        assertNull(missing.findViewById(R.id.email_field_edittext));
        ((RadioButton) missing.findViewById(R.id.gender_field_radio_button_women)).setChecked(true);
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> profileScreen() instanceof FragmentSetGarmentSizes);
        assertEquals("fb.wait@test.example", profileScreen().getArguments().getString("email"));
        // Women gives gender 2, and the Facebook e-mail is passed on unchanged.
        assertEquals(2, profileScreen().getArguments().getInt("gender"));
    }

    @Test
    public void isThisYourEmailYesConnectsTheKnownAccount() throws Exception {
        // An e-mail and password user with the same e-mail as the Facebook account but no Facebook
        // id.
        final int id = server.addUser("fb.same@test.example", ApiServer.md5("abc12!"), "Cy", "Orr", 1);

        Dialog before = ShadowDialog.getLatestDialog();
        facebookLogIn(account("fb-same", "male", "fb.same@test.example", "05/23/1990"));
        AlertDialog question = (AlertDialog) newDialog(before);
        // The matching e-mail raises an is-this-your-email question, read from the AlertDialog
        // title.
        assertEquals(main.getString(R.string.is_your_email), title(question));

        // Answering yes connects the existing account's id.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Utils.getIdUser(main) == id);
        idle();

        assertTrue(profileScreen() instanceof FragmentProfileQuickSize);
    }

    @Test
    public void forgotPasswordSendsTheRequestForAKnownEmailOnly() {
        server.addUser("forgot.known@test.example", ApiServer.md5("abc12!"), "Di", "Fox", 2);

        Dialog known = openForgotPassword("forgot.known@test.example");
        // For a known e-mail the popup closes and the message-sent toast shows.
        waitUntil(() -> !known.isShowing());
        assertEquals(main.getString(R.string.message_send_email), ShadowToast.getTextOfLatestToast());

        Dialog unknown = openForgotPassword("forgot.nobody@test.example");
        // For an unknown e-mail an email_unknown toast shows and the popup stays open.
        waitUntil(() -> main.getString(R.string.email_unknown).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unknown.isShowing());
    }

    private Fragment profileScreen() {
        // The top container holds a wrapper fragment, and the login, quick-size or garment-size
        // screen is its child in the profile container.
        Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_profile_container);
    }

    private EditText field(int id) {
        // Only valid while logIn, kept by openLogIn, is the fragment on screen.
        return logIn.getView().findViewById(id);
    }

    /** Types the pair as a user does (the field being typed in has the focus) and taps Log in. */
    private void logIn(String email, String password) {
        EditText emailField = field(R.id.fragment_log_in_edit_text_email);
        EditText passwordField = field(R.id.fragment_log_in_edit_text_password);
        emailField.setText(email);
        passwordField.requestFocus();
        passwordField.setText(password);
        // idle() runs the tap's immediate work only; callers use waitUntil for anything that
        // depends on a server answer.
        logIn.getView().findViewById(R.id.fragment_log_in_login_button).performClick();
        idle();
    }

    private void facebookLogIn(String account) {
        System.setProperty(FACEBOOK_ACCOUNT, account);
        logIn.getView().findViewById(R.id.fragment_log_in_facebook_login_button).performClick();
        idle();
    }

    private Dialog openForgotPassword(String email) {
        logIn.getView().findViewById(R.id.fragment_log_in_text_view_forgot_password).performClick();
        idle();
        // The forgot-password popup is taken as the latest dialog right after the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.popup_forgot_password_edit_text_email)).setText(email);
        dialog.findViewById(R.id.popup_forgot_password_button_ok).performClick();
        idle();
        // The popup is returned after OK so callers can check whether it closed.
        return dialog;
    }

    /** The dialog shown after the one given (the login screen opens with its reminder dialog). */
    private static Dialog newDialog(final Dialog before) {
        // Both conditions are needed: the dialog must be different and showing, so one that was
        // created and already dismissed does not count.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the account JSON with fixed names; a null argument leaves its key out, which is how a
     * test makes Facebook give no gender, e-mail or birthday.
     */
    private static String account(String id, String gender, String email, String birthday) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("first_name", "Fay");
        o.put("last_name", "Book");
        o.put("name", "Fay Book");
        if (gender != null) o.put("gender", gender);
        if (email != null) o.put("email", email);
        if (birthday != null) o.put("birthday", birthday);
        return o.toString();
    }

    private static String title(AlertDialog dialog) {
        android.widget.TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        // Gives null when the dialog has no title view.
        return title == null ? null : title.getText().toString();
    }
}
