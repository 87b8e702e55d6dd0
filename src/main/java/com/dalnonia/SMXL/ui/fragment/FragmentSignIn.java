/*
 * First step of account creation: a form for gender, names, email, password with confirmation,
 * birthday and an optional avatar. Saripaar's Validator checks the annotated fields when OK is
 * pressed. On success, the email is checked for availability on the server, and if it is free the
 * collected values move on to FragmentSetGarmentSizes. On failure, each error is shown next to its
 * view. The avatar is picked through EasyImage and arrives in onActivityResult, where it is
 * re-encoded into a temp file. That file's presence decides which factory call carries the values
 * forward.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.AvailableResponse;
import com.dalnonia.SMXL.utils.ImageUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSignIn extends Fragment implements Validator.ValidationListener {

    private static final String TAG = "FragmentSignIn";
    /**
     * Fails when no button in the group is checked. onValidationFailed shows this message on
     * radioButtonWomen, because the group cannot show an error itself.
     */
    @Checked(messageResId = R.string.choose_gender)
    private RadioGroup radioGroupSex;

    /**
     * Bound only so it can carry and clear the gender error.
     */
    private RadioButton radioButtonWomen;

    @NotEmpty(messageResId = R.string.choose_lastname)
    private EditText editTextLastName;

    @NotEmpty(messageResId = R.string.choose_firstname)
    private EditText editTextFirstName;

    @Email(messageResId = R.string.not_valid_email)
    private EditText editTextEmail;

    /**
     * Two rules apply: at least 6 characters, and the pattern requires at least one character that
     * is neither a letter nor a digit, one lowercase letter and one digit. "abc12!" passes;
     * "abc123" fails the pattern because it has no symbol.
     */
    @Password(messageResId = R.string.choose_password_six_carac, min = 6)
    @Pattern(messageResId = R.string.choose_password_patern, regex = "^(?=.*[^a-zA-Z0-9])(?=.*[a-z])(?=.*[0-9]).{6,}")
    private EditText editTextPassword;

    @ConfirmPassword(messageResId = R.string.choose_confirm_password)
    @NotEmpty(messageResId = R.string.choose_confirm_password_empty)
    private EditText editTextConfirmPassword;

    /**
     * Validated on the button's text: day 01–31, month 01–12 and a four-digit year, so
     * "07/03/1995" matches. The pattern does not check month lengths, so "31/02/1995" matches too.
     */
    @Pattern(messageResId = R.string.choose_birthday, regex = "^(3[01]|[12][0-9]|0[1-9])/(1[0-2]|0[1-9])/[0-9]{4}$")
    private Button buttonBirthDay;

    private Button buttonOK;

    private SimpleDraweeView imageViewAvatar;

    private Validator validator;

    /**
     * Temp JPEG of the picked avatar, null until a pick succeeds. Whether it is null decides which
     * newInstanceAccount overload is called.
     */
    private File file;

    public FragmentSignIn() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // vide le titre de la toolbar de l'activité
        ((TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title)).setText("");

        // associate views
        radioGroupSex = (RadioGroup) view.findViewById(R.id.fragment_sign_in_radio_group);
        radioButtonWomen = (RadioButton) view.findViewById(R.id.fragment_sign_in_radio_button_women);
        editTextLastName = (EditText) view.findViewById(R.id.fragment_sign_in_edit_text_lastname);
        editTextFirstName = (EditText) view.findViewById(R.id.fragment_sign_in_edit_text_firstname);
        editTextEmail = (EditText) view.findViewById(R.id.fragment_sign_in_edit_text_email);
        editTextPassword = (EditText) view.findViewById(R.id.fragment_sign_in_edit_text_password);
        editTextConfirmPassword = (EditText) view.findViewById(R.id.fragment_sign_in_edit_text_confirm_password);
        buttonBirthDay = (Button) view.findViewById(R.id.fragment_sign_in_button_birthday);
        buttonOK = (Button) view.findViewById(R.id.fragment_sign_in_button_OK);
        imageViewAvatar = (SimpleDraweeView) view.findViewById(R.id.fragment_sign_in_image_view_avatar);

        // Validator(this) reads the annotations on this fragment's fields, and validate() reads
        // the views those fields hold. It is therefore created only after every field is bound.
        validator = new Validator(this);
        validator.setValidationListener(this);

        // set listeners
        addInputListeners();
    }

    private void addInputListeners() {
        imageViewAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser that includes the gallery. The 0 passed here comes back as the
                // type argument in the EasyImage callbacks.
                EasyImage.openChooserWithGallery(FragmentSignIn.this, getString(R.string.choose_picture), 0);
            }
        });

        buttonBirthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                // If the button shows a picked date rather than its placeholder, the picker opens
                // on that date. A parse failure only prints the stack trace and leaves c at the
                // current date.
                if (!buttonBirthDay.getText().equals(getString(R.string.birthday))) {
                    Date date = null;
                    try {
                        date = dateFormat.parse(buttonBirthDay.getText().toString());
                        c.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialoglayout = inflater.inflate(R.layout.dialog_date_picker, null);

                final DatePicker datePicker = (DatePicker) dialoglayout.findViewById(R.id.date_picker);
                datePicker.init(mYear, mMonth, mDay, null);

                Calendar calendar = Calendar.getInstance();
                // The latest selectable date is 31 December of the current year.
                calendar.set(calendar.get(Calendar.YEAR), calendar.DECEMBER, 31);

                datePicker.setMaxDate(calendar.getTimeInMillis());
                dialogBuilder.setView(dialoglayout);
                // OK builds a date from the picker and writes it as dd/MM/yyyy. Calendar months
                // start at 0, so year 1995, month 2, day 7 gives "07/03/1995". The button is
                // recoloured to show that a real date has replaced the placeholder.
                dialogBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                String dateString = dateFormat.format(calendar.getTime());

                                buttonBirthDay.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                buttonBirthDay.setText(dateString);


                                // check if errors are visible and remove it
                                if (buttonBirthDay.getError() != null) {
                                    buttonBirthDay.setError(null);
                                }
                            }
                        }
                );
                // Cancel has no listener: the dialog closes and the button text stays unchanged.
                dialogBuilder.setNegativeButton(android.R.string.no, null);
                dialogBuilder.show();
            }
        });
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to next step
                validator.validate();

            }
        });

        // set listeners for error removing
         radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             // The gender error sits on radioButtonWomen, so checking either button clears it
             // there.
             @Override
             public void onCheckedChanged(RadioGroup radioGroup, int id) {
                 switch (id) {
                     case R.id.fragment_sign_in_radio_button_men:
                         radioButtonWomen.setError(null);
                         break;
                     case R.id.fragment_sign_in_radio_button_women:
                         radioButtonWomen.setError(null);
                         break;
                 }
             }
         });
    }

    @Override
    public void onValidationSucceeded() {
        // Validation has already made sure a button is checked, so the lookup by checked id finds
        // a view. Gender is 1 when its label equals R.string.men and 2 otherwise.
        final String genderText = ((RadioButton) radioGroupSex.findViewById(radioGroupSex.getCheckedRadioButtonId())).getText().toString();
        final String lastname = editTextLastName.getText().toString();
        final String firstname = editTextFirstName.getText().toString();
        final String email = editTextEmail.getText().toString();
        final String password = editTextPassword.getText().toString();
        final String birthday = buttonBirthDay.getText().toString();
        final int gender = genderText.equals(getString(R.string.men)) ? 1:2;

        // vérification de la disponibilité de l'email en BDD
        RestClient.getInstance().getUserService().isEmailAvailable(email).enqueue(new Callback<AvailableResponse>() {
            @Override
            public void onResponse(Call<AvailableResponse> call, Response<AvailableResponse> response) {
                if (!isAdded()) return;
                // A non-success status does nothing visible. A taken email puts an error on the
                // email field and keeps the user on this form.
                if (response.isSuccessful()) {
                    if (!response.body().isAvailable()) {
                        editTextEmail.setError(getString(R.string.email_not_available));
                    } else {
                        // envoie au prochain fragment
                        if (file != null) {
                            // With an avatar, a progress dialog is shown, and a new thread
                            // dismisses it and commits the replacement. The temp file's path is
                            // passed as an extra argument.
                            final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    getFragmentManager().beginTransaction().replace(R.id.fragment_profile_container,
                                            FragmentSetGarmentSizes.newInstanceAccount(null, gender, lastname, firstname, email, password, birthday,
                                                    file.getPath())).addToBackStack(null).commit();
                                }
                            }).start();
                        } else {
                            // Without an avatar, the same screen receives the same values through
                            // the overload that has no path. Back returns to this form.
                            getFragmentManager().beginTransaction().replace(R.id.fragment_profile_container,
                                    FragmentSetGarmentSizes.newInstanceAccount(null, gender, lastname, firstname, email, password, birthday)).addToBackStack(null).commit();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AvailableResponse> call, Throwable t) {
                // A network failure is only logged; the user gets no message and stays on the
                // form.
                Log.d(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error is shown on its view: EditTexts and Buttons get it inline, a RadioGroup's
        // error goes to radioButtonWomen, and anything else becomes a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof Button) {
                ((Button) view).setError(message);
            } else if (view instanceof RadioGroup) {
                // setError draws its icon as a compound drawable, so the padding of 30 pixels
                // keeps that icon apart from the label.
                radioButtonWomen.setCompoundDrawablePadding(30);
                radioButtonWomen.setError(message);
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage picks out its own results from the request and result codes and reports them
        // through the callback below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                try {
                    // Decodes the picked image and passes the bitmap and its path to
                    // ImageUtils.rotateBitmap before re-encoding.
                    Bitmap bmpSample = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(imageFile.getPath()), imageFile.getPath());
                    // The temp file goes in the default temp directory and takes the picked file's
                    // name as its prefix; a null suffix gives ".tmp".
                    File f = File.createTempFile(imageFile.getName(), null);
                    FileOutputStream fOut = new FileOutputStream(f);
                    // Re-encodes the image as JPEG at quality 70. file is replaced only after this
                    // succeeds, so an IOException leaves the previous avatar in place.
                    bmpSample.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                    file = f;
                    imageViewAvatar.setImageURI(Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
