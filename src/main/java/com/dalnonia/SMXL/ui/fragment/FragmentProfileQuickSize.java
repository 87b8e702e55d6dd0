/*
 * Shows a user's quick-size screen: the user picks a garment, then a brand, and the code picks a
 * recommended size from the locally stored size guide and opens a result screen in whichever tab
 * container hosts the fragment. onViewCreated wires every view and calls loadUser, which fetches
 * the profile, stores it through the content provider and reads it back into the garment spinner
 * and into quickSize. Choosing a garment refills the shared brands list, onBrandSelected records
 * the brand, and the size button reads both. When Utils.isFirstConnection is true, a chain of
 * server calls refills the local tables while update() advances a progress dialog.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract.BrandEntry;
import com.dalnonia.SMXL.data.GarmentContract.GarmentEntry;
import com.dalnonia.SMXL.data.GarmentSizeContract.GarmentSizeEntry;
import com.dalnonia.SMXL.data.GenderContract.GenderEntry;
import com.dalnonia.SMXL.data.ProfileContract.ProfileEntry;
import com.dalnonia.SMXL.data.QuickSizeGuideContract.QuickSizeGuideEntry;
import com.dalnonia.SMXL.data.SMXLContentProvider;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.AvailabilityResponse;
import com.dalnonia.SMXL.data.rest.model.BaseBrandUpdateRequest;
import com.dalnonia.SMXL.data.rest.model.BaseBrandUpdateResponse;
import com.dalnonia.SMXL.data.rest.model.BaseInitResponse;
import com.dalnonia.SMXL.data.rest.model.BaseUpdateRequest;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.LogRequest;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.QuickSizeRequest;
import com.dalnonia.SMXL.data.rest.model.TimeResponse;
import com.dalnonia.SMXL.data.rest.model.UpdateAvailabilityRequest;
import com.dalnonia.SMXL.data.rest.model.UpdateCompleteRequest;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.dalnonia.SMXL.model.QuickSize;
import com.dalnonia.SMXL.model.Size;
import com.dalnonia.SMXL.ui.adapter.BrandSelectionListAdapter;
import com.dalnonia.SMXL.ui.adapter.NothingSelectedSpinnerAdapter;
import com.dalnonia.SMXL.ui.adapter.SimpleCursorTranslatorAdapter;
import com.dalnonia.SMXL.utils.Installation;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Serves as the brand list's callback target through onBrandSelected and as the content provider's
 * insertion listener through update, so both are called from outside this class. The fields below
 * are state shared between the view listeners, the network callbacks and the worker threads
 * started here.
 */
public class FragmentProfileQuickSize extends Fragment implements BrandSelectionListAdapter.Callbacks, SMXLContentProvider.InsertionUpdateListener{

    private static final String TAG = "FragmentProfileQS";

    /**
     * Bundle keys written by newInstance and read back in onViewCreated; the two uses must stay
     * identical or the arguments come back as their defaults.
     */
    private static final String TAB_CONTIANER_NAME = "TabContainerName";
    private static final String USER_ID="userID";

    /**
     * Tab names used both as values of realContainerName and as the switch cases that choose which
     * container receives the next screen; they are also passed on to FragmentQuickSizeResult and
     * FragmentFriendsList.
     */
    public static final String TAB_PROFILE = "TabProfile";
    public static final String TAB_FIRENDS = "TabFriends";

    private Spinner spinner_garment;
    /**
     * Backed by the garment cursor that loadViewWithProfileCursor opens; the spinner listener
     * reads the chosen garment's _id and name straight from this adapter's cursor, so it stays
     * null until the profile has loaded.
     */
    private SimpleCursorTranslatorAdapter simpleCursorAdapterGarment;
    private ImageButton buttonQuicksize;
    private Button buttonBrand;
    private Button button_quicksize_friend;
    private SimpleDraweeView image_view_avatar;
    private TextView text_view_welcome;
    private TextView textViewModify;
    private FastScrollRecyclerView brandListRecyclerView;
    /**
     * Brand picker built lazily on the first brand button press. onBrandSelected only hides it so
     * it can be shown again, while a finished size computation dismisses it and sets it back to
     * null, so the next press builds a new one.
     */
    private Dialog dialog;
    /**
     * The same list object is held by brandSelectionListAdapter, so it is only ever cleared and
     * refilled in place, followed by a notify on the adapter.
     */
    private List<BrandSelectionItem> brands;
    private BrandSelectionListAdapter brandSelectionListAdapter;
    /**
     * Holds the profile's carried measurements and sex, the chosen garment and brand names, the
     * candidate sizes from the guide and the recommended one. It is filled by
     * loadViewWithProfileCursor, read by the garment listener and updated by the computation
     * thread.
     */
    private QuickSize quickSize;
    /**
     * Null until a brand is picked in the dialog; a garment change resets it, so a brand from the
     * previous garment's list cannot reach the size computation.
     */
    private BrandSelectionItem brandSelectionItemSelected;
    /**
     * TAB_PROFILE, TAB_FIRENDS or FragmentQuickSizeResult.TAB_HOME when the fragment comes from
     * newInstance(). Any other value makes the navigation switches below do nothing.
     */
    private String realContainerName;
    /**
     * Id of the user whose profile is shown; stays 0 without arguments. Comparing it with
     * Utils.getIdUser decides whether the edit label, the avatar action and the server quick-size
     * report apply.
     */
    private int userID;
    /**
     * Set by the spinner listener from the selected garment row; the computation thread queries
     * the size guide with it and passes it to the result screen.
     */
    private int idGarment;
    /**
     * Set only when the shown user is not the current user, so a non-null value means the result
     * screen is opened with that person's first name.
     */
    private String firstname;
    /**
     * Created only on the first-connection path; update() and updateFailed() use it, so they
     * expect that path to have run.
     */
    private ProgressDialog progressDialog;

    /**
     * Binds to the looper of the thread that constructs the fragment; the posts from worker
     * threads below depend on that being the main thread so they may touch the dialog and views.
     */
    private Handler mHandler = new Handler();

