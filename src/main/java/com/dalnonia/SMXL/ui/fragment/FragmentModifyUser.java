/*
 * Loads my account into a form, lets the user change it and pick a new birthday and avatar, and
 * saves it through a chain of calls. loadUser fills the views and the profileId field, and only
 * then wires the validate button. A picked image comes back through onActivityResult, which stores
 * a compressed copy in the file field. saveUser validates the form and builds a user request and a
 * profile request that share gender and birthday. It then runs modifyUser, then uploadAvatar when
 * a file exists, then updateProfile, passing one progress dialog down the chain. Each network
 * callback returns early once the fragment is no longer added.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileRequest;
import com.dalnonia.SMXL.data.rest.model.PutPictureResponse;
import com.dalnonia.SMXL.data.rest.model.UserRequest;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.utils.ImageUtils;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Edits my own account, opened from my avatar on my profile. Names and e-mail belong to the user,
 * birthday, gender and avatar to my principal profile. Saving sends the user, then uploads a newly
 * picked avatar, then updates the profile, and goes back to the profile.
 */
public class FragmentModifyUser extends Fragment {

    private static final String TAG = "FragmentModifyUser";

    private SimpleDraweeView imageViewAvatar;
    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextEmail;
    private Button buttonBirthDay;
    private RadioGroup radioGroupGender;
    private Button buttonValidate;

    /**
     * My principal profile id, set when the profile is loaded.
     */
    private String profileId;

    /**
     * Compressed copy of a newly picked avatar. It stays null when no picture is picked, and the
     * avatar is then left as it is.
     */
    private File file;

