/*
 * Shows the login screen, where a user signs in with e-mail and password or through a Facebook
 * login, and can open the sign-up screen or a password-reset dialog. onViewCreated wires all the
 * listeners. E-mail login sends a Retrofit call whose answer comes back to this fragment's own
 * onResponse and onFailure, and a user found there is handed to MainNavigationActivity.connect. A
 * Facebook login first runs a profile Graph request and then a server lookup by Facebook id; an
 * unknown id leads through mailIsKnown and fieldDemandPopUpCreation to a dialog that collects the
 * missing gender, e-mail or birthday before FragmentSetGarmentSizes opens to create the account.
 * The Facebook result only reaches its callback because onActivityResult forwards it to
 * callbackManager, which onViewCreated creates.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.AvailableResponse;
import com.dalnonia.SMXL.data.rest.model.ForgotPasswordRequest;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.LoginErrorResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookUserResponse;
import com.dalnonia.SMXL.data.rest.model.LoginResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.utils.Installation;
import com.dalnonia.SMXL.utils.MD5;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Fragment that displays a Login interface (with email/password and Facebook)
 */
public class FragmentLogIn extends Fragment implements Callback<LoginResponse> {
    /**
     * Log tag used by every Log call in this class, including those inside the nested callbacks.
     */
    private static final String TAG = "FragmentLogIn";
    /**
     * Key of a boolean in the activity's private preferences; it is read with a default of true,
     * so the login reminder shows until the user picks "don't show again".
     */
    private static final String SHOULD_SHOW_LOGIN_POPUP = "ShouldShowLoginPopup";

    /**
     * The input fields and buttons below are looked up in onViewCreated; onResponse and
     * fieldsAreAllCompleted read them later, so they are only valid once the view exists.
     */
    private EditText editTextEmail;
    private EditText editTextPassword;
    private Button loginButtonEmail;
    private Button loginButtonFacebook;
    private Button signinButton;

