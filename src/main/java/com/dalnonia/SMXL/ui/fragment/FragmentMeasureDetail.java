/*
 * Shows one user's body measures as labels over a man or woman figure and edits them against a
 * REST backend. Loading resolves the user to a profile, maps each label to a MeasureItem, places
 * the labels, marks locked fields when editing is allowed and renders the text. A tap opens an
 * unlock prompt for a locked item, or an input dialog otherwise; the value lands in the label,
 * watchers on eleven labels save it, and locking adds chained lock and update calls. isModified
 * keeps the watchers quiet while code rewrites labels, and two switches convert stored values
 * between cm and inches and between kg and lb.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.DeleteLockedFieldResponse;
import com.dalnonia.SMXL.data.rest.model.FieldRequest;
import com.dalnonia.SMXL.data.rest.model.FieldResponse;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileRequest;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.ui.adapter.MeasureItem;
import com.dalnonia.SMXL.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Built through newInstance, which packs the user id and the edit permission into the arguments.
 * With no arguments, userId stays 0 and canModify stays false, so every label is read-only.
 */
public class FragmentMeasureDetail extends Fragment {

    private static final String TAG = "fragmentMeasureDetail";

    /**
     * Keys for the argument bundle written by newInstance and read in onViewCreated, plus the
     * preference flag for the reminder popup.
     */
    private static final String CAN_MODIFY = "canModify";
    private static final String USER_ID = "userId";
    private static final String SHOULD_SHOW_MEASURE_POPUP = "ShouldShowMeasurePopup";
    /**
     * Measure names used in three ways. They are the type stored in each MeasureItem, the field
     * names the server returns for locked fields and receives in putLockedField and
     * deleteLockedField, and the keys of the dialog-title switch. A server name that matches none
     * of them is skipped by the locked-field switch.
     */
    private static final String HEAD = "head";
    private static final String COLLAR = "collar";
    private static final String CHEST = "chest";
    private static final String BUST = "bust";
    private static final String WAIST = "waist";
    private static final String SLEEVE = "sleeve";
    private static final String HIPS = "hips";
    private static final String HEIGHT = "height";
    private static final String THIGH = "thigh";
    private static final String LEGS = "legs";
    private static final String FEET = "feet";
    private static final String INSEAM = "inseam";
    private static final String WEIGHT = "weight";
    /**
     * Metric factors: a length in cm divided by 2.54 gives inches, and a mass in lb times
     * 0.45359237 gives kg. Elsewhere the code divides by 0.39370078740157477 and by
     * 2.2046226218487757. These are 1/2.54 and 1/0.45359237, so those divisions multiply by 2.54
     * and by 0.45359237.
     */
    private final double ONE_INCH_IN_CM = 2.54;
    private final double ONE_LB_IN_KG = 0.45359237;
    /**
     * One label per measure. Each is a key of measureItems, shows that item's value rounded to two
     * decimals, and opens the edit dialog when tapped.
     */
    private TextView tvHead;
    private TextView tvCollar;
    private TextView tvChest;
    private TextView tvBust;
    private TextView tvWaist;
    private TextView tvSleeve;
    private TextView tvHips;
    private TextView tvHeight;
    private TextView tvThigh;
    private TextView tvLegs;
    private TextView tvFeet;
    private TextView tvInseam;
    private TextView tvWeight;
    /**
     * A checked switchSize shows lengths in inches and a checked switchWeight shows weight in lb;
     * unchecked means cm and kg.
     */
    private SwitchCompat switchSize;
    private SwitchCompat switchWeight;
    private ImageView backgroundImageLayout;
    /**
     * Gate for the TextWatchers, which send a label's text to the server only while this is true.
     * Code that rewrites labels itself sets it to false first and back to true after, so loading,
     * unit switching and unlock rendering do not echo values back. It starts false, so nothing is
     * sent before the first loadMeasures.
     */
    private boolean isModified = false;
    /**
     * Id of the profile resolved from userId. It is set by the first request and used by
     * setMeasureBDD for every watcher save.
     */
    private String profileMeasureId;
    /**
     * Both are looked up from R.id.scale_image, so they point at the same view. scale gets the
     * click listener, and weightImageView is used to place the weight label.
     */
    private ImageView weightImageView, scale;
    /**
     * Units the labels and the MeasureItem values are currently in. Values arrive from the server
     * in cm and kg, so these start at CM and KG to match freshly loaded values, and every save
     * converts back when they are INCH or LB.
     */
    private Size size = Size.CM;
    private Weight weight = Weight.KG;
    private UserResponse userResponse;
    /**
     * Both are set from the arguments. canModify is checked on each tap, so it decides whether
     * dialogs open; it also decides whether locked fields are fetched.
     */
    private boolean canModify;
    private int userId;
    /**
     * Maps each label to its MeasureItem, which holds the value in the current display unit, the
     * measure type and the locked flag. It stays null until the profile response arrives and is
     * rebuilt, all unlocked, by loadMeasureItems.
     */
    private Map<TextView, MeasureItem> measureItems;