    public FragmentModifyUser() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.profile_edit));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(textView, Typeface.DEFAULT);

        imageViewAvatar = (SimpleDraweeView) view.findViewById(R.id.fragment_modify_user_image_view_avatar);
        editTextFirstName = (EditText) view.findViewById(R.id.fragment_modify_user_edit_text_firstname);
        editTextLastName = (EditText) view.findViewById(R.id.fragment_modify_user_edit_text_lastname);
        editTextEmail = (EditText) view.findViewById(R.id.fragment_modify_user_edit_text_email);
        buttonBirthDay = (Button) view.findViewById(R.id.fragment_modify_user_button_birthday);
        radioGroupGender = (RadioGroup) view.findViewById(R.id.fragment_modify_user_radio_group);
        buttonValidate = (Button) view.findViewById(R.id.fragment_modify_user_button_validate);

        // Tapping the avatar only picks and previews an image; nothing is uploaded until validate
        // is pressed.
        imageViewAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back through onActivityResult.
                EasyImage.openChooserWithGallery(FragmentModifyUser.this, getString(R.string.choose_picture), 0);
            }
        });

        buttonBirthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changes the button text; the chosen date is read back from that text when
                // saving.
                pickBirthday();
            }
        });

        // Runs on each view creation, so every pass through here refills the form from the server.
        loadUser();
    }

    /**
     * Three chained calls, as in FragmentProfileQuickSize: my principal profile id, its details
     * (birthday, gender, avatar), then my user (names, e-mail). The validate button is wired only
     * once everything is shown, so a save never sends empty fields in place of unloaded ones.
     */
    private void loadUser() {
        // Final so the innermost call can ask for the user by the same id.
        final int idUser = Utils.getIdUser(getContext());
        // One dialog covers all three calls: each failing branch dismisses it, and so does the
        // last response.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);
        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(idUser)).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, Response<IDResponse> responseId) {
                // Views and getContext may no longer be usable once the fragment is detached, so
                // late responses are dropped.
                if (!isAdded()) return;
                if (responseId.isSuccessful()) {
                    // Stored in the field because uploadAvatar and updateProfile need it. It is
                    // set before the validate button is wired, so a save never runs without it.
                    profileId = String.valueOf(responseId.body().getId());
                    RestClient.getInstance().getProfileService().getProfile(profileId).enqueue(new Callback<ProfileDetailResponse>() {
                        @Override
                        public void onResponse(Call<ProfileDetailResponse> call, Response<ProfileDetailResponse> response) {
                            if (!isAdded()) return;
                            if (response.isSuccessful()) {
                                ProfileDetailResponse profile = response.body();
                                imageViewAvatar.setImageURI(profile.getAvatar());
                                // The server sends yyyy-MM-dd and the button shows dd/MM/yyyy.
                                if (!TextUtils.isEmpty(profile.getBirthday())) {
                                    buttonBirthDay.setText(Utils.changeDateFormatToFrenchFormat(profile.getBirthday()));
                                    // The primary color marks a real date. When the birthday is
                                    // empty, the button keeps its placeholder text, and a save
                                    // then omits the birthday.
                                    buttonBirthDay.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                }
                                // Gender "1" is men, any other value women.
                                if ("1".equals(profile.getGender())) {
                                    radioGroupGender.check(R.id.fragment_modify_user_radio_button_men);
                                } else {
                                    radioGroupGender.check(R.id.fragment_modify_user_radio_button_women);
                                }

                                // Asks for the user by the stored user id, not by the profile id.
                                RestClient.getInstance().getUserService().getUserWithId(String.valueOf(idUser)).enqueue(new Callback<UserResponse>() {
                                    @Override
                                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                        if (!isAdded()) return;
                                        mProgressDialog.dismiss();
                                        if (response.isSuccessful()) {
                                            editTextFirstName.setText(response.body().getFirstname());
                                            editTextLastName.setText(response.body().getLastname());
                                            editTextEmail.setText(response.body().getEmail());

                                            // The only place validate gets a listener, reached
                                            // only when all three calls succeed.
                                            buttonValidate.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    saveUser();
                                                }
                                            });
                                        } else {
                                            // Here, and on every earlier failure, the validate
                                            // button stays unwired and pressing it does nothing.
                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UserResponse> call, Throwable t) {
                                        if (!isAdded()) return;
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                    }
                                });
                            } else {
                                mProgressDialog.dismiss();
                                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileDetailResponse> call, Throwable t) {
                            if (!isAdded()) return;
                            mProgressDialog.dismiss();
                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, String.valueOf(t.getMessage()));
                        }
                    });
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<IDResponse> call, Throwable t) {
                if (!isAdded()) return;
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Opens the date picker on the shown birthday, or on today when none is shown, as in
     * FragmentSignIn.
     */
    private void pickBirthday() {
        final Calendar c = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        // The button shows the R.string.birthday placeholder until a date is set, so this text
        // comparison tells "no date" from a chosen one.
        if (!buttonBirthDay.getText().toString().equals(getString(R.string.birthday))) {
            try {
                // For example, "21/05/1990" puts the calendar on 21 May 1990. A ParseException
                // leaves it on today.
                Date date = dateFormat.parse(buttonBirthDay.getText().toString());
                c.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialoglayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_date_picker, null);

        final DatePicker datePicker = (DatePicker) dialoglayout.findViewById(R.id.date_picker);
        // Calendar.MONTH is zero-based like the picker's month, so it is passed without an offset.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        Calendar calendar = Calendar.getInstance();
        // Caps the picker at 31 December of the current year.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 31);
        // Dates after that cap cannot be picked.
        datePicker.setMaxDate(calendar.getTimeInMillis());

        dialogBuilder.setView(dialoglayout);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only year, month and day come from the picker; the time of day is left
                        // as now and is dropped by the date-only format.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        buttonBirthDay.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        // Same dd/MM/yyyy pattern that pickBirthday parses and saveUser converts,
                        // so the text can go through both.
                        buttonBirthDay.setText(dateFormat.format(calendar.getTime()));
                    }
                }
        );
        // Cancelling leaves the button text, and the birthday to be sent, unchanged.
        dialogBuilder.setNegativeButton(android.R.string.no, null);
        dialogBuilder.show();
    }

    /**
     * Sends the names, e-mail, gender and birthday to the user, then goes on with the profile.
     * Names and e-mail must be filled, and the e-mail valid.
     */
    private void saveUser() {
        // Trimmed, so a field holding only spaces counts as empty.
        String firstname = editTextFirstName.getText().toString().trim();
        String lastname = editTextLastName.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        // The checks run in order and stop at the first failure, so only one field shows an error
        // at a time.
        if (firstname.isEmpty()) {
            editTextFirstName.setError(getString(R.string.empty_field));
            return;
        }
        if (lastname.isEmpty()) {
            editTextLastName.setError(getString(R.string.empty_field));
            return;
        }
        // An empty e-mail also fails this pattern and gets the invalid-e-mail error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editTextEmail.setError(getString(R.string.not_valid_email));
            return;
        }

        // Men gives "1", and anything else gives "2", including no checked button (-1). This
        // matches the loading side, where "1" shows men.
        String gender = radioGroupGender.getCheckedRadioButtonId() == R.id.fragment_modify_user_radio_button_men ? "1" : "2";

        UserRequest userRequest = new UserRequest();
        userRequest.setFirstname(firstname);
        userRequest.setLastname(lastname);
        userRequest.setEmail(email);
        userRequest.setGender(gender);

        // Final because the response callback hands it on to the next steps.
        final ProfileRequest profileRequest = new ProfileRequest();
        profileRequest.setGender(gender);

        // The birthday is sent as yyyy-MM-dd, and only when one is shown.
        if (!buttonBirthDay.getText().toString().equals(getString(R.string.birthday))) {
            // For example, "21/05/1990" becomes "1990-05-21", the same value for both requests.
            String birthday = Utils.changeDateFormat(buttonBirthDay.getText().toString());
            userRequest.setBirthday(birthday);
            profileRequest.setBirthday(birthday);
        }

        // Passed down the chain; whichever step ends the save dismisses it.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);
        RestClient.getInstance().getUserService().modifyUser(String.valueOf(Utils.getIdUser(getContext())), userRequest).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // file is non-null only after a successful pick in onActivityResult; without
                    // one, the avatar is left out of the profile request.
                    if (file != null) {
                        // The user part is already saved at this point, so a failure in the next
                        // steps leaves the new names and e-mail stored.
                        uploadAvatar(profileRequest, mProgressDialog);
                    } else {
                        updateProfile(profileRequest, mProgressDialog);
                    }
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (!isAdded()) return;
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Uploads the picked avatar as FragmentSetGarmentSizes does, and puts its url in the profile.
     */
    private void uploadAvatar(final ProfileRequest profileRequest, final ProgressDialog mProgressDialog) {
        // The whole compressed file goes in a multipart part named "file", under its own name.
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
        // The format is the text after the last dot of the name, e.g. "a.jpg" gives "jpg". With no
        // dot, lastIndexOf returns -1 and the whole name is sent.
        RequestBody format = RequestBody.create(MediaType.parse("text/plain"), file.getName().substring(file.getName().lastIndexOf('.') + 1));

        // The picture is posted under my principal profile id loaded earlier.
        RestClient.getInstance().getPictureService().postPicture(profileId, body, format).enqueue(new Callback<PutPictureResponse>() {
            @Override
            public void onResponse(Call<PutPictureResponse> call, Response<PutPictureResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // The returned url is set on the profile request, so updateProfile stores it
                    // as the new avatar.
                    profileRequest.setAvatar(response.body().getUrl());
                    updateProfile(profileRequest, mProgressDialog);
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PutPictureResponse> call, Throwable t) {
                if (!isAdded()) return;
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Last step of a save: on success it tells the user and goes back to the profile, which
     * reloads itself.
     */
    private void updateProfile(ProfileRequest profileRequest, final ProgressDialog mProgressDialog) {
        // Sends gender, the birthday when shown, and the avatar url when one was uploaded.
        RestClient.getInstance().getProfileService().updateProfile(profileId, profileRequest).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!isAdded()) return;
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), R.string.modification_done, Toast.LENGTH_SHORT).show();
                    // Pops this screen off the back stack, back to the profile it was opened from.
                    getFragmentManager().popBackStack();
                } else {
                    // On failure the form stays open with its values, so the user can press
                    // validate again.
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (!isAdded()) return;
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage turns the chooser result into one of the two callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                try {
                    // Turned upright and re-encoded as JPEG at quality 70, as in FragmentSignIn.
                    Bitmap bmpSample = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(imageFile.getPath()), imageFile.getPath());
                    File f = File.createTempFile(imageFile.getName(), null);
                    FileOutputStream fOut = new FileOutputStream(f);
                    // Quality 70 trades size for a smaller upload.
                    bmpSample.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                    fOut.close();
                    // Set only after the stream is closed, so a failed write never leaves a
                    // partial file to upload. A later pick replaces an earlier one, and only the
                    // last is sent.
                    file = f;
                    // The preview shows the local copy; the server avatar changes only when the
                    // save succeeds.
                    imageViewAvatar.setImageURI(Uri.fromFile(file));
                } catch (IOException e) {
                    // On an IOException the earlier pick, or none, is kept and the avatar preview
                    // does not change.
                    e.printStackTrace();
                }
            }
        });
    }
}
