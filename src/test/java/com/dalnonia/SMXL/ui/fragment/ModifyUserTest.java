/*
 * Signs a seeded user in, opens the account editor from the profile avatar, checks that it shows
 * the server's values, then changes every field and the avatar. The first save gets a forced 500
 * answer and the second one succeeds. The server is then read back directly to confirm what was
 * stored. All the steps run on one activity, so `profileScreen()` is looked up again whenever the
 * shown fragment may have changed.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileRequest;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing my account: my avatar on my profile opens FragmentModifyUser, which shows my account
 * from the server and saves it back with the new avatar.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyUserTest extends AppTestCase {

    private MainNavigationActivity main;

    @Test
    public void myAccountIsShownThenSavedWithItsNewAvatar() throws Exception {
        int user = server.addUser("modify.before@test.example", ApiServer.md5("abc12!"), "Gus", "Hale", 2);
        String profile = String.valueOf(server.principalProfileId(user));
        // Sign-up always gives a birthday.
        ProfileRequest birthday = new ProfileRequest();
        birthday.setBirthday("1990-05-23");
        // The birthday is written through the REST service before launch, so the editor loads it
        // from the server. It is shown day-first: "1990-05-23" appears as "23/05/1990".
        RestClient.getInstance().getProfileService().updateProfile(profile, birthday).execute();

        main = launchApp();
        connect(main, user);
        idle();
        profileScreen().getView().findViewById(R.id.fragment_profile_quicsize_image_view_avatar).performClick();
        idle();
        final View screen = profileScreen().getView();
        assertTrue(profileScreen() instanceof FragmentModifyUser);
        // The account arrives asynchronously, so the test waits for the first name before checking
        // the other fields at once.
        waitUntil(() -> "Gus".equals(text(screen, R.id.fragment_modify_user_edit_text_firstname)));
        assertEquals("Hale", text(screen, R.id.fragment_modify_user_edit_text_lastname));
        assertEquals("modify.before@test.example", text(screen, R.id.fragment_modify_user_edit_text_email));
        assertEquals("23/05/1990", text(screen, R.id.fragment_modify_user_button_birthday));
        assertEquals(R.id.fragment_modify_user_radio_button_women, ((RadioGroup) screen.findViewById(R.id.fragment_modify_user_radio_group)).getCheckedRadioButtonId());

        ((EditText) screen.findViewById(R.id.fragment_modify_user_edit_text_firstname)).setText("Gina");
        ((EditText) screen.findViewById(R.id.fragment_modify_user_edit_text_lastname)).setText("Orr");
        ((EditText) screen.findViewById(R.id.fragment_modify_user_edit_text_email)).setText("modify.after@test.example");
        ((RadioButton) screen.findViewById(R.id.fragment_modify_user_radio_button_men)).setChecked(true);
        screen.findViewById(R.id.fragment_modify_user_button_birthday).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(1985, 1, 14);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.fragment_modify_user_image_view_avatar).performClick();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SignUpTest.png())));
        idle();

        // A save that the server refuses says so and stays on the screen.
        server.answer("POST", "users/*", 500);
        screen.findViewById(R.id.fragment_modify_user_button_validate).performClick();
        waitUntil(() -> main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(profileScreen() instanceof FragmentModifyUser);
        // Clearing the forced answer lets the next save reach the server's normal handler. The
        // edited fields are still on screen, so nothing is re-entered.
        server.clearSwitches();

        screen.findViewById(R.id.fragment_modify_user_button_validate).performClick();
        // A successful save returns to `FragmentProfileQuickSize`, and the toast is checked only
        // after that switch.
        waitUntil(() -> profileScreen() instanceof FragmentProfileQuickSize);
        assertEquals(main.getString(R.string.modification_done), ShadowToast.getTextOfLatestToast());

        // Reads the user straight from the server through `RestClient`, independent of any screen
        // state.
        UserResponse saved = RestClient.getInstance().getUserService().getUserWithId(String.valueOf(user)).execute().body();
        assertEquals("Gina", saved.getFirstname());
        assertEquals("Orr", saved.getLastname());
        assertEquals("modify.after@test.example", saved.getEmail());
        ProfileDetailResponse details = RestClient.getInstance().getProfileService().getProfile(profile).execute().body();
        // The men radio button was checked, and it is saved as gender "1".
        assertEquals("1", details.getGender());
        assertEquals("1985-02-14", details.getBirthday());
        // The avatar URL is passed as the message, so a failure shows the actual value stored.
        assertTrue(details.getAvatar(), details.getAvatar().startsWith(server.baseUrl() + "pictures/"));
        SignUpTest.assertJpeg(details.getAvatar());
    }

    /**
     * The shown screen is two fragment managers deep: the activity's container holds a wrapper,
     * and the wrapper's child manager holds the profile container. A missing wrapper is not
     * guarded against.
     */
    private Fragment profileScreen() {
        Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_profile_container);
    }

    /**
     * Works for both `EditText` and `Button`, since both are `TextView`s.
     */
    private static String text(View screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