    public FragmentMeasureDetail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to container itself.
        return inflater.inflate(R.layout.fragment_measure_detail, container, false);
    }

    /**
     * Wires the screen and starts the chained profile load. Work that needs server data runs in
     * the callbacks. The switch listeners, TextWatchers, scale click and reminder popup are set up
     * right away in this method.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view belongs to the host activity's toolbar, so the cast needs the fragment to
        // live in an AppCompatActivity. Calligraphy applies the default typeface to this one view.
        TextView tvToolbarTitle = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getString(R.string.measures));
        tvToolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(tvToolbarTitle, Typeface.DEFAULT);
        scale = view.findViewById(R.id.scale_image);


        // Must run before any listener below is registered, since every addTextChangedListener and
        // setOnClickListener call uses the label fields it fills.
        findMeasureItemsInView(view);
        switchSize = view.findViewById(R.id.switch_size);
        switchWeight = view.findViewById(R.id.switch_weight);
        backgroundImageLayout = view.findViewById(R.id.fragment_measure_detail_background_image);

        // Without arguments, userId keeps 0 and canModify keeps false.
        if (getArguments() != null) {
            userId = getArguments().getInt(USER_ID);
            canModify = getArguments().getBoolean(CAN_MODIFY);
        }
        // Indeterminate dialog covering the whole chained load. The callbacks below dismiss it
        // when the load completes or a request fails.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);

        // Two-step load: the user id resolves to the main profile id, and then that profile's
        // measures are fetched. The progress dialog is closed once loadMeasures has run, or when
        // a request fails.
        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(userId)).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, Response<IDResponse> responseId) {
                // The fragment may be detached by the time the response arrives. Without this
                // check, getString would throw and getContext would return null.
                if (!isAdded()) return;
                if (responseId.isSuccessful()) {
                    // Kept for setMeasureBDD, so watcher saves go to this profile; the lock chain
                    // looks up its own id separately.
                    profileMeasureId = String.valueOf(responseId.body().getId());
                    RestClient.getInstance()
                            .getProfileService()
                            .getProfile(String.valueOf(responseId.body().getId()))
                            .enqueue(new Callback<ProfileDetailResponse>() {
                                @Override
                                public void onResponse(Call<ProfileDetailResponse> call, final Response<ProfileDetailResponse> response) {
                                    if (!isAdded()) return;
                                    if (!response.isSuccessful()) {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    ProfileDetailResponse profileDetailResponse = response.body();
                                    // Gender "1" picks the man figure and hides bust, and "2"
                                    // picks the woman figure and shows it. Any other value leaves
                                    // the picture and label positions as the layout set them.
                                    // Placement reads the picture's current size, so it depends on
                                    // the picture having been laid out by then.
                                    if (profileDetailResponse.getGender().equals("1")) {
                                        backgroundImageLayout.setImageResource(R.drawable.homme_measure);
                                        placeMeasureItemsForMan();
                                    } else if (profileDetailResponse.getGender().equals("2")) {
                                        backgroundImageLayout.setImageResource(R.drawable.femme_measure);
                                        placeMeasureItemsForWoman();
                                    }

                                    // Builds measureItems before setListeners and loadMeasures,
                                    // which both read it. The map starts with every item unlocked,
                                    // so the lock pass below only has to mark the locked ones.
                                    loadMeasureItems(profileDetailResponse);
                                    setListeners();

                                    // Locks are fetched only when editing is allowed; read-only
                                    // viewers see every value in the unlocked colour.
                                    if (canModify) {
                                        RestClient.getInstance().getProfileFieldService().getLockedFields(String.valueOf(responseId.body().getId())).enqueue(new Callback<List<FieldResponse>>() {
                                            @Override
                                            public void onResponse(Call<List<FieldResponse>> call, Response<List<FieldResponse>> response) {
                                                if (!isAdded()) return;
                                                if (response.isSuccessful()) {
                                                    if (response.body() != null) {
                                                        // Each returned field name is matched to its label's
                                                        // MeasureItem and marked locked. The text is not
                                                        // touched here, so colours change only when
                                                        // loadMeasures runs next.
                                                        for (FieldResponse fieldResponse : response.body()) {
                                                            switch (fieldResponse.getFieldName()) {
                                                                case HEAD:
                                                                    measureItems.get(tvHead).setLocked(true);
                                                                    break;
                                                                case COLLAR:
                                                                    measureItems.get(tvCollar).setLocked(true);
                                                                    break;
                                                                case CHEST:
                                                                    measureItems.get(tvChest).setLocked(true);
                                                                    break;
                                                                case BUST:
                                                                    measureItems.get(tvBust).setLocked(true);
                                                                    break;
                                                                case WAIST:
                                                                    measureItems.get(tvWaist).setLocked(true);
                                                                    break;
                                                                case SLEEVE:
                                                                    measureItems.get(tvSleeve).setLocked(true);
                                                                    break;
                                                                case HIPS:
                                                                    measureItems.get(tvHips).setLocked(true);
                                                                    break;
                                                                case HEIGHT:
                                                                    measureItems.get(tvHeight).setLocked(true);
                                                                    break;
                                                                case THIGH:
                                                                    measureItems.get(tvThigh).setLocked(true);
                                                                    break;
                                                                case LEGS:
                                                                    measureItems.get(tvLegs).setLocked(true);
                                                                    break;
                                                                case FEET:
                                                                    measureItems.get(tvFeet).setLocked(true);
                                                                    break;
                                                                case INSEAM:
                                                                    measureItems.get(tvInseam).setLocked(true);
                                                                    break;
                                                                case WEIGHT:
                                                                    measureItems.get(tvWeight).setLocked(true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Rendering happens after the locks are applied so
                                                // the colours reflect them; an error status renders
                                                // them all unlocked, as onFailure does.
                                                loadMeasures();
                                                mProgressDialog.dismiss();
                                            }

                                            @Override
                                            public void onFailure(Call<List<FieldResponse>> call, Throwable t) {
                                                if (!isAdded()) return;
                                                Log.e(TAG, String.valueOf(t.getMessage()));
                                                if (call.isExecuted()) {
                                                    loadMeasures();
                                                    mProgressDialog.dismiss();
                                                }
                                            }
                                        });
                                    } else {
                                        // Read-only path: there is no lock request, so the values
                                        // are rendered at once.
                                        loadMeasures();
                                        mProgressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ProfileDetailResponse> call, Throwable t) {
                                    if (!isAdded()) return;
                                    Log.d(TAG, String.valueOf(t.getMessage()));
                                    mProgressDialog.dismiss();
                                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // A failed id lookup ends the load with no values. measureItems stays null and
                    // the labels keep their layout text.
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


        // Toggling converts the stored lengths in place and re-renders them. Nothing is sent to
        // the server, because loadMeasures holds the watchers off. Weight is left to switchWeight.
        switchSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    convertAllSizeInInch();
                } else {
                    convertAllSizeInCm();
                }
            }
        });

        // Same pattern for weight alone: checked converts kg to lb, unchecked converts lb back to
        // kg, then the labels are re-rendered.
        switchWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    convertWeightInLb();
                } else {
                    convertWeightInKg();
                }
            }
        });

        // Each length watcher below sends only its own field in a fresh ProfileRequest, so other
        // fields are left out of the update. Head and inseam get no watcher here, so their dialog
        // edits reach the server only through the lock chain in changeValueTextView.
        tvBust.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only user edits pass this check, because rendering code clears isModified first.
                // The value sent comes from the label text, which is already rounded to two
                // decimals.
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    // In inch mode the text is converted back to cm before sending. For example,
                    // "39.37" becomes 39.37 / 0.39370078740157477, about 99.9998 cm, so the
                    // rounding of the text carries into the saved value.
                    if (size.equals(Size.INCH)){
                        profileRequest.setBust(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setBust(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvChest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setChest(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setChest(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvFeet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setFeet(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setFeet(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setHeight(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setHeight(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvLegs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setLegs(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setLegs(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvHips.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setHips(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setHips(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvCollar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setCollar(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setCollar(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvSleeve.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setSleeve(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setSleeve(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvWaist.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setWaist(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setWaist(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvThigh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    if (size.equals(Size.INCH)){
                        profileRequest.setThigh(convertSizeInCm(s.toString()));
                    }else {
                        profileRequest.setThigh(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        tvWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isModified) {
                    ProfileRequest profileRequest = new ProfileRequest();
                    // Weight is sent in kg. In lb mode the text is parsed and divided by
                    // 2.2046226218487757, so "154.32" becomes about 70.0 kg. In kg mode the text
                    // goes out as it is.
                    if (weight.equals(Weight.LB)){
                        profileRequest.setWeight(String.valueOf(convertLbToKg(Double.parseDouble(s.toString()))));
                    }else {
                        profileRequest.setWeight(s.toString());
                    }
                    setMeasureBDD(profileRequest);
                }
            }
        });

        // The scale picture is a second way to open the weight dialog, under the same canModify
        // check as tapping the weight label.
        scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canModify) {
                    openDialog(tvWeight);
                }
            }
        });

        // getPreferences uses a file tied to this activity, so the flag is
        // stored per activity.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The reminder shows on every visit until "don't show again" stores false. The default
        // true covers a first visit, when no value exists yet.
        boolean shouldShowMeasurePopup = prefs.getBoolean(SHOULD_SHOW_MEASURE_POPUP, true);

        if(shouldShowMeasurePopup) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(getString(R.string.reminder_add_garment))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // apply writes the flag asynchronously, which is enough because the
                            // flag is only read the next time this screen is created.
                            SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                            editor.putBoolean(SHOULD_SHOW_MEASURE_POPUP, false);
                            editor.apply();
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Called when switchSize is unchecked. It multiplies each of the twelve lengths by 2.54
     * through the reciprocal, sets size to CM and re-renders; weight is not touched. Each call
     * assumes the values are in inches. The switch only reports real changes, so calls alternate
     * with convertAllSizeInInch.
     */
    private void convertAllSizeInCm() {
        isModified = false;
        // Example: a stored 39.37007874 inches becomes 39.37007874 / 0.39370078740157477 = 100 cm.
        measureItems.get(tvHead).setValueMeasure(measureItems.get(tvHead).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvCollar).setValueMeasure(measureItems.get(tvCollar).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvChest).setValueMeasure(measureItems.get(tvChest).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvBust).setValueMeasure(measureItems.get(tvBust).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvWaist).setValueMeasure(measureItems.get(tvWaist).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvSleeve).setValueMeasure(measureItems.get(tvSleeve).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvHips).setValueMeasure(measureItems.get(tvHips).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvHeight).setValueMeasure(measureItems.get(tvHeight).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvThigh).setValueMeasure(measureItems.get(tvThigh).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvLegs).setValueMeasure(measureItems.get(tvLegs).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvFeet).setValueMeasure(measureItems.get(tvFeet).getValueMeasure() / 0.39370078740157477);
        measureItems.get(tvInseam).setValueMeasure(measureItems.get(tvInseam).getValueMeasure() / 0.39370078740157477);
        isModified = true;
        size = Size.CM;
        loadMeasures();
    }

    /**
     * Inverse of convertAllSizeInCm, run when switchSize is checked. For example, 100 cm becomes
     * 100 / 2.54 = 39.37007874 inches, shown as 39.37. Full precision stays in the MeasureItem, so
     * switching back restores 100 up to floating-point error.
     */
    private void convertAllSizeInInch() {
        isModified = false;
        measureItems.get(tvHead).setValueMeasure(measureItems.get(tvHead).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvCollar).setValueMeasure(measureItems.get(tvCollar).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvChest).setValueMeasure(measureItems.get(tvChest).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvBust).setValueMeasure(measureItems.get(tvBust).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvWaist).setValueMeasure(measureItems.get(tvWaist).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvSleeve).setValueMeasure(measureItems.get(tvSleeve).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvHips).setValueMeasure(measureItems.get(tvHips).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvHeight).setValueMeasure(measureItems.get(tvHeight).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvThigh).setValueMeasure(measureItems.get(tvThigh).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvLegs).setValueMeasure(measureItems.get(tvLegs).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvFeet).setValueMeasure(measureItems.get(tvFeet).getValueMeasure() / ONE_INCH_IN_CM);
        measureItems.get(tvInseam).setValueMeasure(measureItems.get(tvInseam).getValueMeasure() / ONE_INCH_IN_CM);
        isModified = true;
        size = Size.INCH;
        loadMeasures();
    }

    /**
     * Turns a length in inches into a cm string: "10" gives 10 / 0.39370078740157477 = 25.4,
     * returned as "25.4". The input must parse as a double; otherwise Double.parseDouble throws
     * NumberFormatException.
     */
    private String convertSizeInCm(String sizeToConvert){
        return String.valueOf(Double.parseDouble(sizeToConvert) / 0.39370078740157477);
    }

    /**
     * Creates a new map on each call, with every item unlocked and values exactly as the server
     * sent them (cm and kg). This matches the CM and KG defaults of size and weight.
     */
    private void loadMeasureItems(ProfileDetailResponse profileDetailResponse) {
        measureItems = new HashMap<>();

        measureItems.put(tvHead, new MeasureItem(HEAD, profileDetailResponse.getHead(), false));
        measureItems.put(tvCollar, new MeasureItem(COLLAR, profileDetailResponse.getCollar(), false));
        measureItems.put(tvChest, new MeasureItem(CHEST, profileDetailResponse.getChest(), false));
        measureItems.put(tvBust, new MeasureItem(BUST, profileDetailResponse.getBust(), false));
        measureItems.put(tvWaist, new MeasureItem(WAIST, profileDetailResponse.getWaist(), false));
        measureItems.put(tvSleeve, new MeasureItem(SLEEVE, profileDetailResponse.getSleeve(), false));
        measureItems.put(tvHips, new MeasureItem(HIPS, profileDetailResponse.getHips(), false));
        measureItems.put(tvHeight, new MeasureItem(HEIGHT, profileDetailResponse.getHeight(), false));
        measureItems.put(tvThigh, new MeasureItem(THIGH, profileDetailResponse.getThigh(), false));
        measureItems.put(tvLegs, new MeasureItem(LEGS, profileDetailResponse.getLegs(), false));
        measureItems.put(tvFeet, new MeasureItem(FEET, profileDetailResponse.getFeet(), false));
        measureItems.put(tvInseam, new MeasureItem(INSEAM, profileDetailResponse.getInseam(), false));
        measureItems.put(tvWeight, new MeasureItem(WEIGHT, profileDetailResponse.getWeight(), false));
    }

    /**
     * Fills the label fields from the inflated view; the collar label uses the tvNeck id.
     */
    private void findMeasureItemsInView(View v) {
        tvHead = v.findViewById(R.id.tvHead);
        tvCollar = v.findViewById(R.id.tvNeck);
        tvChest = v.findViewById(R.id.tvChest);
        tvBust = v.findViewById(R.id.tvBust);
        tvWaist = v.findViewById(R.id.tvWaist);
        tvSleeve = v.findViewById(R.id.tvSleeve);
        tvHips = v.findViewById(R.id.tvHips);
        tvHeight = v.findViewById(R.id.tvHeight);
        tvThigh = v.findViewById(R.id.tvThigh);
        tvLegs = v.findViewById(R.id.tvLegs);
        tvFeet = v.findViewById(R.id.tvFeet);
        tvInseam = v.findViewById(R.id.tvInseam);
        tvWeight = v.findViewById(R.id.tvWeight);
        weightImageView = v.findViewById(R.id.scale_image);
    }

    /**
     * Writes every MeasureItem value into its label and recolours the label by lock state.
     * isModified is false for the whole pass, so the watchers skip these setText calls. It ends
     * true, so later user edits are saved.
     */
    private void loadMeasures() {
        isModified = false;

        Locale defaultLocale = Locale.getDefault(); // Format with the US locale so the decimal separator is a dot
        Locale.setDefault(Locale.US);

        // The pattern "#.##" keeps at most two decimals and drops trailing zeros. For example,
        // 180.0 shows "180", 72.456 shows "72.46" and 0 shows "0".
        DecimalFormat df = new DecimalFormat("#.##");

        tvHead.setText(df.format(measureItems.get(tvHead).getValueMeasure()));
        changeTextColorAccordingToLocking(tvHead);

        tvCollar.setText(df.format(measureItems.get(tvCollar).getValueMeasure()));
        changeTextColorAccordingToLocking(tvCollar);

        tvChest.setText(df.format(measureItems.get(tvChest).getValueMeasure()));
        changeTextColorAccordingToLocking(tvChest);

        tvBust.setText(df.format(measureItems.get(tvBust).getValueMeasure()));
        changeTextColorAccordingToLocking(tvBust);

        tvWaist.setText(df.format(measureItems.get(tvWaist).getValueMeasure()));
        changeTextColorAccordingToLocking(tvWaist);

        tvSleeve.setText(df.format(measureItems.get(tvSleeve).getValueMeasure()));
        changeTextColorAccordingToLocking(tvSleeve);

        tvHips.setText(df.format(measureItems.get(tvHips).getValueMeasure()));
        changeTextColorAccordingToLocking(tvHips);

        tvHeight.setText(df.format(measureItems.get(tvHeight).getValueMeasure()));
        changeTextColorAccordingToLocking(tvHeight);

        tvThigh.setText(df.format(measureItems.get(tvThigh).getValueMeasure()));
        changeTextColorAccordingToLocking(tvThigh);

        tvLegs.setText(df.format(measureItems.get(tvLegs).getValueMeasure()));
        changeTextColorAccordingToLocking(tvLegs);

        tvFeet.setText(df.format(measureItems.get(tvFeet).getValueMeasure()));
        changeTextColorAccordingToLocking(tvFeet);

        tvInseam.setText(df.format(measureItems.get(tvInseam).getValueMeasure()));
        changeTextColorAccordingToLocking(tvInseam);

        tvWeight.setText(df.format(measureItems.get(tvWeight).getValueMeasure()));
        changeTextColorAccordingToLocking(tvWeight);

        isModified = true;

        // The default locale is process-wide, so it is restored to leave other formatting in the
        // app unchanged.
        Locale.setDefault(defaultLocale);
    }

    /**
     * Locked measures show in redSMXL and unlocked ones in colorPrimary. The label must be a key
     * of measureItems, or the lookup returns null.
     */
    private void changeTextColorAccordingToLocking(TextView textView) {
        if (measureItems.get(textView).isLocked()) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.redSMXL));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gives each of the thirteen labels a tap handler. It is called only after measureItems
     * exists, so a tap always finds its item.
     */
    private void setListeners() {
        setPersonalizedListener(tvHead);
        setPersonalizedListener(tvCollar);
        setPersonalizedListener(tvChest);
        setPersonalizedListener(tvBust);
        setPersonalizedListener(tvWaist);
        setPersonalizedListener(tvSleeve);
        setPersonalizedListener(tvHips);
        setPersonalizedListener(tvThigh);
        setPersonalizedListener(tvLegs);
        setPersonalizedListener(tvFeet);
        setPersonalizedListener(tvInseam);
        setPersonalizedListener(tvWeight);
        setPersonalizedListener(tvHeight);
    }

    /**
     * The listener captures the label and reads canModify at tap time. The clicked view argument
     * is ignored in favour of the captured one.
     */
    private void setPersonalizedListener(final View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                if (canModify) {
                    openDialog(v);
                }
            }
        });
    }

    /**
     * A locked item first asks to unlock and does not open the input dialog in the same tap. An
     * unlocked item goes straight to the input dialog with locking enabled.
     */
    private void openDialog(final View v) {
        final MeasureItem measureItem = measureItems.get(v);

        if (measureItem.isLocked()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            // Both strings are joined with a newline into one message.
            alertDialog.setMessage(getString(R.string.are_you_sure_unlock_measure) + "\n" + getString(R.string.warning_confirmation_modification_measure));
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The unlock runs against the first profile id listed for the user id from
                    // Utils.getIdUser, which is looked up separately from the profile resolved
                    // from userId. An unsuccessful response leaves the item locked, with nothing
                    // logged.
                    RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext())))
                            .enqueue(new Callback<List<IDResponse>>() {
                                @Override
                                public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                                    if (response.isSuccessful()) {
                                        RestClient.getInstance()
                                                .getProfileFieldService()
                                                .deleteLockedField(String.valueOf(response.body().get(0).getId()), measureItem.getTypeMeasure())
                                                .enqueue(new Callback<DeleteLockedFieldResponse>() {
                                                    @Override
                                                    public void onResponse(Call<DeleteLockedFieldResponse> call, Response<DeleteLockedFieldResponse> response) {
                                                        if (!isAdded()) return;
                                                        if (response.isSuccessful()) {
                                                            Log.d(TAG, "Champ bien deverouillé");

                                                            // The item is unlocked and recoloured only after the
                                                            // delete succeeds. The text then shows the value
                                                            // returned by the delete call (in cm or kg), kept and
                                                            // shown in the unit on screen, formatted like
                                                            // loadMeasures, with the TextWatchers held off so
                                                            // the value is not sent back.
                                                            measureItems.get(v).setLocked(false);
                                                            ((TextView) v).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                                                            double value = response.body().getValue();
                                                            // The value comes back in cm or kg and is converted
                                                            // to the unit on screen. For example, 70 kg in lb
                                                            // mode becomes 70 / 0.45359237, about 154.32, and
                                                            // 100 cm in inch mode becomes 39.37.
                                                            if (v == tvWeight && weight == Weight.LB) {
                                                                value = value / ONE_LB_IN_KG;
                                                            } else if (v != tvWeight && size == Size.INCH) {
                                                                value = convertCmToInch(value);
                                                            }
                                                            measureItems.get(v).setValueMeasure(value);

                                                            Locale defaultLocale = Locale.getDefault(); // Format with the US locale so the decimal separator is a dot
                                                            Locale.setDefault(Locale.US);

                                                            DecimalFormat df = new DecimalFormat("#.##");
                                                            isModified = false;
                                                            ((TextView) v).setText(df.format(value));
                                                            isModified = true;

                                                            Locale.setDefault(defaultLocale);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<DeleteLockedFieldResponse> call, Throwable t) {
                                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                                    Log.d(TAG, String.valueOf(t.getMessage()));
                                }
                            });
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, null);
            alertDialog.show();
        } else {
            dialogSetMeasure(v, true);
        }
    }

    /**
     * Builds the input dialog for one label. The title comes from the measure type and the text
     * field is prefilled with the current value; OK applies the input and the neutral button only
     * closes. With lockable true, OK first shows the modification warning, and openDialog always
     * passes true.
     */
    private void dialogSetMeasure(final View v, final boolean lockable) {
        final MeasureItem measureItem = measureItems.get(v);

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View textEntryView = factory.inflate(R.layout.measure_dialog, null);

        final AlertDialog.Builder measureDialog = new AlertDialog.Builder(getContext());
        measureDialog.setView(textEntryView);

        TextView title = textEntryView.findViewById(R.id.measure_dialog_text_view_title);

        title.setText(getStringByTypeMeasures(measureItem.getTypeMeasure()));

        final EditText userInput = textEntryView.findViewById(R.id.etDialogUserInput);
        // Zero counts as no value, so the field starts empty instead of showing "0.0". Otherwise
        // the raw double is shown, for example 39.37007874015748 rather than the rounded label
        // text.
        if (measureItem.getValueMeasure() != 0.0) {
            userInput.setText(String.valueOf(measureItem.getValueMeasure()));
        }
        measureDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (lockable) {
                    showWarningModificationMeasuresDialog(v, userInput, measureItem);
                } else {
                    changeValueTextView(v, userInput, measureItem, false);
                }
            }
        });
        measureDialog.setNeutralButton(android.R.string.no, null);
        // The dialog is created before the editor listener is set, so that listener can dismiss
        // it. The OK button dismisses on its own, as AlertDialog buttons do.
        final AlertDialog dialog = measureDialog.create();
        userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Enter from a hardware key or the IME done action acts like OK. event is null for
                // IME actions, hence the null check before reading the key code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (lockable) {
                        showWarningModificationMeasuresDialog(v, userInput, measureItem);
                    } else {
                        changeValueTextView(v, userInput, measureItem, false);
                    }
                    dialog.dismiss();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        // Asks for the keyboard as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // Runs after show, so the cursor sits at the end of the prefilled value.
        userInput.setSelection(userInput.getText().length());
    }


    /**
     * Maps a measure type to its localized title; an unknown type gives an empty title.
     */
    private String getStringByTypeMeasures(String typeMeasure) {
        String measureText;
        switch (typeMeasure) {
            case HEAD:
                measureText = getString(R.string.head);
                break;
            case COLLAR:
                measureText = getString(R.string.collar);
                break;
            case CHEST:
                measureText = getString(R.string.chest);
                break;
            case BUST:
                measureText = getString(R.string.bust);
                break;
            case WAIST:
                measureText = getString(R.string.waist);
                break;
            case SLEEVE:
                measureText = getString(R.string.sleeve);
                break;
            case HIPS:
                measureText = getString(R.string.hips);
                break;
            case HEIGHT:
                measureText = getString(R.string.height);
                break;
            case THIGH:
                measureText = getString(R.string.thigh);
                break;
            case LEGS:
                measureText = getString(R.string.legs);
                break;
            case FEET:
                measureText = getString(R.string.feet);
                break;
            case INSEAM:
                measureText = getString(R.string.inseam);
                break;
            case WEIGHT:
                measureText = getString(R.string.weight);
                break;
            default:
                measureText = "";
                break;
        }
        return measureText;
    }

    /**
     * Second confirmation before a locked save. OK applies the value with locking; the neutral
     * button drops the edit and leaves the label unchanged.
     */
    private void showWarningModificationMeasuresDialog(final View v, final EditText userInput, final MeasureItem measureItem) {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(getContext());
        builderAlert.setMessage(getString(R.string.warning_modification_measures) + "\n\n" + getString(R.string.continue_question_mark));
        builderAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                changeValueTextView(v, userInput, measureItem, true);
            }
        });
        builderAlert.setNeutralButton(android.R.string.no, null);
        builderAlert.show();
    }

    /**
     * Applies a value from the measure dialog. Empty input is stored as 0, input that is no number
     * (a lone ".") is ignored, and the text updates at once. When lockable is true, the field
     * turns red before the server has answered. Locking then runs as chained calls: fetch profile
     * ids, put the locked field for the first id, and only on success push the value and mark the
     * item locked.
     */
    private void changeValueTextView(final View v, EditText userInput, final MeasureItem measureItem, final boolean lockable) {
        double value = 0;
        if (userInput.getText().toString().length() > 0) {
            try {
                // Double.valueOf takes plain decimals with a dot, so "72.5" gives 72.5. A comma,
                // as in "72,5", throws, and the edit is dropped.
                value = Double.valueOf(userInput.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
        }

        // The item is updated before any server call, so the screen and later unit conversions use
        // the new value whatever the server replies.
        measureItem.setValueMeasure(value);

        Locale defaultLocale = Locale.getDefault(); // Format with the US locale so the decimal separator is a dot
        Locale.setDefault(Locale.US);

        // Same two-decimal format as loadMeasures: 72.456 is shown as "72.46" while the item keeps
        // 72.456.
        DecimalFormat df = new DecimalFormat("#.##");
        ((TextView) v).setText(df.format(value));

        Locale.setDefault(defaultLocale);

        if (lockable) {
            ((TextView) v).setTextColor(ContextCompat.getColor(getContext(), R.color.redSMXL));
            // Locking goes to the first profile id listed for the user id from Utils.getIdUser,
            // and the locked field is named by the measure type string.
            RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
                @Override
                public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                    if (response.isSuccessful()) {
                        RestClient.getInstance().getProfileFieldService()
                                .putLockedField(String.valueOf(response.body().get(0).getId()), new FieldRequest(measureItem.getTypeMeasure()))
                                .enqueue(new Callback<Object>() {
                                    @Override
                                    public void onResponse(Call<Object> call, Response<Object> response) {
                                        if (response.isSuccessful()) {
                                            Log.d(TAG, "Champ bien verrouillé");

                                            // The value is saved again once the lock is accepted
                                            // (the field's TextWatcher, where it has one, already
                                            // sent the text); if an earlier call fails, the field
                                            // stays unlocked and the text stays red.
                                            changeDatabaseValue(measureItem);

                                            // The item is marked locked only at this point. A
                                            // failed lock leaves it unlocked in measureItems, so
                                            // the next tap opens the input dialog again rather
                                            // than the unlock prompt.
                                            measureItem.setLocked(true);

                                            isModified = true;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Object> call, Throwable t) {
                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Sends one measure in server units: lengths as cm and weight as kg, converting from the
     * display unit when needed. String.valueOf keeps full double precision, unlike the two-decimal
     * label text. An unknown type still sends a request, with no field set.
     */
    private void changeDatabaseValue(MeasureItem measureItem) {
        ProfileRequest profileRequest = new ProfileRequest();

        switch (measureItem.getTypeMeasure()) {
            case HEAD:
                if (size == Size.CM) {
                    profileRequest.setHead(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    // Inch example: 40 inches becomes 40 / 0.39370078740157477 = 101.6 cm.
                    profileRequest.setHead(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case COLLAR:
                if (size == Size.CM) {
                    profileRequest.setCollar(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setCollar(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case CHEST:
                if (size == Size.CM) {
                    profileRequest.setChest(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setChest(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case BUST:
                if (size == Size.CM) {
                    profileRequest.setBust(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setBust(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case WAIST:
                if (size == Size.CM) {
                    profileRequest.setWaist(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setWaist(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case SLEEVE:
                if (size == Size.CM) {
                    profileRequest.setSleeve(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setSleeve(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case HIPS:
                if (size == Size.CM) {
                    profileRequest.setHips(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setHips(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case HEIGHT:
                if (size == Size.CM) {
                    profileRequest.setHeight(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setHeight(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case THIGH:
                if (size == Size.CM) {
                    profileRequest.setThigh(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setThigh(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case LEGS:
                if (size == Size.CM) {
                    profileRequest.setLegs(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setLegs(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case FEET:
                if (size == Size.CM) {
                    profileRequest.setFeet(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setFeet(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case INSEAM:
                if (size == Size.CM) {
                    profileRequest.setInseam(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    profileRequest.setInseam(String.valueOf(convertInchToCm(measureItem.getValueMeasure())));
                }
                break;
            case WEIGHT:
                if (weight == Weight.KG) {
                    profileRequest.setWeight(String.valueOf(measureItem.getValueMeasure()));
                } else {
                    // Lb example: 150 lb becomes 150 / 2.2046226218487757, about 68.04 kg.
                    profileRequest.setWeight(String.valueOf(convertLbToKg(measureItem.getValueMeasure())));
                }
                break;
            default:
                break;
        }

        // The request is built before the id lookup and captured by the callback. The update goes
        // to the first profile id listed for the user id from Utils.getIdUser.
        RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
            @Override
            public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                if (response.isSuccessful()) {
                    RestClient.getInstance()
                            .getProfileService()
                            .updateProfile(String.valueOf(response.body().get(0).getId()), profileRequest)
                            .enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> call, Response<Object> response) {
                                    if (!isAdded()) return;
                                    if (response.isSuccessful()) {
                                        // The toast only appears while the fragment is still
                                        // attached.
                                        Toast.makeText(getContext(), R.string.modification_done, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Object> call, Throwable t) {
                                    Log.e(TAG, String.valueOf(t.getMessage()));
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Positions labels over the man picture as percentages of the picture's current size. Int
     * expressions use integer division, so a width of 1080 gives X = 1080 * 62 / 100 = 669 and a
     * minimum width of 64. Expressions with an f literal are computed in float. Bust is hidden,
     * and a label whose X or Y is not set keeps the layout's value on that axis.
     */
    private void placeMeasureItemsForMan() {
        int totalHeight = backgroundImageLayout.getHeight();
        int totalWidth = backgroundImageLayout.getWidth();

        tvHead.setY(0);
        // Head is centred on 62% of the width by subtracting half its own width. That width is 0
        // if the label has not been measured yet.
        tvHead.setX(((totalWidth * 62 / 100)) - (tvHead.getWidth() / 2));
        tvHead.setMinWidth(totalWidth * 6 / 100);

        tvCollar.setY(totalHeight * 12f / 100);
        tvCollar.setX(((totalWidth * 62 / 100)) - (tvCollar.getWidth() / 2));
        tvCollar.setMinWidth(totalWidth * 6 / 100);

        tvChest.setY(totalHeight * 27 / 100);
        tvChest.setMinWidth(totalWidth * 6 / 100);

        // The man figure has no bust measure. GONE also removes the label from layout.
        tvBust.setVisibility(View.GONE);

        tvWaist.setY(totalHeight * 37.5f / 100);
        tvWaist.setMinWidth(totalWidth * 6 / 100);

        tvHips.setY(totalHeight * 46f / 100);
        tvHips.setMinWidth(totalWidth * 6 / 100);

        tvSleeve.setY(totalHeight * 29 / 100);
        tvSleeve.setX(totalWidth * 26 / 100);
        tvSleeve.setMinWidth(totalWidth * 6 / 100);

        tvHeight.setX(totalWidth * 84 / 100);
        tvHeight.setMinWidth(totalWidth * 6 / 100);

        tvThigh.setY(totalHeight * 60f / 100);
        tvThigh.setX(totalWidth * 52 / 100);
        tvThigh.setMinWidth(totalWidth * 6 / 100);

        tvLegs.setX(totalWidth * 32 / 100);
        tvLegs.setY(totalHeight * 68 / 100);
        tvLegs.setMinWidth(totalWidth * 6 / 100);

        tvFeet.setX(totalWidth * 64 / 100);
        tvFeet.setY(totalHeight * 92f / 100);
        tvFeet.setMinWidth(totalWidth * 6 / 100);

        tvInseam.setMinWidth(totalWidth * 6 / 100);
        tvInseam.setX(totalWidth * 45 / 100);
        tvInseam.setY(totalHeight * 70 / 100);

        tvWeight.setMinWidth(totalWidth * 6 / 100);
        // The weight label is placed from the scale picture. X is the picture's left edge plus
        // half its width, and Y is its top plus half its width plus a tenth of the label's own
        // height. For example, a picture at (40, 900) that is 200 wide and a label 50 high give X
        // = 140 and Y = 1005.
        tvWeight.setY((weightImageView.getY() + (weightImageView.getWidth() * 0.5f)) + (tvWeight.getHeight() * 0.1f));
        tvWeight.setX(weightImageView.getX() + (weightImageView.getWidth() * 0.5f));
    }

    /**
     * Same scheme for the woman picture, with its own percentages. Bust is shown and placed, and
     * several values use float literals; for example, height at 84.5% of a width of 1080 gives
     * 912.6.
     */
    private void placeMeasureItemsForWoman() {
        int totalHeight = backgroundImageLayout.getHeight();
        int totalWidth = backgroundImageLayout.getWidth();

        tvHead.setY(0);
        tvHead.setX(((totalWidth * 62 / 100)) - (tvHead.getWidth() / 2));
        tvHead.setMinWidth(totalWidth * 6 / 100);

        tvCollar.setY(totalHeight * 10 / 100);
        tvCollar.setX(((totalWidth * 62 / 100)) - (tvCollar.getWidth() / 2));
        tvCollar.setMinWidth(totalWidth * 6 / 100);

        tvChest.setY(totalHeight * 22f / 100);
        tvChest.setMinWidth(totalWidth * 6 / 100);

        // Made visible explicitly, undoing the GONE that the man layout sets.
        tvBust.setVisibility(View.VISIBLE);
        tvBust.setY(totalHeight * 28 / 100);
        tvBust.setMinWidth(totalWidth * 6 / 100);

        tvWaist.setY(totalHeight * 34 / 100);
        tvWaist.setMinWidth(totalWidth * 6 / 100);

        tvSleeve.setX(totalWidth * 26 / 100);
        tvSleeve.setY(totalHeight * 29 / 100);
        tvSleeve.setMinWidth(totalWidth * 6 / 100);

        tvHips.setY(totalHeight * 42.5f / 100);
        tvHips.setMinWidth(totalWidth * 6 / 100);

        tvHeight.setX(totalWidth * 84.5f / 100);
        tvHeight.setMinWidth(totalWidth * 6 / 100);

        tvThigh.setX(totalWidth * 50f / 100);
        tvThigh.setY(totalHeight * 53f / 100);
        tvThigh.setMinWidth(totalWidth * 6 / 100);

        tvLegs.setX(totalWidth * 32.5f / 100);
        tvLegs.setY(totalHeight * 66 / 100);
        tvLegs.setMinWidth(totalWidth * 6 / 100);

        tvFeet.setX(totalWidth * 60 / 100);
        tvFeet.setY(totalHeight * 92f / 100);
        tvFeet.setMinWidth(totalWidth * 6 / 100);

        tvInseam.setX(totalWidth * 46 / 100);
        tvInseam.setY(totalHeight * 68 / 100);
        tvInseam.setMinWidth(totalWidth * 6 / 100);

        tvWeight.setMinWidth(totalWidth * 6 / 100);
        tvWeight.setY((weightImageView.getY() + (weightImageView.getWidth() * 0.5f)) + (tvWeight.getHeight() * 0.1f));
        tvWeight.setX(weightImageView.getX() + (weightImageView.getWidth() * 0.5f));
    }

    /**
     * Multiplies the stored lb by 0.45359237, so 154.32 lb becomes about 70.0 kg. The labels are
     * then re-rendered with the watchers held off.
     */
    private void convertWeightInKg() {
        measureItems.get(tvWeight).setValueMeasure(measureItems.get(tvWeight).getValueMeasure() * ONE_LB_IN_KG);
        weight = Weight.KG;
        loadMeasures();
    }

    /**
     * Divides the stored kg by 0.45359237, so 70 kg becomes about 154.32 lb, shown as "154.32".
     */
    private void convertWeightInLb() {
        measureItems.get(tvWeight).setValueMeasure(measureItems.get(tvWeight).getValueMeasure() / ONE_LB_IN_KG);
        weight = Weight.LB;
        loadMeasures();
    }

    /**
     * Used when an unlock returns a value in cm and the screen is in inches: 254 cm gives 100.
     */
    private double convertCmToInch(double cm) {
        return cm / ONE_INCH_IN_CM;
    }

    /**
     * Divides by 1/2.54, so 1 inch gives 2.54 cm.
     */
    private double convertInchToCm(double inch) {
        return inch / 0.39370078740157477;
    }

    private double convertKgToLb(double kg) {
        return kg / ONE_LB_IN_KG;
    }

    /**
     * Divides by 1/0.45359237, so 1 lb gives 0.45359237 kg.
     */
    private double convertLbToKg(double lb) {
        return lb / 2.2046226218487757;
    }

    /**
     * Sends a partial profile update to profileMeasureId; the watchers call it with one field
     * filled. Success shows a toast if the fragment is still attached, and failure only prints the
     * stack trace. Either way the label keeps the new text.
     */
    private void setMeasureBDD(ProfileRequest profileRequest) {
        RestClient.getInstance().getProfileService().updateProfile(profileMeasureId, profileRequest).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), getString(R.string.modification_done), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Factory that stores the arguments onViewCreated reads. Using arguments keeps them across
     * fragment re-creation, which plain fields set through a constructor would not.
     */
    public static FragmentMeasureDetail newInstance(int idUser, boolean canModify) {
        FragmentMeasureDetail fragmentMeasureDetail = new FragmentMeasureDetail();
        Bundle bundle = new Bundle();
        bundle.putInt(USER_ID, idUser);
        bundle.putBoolean(CAN_MODIFY, canModify);
        fragmentMeasureDetail.setArguments(bundle);
        return fragmentMeasureDetail;
    }

    /**
     * Display units for weight and lengths; values sent to the server are converted to KG and CM.
     */
    private enum Weight {KG, LB}

    private enum Size {INCH, CM}
}
