/*
 * Creates an account through the app's two sign-up steps under Robolectric with native graphics,
 * so bitmaps are really encoded and decoded. Before each test the profile tab is selected and the
 * login screen's sign-in button opens FragmentSignIn, which is kept in signIn. The helpers fill
 * the form, optionally answer the avatar chooser with a generated PNG, and pass step 1. On
 * FragmentSetGarmentSizes they pick one brand and size per garment row and a height, which leaves
 * validate ready to tap. Results are checked on the test server through RestClient. The server's
 * hold and release delay an answer until after Back has left the step, to check that late answers
 * leave the screen and the stored user unchanged.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.GarmentResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating an account from the login screen: the form (step 1), then the garments and height
 * (step 2), which creates the user on the server, uploads the avatar and connects.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends AppTestCase {

    /**
     * Set in openSignUp before each test.
     */
    private MainNavigationActivity main;
    /**
     * Set in openSignUp; a test that leaves and reopens the form must reassign it, since text,
     * error and the fill helpers all read its view.
     */
    private FragmentSignIn signIn;

    @Before
    public void openSignUp() {
        // Each test starts from a fresh launch, and the profile container then holds the login
        // fragment whose sign-in button is tapped below.
        main = launchApp();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        profileScreen().getView().findViewById(R.id.fragment_log_in_button_sign_in).performClick();
        idle();
        // The cast throws a ClassCastException if the tap did not put FragmentSignIn in the
        // profile container.
        signIn = (FragmentSignIn) profileScreen();
    }

    @Test
    public void bothStepsCreateTheAccountWithItsGarmentsHeightAndAvatarThenConnect() throws Exception {
        fillForm("signup.new@signup-test.org");
        // The month is zero-based, as DatePicker.updateDate takes it: 4 shows as 05 in 23/05/1990.
        pickBirthday(1990, 4, 23);
        assertEquals("23/05/1990", text(R.id.fragment_sign_in_button_birthday));
        pickAvatar();
        signIn.getView().findViewById(R.id.fragment_sign_in_button_OK).performClick();
        // The OK tap waits for the server's e-mail check before moving on, so the test polls for
        // the next step instead of asserting at once.
        waitUntil(() -> profileScreen() instanceof FragmentSetGarmentSizes);

        View sizes = profileScreen().getView();
        ViewGroup tops = sizes.findViewById(R.id.fragment_set_garment_sizes_fragment_top_container);
        ViewGroup bots = sizes.findViewById(R.id.fragment_set_garment_sizes_fragment_bot_container);
        ViewGroup shoes = sizes.findViewById(R.id.fragment_set_garment_sizes_fragment_shoes_container);
        // Each garment container starts with one row; the add-top button appends a second, which
        // is why the count must be 2 before the second row is used.
        chooseGarment(tops.getChildAt(0), "Acme Wear", "M");
        sizes.findViewById(R.id.fragment_set_garment_sizes_button_add_top).performClick();
        assertEquals(2, tops.getChildCount());
        chooseGarment(tops.getChildAt(1), "Lumen", "46");
        chooseGarment(bots.getChildAt(0), "Castor", "32");
        chooseGarment(shoes.getChildAt(0), "Acme Wear", "9");
        // The picks 01, 80 and M give the button text 1.8 M and, on the server, a height of 180
        // cm.
        chooseHeight(sizes, "01", "80", "M");
        assertEquals("1.8 M", ((Button) sizes.findViewById(R.id.fragment_set_garment_sizes_height_button)).getText().toString());

        sizes.findViewById(R.id.fragment_set_garment_sizes_button_validate).performClick();
        // Validate creates the user, uploads the avatar and connects asynchronously; idle
        // afterwards lets the resulting fragment change run before it is checked.
        waitUntil(() -> Utils.isConnected(main));
        idle();
        assertTrue(profileScreen() instanceof FragmentProfileQuickSize);

        // On the server: the user, the garments picked (quick-size guide ids), the height in cm,
        // the birthday and the uploaded avatar set on the principal profile.
        String id = String.valueOf(Utils.getIdUser(main));
        UserResponse user = RestClient.getInstance().getUserService().getUserWithId(id).execute().body();
        assertEquals("signup.new@signup-test.org", user.getEmail());
        assertEquals("Sam", user.getFirstname());
        assertEquals("Lee", user.getLastname());
        // The gender is the string 1 for the men's radio button that fillForm checks.
        assertEquals("1", user.getGender());
        String profileId = String.valueOf(RestClient.getInstance().getUserService().getProfilPrincipalWithCall(id).execute().body().getId());
        Set<Integer> garments = new HashSet<>();
        for (GarmentResponse g : RestClient.getInstance().getGarmentService().getProfileGarments(profileId).execute().body()) {
            garments.add(g.getIdQuicksize());
        }
        // The four chosen rows come back as four quick-size guide ids; comparing sets ignores the
        // order the server lists them in.
        assertEquals(new HashSet<>(Arrays.asList(112, 212, 322, 132)), garments);
        ProfileDetailResponse profile = RestClient.getInstance().getProfileService().getProfile(profileId).execute().body();
        // The 0.5 cm tolerance absorbs rounding in converting 1.8 M to centimetres.
        assertEquals(180.0, profile.getHeight(), 0.5);
        assertEquals("1990-05-23", profile.getBirthday());
        // The avatar URL is the failure message, so a wrong prefix shows the actual value.
        assertTrue(profile.getAvatar(), profile.getAvatar().startsWith(server.baseUrl() + "pictures/"));
        // The picked file is a PNG, so JPEG bytes at this URL show the app re-encoded it before
        // uploading.
        assertJpeg(profile.getAvatar());
    }

    @Test
    public void aFailedAvatarUploadStillConnectsTheNewAccountAndSaysSo() throws Exception {
        View sizes = filledSizes("signup.nopicture@signup-test.org", true);
        // Set after step 1, so only the photo upload fails; the account must still be created and
        // connected, with request_failed as the latest toast.
        server.answer("POST", "photo/*", 500);

        sizes.findViewById(R.id.fragment_set_garment_sizes_button_validate).performClick();
        waitUntil(() -> Utils.isConnected(main));
        idle();

        assertEquals(main.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(profileScreen() instanceof FragmentProfileQuickSize);
        UserResponse user = RestClient.getInstance().getUserService().getUserWithId(String.valueOf(Utils.getIdUser(main))).execute().body();
        assertEquals("signup.nopicture@signup-test.org", user.getEmail());
    }

    @Test
    public void answersThatComeAfterLeavingAStepChangeNothing() throws Exception {
        // The form's e-mail check.
        fillForm("signup.leave@signup-test.org");
        ((Button) signIn.getView().findViewById(R.id.fragment_sign_in_button_birthday)).setText("23/05/1990");
        // The e-mail check's answer is held back; Back leaves the form, then release lets the
        // answer arrive, and two seconds of looper time give it the chance to move the screen,
        // which must stay on the login fragment.
        server.hold("GET", "emails/*");
        signIn.getView().findViewById(R.id.fragment_sign_in_button_OK).performClick();
        idle();
        main.onBackPressed();
        idle();
        server.release();
        idleFor(2000);
        assertTrue(profileScreen() instanceof FragmentLogIn);

        // The account's creation, when the e-mail was taken in the meantime.
        profileScreen().getView().findViewById(R.id.fragment_log_in_button_sign_in).performClick();
        idle();
        signIn = (FragmentSignIn) profileScreen();
        // No avatar is picked here, so no photo upload takes part.
        View sizes = filledSizes("signup.late@signup-test.org", false);
        // The e-mail is taken only after step 1's check passed, so the account creation at
        // validate meets an address now in use.
        server.addUser("signup.late@signup-test.org", ApiServer.md5("abc12!"), "Tom", "Kay", 1);
        // The creation request is held until Back has returned to the form; afterwards the form
        // must still show and no user id may be stored.
        server.hold("PUT", "users");
        sizes.findViewById(R.id.fragment_set_garment_sizes_button_validate).performClick();
        idle();
        main.onBackPressed();
        idle();
        server.release();
        idleFor(2000);
        assertTrue(profileScreen() instanceof FragmentSignIn);
        assertEquals(-1, Utils.getIdUser(main));
    }

    @Test
    public void aTakenEmailIsRefused() {
        // (Saripaar's @Email knows the top-level domains: an address at .example is refused as invalid.)
        server.addUser("signup.taken@signup-test.org", ApiServer.md5("abc12!"), "Tom", "Kay", 1);
        fillForm("signup.taken@signup-test.org");
        ((Button) signIn.getView().findViewById(R.id.fragment_sign_in_button_birthday)).setText("23/05/1990");

        // Setting the birthday button's text fills that field without the dialog; the e-mail check
        // answers asynchronously, so the test waits for the field error to appear.
        signIn.getView().findViewById(R.id.fragment_sign_in_button_OK).performClick();
        EditText email = signIn.getView().findViewById(R.id.fragment_sign_in_edit_text_email);
        waitUntil(() -> email.getError() != null);

        assertEquals(main.getString(R.string.email_not_available), email.getError().toString());
        assertTrue(profileScreen() instanceof FragmentSignIn);
    }

    @Test
    public void anInvalidFormShowsItsFieldErrors() {
        View form = signIn.getView();
        // An untouched form gives every field its own error from one tap.
        form.findViewById(R.id.fragment_sign_in_button_OK).performClick();
        idle();
        assertEquals(main.getString(R.string.choose_gender), error(R.id.fragment_sign_in_radio_button_women));
        assertEquals(main.getString(R.string.choose_lastname), error(R.id.fragment_sign_in_edit_text_lastname));
        assertEquals(main.getString(R.string.choose_firstname), error(R.id.fragment_sign_in_edit_text_firstname));
        assertEquals(main.getString(R.string.not_valid_email), error(R.id.fragment_sign_in_edit_text_email));
        // Only containment is checked for the password, so its error may carry more text than this
        // message.
        assertTrue(error(R.id.fragment_sign_in_edit_text_password).contains(main.getString(R.string.choose_password_six_carac)));
        assertEquals(main.getString(R.string.choose_confirm_password_empty), error(R.id.fragment_sign_in_edit_text_confirm_password));
        assertEquals(main.getString(R.string.choose_birthday), error(R.id.fragment_sign_in_button_birthday));

        // A password without a symbol, a confirmation that differs.
        fillForm("signup.invalid@signup-test.org");
        ((EditText) form.findViewById(R.id.fragment_sign_in_edit_text_password)).setText("abcdef1");
        ((EditText) form.findViewById(R.id.fragment_sign_in_edit_text_confirm_password)).setText("abcdef2");
        form.findViewById(R.id.fragment_sign_in_button_OK).performClick();
        idle();
        // The password abcdef1 has seven characters but no symbol, so only the pattern error
        // shows; the confirmation abcdef2 differs, which gives the mismatch error.
        assertEquals(main.getString(R.string.choose_password_patern), error(R.id.fragment_sign_in_edit_text_password));
        assertEquals(main.getString(R.string.choose_confirm_password), error(R.id.fragment_sign_in_edit_text_confirm_password));
        assertTrue(profileScreen() instanceof FragmentSignIn);
    }

    /**
     * Login, sign-up, garment sizes and the connected profile all appear in this one child
     * container of the profile tab's wrapper, so tests tell the steps apart by the fragment's
     * class.
     */
    private Fragment profileScreen() {
        Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_profile_container);
    }

    private String text(int id) {
        return ((TextView) signIn.getView().findViewById(id)).getText().toString();
    }

    /**
     * Null when the view shows no error, so assertEquals against a message then fails with null as
     * the actual value.
     */
    private String error(int id) {
        CharSequence error = ((TextView) signIn.getView().findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Everything but the birthday and the avatar, valid, for a man named Sam Lee. */
    private void fillForm(String email) {
        View form = signIn.getView();
        ((RadioButton) form.findViewById(R.id.fragment_sign_in_radio_button_men)).setChecked(true);
        ((EditText) form.findViewById(R.id.fragment_sign_in_edit_text_lastname)).setText("Lee");
        ((EditText) form.findViewById(R.id.fragment_sign_in_edit_text_firstname)).setText("Sam");
        ((EditText) form.findViewById(R.id.fragment_sign_in_edit_text_email)).setText(email);
        ((EditText) form.findViewById(R.id.fragment_sign_in_edit_text_password)).setText("abc12!");
        ((EditText) form.findViewById(R.id.fragment_sign_in_edit_text_confirm_password)).setText("abc12!");
    }

    private void pickBirthday(int year, int month, int day) {
        signIn.getView().findViewById(R.id.fragment_sign_in_button_birthday).performClick();
        idle();
        // The birthday tap shows an AlertDialog holding the date_picker view; its positive button
        // applies the date to the button text.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the avatar and answers the picture chooser with a small PNG. */
    private void pickAvatar() throws Exception {
        signIn.getView().findViewById(R.id.fragment_sign_in_image_view_avatar).performClick();
        idle();
        // The avatar tap starts a chooser for a result; the test answers it with RESULT_OK and a
        // file Uri, as a picker app would.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        idle();
    }

    /**
     * An 8×8 red bitmap compressed at quality 100 into a new temp file; the class's native
     * graphics mode makes compress write real PNG bytes.
     */
    static File png() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("avatar", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The picture at the url is the JPEG the app re-encoded. */
    static void assertJpeg(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // A JPEG stream begins with the start-of-image marker FF D8, so two bytes are enough to
        // tell it from the PNG that was picked.
        int b0 = in.read(), b1 = in.read();
        in.close();
        assertEquals(0xFF, b0);
        assertEquals(0xD8, b1);
    }

    /** In one garment row: the brand from the dialog's list, then the size from the spinner. */
    private void chooseGarment(View row, String brand, String size) {
        row.findViewById(R.id.fragment_set_garment_brand_button).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_popup_recyclerview);
        // The RecyclerView only creates item views once measured and laid out; at 800×1600 any
        // brands that fall below that height get no child and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        View brandRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_simple_list_name);
            // If a name appears twice, the last matching row is the one tapped.
            if (brand.equals(name.getText().toString())) brandRow = list.getChildAt(i);
        }
        if (brandRow == null) fail("no brand " + brand);
        brandRow.performClick();
        idle();
        assertEquals(brand, ((Button) row.findViewById(R.id.fragment_set_garment_brand_button)).getText().toString());

        // Touching the spinner loads the brand's sizes from the local guide.
        Spinner spinner = row.findViewById(R.id.fragment_set_garment_selection_spinner_size);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        SpinnerAdapter sizes = spinner.getAdapter();
        // Position 0 is skipped, so the adapter's first row is never chosen; a missing size fails
        // the test.
        for (int i = 1; i < sizes.getCount(); i++) {
            Cursor c = (Cursor) sizes.getItem(i);
            if (size.equals(c.getString(c.getColumnIndex("universalSize")))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        fail("no size " + size + " for " + brand);
    }

    /** Steps 1 and 2 filled in (one garment of each kind, 1.8 M), up to the validate button. */
    private View filledSizes(String email, boolean avatar) throws Exception {
        // The birthday is set as button text rather than through the dialog; the avatar chooser
        // runs only when asked for.
        fillForm(email);
        ((Button) signIn.getView().findViewById(R.id.fragment_sign_in_button_birthday)).setText("23/05/1990");
        if (avatar) pickAvatar();
        signIn.getView().findViewById(R.id.fragment_sign_in_button_OK).performClick();
        waitUntil(() -> profileScreen() instanceof FragmentSetGarmentSizes);
        View sizes = profileScreen().getView();
        chooseGarment(((ViewGroup) sizes.findViewById(R.id.fragment_set_garment_sizes_fragment_top_container)).getChildAt(0), "Acme Wear", "M");
        chooseGarment(((ViewGroup) sizes.findViewById(R.id.fragment_set_garment_sizes_fragment_bot_container)).getChildAt(0), "Castor", "32");
        chooseGarment(((ViewGroup) sizes.findViewById(R.id.fragment_set_garment_sizes_fragment_shoes_container)).getChildAt(0), "Acme Wear", "9");
        chooseHeight(sizes, "01", "80", "M");
        return sizes;
    }

    /** Runs the main looper for this long, for answers that change nothing to be seen. */
    private static void idleFor(long millis) throws InterruptedException {
        // Runs idle every 20 ms until the deadline, so tasks that late answers post to the main
        // looper get to run; a plain sleep would leave them queued.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
    }

    private void chooseHeight(View sizes, String integer, String decimal, String unit) {
        sizes.findViewById(R.id.fragment_set_garment_sizes_height_button).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The three spinners are set in the order integer, decimal, unit before OK; chooseHeight's
        // final idle lets the popup's result reach the height button.
        select((Spinner) popup.findViewById(R.id.popup_height_spinner_integer), integer);
        select((Spinner) popup.findViewById(R.id.popup_height_spinner_decimal), decimal);
        select((Spinner) popup.findViewById(R.id.popup_height_spinner_unit), unit);
        popup.findViewById(R.id.popup_height_button_ok).performClick();
        idle();
    }

    private static void select(Spinner spinner, String value) {
        // Items are compared with String.equals, so this only matches adapters whose items are
        // plain strings; unlike chooseGarment, position 0 is considered, and no idle follows the
        // selection.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (value.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        fail("no " + value);
    }
}