    private Button helpButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile_quicksize, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view belongs to the hosting activity's toolbar, so the activity must be an
        // AppCompatActivity whose layout holds toolbar_title; the text becomes the app name at
        // 30sp in the bundled Bebas Neue font.
        final TextView toolbarTextView = (TextView) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.app_name));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        CalligraphyUtils.applyFontToTextView(getContext(), toolbarTextView, "fonts/BEBASNEUE_BOLD.TTF");

        // List Adapter Brand
        brands = new ArrayList<>();
        // The adapter keeps this list object and this fragment as its callback, which is why the
        // spinner listener later fills the list in place and then notifies the adapter.
        brandSelectionListAdapter = new BrandSelectionListAdapter(getContext(), brands, this);
        brandSelectionListAdapter.notifyDataSetChanged();

        spinner_garment = (Spinner) view.findViewById(R.id.fragment_profile_quicsize_spinner_garment);

        buttonBrand = (Button) view.findViewById(R.id.fragment_profile_quicksize_button_brand);
        buttonQuicksize = (ImageButton) view.findViewById(R.id.fragment_profile_quicsize_image_view_quicksize);
        button_quicksize_friend = (Button) view.findViewById(R.id.fragment_profile_quicsize_button_quicksize_friend);
        image_view_avatar = (SimpleDraweeView) view.findViewById(R.id.fragment_profile_quicsize_image_view_avatar);

        text_view_welcome = (TextView) view.findViewById(R.id.fragment_profile_quicsize_text_view_welcome);
        textViewModify = (TextView) view.findViewById(R.id.fragment_profile_quicsize_text_view_edit);

        helpButton = (Button) view.findViewById(R.id.fragment_profile_quicsize_help_button);

        // The help button shows only while Utils.displayButtonHelp is true. Choosing
        // dont_show_again in its dialog turns the preference off through Utils.setButtonHelp and
        // hides the button at once, so later visits hide it too.
        if(!Utils.displayButtonHelp(getContext())){
            helpButton.setVisibility(View.GONE);
        }else{
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.button_help))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utils.setButtonHelp(getContext(), false);
                            helpButton.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }

        // First-launch database update. It is chained in order: server time, availability check,
        // brand update, full base update, local writes, completion report, then a second brand
        // update, and only after all of that the progress dialog closes. A failure closes it and
        // tells the user.
        if(Utils.isFirstConnection(getContext())){
            // The database writes use the application context, so they go on to their end even if
            // this fragment leaves its activity meanwhile.
            final Context context = getContext().getApplicationContext();

            // setCancelable(false) keeps the back key from closing the dialog mid-update, and a
            // null number format hides the numeric counter, leaving only the bar whose maximum is
            // set once the base update's row counts are known.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.update));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.show();

            // Each step subscribes and observes on a new thread, so every callback in this chain
            // runs off the main thread, and every error handler goes through updateFailed, which
            // posts back to mHandler.
            RestClient.getInstance().getTimeService().getTime()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Consumer<TimeResponse>() {
                        @Override
                        public void accept(TimeResponse timeResponse) throws Exception {
                            // Stops the chain once the fragment is detached, because getContext()
                            // used just below would then return null.
                            if (!isAdded()) return;
                            // The availability request carries the user id, the server time just
                            // received and the platform's default HTTP user agent string read from
                            // the http.agent system property.
                            RestClient.getInstance().getBaseService().getUpdateAvailability(Installation.id(getContext()),
                                    new UpdateAvailabilityRequest(Utils.getIdUser(getContext()),
                                            timeResponse.getTime(),
                                            System.getProperty("http.agent")))
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(Schedulers.newThread())
                                    .subscribe(new Consumer<AvailabilityResponse>() {
                                                   @Override
                                                   public void accept(final AvailabilityResponse availabilityResponse) throws Exception {
                                                       if (!isAdded()) return;
                                                       // When isResponseAvailable() is true the chain ends
                                                       // here and only the dialog closes; otherwise the
                                                       // full update below runs.
                                                       if(!availabilityResponse.isResponseAvailable()){
                                                           // Collects the _id of every brand row stored locally
                                                           // so the brand update request carries them; an empty
                                                           // brand table gives an empty list, which is still
                                                           // sent.
                                                           List<Integer> brandIds = new ArrayList<Integer>();
                                                           Cursor brandIdCursor = getContext().getContentResolver().query(BrandEntry.CONTENT_URI, new String[]{"_id"}, null, null, null);
                                                           if(brandIdCursor.moveToFirst()){
                                                               int id;
                                                               do {
                                                                   id = brandIdCursor.getInt(brandIdCursor.getColumnIndex("_id"));
                                                                   brandIds.add(id);
                                                               }while (brandIdCursor.moveToNext());
                                                           }

                                                           RestClient.getInstance().getBaseService().getBaseBrandUpdate(Installation.id(getContext()),
                                                                   new BaseBrandUpdateRequest(Utils.getIdUser(getContext()),
                                                                           brandIds))
                                                                   .subscribeOn(Schedulers.newThread())
                                                                   .observeOn(Schedulers.newThread())
                                                                   .subscribe(
                                                                           new Consumer<List<BaseBrandUpdateResponse>>() {
                                                                               @Override
                                                                               public void accept(List<BaseBrandUpdateResponse> baseBrandUpdateResponses) throws Exception {
                                                                                   // The brand update's response list is not read; its
                                                                                   // success only lets the base update start.
                                                                                   if (!isAdded()) return;

                                                                                   // Requests the full base data for this installation
                                                                                   // and user, again with the http.agent string.
                                                                                   RestClient.getInstance().getBaseService().getBaseUpdate(Installation.id(getContext()),
                                                                                           new BaseUpdateRequest(Utils.getIdUser(getContext()),
                                                                                                   System.getProperty("http.agent")))
                                                                                           .subscribeOn(Schedulers.newThread())
                                                                                           .observeOn(Schedulers.newThread())
                                                                                           .subscribe(
                                                                                                   new Consumer<BaseInitResponse>() {
                                                                                                       @Override
                                                                                                       public void accept(final BaseInitResponse baseInitResponse) throws Exception {
                                                                                                           // The database writes run on a thread of their own
                                                                                                           // started from the base update's callback, so the
                                                                                                           // five writes and the completion call happen one
                                                                                                           // after another on it.
                                                                                                           new Thread(new Runnable() {
                                                                                                               @Override
                                                                                                               public void run() {

                                                                                                                   // Posted before any write starts, and since update()
                                                                                                                   // also posts to mHandler, this runnable is queued
                                                                                                                   // ahead of every progress increment. Example: 2
                                                                                                                   // genders, 10 garments, 5 brands, 40 garment sizes
                                                                                                                   // and 30 guide rows give a maximum of 87; a null
                                                                                                                   // section adds 0.
                                                                                                                   mHandler.post(new Runnable() {
                                                                                                                       @Override
                                                                                                                       public void run() {
                                                                                                                           int max = 0;
                                                                                                                           max += baseInitResponse.getAppGender() != null ? baseInitResponse.getAppGender().size() : 0;
                                                                                                                           max += baseInitResponse.getAppGarment() != null ? baseInitResponse.getAppGarment().size() : 0;
                                                                                                                           max += baseInitResponse.getAppBrand() != null ? baseInitResponse.getAppBrand().size() : 0;
                                                                                                                           max += baseInitResponse.getAppGarmentSize() != null ? baseInitResponse.getAppGarmentSize().size() : 0;
                                                                                                                           max += baseInitResponse.getAppQuicksize() != null ? baseInitResponse.getAppQuicksize().size() : 0;
                                                                                                                           progressDialog.setMax(max);
                                                                                                                       }
                                                                                                                   });

                                                                                                                   // Each non-null section is written in this order,
                                                                                                                   // gender, garment, brand, garment size, then guide,
                                                                                                                   // with this fragment passed as the
                                                                                                                   // InsertionUpdateListener and the application
                                                                                                                   // context captured above.
                                                                                                                   if(baseInitResponse.getAppGender() != null){
                                                                                                                       GenderEntry.manageUpdateInDatabase(baseInitResponse.getAppGender(), context, FragmentProfileQuickSize.this);
                                                                                                                   }
                                                                                                                   if(baseInitResponse.getAppGarment() != null){
                                                                                                                       GarmentEntry.manageUpdateInDatabase(baseInitResponse.getAppGarment(), context, FragmentProfileQuickSize.this);
                                                                                                                   }
                                                                                                                   if(baseInitResponse.getAppBrand() != null){
                                                                                                                       BrandEntry.manageUpdateInDatabase(baseInitResponse.getAppBrand(), context, FragmentProfileQuickSize.this);
                                                                                                                   }
                                                                                                                   if(baseInitResponse.getAppGarmentSize() != null){
                                                                                                                       GarmentSizeEntry.manageUpdateInDatabase(baseInitResponse.getAppGarmentSize(), context, FragmentProfileQuickSize.this);
                                                                                                                   }
                                                                                                                   if(baseInitResponse.getAppQuicksize() != null){
                                                                                                                       QuickSizeGuideEntry.manageUpdateInDatabase(baseInitResponse.getAppQuicksize(), context, FragmentProfileQuickSize.this);
                                                                                                                   }

                                                                                                                   // Runs only after all five writes have returned on
                                                                                                                   // this thread and reports completion with the
                                                                                                                   // init_plus value; its callback is observed on the
                                                                                                                   // main thread, unlike the other steps of the chain.
                                                                                                                   RestClient.getInstance().getBaseService().setCompleteUpdate(Installation.id(context), new UpdateCompleteRequest(Utils.getIdUser(context),
                                                                                                                           "init_plus",
                                                                                                                           System.getProperty("http.agent")))
                                                                                                                           .subscribeOn(Schedulers.newThread())
                                                                                                                           .observeOn(AndroidSchedulers.mainThread())
                                                                                                                           .subscribe(
                                                                                                                                   new Consumer<AvailabilityResponse>() {
                                                                                                                                       @Override
                                                                                                                                       public void accept(AvailabilityResponse availabilityResponse) throws Exception {
                                                                                                                                           if (!isAdded()) return;

                                                                                                                                           // The brand ids are read again here so that the
                                                                                                                                           // second brand update includes the brands just
                                                                                                                                           // written by the base update.
                                                                                                                                           List<Integer> brandIds = new ArrayList<>();
                                                                                                                                           Cursor brandIdCursor = getContext().getContentResolver().query(BrandEntry.CONTENT_URI, new String[]{"_id"}, null, null, null);
                                                                                                                                           if(brandIdCursor.moveToFirst()){
                                                                                                                                               int id;
                                                                                                                                               do {
                                                                                                                                                   id = brandIdCursor.getInt(brandIdCursor.getColumnIndex("_id"));
                                                                                                                                                   brandIds.add(id);
                                                                                                                                               }while (brandIdCursor.moveToNext());
                                                                                                                                           }

                                                                                                                                           // A second brand update with the refreshed id list;
                                                                                                                                           // only its success closes the dialog, so the bar
                                                                                                                                           // stays up until this last call returns.
                                                                                                                                           RestClient.getInstance().getBaseService().getBaseBrandUpdate(Installation.id(getContext()),
                                                                                                                                                   new BaseBrandUpdateRequest(Utils.getIdUser(getContext()),
                                                                                                                                                           brandIds))
                                                                                                                                                   .subscribeOn(Schedulers.newThread())
                                                                                                                                                   .observeOn(Schedulers.newThread())
                                                                                                                                                   .subscribe(
                                                                                                                                                           new Consumer<List<BaseBrandUpdateResponse>>() {
                                                                                                                                                               @Override
                                                                                                                                                               public void accept(List<BaseBrandUpdateResponse> baseBrandUpdateResponses) throws Exception {

                                                                                                                                                                   // Posted to the main thread because this callback
                                                                                                                                                                   // runs on a new thread; the isAdded check keeps a
                                                                                                                                                                   // detached fragment from touching the dialog.
                                                                                                                                                                   mHandler.post(new Runnable() {
                                                                                                                                                                       @Override
                                                                                                                                                                       public void run() {
                                                                                                                                                                           if (!isAdded()) return;

                                                                                                                                                                           progressDialog.dismiss();
                                                                                                                                                                       }
                                                                                                                                                                   });
                                                                                                                                                               }
                                                                                                                                                           }
                                                                                                                                                           , new Consumer<Throwable>() {
                                                                                                                                                               @Override
                                                                                                                                                               public void accept(Throwable throwable) throws Exception {
                                                                                                                                                                   Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                                                                                                                   updateFailed();
                                                                                                                                                               }
                                                                                                                                                           }
                                                                                                                                                   );
                                                                                                                                       }
                                                                                                                                   }, new Consumer<Throwable>() {
                                                                                                                                       @Override
                                                                                                                                       public void accept(Throwable throwable) throws Exception {
                                                                                                                                           Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                                                                                           updateFailed();
                                                                                                                                       }
                                                                                                                                   }
                                                                                                                           );


                                                                                                                   }
                                                                                                               }).start();
                                                                                                       }
                                                                                                   }, new Consumer<Throwable>() {
                                                                                                       @Override
                                                                                                       public void accept(Throwable throwable) throws Exception {
                                                                                                           Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                                                           updateFailed();
                                                                                                       }
                                                                                                   }
                                                                                           );

                                                                               }
                                                                           }
                                                                           , new Consumer<Throwable>() {
                                                                               @Override
                                                                               public void accept(Throwable throwable) throws Exception {
                                                                                   Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                                   updateFailed();
                                                                               }
                                                                           }
                                                                   );


                                                       } else {
                                                           // Reached when isResponseAvailable() is true, so the
                                                           // dialog closes without any database writes.
                                                           progressDialog.dismiss();
                                                       }
                                                   }
                                               }
                                            , new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) throws Exception {
                                       Log.e(TAG, String.valueOf(throwable.getMessage()));
                                       updateFailed();
                                   }
                               }
                                    );
                        }
                    }
                    , new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, String.valueOf(throwable.getMessage()));
                            updateFailed();
                        }
                    }
                    );

        }

        // Runs when Utils.isFirstConnectionWithThisAccount is true for the current user id,
        // sending device build fields, the http.agent string and the installation id to the user
        // log; the outcome is only logged, never shown.
        if(Utils.isFirstConnectionWithThisAccount(getContext(), String.valueOf(Utils.getIdUser(getContext())))){
            LogRequest logRequest = new LogRequest();
            logRequest.setDevice(Build.DEVICE);
            logRequest.setUser_agent(System.getProperty("http.agent"));
            logRequest.setProduct(Build.PRODUCT);
            logRequest.setManufacturer(Build.MANUFACTURER);
            logRequest.setUid(Installation.id(getContext()));
            logRequest.setBrand(Build.BRAND);

            // enqueue runs the call asynchronously, and Retrofit delivers both callbacks on the
            // main thread on Android.
            RestClient.getInstance().getUserService().addUserLog(String.valueOf(Utils.getIdUser(getContext())), logRequest).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "addUserLog: " + response.code());
                        return;
                    }
                    Log.d("onResponse", response.body().toString());
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
            });
        }

        // quickSize must exist before loadUser starts, because loadUser's callbacks set the
        // carried size and sex on it.
        quickSize = new QuickSize();

        // Without arguments realContainerName stays null, userID stays 0 and no user is loaded, so
        // the spinner gets no adapter.
        if (getArguments() != null) {
            realContainerName = getArguments().getString(TAB_CONTIANER_NAME, "DefaultValue");
            userID = getArguments().getInt(USER_ID,0);
            loadUser(userID);
        }

        // The edit label is hidden when the shown user is someone else; without arguments, userID
        // 0 is compared against the current id.
        if(userID != Utils.getIdUser(getContext())){
            textViewModify.setVisibility(View.GONE);
        }

        buttonBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The brand picker opens only once a garment is selected and the brands list,
                // filled by the spinner listener, has entries; with an empty list a press does
                // nothing.
                if(spinner_garment.getSelectedItem()==null) {
                    Toast.makeText(getContext(), getString(R.string.choose_garment), Toast.LENGTH_SHORT).show();
                } else if(!brands.isEmpty()){
                    // Built on the first press and reused later; the window is widened to
                    // MATCH_PARENT by copying its current attributes and applying the copy after
                    // show().
                    if(dialog==null){
                        dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fragment_simple_fastscroll_recycler_view);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        brandListRecyclerView = (FastScrollRecyclerView) dialog.findViewById(R.id.fragment_popup_recyclerview);
                        brandListRecyclerView.setHasFixedSize(true);
                        brandListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        brandListRecyclerView.setAdapter(brandSelectionListAdapter);
                        brandSelectionListAdapter.notifyDataSetChanged();

                        dialog.show();
                        dialog.getWindow().setAttributes(lp);

                    } else {
                        dialog.show();
                    }
                }

            }
        });

        spinner_garment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A garment change clears any earlier brand choice, both the button label and
                // brandSelectionItemSelected, before the new brand list is built.
                if(!buttonBrand.getText().equals(getString(R.string.brand))){
                    buttonBrand.setText(getString(R.string.brand));
                    brandSelectionItemSelected = null;
                }
                // Nothing else runs while getSelectedItem() is null, that is while no garment is
                // chosen.
                if(spinner_garment.getSelectedItem()!=null) {

                    List<String> selection = new ArrayList<>();
                    // Maps each column name to the profile's carried value for it; HashMap
                    // iteration order is not fixed, so the OR terms built below may come in any
                    // order, which does not change what they match.
                    Map<String, Double> arguments = new HashMap<>();
                    arguments.put("collar", quickSize.getSizeCarried().getCollar());
                    arguments.put("chest", quickSize.getSizeCarried().getChest());
                    arguments.put("sleeve", quickSize.getSizeCarried().getSleeve());
                    arguments.put("waist", quickSize.getSizeCarried().getWaist());
                    arguments.put("hips", quickSize.getSizeCarried().getHips());
                    arguments.put("legs", quickSize.getSizeCarried().getLegs());
                    arguments.put("feet", quickSize.getSizeCarried().getFeet());
                    arguments.put("inseam", quickSize.getSizeCarried().getInseam());
                    arguments.put("head", quickSize.getSizeCarried().getHead());
                    arguments.put("bust", quickSize.getSizeCarried().getBust());
                    arguments.put("height", quickSize.getSizeCarried().getHeight());
                    arguments.put("weight", quickSize.getSizeCarried().getWeight());
                    arguments.put("thigh", quickSize.getSizeCarried().getThigh());

                    // Only the measurements filled in on the profile are used to filter brands
                    for (String s : arguments.keySet()) {
                        // A measurement counts as filled in only when it is above 0, so a profile
                        // with none filled yields an empty selection and the no-brand alert
                        // further down.
                        if (arguments.get(s)> 0) {
                            selection.add(s);
                        }
                    }

                    if (selection.size() != 0) {

                        String selectionQuery = "";

                        // Builds one parenthesised OR group of CAST(column AS REAL)>0 terms.
                        // Worked example with chest and waist: the first pass gives '(CAST(chest
                        // AS REAL)>0 OR ', the last appends ' CAST(waist AS REAL)>0)'; a middle
                        // term ends with ' OR' instead. A single measurement gives '(CAST(chest AS
                        // REAL)>0)'.
                        for (int i = 0; i < selection.size(); i++) {
                            if (selection.size() != 1) {
                                if (i == 0) {
                                    selectionQuery += "(" + "CAST(" + selection.get(i) + " AS REAL)>0" + " OR ";
                                } else if (i == selection.size() - 1) {
                                    selectionQuery += " CAST(" + selection.get(i) + " AS REAL)>0)";
                                } else {
                                    selectionQuery += " CAST(" + selection.get(i) + " AS REAL)>0" + " OR";
                                }
                            } else {
                                selectionQuery += "(" + "CAST(" + selection.get(i) + " AS REAL)>0" + ")";
                            }
                        }

                        // Three strings per measurement, in the order value minus 5, value plus 5,
                        // value, following a fixed column order different from the map's, then a
                        // final '-1'. Example: a chest of 100.0 gives '95.0', '105.0', '100.0'; an
                        // unfilled measurement of 0.0 gives '-5.0', '5.0', '0.0'.
                        String[] selectionArgs = {
                                String.valueOf(quickSize.getSizeCarried().getCollar()-5), String.valueOf(quickSize.getSizeCarried().getCollar()+5), String.valueOf(quickSize.getSizeCarried().getCollar()),
                                String.valueOf(quickSize.getSizeCarried().getChest()-5), String.valueOf(quickSize.getSizeCarried().getChest()+5), String.valueOf(quickSize.getSizeCarried().getChest()),
                                String.valueOf(quickSize.getSizeCarried().getSleeve()-5), String.valueOf(quickSize.getSizeCarried().getSleeve()+5), String.valueOf(quickSize.getSizeCarried().getSleeve()),
                                String.valueOf(quickSize.getSizeCarried().getWaist()-5), String.valueOf(quickSize.getSizeCarried().getWaist()+5), String.valueOf(quickSize.getSizeCarried().getWaist()),
                                String.valueOf(quickSize.getSizeCarried().getHips()-5), String.valueOf(quickSize.getSizeCarried().getHips()+5), String.valueOf(quickSize.getSizeCarried().getHips()),
                                String.valueOf(quickSize.getSizeCarried().getLegs()-5), String.valueOf(quickSize.getSizeCarried().getLegs()+5), String.valueOf(quickSize.getSizeCarried().getLegs()),
                                String.valueOf(quickSize.getSizeCarried().getInseam()-5), String.valueOf(quickSize.getSizeCarried().getInseam()+5), String.valueOf(quickSize.getSizeCarried().getInseam()),
                                String.valueOf(quickSize.getSizeCarried().getHead()-5), String.valueOf(quickSize.getSizeCarried().getHead()+5), String.valueOf(quickSize.getSizeCarried().getHead()),
                                String.valueOf(quickSize.getSizeCarried().getBust()-5), String.valueOf(quickSize.getSizeCarried().getBust()+5), String.valueOf(quickSize.getSizeCarried().getBust()),
                                String.valueOf(quickSize.getSizeCarried().getHeight()-5), String.valueOf(quickSize.getSizeCarried().getHeight()+5), String.valueOf(quickSize.getSizeCarried().getHeight()),
                                String.valueOf(quickSize.getSizeCarried().getWeight()-5), String.valueOf(quickSize.getSizeCarried().getWeight()+5), String.valueOf(quickSize.getSizeCarried().getWeight()),
                                String.valueOf(quickSize.getSizeCarried().getThigh()-5), String.valueOf(quickSize.getSizeCarried().getThigh()+5), String.valueOf(quickSize.getSizeCarried().getThigh()),
                                String.valueOf(quickSize.getSizeCarried().getFeet()-5), String.valueOf(quickSize.getSizeCarried().getFeet()+5), String.valueOf(quickSize.getSizeCarried().getFeet()),
                                String.valueOf(-1)
                        };


                        // Reads the garment from the adapter's cursor at its current row, which
                        // must be the selected garment for idGarment and the name to match what
                        // the spinner shows.
                        idGarment = simpleCursorAdapterGarment.getCursor().getInt(simpleCursorAdapterGarment.getCursor().getColumnIndex("_id"));
                        String nameGarment = simpleCursorAdapterGarment.getCursor().getString(simpleCursorAdapterGarment.getCursor().getColumnIndex("name"));
                        // Brands are queried through the garment/<id> path under the brand URI
                        // with the filter and arguments above, and each returned row gives a name
                        // and an _id.
                        Cursor cursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(BrandEntry.CONTENT_URI, "garment/" + String.valueOf(idGarment)),
                                null,
                                selectionQuery,
                                selectionArgs,
                                null
                        );

                        // Cleared in place so the adapter keeps its reference; when no row comes
                        // back the list stays empty and the brand button then does nothing.
                        brands.clear();

                        if(cursor.moveToFirst()){
                            do{
                                String nom = cursor.getString(cursor.getColumnIndex("name"));
                                int idBrand = cursor.getInt(cursor.getColumnIndex("_id"));
                                brands.add(new BrandSelectionItem(idBrand, nom));
                            }while(cursor.moveToNext());
                            brandSelectionListAdapter.notifyDataSetChanged();
                            // The garment name is stored on quickSize only when at least one brand
                            // matches.
                            quickSize.setSelectedGarment(nameGarment);
                        } else {
                            // No brand fits this garment and profile, so the label is reset and an
                            // alert says so.
                            buttonBrand.setText(getString(R.string.brand));
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.no_brand_available))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    } else {
                        // No measurement is filled in, so no brand query is made and the same
                        // alert shows.
                        buttonBrand.setText(getString(R.string.brand));
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.no_brand_available))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        buttonQuicksize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a garment and a brand are required; each toast names the one still missing.
                if(spinner_garment.getSelectedItem() == null){
                    Toast.makeText(getContext(), getString(R.string.choose_garment), Toast.LENGTH_SHORT).show();
                }else if(brandSelectionItemSelected == null){
                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                }else{

                    // The guide query and the size computation run on a new thread started for
                    // each press.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // clearSizes drops candidates from any earlier press before the new
                            // guide rows are added.
                            quickSize.clearSizes();
                            quickSize.setSelectedBrand(brandSelectionItemSelected.getBrand());
                            int idBrandSelected = brandSelectionItemSelected.getId();

                            // Reads the guide rows matching both the selected garment and the
                            // selected brand, with the two ids bound through the ? placeholders.
                            Cursor cursorSizes = getContext().getContentResolver().query(QuickSizeGuideEntry.CONTENT_URI, null,
                                    "idGarment=? AND idBrand=?",
                                    new String[]{String.valueOf(idGarment), String.valueOf(idBrandSelected)}, null, null);

                            Double collar, chest, sleeve, waist, hips, legs, inseam, head, bust, height, weight, thigh, feet;
                            String universalSize, universalFormat;
                            int qSGuideId;
                            // Each row becomes a Size carrying its thirteen measurements, with
                            // feet passed after legs as in loadViewWithProfileCursor, then its
                            // universal size and format and the guide row _id, which later
                            // identifies the recommendation to the server.
                            if(cursorSizes.moveToFirst()){
                                do {
                                    collar = cursorSizes.getDouble(cursorSizes.getColumnIndex("collar"));
                                    chest = cursorSizes.getDouble(cursorSizes.getColumnIndex("chest"));
                                    sleeve = cursorSizes.getDouble(cursorSizes.getColumnIndex("sleeve"));
                                    waist = cursorSizes.getDouble(cursorSizes.getColumnIndex("waist"));
                                    hips = cursorSizes.getDouble(cursorSizes.getColumnIndex("hips"));
                                    legs = cursorSizes.getDouble(cursorSizes.getColumnIndex("legs"));
                                    feet = cursorSizes.getDouble(cursorSizes.getColumnIndex("feet"));
                                    inseam = cursorSizes.getDouble(cursorSizes.getColumnIndex("inseam"));
                                    head = cursorSizes.getDouble(cursorSizes.getColumnIndex("head"));
                                    bust = cursorSizes.getDouble(cursorSizes.getColumnIndex("bust"));
                                    height = cursorSizes.getDouble(cursorSizes.getColumnIndex("height"));
                                    weight = cursorSizes.getDouble(cursorSizes.getColumnIndex("weight"));
                                    thigh = cursorSizes.getDouble(cursorSizes.getColumnIndex("thigh"));
                                    universalSize = cursorSizes.getString(cursorSizes.getColumnIndex("universalSize"));
                                    universalFormat = cursorSizes.getString(cursorSizes.getColumnIndex("universalFormat"));
                                    qSGuideId = cursorSizes.getInt(cursorSizes.getColumnIndex("_id"));
                                    quickSize.addSize(new Size(collar, chest, sleeve, waist, hips, legs, feet,
                                            inseam, head, bust, height,
                                            weight, thigh,
                                            universalSize, universalFormat,
                                            qSGuideId));
                                } while (cursorSizes.moveToNext());
                                cursorSizes.close();

                                // Collections.max picks the greatest size under Size's own
                                // ordering; it needs a non-empty list from computeBestSize and
                                // throws NoSuchElementException otherwise.
                                List<Size> sizeList = quickSize.computeBestSize();
                                quickSize.setSizeRecommended(Collections.max(sizeList));
                                // Dismissing and clearing the dialog here means the next brand
                                // button press rebuilds it from scratch.
                                dialog.dismiss();
                                dialog = null;

                                // Checked before the transactions, since getFragmentManager() and
                                // getContext() need an attached fragment.
                                if (!isAdded()) return;

                                // The container id must match the tab hosting this fragment:
                                // profile, friends or quick-size home. Every case passes firstname
                                // only when it is set, that is when the shown user is not the
                                // current one; any other tab name leaves the result unshown.
                                switch(realContainerName){
                                    case TAB_PROFILE:

                                        if(firstname == null){
                                            getFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                                    .replace(R.id.fragment_profile_container, FragmentQuickSizeResult.newInstance(quickSize, idGarment, TAB_PROFILE))
                                                    .addToBackStack(null).commit();
                                        }else{
                                            getFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                                    .replace(R.id.fragment_profile_container, FragmentQuickSizeResult.newInstance(quickSize, idGarment, TAB_PROFILE, firstname))
                                                    .addToBackStack(null).commit();
                                        }

                                        // Only the current user's own result is sent, as the
                                        // recommended guide row id with the present time; a Date
                                        // is an instant, so the time zone given to Calendar does
                                        // not change it. The outcome is only logged.
                                        if(userID == Utils.getIdUser(getContext())){
                                            RestClient.getInstance().getQuickSizeService().putQuickSize(String.valueOf(Utils.getIdUser(getContext())), new QuickSizeRequest(
                                                    quickSize.getSizeRecommended().getId(),
                                                    Calendar.getInstance(TimeZone.getDefault()).getTime()))
                                                    .enqueue(new Callback<Object>() {
                                                        @Override
                                                        public void onResponse(Call<Object> call, Response<Object> response) {
                                                            if(response.isSuccessful()) {
                                                                Log.d("onResponse", "Quicksize added");
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<Object> call, Throwable t) {
                                                            Log.d("onFailure", String.valueOf(t.getMessage()));
                                                        }
                                                    });
                                        }

                                        break;
                                    // The friends tab opens the result in the friends container
                                    // and makes no server report.
                                    case TAB_FIRENDS:

                                        if(firstname == null){
                                            getFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                                    .replace(R.id.fragment_friends_container, FragmentQuickSizeResult.newInstance(quickSize, idGarment, TAB_FIRENDS))
                                                    .addToBackStack(null).commit();
                                        }else{
                                            getFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                                    .replace(R.id.fragment_friends_container, FragmentQuickSizeResult.newInstance(quickSize, idGarment, TAB_FIRENDS, firstname))
                                                    .addToBackStack(null).commit();
                                        }

                                        break;
                                    // TAB_HOME is a constant of FragmentQuickSizeResult; this case
                                    // puts the result in the quick-size container.
                                    case FragmentQuickSizeResult.TAB_HOME:

                                        if(firstname == null){
                                            getFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                                    .replace(R.id.fragment_quicksize_container, FragmentQuickSizeResult.newInstance(quickSize, idGarment, FragmentQuickSizeResult.TAB_HOME))
                                                    .addToBackStack(null).commit();
                                        }else{
                                            getFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                                    .replace(R.id.fragment_quicksize_container, FragmentQuickSizeResult.newInstance(quickSize, idGarment, FragmentQuickSizeResult.TAB_HOME, firstname))
                                                    .addToBackStack(null).commit();
                                        }

                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // No guide rows for this garment and brand pair: the cursor is
                                // closed and no screen opens, though the candidates were already
                                // cleared and the brand name set.
                                cursorSizes.close();
                            }

                        }
                    }).start();
                }
            }
        });

        button_quicksize_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the friends list in the container of the current tab, passing true and
                // that tab's name on to FragmentFriendsList.newInstance.
                switch (realContainerName){
                    case TAB_PROFILE:
                        getFragmentManager().beginTransaction().replace(R.id.fragment_profile_container, FragmentFriendsList.newInstance(true, TAB_PROFILE))
                                .addToBackStack(null).commit();
                        break;
                    case TAB_FIRENDS:
                        getFragmentManager().beginTransaction().replace(R.id.fragment_friends_container, FragmentFriendsList.newInstance(true, TAB_FIRENDS))
                                .addToBackStack(null).commit();
                        break;
                    case FragmentQuickSizeResult.TAB_HOME:
                        getFragmentManager().beginTransaction().replace(R.id.fragment_quicksize_container, FragmentFriendsList.newInstance(true, FragmentQuickSizeResult.TAB_HOME))
                                .addToBackStack(null).commit();
                        break;
                    default:
                        break;
                }
            }
        });

        image_view_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current user's own avatar opens FragmentModifyUser, and it always goes
                // into the profile container whatever the tab.
                if(userID == Utils.getIdUser(getContext())){
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.fragment_profile_container, new FragmentModifyUser()).addToBackStack(null)
                            .commit();
                }
            }
        });
    }

    /**
     * Loads the shown user in three chained calls: the id of the user's principal profile, that
     * profile's details, then the user's names. The loading dialog closes when the last call
     * succeeds, or when any call fails, which the user is told.
     */
    private void loadUser(final int userId){
        // Indeterminate loading dialog kept in a local so that every branch of the three nested
        // callbacks can close it.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);
        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(userId)).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, Response<IDResponse> response) {
                // Each callback returns early when the fragment is detached, before touching
                // getContext() or any view.
                if (!isAdded()) return;
                if(response.isSuccessful()){
                    // The principal profile id from the first response selects which profile's
                    // details are fetched.
                    RestClient.getInstance().getProfileService().getProfile(String.valueOf(response.body().getId())).enqueue(new Callback<ProfileDetailResponse>() {
                        @Override
                        public void onResponse(Call<ProfileDetailResponse> call, Response<ProfileDetailResponse> response) {
                            if (!isAdded()) return;
                            if(response.isSuccessful()){
                                // The names call is only started here; the profile is stored and
                                // shown right below without waiting for it, and only this call's
                                // outcome closes the dialog.
                                RestClient.getInstance().getUserService().getUserWithId(String.valueOf(userId)).enqueue(new Callback<UserResponse>() {
                                    @Override
                                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                        if (!isAdded()) return;
                                        if(response.isSuccessful()){
                                            // The current user gets the welcome_profile text with
                                            // the first name; anyone else's first and last name
                                            // are joined with one space, and the first name is
                                            // kept for the result screen.
                                            if(userId == Utils.getIdUser(getContext())){
                                                text_view_welcome.setText(getString(R.string.welcome_profile, response.body().getFirstname()));
                                            }else{
                                                text_view_welcome.setText(String.format("%s %s", response.body().getFirstname(), response.body().getLastname()));
                                                firstname = response.body().getFirstname();
                                            }

                                            mProgressDialog.dismiss();
                                        } else {
                                            mProgressDialog.dismiss();
                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UserResponse> call, Throwable t) {
                                        if (!isAdded()) return;
                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // The profile is written first so the read that follows returns
                                // the fresh row; the detail response's own id is the row key for
                                // both.
                                updateOrInsertInDatabase(ProfileEntry.CONTENT_URI, response.body().getId(), ProfileEntry.createContentValues(response.body()));
                                loadViewWithProfileCursor(getContext().getContentResolver().query(Uri.withAppendedPath(ProfileEntry.CONTENT_URI, response.body().getId()), null, null, null, null));
                            } else {
                                mProgressDialog.dismiss();
                                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileDetailResponse> call, Throwable t) {
                            if (!isAdded()) return;
                            Log.e(TAG, String.valueOf(t.getMessage()));
                            mProgressDialog.dismiss();
                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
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
                Log.e(TAG, String.valueOf(t.getMessage()));
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Upsert by id: a query on contentUri/id decides between an update on that URI and an insert
     * on the base URI, and the same ContentValues go to either.
     */
    private void updateOrInsertInDatabase(Uri contentUri, String id, ContentValues contentValues){
        Cursor c = getContext().getContentResolver().query(Uri.withAppendedPath(contentUri, id), null, null, null, null);
        if(c.moveToFirst()){
            getContext().getContentResolver().update(Uri.withAppendedPath(contentUri, id), contentValues, null, null);
        }else{
            getContext().getContentResolver().insert(contentUri, contentValues);
        }
    }

    /**
     * Fills the avatar, the garment spinner and the carried measurements from the first profile
     * row; an empty cursor changes nothing, and the cursor is closed in both cases.
     */
    private void loadViewWithProfileCursor(Cursor query) {
        if(query.moveToFirst()){
            image_view_avatar.setImageURI(query.getString(query.getColumnIndex("avatar")));

            String[] queryCols = {"_id", "name"};
            String[] adapterCols = new String[] {
                    "name"
            };
            int[] adapterRowViews = new int[] {
                    R.id.custom_spinner_item
            };

            int genderID = query.getInt(query.getColumnIndex("gender"));
            // Garments are limited to the profile's gender and sorted by name; this cursor is
            // handed to the adapter and stays open for it.
            Cursor cursor = getContext().getContentResolver().query(GarmentEntry.CONTENT_URI, queryCols, "idGender=?", new String[]{String.valueOf(genderID)}, "name ASC");

            simpleCursorAdapterGarment = new SimpleCursorTranslatorAdapter(getContext(), R.layout.custom_spinner_item_profile,
                    cursor, adapterCols, adapterRowViews, 0);
            simpleCursorAdapterGarment.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            // The garment adapter is wrapped in NothingSelectedSpinnerAdapter together with its
            // own nothing-selected layout before going on the spinner.
            spinner_garment.setAdapter(new NothingSelectedSpinnerAdapter(
                    simpleCursorAdapterGarment,
                    R.layout.custom_spinner_item_nothing_selected_garment_profile,
                    getContext()));

            // Thirteen measurements in constructor order, with feet after legs; they become the
            // carried size that the garment listener uses to filter brands.
            Size size = new Size(query.getDouble(query.getColumnIndex("collar")),
                    query.getDouble(query.getColumnIndex("chest")),
                    query.getDouble(query.getColumnIndex("sleeve")),
                    query.getDouble(query.getColumnIndex("waist")),
                    query.getDouble(query.getColumnIndex("hips")),
                    query.getDouble(query.getColumnIndex("legs")),
                    query.getDouble(query.getColumnIndex("feet")),
                    query.getDouble(query.getColumnIndex("inseam")),
                    query.getDouble(query.getColumnIndex("head")),
                    query.getDouble(query.getColumnIndex("bust")),
                    query.getDouble(query.getColumnIndex("height")),
                    query.getDouble(query.getColumnIndex("weight")),
                    query.getDouble(query.getColumnIndex("thigh")));
            quickSize.setSizeCarried(size);
            // Gender id 1 is labelled men and any other id women; an id of 2, for example, gives
            // the women string.
            if(genderID == 1){
                quickSize.setSex(getResources().getString(R.string.men));
            }else{
                quickSize.setSex(getResources().getString(R.string.women));
            }
        }

        query.close();

    }

    /**
     * Puts the first row's firstname and name into welcome_profile; an empty cursor leaves the
     * text unchanged.
     */
    private void loadViewWithUserCursor(Cursor query) {
        if(query.moveToFirst()){
            text_view_welcome.setText(getString(R.string.welcome_profile, query.getString(query.getColumnIndex("firstname")), query.getString(query.getColumnIndex("name"))));
        }
    }

    /**
     * Called from BrandSelectionListAdapter when a row is picked: the label shows the brand, the
     * item is kept for the size button, and the dialog is hidden rather than dismissed so it can
     * be shown again.
     */
    @Override
    public void onBrandSelected(BrandSelectionItem brandSelectionItem) {
        buttonBrand.setText(brandSelectionItem.getBrand());
        brandSelectionItemSelected = brandSelectionItem;
        dialog.hide();
    }

    /**
     * Builds the fragment with the user id and tab name as arguments; onViewCreated reads them
     * back with defaults of 0 and "DefaultValue", the latter matching no tab case.
     */
    public static FragmentProfileQuickSize newInstance(int userId, String tabContainerName){
        FragmentProfileQuickSize fragment = new FragmentProfileQuickSize();
        Bundle bundle = new Bundle();
        bundle.putInt(USER_ID, userId);
        bundle.putString(TAB_CONTIANER_NAME, tabContainerName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void update(final int linesInsered) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progressDialog.getProgress()+linesInsered);
            }
        });
    }

    /**
     * Closes the first-launch update's progress dialog and tells the user, on the main thread,
     * when a step of the update chain fails.
     */
    private void updateFailed() {
        // Posted to the main thread because every caller is an error handler running on a worker
        // thread; the isAdded check keeps a detached fragment from showing the toast.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The brand dialog is only hidden after a pick, so it is dismissed with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
