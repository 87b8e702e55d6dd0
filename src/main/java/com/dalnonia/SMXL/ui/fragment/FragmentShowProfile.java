/*
 * Shows another user's profile, chosen by the userId passed through newInstance. onViewCreated
 * binds the views and sets up the click handlers, then loads the profile in three requests, each
 * started from the previous one's success callback. Three click handlers share one flow: each
 * resolves userId to an id and opens its own dialog, and the dialogFragment field lets only the
 * latest of those dialogs stay open. Every asynchronous callback first checks isAdded(), so
 * results that arrive after the fragment has left its activity are dropped. The loading dialog
 * created before the requests is closed either when the name arrives or by any failure path.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.ui.fragment.dialogFragment.BrandDialogFragment;
import com.dalnonia.SMXL.ui.fragment.dialogFragment.GarmentDialogFragment;
import com.dalnonia.SMXL.ui.fragment.dialogFragment.WishlistDialogFragment;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentShowProfile extends Fragment {

    /**
     * Argument key under which newInstance stores the user id and onViewCreated reads it back.
     */
    private static final String USER_ID = "userId";
    private static final String TAG = "FragmentGarmentList" ;

    private SimpleDraweeView imageViewAvatar;
    private TextView textViewName;
    private TextView textViewBirthdate;
    private LinearLayout wrapperFavouriteBrand;
    private LinearLayout wrapperGarmentList;
    private LinearLayout wrapperWishlist;
    private LinearLayout wrapperMeasurements;

    /**
     * Id of the user whose profile is shown. It stays 0 when the fragment has no arguments, and
     * every request below sends it as a string.
     */
    private int userId;

    /**
     * Holds the last dialog opened by any of the three wrapper click handlers. Each handler
     * dismisses it before showing a new one, so at most one of those dialogs stays on screen.
     */
    private DialogFragment dialogFragment;
    private ImageButton quickSizeImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_show_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // vide le titre de la toolbar de l'activité
        ((TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title)).setText("");

        textViewName = (TextView) view.findViewById(R.id.fragment_profile_show_text_view_name);
        textViewBirthdate = (TextView) view.findViewById(R.id.fragment_profile_show_text_view_birthday);
        imageViewAvatar = (SimpleDraweeView) view.findViewById(R.id.fragment_profile_show_image_view_avatar);
        wrapperFavouriteBrand = (LinearLayout) view.findViewById(R.id.fragment_profile_show_wrapper_favourite_brand);
        wrapperGarmentList = (LinearLayout) view.findViewById(R.id.fragment_profile_show_wrapper_garment_list);
        wrapperWishlist = (LinearLayout) view.findViewById(R.id.fragment_profile_show_wrapper_wishlist);
        wrapperMeasurements = (LinearLayout) view.findViewById(R.id.fragment_profile_show_wrapper_measurements);
        quickSizeImageView = (ImageButton) view.findViewById(R.id.fragment_profile_show_image_view_quicksize);

        // A fragment built with the bare constructor has no arguments; userId then keeps its
        // default 0.
        if (getArguments() != null) {
            userId = getArguments().getInt(USER_ID);
        }



        //permet d'eviter les double clic en ajoutant un temps de 1s entre chaque validation d'un clic sur le bloc
        RxView.clicks(wrapperGarmentList)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    // Each click that passes the throttle first resolves userId through
                    // getProfilPrincipal. It then opens the garment dialog with the id from the
                    // IDResponse, not with userId itself.
                    @Override
                    public void accept(Object o) throws Exception {
                        // The request runs on a new thread, and its result is delivered on the
                        // main thread, which the dialog and toast calls need. With throttleFirst
                        // upstream, clicks at 0 ms, 400 ms and 1200 ms give two requests, at 0 ms
                        // and 1200 ms.
                        RestClient.getInstance().getUserService().getProfilPrincipal(String.valueOf(userId))
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<IDResponse>() {
                                    @Override
                                    public void accept(IDResponse idResponse) throws Exception {
                                        // The response may arrive after the fragment has been
                                        // detached, when getFragmentManager and getContext can no
                                        // longer be used, so the result is ignored.
                                        if (!isAdded()) return;

                                        // Dismissing before reassigning keeps the field pointing
                                        // at the one dialog now on screen, whichever of the three
                                        // handlers opened it.
                                        if (dialogFragment != null) {
                                            dialogFragment.dismiss();
                                        }
                                        dialogFragment = GarmentDialogFragment.newInstance(idResponse.getId());
                                        dialogFragment.show(getFragmentManager(), "garmentDialogFragment");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // A failed lookup only shows a toast and opens no dialog.
                                        if (!isAdded()) return;
                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });


        RxView.clicks(wrapperFavouriteBrand)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    // Same flow as the garment-list handler, ending in the brand dialog under its
                    // own tag.
                    @Override
                    public void accept(Object o) throws Exception {
                        RestClient.getInstance().getUserService().getProfilPrincipal(String.valueOf(userId))
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<IDResponse>() {
                                    @Override
                                    public void accept(IDResponse idResponse) throws Exception {
                                        if (!isAdded()) return;


                                        if (dialogFragment != null) {
                                            dialogFragment.dismiss();
                                        }
                                        dialogFragment = BrandDialogFragment.newInstance(idResponse.getId());
                                        dialogFragment.show(getFragmentManager(), "brandDialogFragment");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        if (!isAdded()) return;
                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });



        // Same flow again, for the wishlist dialog. A click here also dismisses a garment or brand
        // dialog still held in dialogFragment.
        RxView.clicks(wrapperWishlist)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        RestClient.getInstance().getUserService().getProfilPrincipal(String.valueOf(userId))
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<IDResponse>() {
                                    @Override
                                    public void accept(IDResponse idResponse) throws Exception {
                                        if (!isAdded()) return;


                                        if (dialogFragment !=null){
                                            dialogFragment.dismiss();
                                        }
                                        dialogFragment = WishlistDialogFragment.newInstance(idResponse.getId());
                                        dialogFragment.show(getFragmentManager(), "wishlistDialogFragment");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        if (!isAdded()) return;
                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });

        // Replaces the content of fragment_friends_container with the quick-size screen for the
        // same userId. addToBackStack(null) lets Back return to this profile.
        quickSizeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().beginTransaction().
                        replace(R.id.fragment_friends_container, FragmentProfileQuickSize.newInstance(userId, FragmentProfileQuickSize.TAB_FIRENDS))
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The callback that receives the user name dismisses this dialog, and so does a failure
        // of any of the three requests.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);
        // getProfilPrincipal turns userId into the profile id. getProfile fetches the details with
        // that id, and getUserWithId fetches the name from the user id held in those details.
        RestClient.getInstance().getUserService().getProfilPrincipal(String.valueOf(userId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IDResponse>() {
                    @Override
                    public void accept(IDResponse idResponse) throws Exception {
                        if (!isAdded()) return;
                        // Retrofit's enqueue runs the call asynchronously and on Android delivers
                        // callbacks on the main thread, so these callbacks set views directly.
                        RestClient.getInstance().getProfileService().getProfile(String.valueOf(idResponse.getId())).enqueue(new Callback<ProfileDetailResponse>() {
                            @Override
                            public void onResponse(Call<ProfileDetailResponse> call, Response<ProfileDetailResponse> response) {
                                if (!isAdded()) return;
                                // A non-success status fills nothing in, closes the loading
                                // dialog and tells the user.
                                if (response.isSuccessful()) {
                                    final ProfileDetailResponse profileDetailResponse = response.body();
                                    // The name request only starts here, while the avatar and
                                    // birthdate below are filled in at once. Those two can
                                    // therefore appear while the loading dialog is still up.
                                    RestClient.getInstance().getUserService().getUserWithId(String.valueOf(profileDetailResponse.getId_user())).enqueue(new Callback<UserResponse>() {
                                        @Override
                                        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                            if (!isAdded()) return;
                                            if (!response.isSuccessful()) {
                                                mProgressDialog.dismiss();
                                                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The name is first name, a space, then last name;
                                            // "Ana" and "Ruiz" give "Ana Ruiz".
                                            String text = response.body().getFirstname() + " " + response.body().getLastname();
                                            textViewName.setText(text);
                                            mProgressDialog.dismiss();
                                        }

                                        @Override
                                        public void onFailure(Call<UserResponse> call, Throwable t) {
                                            if (!isAdded()) return;
                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                            mProgressDialog.dismiss();
                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    // Fresco's SimpleDraweeView loads the avatar from the address
                                    // string returned in the profile details.
                                    imageViewAvatar.setImageURI(profileDetailResponse.getAvatar());
                                    // The birthday goes to Utils.convertDate together with a
                                    // yyyy-MM-dd pattern and then a dd/MM/yyyy pattern.
                                    textViewBirthdate.setText(Utils.convertDate(profileDetailResponse.getBirthday(), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
                                            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())));


                                    // A privateIndicator of 0 leaves the measurements block dimmed
                                    // to 60% opacity and disabled, with no click listener
                                    // attached. Any other value shows it fully opaque and makes a
                                    // tap open the detail screen.
                                    if (response.body().getPrivateIndicator() == 0) {
                                        wrapperMeasurements.setAlpha(0.6f);
                                        wrapperMeasurements.setEnabled(false);
                                    } else {
                                        wrapperMeasurements.setAlpha(1);
                                        wrapperMeasurements.setEnabled(true);

                                        wrapperMeasurements.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {


                                                // Opens the measurement detail for userId in the
                                                // same container, added to the back stack like the
                                                // quick-size screen.
                                                getFragmentManager().beginTransaction()
                                                        .replace(R.id.fragment_friends_container, FragmentMeasureDetail.newInstance(userId, false))
                                                        .addToBackStack(null).commit();

                                            }
                                        });
                                    }

                                } else {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ProfileDetailResponse> call, Throwable t) {
                                // String.valueOf turns a null exception message into the text
                                // "null" before logging.
                                if (!isAdded()) return;
                                Log.e(TAG, String.valueOf(t.getMessage()));
                                mProgressDialog.dismiss();
                                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // When the first lookup fails, neither later request starts, so this
                        // callback alone must close the loading dialog.
                        if (!isAdded()) return;
                        mProgressDialog.dismiss();
                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so the id has
     * to travel in the arguments rather than as a constructor parameter.
     */
    public FragmentShowProfile() {
    }

    /**
     * Puts userId in the argument bundle, which outlives recreation and is read back in
     * onViewCreated.
     */
    public static FragmentShowProfile newInstance(int userId) {
        FragmentShowProfile fragment = new FragmentShowProfile();
        Bundle bundle = new Bundle();
        bundle.putInt(USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