    /**
     * Receives the Facebook login result; created in onViewCreated before LoginManager registers
     * against it, and fed by onActivityResult.
     */
    private CallbackManager callbackManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view to the container.
        return inflater.inflate(R.layout.fragment_log_in, container, false);
    }

    /**
     * Retrieve all components from fragment's layout, and initialize listeners
     *
     * @param view               The created View
     * @param savedInstanceState Bundle.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Also sets the title in the hosting activity's toolbar, so the activity's layout must
        // contain R.id.toolbar_title and the host must be an AppCompatActivity.
        super.onViewCreated(view, savedInstanceState);
        final TextView toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.logging_in));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        CalligraphyUtils.applyFontToTextView(toolbarTextView, Typeface.DEFAULT);

        // The manager has to exist before registerCallback below and before any login result comes
        // back through onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        editTextEmail = view.findViewById(R.id.fragment_log_in_edit_text_email);
        editTextPassword = view.findViewById(R.id.fragment_log_in_edit_text_password);
        loginButtonEmail = view.findViewById(R.id.fragment_log_in_login_button);
        loginButtonFacebook = view.findViewById(R.id.fragment_log_in_facebook_login_button);
        signinButton = view.findViewById(R.id.fragment_log_in_button_sign_in);
        final TextView forgotPasswordTextView = view.findViewById(R.id.fragment_log_in_text_view_forgot_password);

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this screen for the sign-up fragment in the shared profile container; the
                // back-stack entry lets Back return to the login screen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_profile_container, new FragmentSignIn())
                        .addToBackStack(null)
                        .commit();
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new plain Dialog is built on every tap, so its fields start empty each time;
                // the local editTextEmail here hides the login field of the same name.
                final Dialog dialogForgotPassword = new Dialog(getContext());
                dialogForgotPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogForgotPassword.setContentView(R.layout.fragment_log_in_popup_forgot_password);

                final EditText editTextEmail = dialogForgotPassword.findViewById(R.id.popup_forgot_password_edit_text_email);
                final Button buttonCancel = dialogForgotPassword.findViewById(R.id.popup_forgot_password_button_cancel);
                final Button buttonOk = dialogForgotPassword.findViewById(R.id.popup_forgot_password_button_ok);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogForgotPassword.dismiss();
                    }
                });

                // The keyboard's Done action, or a hardware Enter key, sends the reset request
                // just like the OK button.
                editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // Because && binds tighter than ||, this reads as (an Enter key event) or
                        // (the Done action); a null event with the Done action still matches.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                            forgotPasswordRequest(textView.getText().toString(), dialogForgotPassword);
                        }
                        // Returning false leaves the event unconsumed, so the keyboard still
                        // carries out its default action after the request is sent.
                        return false;
                    }
                });

                // The typed address is passed without trimming; forgotPasswordRequest dismisses
                // the dialog only after the server accepts the reset.
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        forgotPasswordRequest(editTextEmail.getText().toString(), dialogForgotPassword);
                    }
                });

                dialogForgotPassword.show();
            }
        });

        // Runs once the Facebook login flow started by loginButtonFacebook returns through
        // onActivityResult; a success goes on to ask Facebook for the user's profile.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph "me" request uses the token just granted; its callback runs after
                // executeAsync below and receives the fields listed in the parameters bundle.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object, GraphResponse response) {
                                // The Graph answer can come back after the fragment has left its
                                // activity; getContext and getFragmentManager would then be
                                // unusable, so the result is dropped.
                                if (!isAdded()) return;
                                // A failed profile request (network, permission) gives no object.
                                if (object == null) {
                                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Each field is read in its own try because org.json's getString
                                // throws JSONException for an absent key; a field the user did not
                                // grant stays null without losing the others.
                                String idFb = null;
                                try {
                                    idFb = object.getString("id");
                                } catch (JSONException e) {
                                }

                                String firstName = null;
                                try {
                                    firstName = object.getString("first_name");
                                } catch (JSONException e) {
                                }

                                String lastname = null;
                                try {
                                    lastname = object.getString("last_name");
                                } catch (JSONException e) {
                                }

                                String gender = null;
                                try {
                                    gender = object.getString("gender");
                                } catch (JSONException e) {
                                }

                                String email = null;
                                try {
                                    email = object.getString("email");
                                } catch (JSONException e) {
                                }

                                String birthday = null;
                                try {
                                    birthday = object.getString("birthday");
                                } catch (JSONException e) {
                                }

                                // Without a Facebook id nothing further happens: no server lookup
                                // and no message.
                                if (idFb != null) {
                                    // The captured values are copied into final locals because the
                                    // originals are reassigned inside the try blocks and so cannot
                                    // be used from the anonymous classes below.
                                    final String finalIdFb = idFb;
                                    final String finalLastname = lastname;
                                    final String finalFirstName = firstName;
                                    final String finalGender = gender;
                                    final String finalEmail = email;
                                    final String finalBirthday = birthday;
                                    // Asks the server whether an account is already tied to this
                                    // Facebook id; the body type of the answer decides between
                                    // logging in and creating an account.
                                    RestClient.getInstance().getUserService().getUserWithFacebook(
                                            idFb
                                    ).enqueue(new Callback<LoginFacebookResponse>() {
                                        // Kept on the callback object so that the positive-button
                                        // handler and the confirmation dialog's "no" button, both
                                        // created later, reach the same field dialog to show or
                                        // dismiss it.
                                        public AlertDialog alert;

                                        @Override
                                        public void onResponse(Call<LoginFacebookResponse> call, Response<LoginFacebookResponse> response) {
                                            // Unsuccessful responses are ignored here; getActivity
                                            // is checked with instanceof, which is false on a null
                                            // activity, so a detached fragment simply does
                                            // nothing.
                                            if (response.isSuccessful()) {
                                                // A LoginFacebookUserResponse carries an existing
                                                // account's id and logs in at once; any other body
                                                // type takes the account-creation path below.
                                                if (response.body() instanceof LoginFacebookUserResponse) {
                                                    if (getActivity() instanceof MainNavigationActivity) {
                                                        ((MainNavigationActivity) getActivity()).connect(((LoginFacebookUserResponse) response.body()).getId());
                                                    }
                                                } else {
                                                    // The e-mail check waits for the server on a worker thread; what follows runs on
                                                    // the main thread once the check is answered.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // mailIsKnown waits for a blocking network call,
                                                            // which is why it runs on this new thread and not on
                                                            // the main thread; it returns null on a failed
                                                            // check, false when Facebook gave no e-mail, and
                                                            // true when the server reports the address as not
                                                            // available.
                                                            final Boolean isEmailKnown = mailIsKnown(finalEmail);
                                                            // Dialogs and fragment transactions must happen on
                                                            // the main thread, so the rest of the flow is posted
                                                            // to the main looper.
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The e-mail check can outlast the fragment; once it
                                                                    // is detached, no dialog is built.
                                                                    if (!isAdded()) return;
                                                                    // A null answer means the availability check failed,
                                                                    // so the flow stops silently and leaves the Facebook
                                                                    // session as it is.
                                                                    if (isEmailKnown == null) {
                                                                        return;
                                                                    }

                                                                    // Creation of an alert dialog where missing fields will be asked if needed
                                                                    alert = fieldDemandPopUpCreation(finalGender, finalEmail, finalBirthday, isEmailKnown);
                                                                    // A null dialog means Facebook supplied a gender, an
                                                                    // e-mail not yet registered and a birthday in the
                                                                    // expected form, so the account screen opens
                                                                    // directly in the else branch below.
                                                                    if (alert != null) {
                                                                        // The positive button was given a null listener in
                                                                        // fieldDemandPopUpCreation; replacing its click
                                                                        // handler once the dialog is shown stops the default
                                                                        // auto-dismiss, so the dialog stays open while
                                                                        // validation errors are shown and closes only
                                                                        // through alert.dismiss.
                                                                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                                                            @Override
                                                                            public void onShow(DialogInterface dialog) {
                                                                                // The button exists only after show, which is why it
                                                                                // is fetched in onShow and not right after create.
                                                                                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                                                                button.setOnClickListener(new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View v) {
                                                                                        // The radio group is present only when Facebook gave
                                                                                        // no gender, so this branch validates a user-chosen
                                                                                        // gender and the else branch further down uses the
                                                                                        // Facebook value; both then run the same e-mail and
                                                                                        // birthday checks.
                                                                                        if (((AlertDialog) dialog).findViewById(R.id.gender_field_radio_group) != null) {
                                                                                            RadioGroup radioGroup = ((AlertDialog) dialog).findViewById(R.id.gender_field_radio_group);

                                                                                            // check if one gender choice is checked
                                                                                            if (radioGroup.getCheckedRadioButtonId() != R.id.gender_field_radio_button_men && radioGroup.getCheckedRadioButtonId() != R.id.gender_field_radio_button_women) {
                                                                                                ((RadioButton) ((AlertDialog) dialog).findViewById(R.id.gender_field_radio_button_women)).setCompoundDrawablePadding(30);
                                                                                                ((RadioButton) ((AlertDialog) dialog).findViewById(R.id.gender_field_radio_button_women)).setError(getString(R.string.choose_gender));
                                                                                            } else {
                                                                                                // Only the two radio ids accepted above reach this
                                                                                                // point: the men button gives 1 and the women button
                                                                                                // gives 2.
                                                                                                int gender;
                                                                                                if (radioGroup.getCheckedRadioButtonId() == R.id.gender_field_radio_button_men) {
                                                                                                    gender = 1;
                                                                                                } else {
                                                                                                    gender = 2;
                                                                                                }

                                                                                                // The e-mail field exists when Facebook gave no
                                                                                                // e-mail or the address already belongs to an
                                                                                                // account; then the typed address must pass a format
                                                                                                // check and a server availability check before going
                                                                                                // on.
                                                                                                if (((AlertDialog) dialog).findViewById(R.id.email_field_edittext) != null) {
                                                                                                    final EditText editTextEmail = ((AlertDialog) dialog).findViewById(R.id.email_field_edittext);

                                                                                                    // check if email is filled or not empty
                                                                                                    if (editTextEmail.getText().toString().isEmpty()) {
                                                                                                        editTextEmail.setError(getString(R.string.empty_field));
                                                                                                    } else if (editTextEmail.getText().toString().trim().matches("^\\s*?(.+)@(.+?)\\s*$")) {
                                                                                                        // The format check needs at least one character on
                                                                                                        // each side of an @ after trimming: "a@b" passes,
                                                                                                        // "ab" gets the not_valid_email error.
                                                                                                        RestClient.getInstance().getUserService().isEmailAvailable(editTextEmail.getText().toString().trim()).enqueue(new Callback<AvailableResponse>() {
                                                                                                            @Override
                                                                                                            public void onResponse(Call<AvailableResponse> call, Response<AvailableResponse> response) {
                                                                                                                // The availability answer is asynchronous; if the
                                                                                                                // fragment is gone, the dialog is left untouched.
                                                                                                                if (!isAdded()) return;
                                                                                                                if (response.isSuccessful()) {
                                                                                                                    // An address reported as not available is already
                                                                                                                    // taken, so the error is shown on the field and the
                                                                                                                    // dialog stays open for another entry.
                                                                                                                    if (!response.body().isAvailable()) {
                                                                                                                        editTextEmail.setError(getString(R.string.email_not_available));
                                                                                                                    } else {
                                                                                                                        // A birthday button exists when Facebook's birthday
                                                                                                                        // was missing or did not match the MM/dd/yyyy check
                                                                                                                        // in fieldDemandPopUpCreation; the user's pick is
                                                                                                                        // then validated.
                                                                                                                        if (((AlertDialog) dialog).findViewById(R.id.birthday_field_button) != null) {
                                                                                                                            Button buttonBirthday = ((AlertDialog) dialog).findViewById(R.id.birthday_field_button);
                                                                                                                            // The button still shows the R.string.birthday
                                                                                                                            // placeholder until a date is picked, so equal text
                                                                                                                            // means nothing was chosen.
                                                                                                                            if (!buttonBirthday.getText().toString().equals(getString(R.string.birthday))) {
                                                                                                                                // Accepts exactly two-digit day 01-31, two-digit
                                                                                                                                // month 01-12 and a four-digit year separated by
                                                                                                                                // slashes, the dd/MM/yyyy form written by
                                                                                                                                // createButtonPickDate; day 32 fails because after a
                                                                                                                                // 3 only 0 or 1 may follow.
                                                                                                                                if (buttonBirthday.getText().toString().matches("^(3[01]|[12][0-9]|0[1-9])/(1[0-2]|0[1-9])/[0-9]{4}$")) {
                                                                                                                                    // The dialog is closed before the transaction so it
                                                                                                                                    // does not stay over the account screen; the account
                                                                                                                                    // is created with source "facebook" and the typed,
                                                                                                                                    // trimmed address.
                                                                                                                                    alert.dismiss();
                                                                                                                                    getFragmentManager().beginTransaction()
                                                                                                                                            .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                                                                                    gender,
                                                                                                                                                    finalLastname,
                                                                                                                                                    finalFirstName,
                                                                                                                                                    editTextEmail.getText().toString().trim(),
                                                                                                                                                    "facebook",
                                                                                                                                                    buttonBirthday.getText().toString().trim()))
                                                                                                                                            .addToBackStack(null)
                                                                                                                                            .commit();

                                                                                                                                } else {
                                                                                                                                    buttonBirthday.setError(getString(R.string.not_valid_birthday));
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                buttonBirthday.setError(getString(R.string.choose_birthday));
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            // No birthday button means Facebook's birthday
                                                                                                                            // passed the MM/dd/yyyy check, so Utils.convertDate
                                                                                                                            // reorders it to dd/MM/yyyy, for example month 12
                                                                                                                            // then day 31 comes out as 31 first, 12 second.
                                                                                                                            String birthday = Utils.convertDate(finalBirthday, new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));
                                                                                                                            alert.dismiss();
                                                                                                                            getFragmentManager().beginTransaction()
                                                                                                                                    .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                                                                            gender,
                                                                                                                                            finalLastname,
                                                                                                                                            finalFirstName,
                                                                                                                                            editTextEmail.getText().toString().trim(),
                                                                                                                                            "facebook",
                                                                                                                                            birthday.trim()))
                                                                                                                                    .addToBackStack(null)
                                                                                                                                    .commit();
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }

                                                                                                            @Override
                                                                                                            public void onFailure(Call<AvailableResponse> call, Throwable t) {
                                                                                                                // A failed availability call is only logged; the
                                                                                                                // dialog stays open with no error shown.
                                                                                                                Log.e(TAG, String.valueOf(t.getMessage()));
                                                                                                            }
                                                                                                        });

                                                                                                    } else {
                                                                                                        editTextEmail.setError(getString(R.string.not_valid_email));
                                                                                                    }
                                                                                                } else {
                                                                                                    // Without an e-mail field, the Facebook address is
                                                                                                    // used as given and no availability check runs;
                                                                                                    // mailIsKnown already reported it as free.
                                                                                                    if (((AlertDialog) dialog).findViewById(R.id.birthday_field_button) != null) {
                                                                                                        Button buttonBirthday = ((AlertDialog) dialog).findViewById(R.id.birthday_field_button);
                                                                                                        if (!buttonBirthday.getText().toString().equals(getString(R.string.birthday))) {
                                                                                                            if (buttonBirthday.getText().toString().matches("^(3[01]|[12][0-9]|0[1-9])/(1[0-2]|0[1-9])/[0-9]{4}$")) {
                                                                                                                alert.dismiss();
                                                                                                                getFragmentManager().beginTransaction()
                                                                                                                        .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                                                                gender,
                                                                                                                                finalLastname,
                                                                                                                                finalFirstName,
                                                                                                                                finalEmail,
                                                                                                                                "facebook",
                                                                                                                                buttonBirthday.getText().toString().trim()))
                                                                                                                        .addToBackStack(null)
                                                                                                                        .commit();

                                                                                                            } else {
                                                                                                                buttonBirthday.setError(getString(R.string.not_valid_birthday));
                                                                                                            }
                                                                                                        } else {
                                                                                                            buttonBirthday.setError(getString(R.string.choose_birthday));
                                                                                                        }
                                                                                                    } else {
                                                                                                        String birthday = Utils.convertDate(finalBirthday, new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));
                                                                                                        alert.dismiss();
                                                                                                        getFragmentManager().beginTransaction()
                                                                                                                .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                                                        gender,
                                                                                                                        finalLastname,
                                                                                                                        finalFirstName,
                                                                                                                        finalEmail,
                                                                                                                        "facebook",
                                                                                                                        birthday))
                                                                                                                .addToBackStack(null)
                                                                                                                .commit();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        } else {
                                                                                            // The radio group is absent only when Facebook
                                                                                            // supplied a gender, so finalGender is non-null
                                                                                            // here: exactly "male" gives 1, any other string
                                                                                            // gives 2.
                                                                                            int gender;
                                                                                            if (finalGender.equals("male")) {
                                                                                                gender = 1;
                                                                                            } else {
                                                                                                gender = 2;
                                                                                            }

                                                                                            // Same e-mail and birthday handling as the
                                                                                            // gender-field branch above, differing only in where
                                                                                            // the gender number came from.
                                                                                            if (((AlertDialog) dialog).findViewById(R.id.email_field_edittext) != null) {
                                                                                                final EditText editTextEmail = ((AlertDialog) dialog).findViewById(R.id.email_field_edittext);
                                                                                                // check if email has a valid format
                                                                                                if (editTextEmail.getText().toString().isEmpty()) {
                                                                                                    editTextEmail.setError(getString(R.string.empty_field));
                                                                                                } else if (editTextEmail.getText().toString().trim().matches("^\\s*?(.+)@(.+?)\\s*$")) {

                                                                                                    // The trimmed typed address is checked with the
                                                                                                    // server and, if free, also becomes the account's
                                                                                                    // address.
                                                                                                    RestClient.getInstance().getUserService().isEmailAvailable(editTextEmail.getText().toString().trim()).enqueue(new Callback<AvailableResponse>() {
                                                                                                        @Override
                                                                                                        public void onResponse(Call<AvailableResponse> call, Response<AvailableResponse> response) {
                                                                                                            if (!isAdded()) return;
                                                                                                            if (response.isSuccessful()) {
                                                                                                                if (!response.body().isAvailable()) {
                                                                                                                    editTextEmail.setError(getString(R.string.email_not_available));
                                                                                                                } else {
                                                                                                                    if (((AlertDialog) dialog).findViewById(R.id.birthday_field_button) != null) {
                                                                                                                        Button buttonBirthday = ((AlertDialog) dialog).findViewById(R.id.birthday_field_button);
                                                                                                                        if (!buttonBirthday.getText().toString().equals(getString(R.string.birthday))) {
                                                                                                                            if (buttonBirthday.getText().toString().matches("^(3[01]|[12][0-9]|0[1-9])/(1[0-2]|0[1-9])/[0-9]{4}$")) {
                                                                                                                                alert.dismiss();
                                                                                                                                getFragmentManager().beginTransaction()
                                                                                                                                        .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                                                                                gender,
                                                                                                                                                finalLastname,
                                                                                                                                                finalFirstName,
                                                                                                                                                editTextEmail.getText().toString().trim(),
                                                                                                                                                "facebook",
                                                                                                                                                buttonBirthday.getText().toString().trim()))
                                                                                                                                        .addToBackStack(null)
                                                                                                                                        .commit();

                                                                                                                            } else {
                                                                                                                                buttonBirthday.setError(getString(R.string.not_valid_birthday));
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            buttonBirthday.setError(getString(R.string.choose_birthday));
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        String birthday = Utils.convertDate(finalBirthday, new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));
                                                                                                                        alert.dismiss();
                                                                                                                        getFragmentManager().beginTransaction()
                                                                                                                                .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                                                                        gender,
                                                                                                                                        finalLastname,
                                                                                                                                        finalFirstName,
                                                                                                                                        editTextEmail.getText().toString().trim(),
                                                                                                                                        "facebook",
                                                                                                                                        birthday))
                                                                                                                                .addToBackStack(null)
                                                                                                                                .commit();
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onFailure(Call<AvailableResponse> call, Throwable t) {
                                                                                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                                                                                        }
                                                                                                    });
                                                                                                } else {
                                                                                                    editTextEmail.setError(getString(R.string.not_valid_email));
                                                                                                }
                                                                                            } else {
                                                                                                // Here neither the gender nor the e-mail field
                                                                                                // exists, and the dialog exists at all only because
                                                                                                // some field was added, so the birthday button must
                                                                                                // be present and is used without a null check.
                                                                                                Button buttonBirthday = ((AlertDialog) dialog).findViewById(R.id.birthday_field_button);
                                                                                                if (!buttonBirthday.getText().toString().equals(getString(R.string.birthday))) {
                                                                                                    if (buttonBirthday.getText().toString().matches("^(3[01]|[12][0-9]|0[1-9])/(1[0-2]|0[1-9])/[0-9]{4}$")) {
                                                                                                        alert.dismiss();
                                                                                                        getFragmentManager().beginTransaction()
                                                                                                                .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                                                        gender,
                                                                                                                        finalLastname,
                                                                                                                        finalFirstName,
                                                                                                                        finalEmail,
                                                                                                                        "facebook",
                                                                                                                        buttonBirthday.getText().toString().trim()))
                                                                                                                .addToBackStack(null)
                                                                                                                .commit();

                                                                                                    } else {
                                                                                                        buttonBirthday.setError(getString(R.string.not_valid_birthday));
                                                                                                    }
                                                                                                } else {
                                                                                                    buttonBirthday.setError(getString(R.string.choose_birthday));
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                                        // When the Facebook address already belongs to an
                                                                        // account, the user is first asked whether it is
                                                                        // theirs; otherwise the field dialog opens straight
                                                                        // away.
                                                                        if (isEmailKnown) {
                                                                            //When facebook Email is known
                                                                            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                                                                            // The message shows the Facebook address; "yes" logs
                                                                            // into that existing account, "no" opens the field
                                                                            // dialog, which always holds an e-mail field in this
                                                                            // case because isEmailKnown forces one in
                                                                            // fieldDemandPopUpCreation.
                                                                            b.setTitle(R.string.is_your_email);
                                                                            b.setMessage(finalEmail);
                                                                            b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                                    // Fetches the existing account's id by address and
                                                                                    // connects with it; unlike the login paths, this
                                                                                    // callback does not check isAdded first.
                                                                                    RestClient.getInstance().getUserService().getIdByEmail(finalEmail).enqueue(new Callback<IDResponse>() {
                                                                                        @Override
                                                                                        public void onResponse(Call<IDResponse> call, Response<IDResponse> response) {
                                                                                            // An unsuccessful answer leaves the user on the
                                                                                            // login screen with no message.
                                                                                            if (response.isSuccessful()) {
                                                                                                // User is connected
                                                                                                if (getActivity() instanceof MainNavigationActivity) {
                                                                                                    ((MainNavigationActivity) getActivity()).connect(response.body().getId());
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                        @Override
                                                                                        public void onFailure(Call<IDResponse> call, Throwable t) {
                                                                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                                    // Opens the field dialog so a different address,
                                                                                    // plus any other missing field, can be entered.
                                                                                    alert.show();
                                                                                }
                                                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                                @Override
                                                                                public void onCancel(DialogInterface dialogInterface) {
                                                                                    // Cancelling ends the Facebook session, so the next
                                                                                    // tap on the Facebook button starts a fresh login.
                                                                                    LoginManager.getInstance().logOut();
                                                                                }
                                                                            }).show();
                                                                        } else {
                                                                            // The address is free or absent, so the field dialog
                                                                            // is shown without the confirmation step.
                                                                            alert.show();
                                                                        }
                                                                    } else {
                                                                        // This branch runs only when no field had to be
                                                                        // asked, so finalGender is non-null and
                                                                        // finalBirthday passed the MM/dd/yyyy check; "male"
                                                                        // gives 1, anything else 2.
                                                                        int gender;
                                                                        if (finalGender.equals("male")) {
                                                                            gender = 1;
                                                                        } else {
                                                                            gender = 2;
                                                                        }
                                                                        // Converts Facebook's MM/dd/yyyy birthday to the
                                                                        // dd/MM/yyyy form used by the account screen, as in
                                                                        // the dialog branches.
                                                                        String birthday = Utils.convertDate(finalBirthday, new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));
                                                                        getFragmentManager().beginTransaction()
                                                                                .replace(R.id.fragment_profile_container, FragmentSetGarmentSizes.newInstanceAccount(finalIdFb,
                                                                                        gender,
                                                                                        finalLastname,
                                                                                        finalFirstName,
                                                                                        finalEmail,
                                                                                        "facebook",
                                                                                        birthday))
                                                                                .addToBackStack(null)
                                                                                .commit();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }).start();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<LoginFacebookResponse> call, Throwable t) {
                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                        }

                                    });
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Requests exactly the six profile fields read in onCompleted; fields the user did
                // not grant are simply absent from the answer.
                parameters.putString("fields", "id,first_name,gender,last_name,email,birthday");
                request.setParameters(parameters);
                // Runs off the main thread; the callback above is invoked when the profile answer
                // arrives.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        });

        loginButtonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the fragment makes the login result come back to this fragment's
                // onActivityResult; the email and user_birthday permissions are what let the
                // profile request return those two fields.
                LoginManager.getInstance().logInWithReadPermissions(FragmentLogIn.this, Arrays.asList("user_friends", "email", "user_birthday"));
            }
        });

        loginButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields show a toast and send nothing.
                if (fieldsAreAllCompleted()) {
                    // Reads the focused view's height, so this step relies on some view in the
                    // window having focus when the button is tapped.
                    Utils.disableKeyBoard(getContext(), getActivity().getWindow().getCurrentFocus().getHeight(), getView().getHeight());
                    // The trimmed e-mail and the trimmed password passed through MD5.encode are
                    // sent; the answer arrives in this class's onResponse or onFailure because the
                    // fragment itself is the callback.
                    RestClient.getInstance()
                            .getUserService()
                            .getUserWithEmailAndpassword(editTextEmail.getText().toString().trim(), MD5.encode(editTextPassword.getText().toString().trim()))
                            .enqueue(FragmentLogIn.this);
                }
            }
        });
        // getPreferences reads a file private to the hosting activity, so the reminder setting is
        // kept per activity, not app-wide.
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The default of true shows the reminder on every visit until "don't show again" stores
        // false.
        if (sharedPref.getBoolean(SHOULD_SHOW_LOGIN_POPUP, true)) {
            // show alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.advice));
            builder.setMessage(getString(R.string.reminder_login))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPref.edit();
                            // apply writes in the background; the in-memory preferences already
                            // hold false, so the next visit skips the reminder.
                            edit.putBoolean(SHOULD_SHOW_LOGIN_POPUP, false);
                            edit.apply();
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Two chained calls: the address is first turned into an account id, then a reset is requested
     * for that id with this installation's id and the address; the dialog closes only when the
     * second call succeeds.
     */
    private void forgotPasswordRequest(final String email, final Dialog dialog) {

        // An unsuccessful id lookup is ignored without a message; only a network failure shows
        // email_unknown.
        RestClient.getInstance().getUserService().idByEmail(email)
                .enqueue(new Callback<IDResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<IDResponse> call, @NonNull Response<IDResponse> response) {
                        // Both callbacks can arrive after the fragment is detached, when
                        // getContext would be unusable, so they return early.
                        if (!isAdded()) return;

                        if (response.isSuccessful()) {

                            // The numeric id is sent as a string path value together with a
                            // ForgotPasswordRequest built from Installation.id and the original,
                            // untrimmed address.
                            RestClient.getInstance().getUserService().forgotPassword(String.valueOf(response.body().getId()),
                                    new ForgotPasswordRequest(Installation.id(getContext()), email))
                                    .enqueue(new Callback<Object>() {
                                        @Override
                                        public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                                            if (!isAdded()) return;
                                            // Only a successful reset dismisses the dialog and
                                            // confirms by toast; an unsuccessful status leaves the
                                            // dialog open without a message.
                                            if (response.isSuccessful()) {
                                                dialog.dismiss();
                                                Toast.makeText(getContext(), R.string.message_send_email, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                                            if (!isAdded()) return;
                                            // A network failure of the reset call shows the same
                                            // email_unknown toast as a failed lookup.
                                            Toast.makeText(getContext(), R.string.email_unknown, Toast.LENGTH_SHORT).show();
                                            t.printStackTrace();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<IDResponse> call, @NonNull Throwable t) {
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), R.string.email_unknown, Toast.LENGTH_SHORT).show();
                    }

                });

    }

    /**
     * Blocks the calling thread until the server answers, so it must not run on the main thread,
     * where Android forbids network calls; onSuccess calls it from a new Thread. Returns false for
     * a null address, true when the server says the address is not available, false when it is
     * available or the request is unsuccessful, and null when the call or the wait fails.
     */
    private Boolean mailIsKnown(final String finalEmail) {
        Boolean isEmailKnown = null;
        // A null address skips the network entirely and counts as unknown, which makes
        // fieldDemandPopUpCreation ask for an e-mail.
        if (finalEmail != null) {
            // A one-thread executor is created per call and shut down after the answer, so no
            // thread outlives the check.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Boolean result = null;
                    Response<AvailableResponse> response;
                    Call<AvailableResponse> responseCall = RestClient.getInstance().getUserService().isEmailAvailable(finalEmail);
                    try {
                        // execute runs the Retrofit call synchronously on the executor's thread
                        // and throws IOException on network failure, leaving result null.
                        response = responseCall.execute();
                        // An unsuccessful HTTP status gives false, not null, so only a network or
                        // execution failure produces the null that stops the flow in onSuccess.
                        result = response.isSuccessful() && !response.body().isAvailable();
                    } catch (IOException ignored) {
                    }
                    return result;
                }

            };

            Future<Boolean> future = executor.submit(callable);
            try {
                // get waits for the callable; an interruption or an exception thrown inside it is
                // printed and leaves isEmailKnown null.
                isEmailKnown = future.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Shutdown after get lets the already finished worker thread end.
            executor.shutdown();
        } else {
            // With no address to check, false sends the flow to a dialog that asks for one.
            isEmailKnown = false;
        }
        return isEmailKnown;
    }

    /**
     * Creation of a popUp with all fields needed to create an account if they are not present in the
     * result of facebook login
     *
     * @param gender         : Gender from facebook
     * @param email          : Email from facebook
     * @param birthday       : Birthday from facebook
     * @param isEmailKnown   : Flag that indicate is the account of the user using facebook already exist
     * @return an alertDialog containing all missing fields from facebook response
     */
    private AlertDialog fieldDemandPopUpCreation(String gender, String email, String birthday, boolean isEmailKnown) {
        // The builder is created lazily when the first field is added, so a null builder at the
        // end means nothing is missing and the method returns null; the caller then skips the
        // dialog.
        AlertDialog.Builder builder = null;
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The gender field is added only when Facebook gave no gender; the positive-button handler
        // detects this case by looking for the radio group.
        if (gender == null) {
            if (builder == null) builder = new AlertDialog.Builder(getContext());
            //Creation of a fields for gender
            linearLayout.addView(View.inflate(getContext(), R.layout.gender_field, null));
            // The radio group is found through linearLayout because the inflated field was
            // attached to it just above.
            RadioGroup radioGroupGender = linearLayout.findViewById(R.id.gender_field_radio_group);

            // Initialize radio button listener
            radioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // Both choices clear the error, which is always set on the women button by the
                    // positive-button check, so any valid choice removes it.
                    switch (checkedId) {
                        case R.id.gender_field_radio_button_men:
                            ((RadioButton) linearLayout.findViewById(R.id.gender_field_radio_button_women)).setError(null);
                            break;

                        case R.id.gender_field_radio_button_women:
                            ((RadioButton) linearLayout.findViewById(R.id.gender_field_radio_button_women)).setError(null);
                            break;
                    }
                }
            });
        }

        // The e-mail field is asked both when Facebook gave none and when the address already
        // belongs to an account, so a known address cannot silently create a second account.
        if (email == null || isEmailKnown) {
            if (builder == null)
                builder = new AlertDialog.Builder(getContext());
            linearLayout.addView(View.inflate(getContext(), R.layout.email_field, null));
        }

        // A missing birthday or one not matching the check below adds the picker button; otherwise
        // the Facebook value is used later after conversion.
        if (birthday == null) {
            if (builder == null)
                builder = new AlertDialog.Builder(getContext());
            linearLayout.addView(View.inflate(getContext(), R.layout.birthday_field, null));
            createButtonPickDate((Button) linearLayout.findViewById(R.id.birthday_field_button));
        } else {
            // Accepts MM/dd/yyyy with two-digit month and day and a year from 1900 to 2199; a
            // birthday with only month and day, or with a single-digit part, fails and the field
            // is asked.
            if (!birthday.matches("^(0[1-9]|1[012])[/](0[1-9]|[12][0-9]|3[01])[/](19|20|21)\\d\\d$")) {
                if (builder == null)
                    builder = new AlertDialog.Builder(getContext());
                linearLayout.addView(View.inflate(getContext(), R.layout.birthday_field, null));
                createButtonPickDate((Button) linearLayout.findViewById(R.id.birthday_field_button));
            }
        }
        // Stays null when no field was added; the caller treats null as "go straight to the
        // account screen".
        AlertDialog alert = null;
        if (builder != null) {

            builder.setView(linearLayout);

            // Cancelling the field dialog ends the Facebook session so a later login starts over.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LoginManager.getInstance().logOut();
                }
            });
            // A null listener keeps the button but no action; the caller installs the real handler
            // in onShow so that invalid input does not close the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            // Created but not shown; the caller decides whether the confirmation dialog comes
            // first.
            alert = builder.create();
        }

        return alert;
    }

    /**
     * Create a button where the birthday should be picked
     *
     * @param button the birth pick date button
     */
    private void createButtonPickDate(final Button button) {
        // Each tap opens a date-picker dialog; on OK the picked date is written onto this same
        // button as dd/MM/yyyy, which is what the positive-button check later reads.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                // Until a date is picked the button shows the placeholder, so the picker opens on
                // today; afterwards it reopens on the chosen date.
                if (!button.getText().equals(getString(R.string.birthday))) {
                    try {
                        Date date = dateFormat.parse(button.getText().toString());
                        c.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Calendar months run from 0, as DatePicker.init expects, so no adjustment is
                // needed.
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialoglayout = inflater.inflate(R.layout.dialog_date_picker, null);

                final DatePicker datePicker = dialoglayout.findViewById(R.id.date_picker);
                // No change listener is set because the date is only read when OK is pressed.
                datePicker.init(mYear, mMonth, mDay, null);

                Calendar calendar = Calendar.getInstance();
                // The latest selectable date is December 31 of the current year, so the year can
                // never move past the present one.
                calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 31);
                datePicker.setMaxDate(calendar.getTimeInMillis());
                dialogBuilder.setView(dialoglayout);

                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar calendar = Calendar.getInstance();
                        // set keeps the current time of day, but only the day, month and year
                        // reach the formatted text.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        final String dateString = dateFormat.format(calendar.getTime());
                        button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        button.setText(dateString);
                        // Clears the choose_birthday or not_valid_birthday error once a new date
                        // is written.
                        if (button.getError() != null) {
                            button.setError(null);
                        }
                    }
                });
                // The negative button has no listener; it only closes the picker and leaves the
                // button text unchanged.
                dialogBuilder.setNegativeButton(android.R.string.no, null);

                dialogBuilder.show();
            }
        });

    }

    /**
     * Check if all fields are completed
     *
     * @return true if all fields are completed
     */
    private boolean fieldsAreAllCompleted() {
        // Only emptiness is checked, e-mail first, so at most one toast appears; format errors
        // come back from the server in onResponse.
        boolean isCompleted = false;
        if (editTextEmail.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.choose_login), Toast.LENGTH_SHORT).show();
        } else if (editTextPassword.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.choose_password_six_carac), Toast.LENGTH_SHORT).show();
        } else {
            isCompleted = true;
        }
        return isCompleted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the Facebook login result to callbackManager, which calls the callback registered
        // in onViewCreated; without this forwarding a Facebook login would never complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles response or error on LOG IN
     *
     * @param call     Retrofit Call
     * @param response Retrofit Response
     */
    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        // The login answer can arrive after the fragment has left, when getString and the fields
        // could not be used.
        if (!isAdded()) return;
        if (response.isSuccessful()) {
            // The body is polymorphic: an error body sets a message on one field, a user body logs
            // in, and other bodies or unsuccessful statuses do nothing.
            if (response.body() instanceof LoginErrorResponse) {
                final LoginErrorResponse loginErrorResponse = (LoginErrorResponse) response.body();

                // The flags are tested in this order and only the first true one is shown; an
                // error body with none set shows nothing.
                if (loginErrorResponse.isInvalidEmail()) {
                    editTextEmail.setError(getString(R.string.login_not_mail));
                } else if (loginErrorResponse.isWrongPassword()) {
                    editTextPassword.setError(getString(R.string.incorrect_password));
                } else if (loginErrorResponse.isWrongEmail()) {
                    editTextEmail.setError(getString(R.string.password_not_associated));
                }

            } else if (response.body() instanceof UserResponse) {
                // instanceof is false for a null activity, so a host other than
                // MainNavigationActivity simply is not connected.
                if (getActivity() instanceof MainNavigationActivity) {
                    ((MainNavigationActivity) getActivity()).connect(((UserResponse) response.body()).getId());
                }
            }
        }
    }

    /**
     * Handles any request failure (e.g. connection error, request cancelled, timeout...)
     *
     * @param call Retrofit Call
     * @param t    Throwable
     */
    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        // Network failures are only logged; the user sees no message and can tap login again.
        Log.e(TAG, String.valueOf(t.getMessage()));
    }


}
