/*
 * Android fragment for the last sign-up step: the user picks a brand and size for one or more
 * tops, bottoms and shoes, enters a height, and the fragment then creates the account over REST.
 * Each garment row is a copy of one selection layout holding a brand button and a size spinner.
 * Brand lists come from a content provider filtered by gender, a brand is picked in a reusable
 * dialog per category, and the size spinner is refilled from the size-guide provider on each tap.
 * The validate button checks every row and the height, gathers the chosen size row ids and sends
 * one create-user request with the identity data received as arguments. On success it may chain a
 * picture upload and a profile update before asking MainNavigationActivity to connect; if the
 * server reports the user as already signed in, a dialog can take another email and retry.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArraySet;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.AvailableResponse;
import com.dalnonia.SMXL.data.rest.model.CreateUserRequest;
import com.dalnonia.SMXL.data.rest.model.GarmentRequest;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileRequest;
import com.dalnonia.SMXL.data.rest.model.PutPictureResponse;
import com.dalnonia.SMXL.data.rest.model.SignInResponse;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.dalnonia.SMXL.model.Height;
import com.dalnonia.SMXL.model.HeightUnit;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.ui.adapter.BrandSelectionListAdapter;
import com.dalnonia.SMXL.ui.adapter.NothingSelectedSpinnerAdapter;
import com.dalnonia.SMXL.utils.MD5;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is also the BrandSelectionListAdapter callback target, so a brand tap in any of the
 * three brand dialogs arrives in onBrandSelected.
 */
public class FragmentSetGarmentSizes extends Fragment implements BrandSelectionListAdapter.Callbacks {
    /**
     * Log tag taken from the simple class name and used by every Log call here.
     */
    private static final String TAG = FragmentSetGarmentSizes.class.getSimpleName();

    /**
     * Bundle keys written by the two newInstanceAccount factories and read back in onViewCreated;
     * a key missing from the bundle reads back as null, or 0 for the gender int.
     */
    private static final String ID_FACEBOOK = "facebook";
    private static final String GENDER = "gender";
    private static final String LASTNAME = "lastname";
    private static final String FIRSTNAME = "firstname";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String BIRTHDAY = "birthday";
    private static final String FILE_PATH = "filePath";

    /**
     * Garment type values passed as the third selection argument of the size query in
     * determinateSizeAdapter, one per category.
     */
    private static final String TSHIRT = "TSHIRT";
    private static final String PANTS = "PANTALON";
    private static final String SHOES = "CHAUSSURES";

    /**
     * Each add button appends an extra row to its category. buttonValidate also serves as a
     * readiness cue through its alpha: 1 when all rows look filled and 0.6 otherwise.
     */
    private Button buttonAddTop;
    private Button buttonAddBot;
    private Button buttonAddShoes;
    private Button buttonHeight;
    private Button buttonValidate;

    /**
     * Brand picker dialogs. Each stays null until manageBrandDialog first opens it for its
     * category; it is then kept and only hidden, so later opens reuse it.
     */
    private Dialog dialogBot;
    private Dialog dialogTop;
    private Dialog dialogShoes;

    /**
     * Recycler views inside the brand dialogs, each bound to the matching brand adapter when its
     * dialog is built.
     */
    private FastScrollRecyclerView topBrands;
    private FastScrollRecyclerView botBrands;
    private FastScrollRecyclerView shoesBrands;

    /**
     * Sign-up values copied from the arguments. lastname, firstname, email and password are
     * trimmed when the request is built; a null idFacebook or filePath selects the path without a
     * Facebook id or without a picture upload.
     */
    private String idFacebook;
    private String lastname;
    private String firstname;
    private String email;
    private String password;
    private String birthday;
    private String filePath;
    /**
     * Parsed form of birthday. It stays null when there are no arguments or the text does not
     * match dd/MM/yyyy, and is then sent as null.
     */
    private Date birthdayDate;
    /**
     * Gender code from the arguments, used both as a selection argument in every provider query
     * and in the create-user request.
     */
    private int gender;

    /**
     * Set only by the OK button of the height dialog; validation refuses to proceed while it is
     * null.
     */
    private Height height;

    /**
     * One-entry adapter holding an empty string. Every size spinner shares it as the content shown
     * before a brand is chosen or after the brand changes.
     */
    private ArrayAdapter<String> defaultAdapter;

    /**
     * One brand adapter per category. Each keeps a current button, set through setCurrentButton,
     * and reports picks back through onBrandSelected.
     */
    private BrandSelectionListAdapter brandTopAdapter;
    private BrandSelectionListAdapter brandBotAdapter;
    private BrandSelectionListAdapter brandShoesAdapter;

    /**
     * The last size spinner that reopened a reused brand dialog in its category; onBrandSelected
     * resets this spinner when the picked brand belongs to that category.
     */
    private Spinner topSpinner;
    private Spinner botSpinner;
    private Spinner shoesSpinner;

    /**
     * Brand items of each category as loaded from the provider. They are searched by name to turn
     * a brand button's text into a brand id, and tested with contains in onBrandSelected.
     */
    private List<BrandSelectionItem> brandsTop;
    private List<BrandSelectionItem> brandsBot;
    private List<BrandSelectionItem> brandsShoes;

    /**
     * Column-to-view mapping for the size adapters: the universalSize column of each size row is
     * shown in the custom_spinner_item text view.
     */
    private final String[] adapterCols = new String[]{"universalSize"};
    private final int[] adapterRowViews = new int[]{R.id.custom_spinner_item};

    /**
     * Inflates the screen layout without attaching it to the container; all wiring happens in
     * onViewCreated once the view exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_garment_sizes, container, false);
    }

    /**
     * Sets up the whole screen: reads the arguments, loads the three brand lists, builds the first
     * row of each category, wires the add, height and validate buttons, and runs the sign-up
     * requests when validate is pressed.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar title lives in the hosting activity's layout, so it is looked up there and
        // cleared; the cast requires an AppCompatActivity host.
        TextView toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText("");

        buttonAddTop = view.findViewById(R.id.fragment_set_garment_sizes_button_add_top);
        buttonAddBot = view.findViewById(R.id.fragment_set_garment_sizes_button_add_bot);
        buttonHeight = view.findViewById(R.id.fragment_set_garment_sizes_height_button);
        buttonAddShoes = view.findViewById(R.id.fragment_set_garment_sizes_button_add_shoes);
        buttonValidate = view.findViewById(R.id.fragment_set_garment_sizes_button_validate);

        // Without arguments every sign-up field keeps its default (null strings, gender 0), and
        // the provider queries then run with gender "0".
        if (getArguments() != null) {
            gender = getArguments().getInt(GENDER);
            lastname = getArguments().getString(LASTNAME);
            firstname = getArguments().getString(FIRSTNAME);
            email = getArguments().getString(EMAIL);
            password = getArguments().getString(PASSWORD);
            birthday = getArguments().getString(BIRTHDAY);
            idFacebook = getArguments().getString(ID_FACEBOOK);
            filePath = getArguments().getString(FILE_PATH);

            // The pattern reads day, then month, then a four-digit year. A ParseException only
            // prints its stack trace and leaves birthdayDate null.
            try {
                birthdayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // An informational dialog with a single OK button appears each time the view is created.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.inform_garments))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();

        // Each category has its own container, and every child added to it is one garment row;
        // allGarmentsFull and getAllSizes walk these children.
        final ViewGroup fragmentTopContainer = view.findViewById(R.id.fragment_set_garment_sizes_fragment_top_container);
        final ViewGroup fragmentBotContainer = view.findViewById(R.id.fragment_set_garment_sizes_fragment_bot_container);
        final ViewGroup fragmentShoesContainer = view.findViewById(R.id.fragment_set_garment_sizes_fragment_shoes_container);

        // All three rows come from the same layout, so each holds a brand button and a size
        // spinner with the same ids. That shared id pair is what lets later code find them in any
        // row.
        View viewInflatedTop = View.inflate(getContext(), R.layout.fragment_set_garment_selection, null);
        View viewInflatedBot = View.inflate(getContext(), R.layout.fragment_set_garment_selection, null);
        View viewInflatedShoes = View.inflate(getContext(), R.layout.fragment_set_garment_selection, null);

        // Brand lists per category come from the brand provider under "brands/top", "brands/bot"
        // and "brands/shoes". The gender is the only selection argument, with no projection,
        // selection text or sort order.
        Cursor cursorTop = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "brands/top"),
                null,
                null,
                new String[]{String.valueOf(gender)},
                null);

        Cursor cursorBot = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "brands/bot"),
                null,
                null,
                new String[]{String.valueOf(gender)},
                null);

        Cursor cursorShoes = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "brands/shoes"),
                null,
                null,
                new String[]{String.valueOf(gender)},
                null);

        // The lists must exist before loadBrandList appends to them and before the adapters
        // receive them.
        brandsBot = new ArrayList<>();
        brandsShoes = new ArrayList<>();
        brandsTop = new ArrayList<>();

        loadBrandList(cursorTop, brandsTop);
        loadBrandList(cursorBot, brandsBot);
        loadBrandList(cursorShoes, brandsShoes);

        // Each adapter receives its category list and this fragment as the callback target for
        // brand picks.
        brandTopAdapter = new BrandSelectionListAdapter(getContext(), brandsTop, this);
        brandBotAdapter = new BrandSelectionListAdapter(getContext(), brandsBot, this);
        brandShoesAdapter = new BrandSelectionListAdapter(getContext(), brandsShoes, this);

        final Button buttonBrandTop = viewInflatedTop.findViewById(R.id.fragment_set_garment_brand_button);
        final Button buttonBrandBot = viewInflatedBot.findViewById(R.id.fragment_set_garment_brand_button);
        final Button buttonBrandShoes = viewInflatedShoes.findViewById(R.id.fragment_set_garment_brand_button);

        // Each adapter starts out pointed at the brand button of its category's first row.
        brandTopAdapter.setCurrentButton(buttonBrandTop);
        brandBotAdapter.setCurrentButton(buttonBrandBot);
        brandShoesAdapter.setCurrentButton(buttonBrandShoes);

        final Spinner spinnerTopSize = viewInflatedTop.findViewById(R.id.fragment_set_garment_selection_spinner_size);
        final Spinner spinnerBotSize = viewInflatedBot.findViewById(R.id.fragment_set_garment_selection_spinner_size);
        final Spinner spinnerShoesSize = viewInflatedShoes.findViewById(R.id.fragment_set_garment_selection_spinner_size);

        // Brand buttons open the dialog of their category: 0 for tops, 1 for bottoms and 2 for
        // shoes, the codes manageBrandDialog switches on.
        buttonBrandTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageBrandDialog(0, buttonBrandTop, spinnerTopSize);
            }
        });
        buttonBrandBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageBrandDialog(1, buttonBrandBot, spinnerBotSize);
            }
        });
        buttonBrandShoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageBrandDialog(2, buttonBrandShoes, spinnerShoesSize);
            }
        });

        // An anonymous ArrayList subclass whose initializer adds one empty string, so the adapter
        // holds exactly one row.
        defaultAdapter = new ArrayAdapter<String>(getContext(), R.layout.custom_spinner_item, new ArrayList<String>() {{
            add("");
        }});

        defaultAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // Each spinner starts with the empty default wrapped in NothingSelectedSpinnerAdapter.
        // Shoes use their own placeholder layout; tops and bottoms share the size placeholder
        // layout.
        spinnerShoesSize.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                R.layout.custom_spinner_item_nothing_selected_shoe_size,
                getContext()));

        spinnerTopSize.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                R.layout.custom_spinner_item_nothing_selected_size,
                getContext()));

        spinnerBotSize.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                R.layout.custom_spinner_item_nothing_selected_size,
                getContext()));

        // The first rows are added to their containers only after their spinners have adapters.
        fragmentTopContainer.addView(viewInflatedTop);
        fragmentBotContainer.addView(viewInflatedBot);
        fragmentShoesContainer.addView(viewInflatedShoes);

        // One listener is shared by every size spinner, including those of rows added later, so
        // any selection anywhere re-evaluates the readiness cue.
        final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is treated as no size chosen and dims validate to 0.6.
                if (position != 0) {
                    // A real size in one row is not enough: if any container still has an
                    // incomplete row, validate keeps its current alpha. The alpha is only a cue,
                    // because the validate handler repeats the check itself.
                    if (allGarmentsFull(fragmentTopContainer) && allGarmentsFull(fragmentBotContainer) && allGarmentsFull(fragmentShoesContainer)) {
                        buttonValidate.setAlpha(1f);
                    }
                } else {
                    buttonValidate.setAlpha(0.6f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        // The size list is fetched lazily on each finger lift. With a brand chosen, the spinner
        // gets a fresh size adapter for that brand and the handler returns false, so the spinner
        // still handles the touch itself. With the placeholder brand text still showing, the
        // handler returns true, which consumes the touch so the list cannot open, and it shows a
        // toast.
        spinnerTopSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Other touch actions, such as the initial press, are passed on untouched.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The button shows the R.string.brand text until a brand is picked, so
                    // matching that string means no brand has been chosen yet.
                    if (!buttonBrandTop.getText().equals(getString(R.string.brand))) {
                        // The brand id is found by matching the button text against the brand
                        // names of the top list. If no name matches, id stays 0 and the size query
                        // runs for brand id "0".
                        int id = 0;
                        for (BrandSelectionItem b : brandsTop) {
                            if (b.getBrand().equals(buttonBrandTop.getText())) {
                                id = b.getId();
                                break;
                            }
                        }

                        // The new adapter wraps the sizes for this brand, the gender and the
                        // TSHIRT type, behind the same placeholder layout as before.
                        spinnerTopSize.setAdapter(new NothingSelectedSpinnerAdapter(determinateSizeAdapter(String.valueOf(id), TSHIRT),
                                R.layout.custom_spinner_item_nothing_selected_size,
                                getContext()));

                        return false;
                    } else {
                        Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same touch rule as the top spinner, using the bottoms list and the PANTS type.
        spinnerBotSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!buttonBrandBot.getText().equals(getString(R.string.brand))) {
                        int id = 0;
                        for (BrandSelectionItem b : brandsBot) {
                            if (b.getBrand().equals(buttonBrandBot.getText())) {
                                id = b.getId();
                                break;
                            }
                        }
                        spinnerBotSize.setAdapter(new NothingSelectedSpinnerAdapter(determinateSizeAdapter(String.valueOf(id), PANTS),
                                R.layout.custom_spinner_item_nothing_selected_size,
                                getContext()));

                        return false;
                    } else {
                        Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same touch rule for shoes, using the shoes list, the SHOES type and the shoe-size
        // placeholder layout.
        spinnerShoesSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!buttonBrandShoes.getText().equals(getString(R.string.brand))) {
                        int id = 0;
                        for (BrandSelectionItem b : brandsShoes) {
                            if (b.getBrand().equals(buttonBrandShoes.getText())) {
                                id = b.getId();
                                break;
                            }
                        }
                        spinnerShoesSize.setAdapter(new NothingSelectedSpinnerAdapter(determinateSizeAdapter(String.valueOf(id), SHOES),
                                R.layout.custom_spinner_item_nothing_selected_shoe_size,
                                getContext()));

                        return false;
                    } else {
                        Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }
        });

        spinnerTopSize.setOnItemSelectedListener(onItemSelectedListener);
        spinnerBotSize.setOnItemSelectedListener(onItemSelectedListener);
        spinnerShoesSize.setOnItemSelectedListener(onItemSelectedListener);

        // A new top row is added only when every existing top row already has a brand and a
        // selected size; otherwise a toast asks the user to fill the tops first.
        buttonAddTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allGarmentsFull(fragmentTopContainer)) {

                    // The new row repeats the first row's wiring: the empty default sizes, a brand
                    // button opening dialog 0, the lazy size touch rule and the shared selection
                    // listener.
                    View viewTopInflated = View.inflate(getContext(), R.layout.fragment_set_garment_selection, null);
                    final Button buttonBrand = viewTopInflated.findViewById(R.id.fragment_set_garment_brand_button);
                    final Spinner spinnerSize = viewTopInflated.findViewById(R.id.fragment_set_garment_selection_spinner_size);
                    spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                            R.layout.custom_spinner_item_nothing_selected_size,
                            getContext()));

                    // The top adapter is pointed at this newest brand button immediately.
                    brandTopAdapter.setCurrentButton(buttonBrand);
                    buttonBrand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manageBrandDialog(0, buttonBrand, spinnerSize);
                        }
                    });

                    spinnerSize.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                if (!buttonBrand.getText().equals(getString(R.string.brand))) {
                                    int id = 0;
                                    for (BrandSelectionItem b : brandsTop) {
                                        if (b.getBrand().equals(buttonBrand.getText())) {
                                            id = b.getId();
                                            break;
                                        }
                                    }
                                    spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(determinateSizeAdapter(String.valueOf(id), TSHIRT),
                                            R.layout.custom_spinner_item_nothing_selected_size,
                                            getContext()));

                                    return false;
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    spinnerSize.setOnItemSelectedListener(onItemSelectedListener);
                    fragmentTopContainer.addView(viewTopInflated);
                    // A fresh row is empty, so validate is dimmed until that row is filled.
                    buttonValidate.setAlpha(0.6f);
                } else {
                    Toast.makeText(getContext(), getString(R.string.fill_all_tops), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same add rule for bottoms, using dialog 1, the bottoms list and PANTS sizes.
        buttonAddBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allGarmentsFull(fragmentBotContainer)) {

                    View viewBotInflated = View.inflate(getContext(), R.layout.fragment_set_garment_selection, null);
                    final Button buttonBrand = viewBotInflated.findViewById(R.id.fragment_set_garment_brand_button);
                    final Spinner spinnerSize = viewBotInflated.findViewById(R.id.fragment_set_garment_selection_spinner_size);
                    spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                            R.layout.custom_spinner_item_nothing_selected_size,
                            getContext()));

                    buttonBrand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manageBrandDialog(1, buttonBrand, spinnerSize);
                        }
                    });

                    spinnerSize.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                if (!buttonBrand.getText().equals(getString(R.string.brand))) {
                                    int id = 0;
                                    for (BrandSelectionItem b : brandsBot) {
                                        if (b.getBrand().equals(buttonBrand.getText())) {
                                            id = b.getId();
                                            break;
                                        }
                                    }
                                    spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(determinateSizeAdapter(String.valueOf(id), PANTS),
                                            R.layout.custom_spinner_item_nothing_selected_size,
                                            getContext()));

                                    return false;
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    spinnerSize.setOnItemSelectedListener(onItemSelectedListener);
                    fragmentBotContainer.addView(viewBotInflated);
                    buttonValidate.setAlpha(0.6f);
                } else {
                    Toast.makeText(getContext(), getString(R.string.fill_all_bots), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same add rule for shoes, using dialog 2, the shoes list, SHOES sizes and the shoe
        // placeholder layout.
        buttonAddShoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allGarmentsFull(fragmentShoesContainer)) {

                    View viewShoesInflated = View.inflate(getContext(), R.layout.fragment_set_garment_selection, null);
                    final Button buttonShoes = viewShoesInflated.findViewById(R.id.fragment_set_garment_brand_button);
                    final Spinner spinnerSize = viewShoesInflated.findViewById(R.id.fragment_set_garment_selection_spinner_size);
                    spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                            R.layout.custom_spinner_item_nothing_selected_shoe_size,
                            getContext()));

                    buttonShoes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manageBrandDialog(2, buttonShoes, spinnerSize);
                        }
                    });

                    spinnerSize.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                if (!buttonShoes.getText().equals(getString(R.string.brand))) {
                                    int id = 0;
                                    for (BrandSelectionItem b : brandsShoes) {
                                        if (b.getBrand().equals(buttonShoes.getText())) {
                                            id = b.getId();
                                            break;
                                        }
                                    }
                                    spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(determinateSizeAdapter(String.valueOf(id), SHOES),
                                            R.layout.custom_spinner_item_nothing_selected_shoe_size,
                                            getContext()));

                                    return false;
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    spinnerSize.setOnItemSelectedListener(onItemSelectedListener);
                    fragmentShoesContainer.addView(viewShoesInflated);
                    buttonValidate.setAlpha(0.6f);
                } else {
                    Toast.makeText(getContext(), getString(R.string.fill_all_shoes), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each tap builds a new height dialog from a whole-part spinner, a fractional-part spinner
        // and a unit spinner.
        buttonHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialogHeight = new Dialog(getContext());
                dialogHeight.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogHeight.setContentView(R.layout.fragment_set_garment_popup_height);

                Button buttonCancel = dialogHeight.findViewById(R.id.popup_height_button_cancel);
                Button buttonOk = dialogHeight.findViewById(R.id.popup_height_button_ok);

                final Spinner spinnerInteger = dialogHeight.findViewById(R.id.popup_height_spinner_integer);
                final Spinner spinnerUnit = dialogHeight.findViewById(R.id.popup_height_spinner_unit);
                final Spinner spinnerDecimal = dialogHeight.findViewById(R.id.popup_height_spinner_decimal);

                // Labels run from "00" to "99". Values below 10 get a leading zero, so the two
                // spinners always join into a two-digit fraction.
                List<String> listInteger = new ArrayList<>();

                for (int i = 0; i < 100; i++) {
                    if (i < 10) {
                        listInteger.add("0" + String.valueOf(i));
                    } else {
                        listInteger.add(String.valueOf(i));
                    }
                }

                // One adapter serves both number spinners.
                ArrayAdapter<String> zeroToNinetyNineAdapter = new ArrayAdapter<>(getContext(), R.layout.custom_spinner_height_item, listInteger);

                spinnerInteger.setAdapter(zeroToNinetyNineAdapter);
                // The default selection is index 1 for the whole part and index 50 for the
                // fraction, so an untouched dialog reads "01" and "50", which gives 1.5.
                spinnerInteger.setSelection(1);

                spinnerDecimal.setAdapter(zeroToNinetyNineAdapter);
                spinnerDecimal.setSelection(50);

                // Unit labels come from HeightUnit.names(). The chosen label is stored as text in
                // Height and compared with HeightUnit.INCH at validation.
                ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(getContext(), R.layout.custom_spinner_height_item, HeightUnit.names());
                spinnerUnit.setAdapter(unitAdapter);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogHeight.dismiss();
                    }
                });

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The two labels are joined with a dot and parsed, so "05" and "09" give
                        // "05.09", which parses to 5.09. The fraction is always hundredths, never
                        // tenths.
                        Float value = Float.valueOf(spinnerInteger.getSelectedItem() + "." + spinnerDecimal.getSelectedItem());
                        String unit = String.valueOf(spinnerUnit.getSelectedItem());
                        height = new Height(value, unit);
                        // The button text uses the parsed float, so leading and trailing zeros
                        // disappear: the default shows "1.5" followed by the unit.
                        buttonHeight.setText(String.format("%s %s", String.valueOf(value), unit));

                        Log.d(TAG, height.toString());

                        dialogHeight.dismiss();
                    }
                });

                dialogHeight.show();
            }
        });

        // Validation repeats the row checks instead of trusting the button's alpha, and it also
        // requires a height. If anything is missing, only a toast is shown.
        buttonValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allGarmentsFull(fragmentTopContainer) && allGarmentsFull(fragmentBotContainer) && allGarmentsFull(fragmentShoesContainer) && height != null) {
                    // Sizes are collected category by category. Each getAllSizes set drops repeats
                    // within its category, so two top rows with the same size row give a single
                    // garment entry.
                    List<Integer> listIdGarments = new ArrayList<>();
                    listIdGarments.addAll(getAllSizes(fragmentTopContainer));
                    listIdGarments.addAll(getAllSizes(fragmentBotContainer));
                    listIdGarments.addAll(getAllSizes(fragmentShoesContainer));
                    // One GarmentRequest is built per collected size row id, in category blocks
                    // ordered tops, bottoms, shoes.
                    GarmentRequest[] garmentRequests = new GarmentRequest[listIdGarments.size()];
                    for (int i = 0; i < listIdGarments.size(); i++) {
                        garmentRequests[i] = new GarmentRequest(listIdGarments.get(i));
                    }
                    // Conversion to centimetres: an INCH unit multiplies by 2.54, and any other
                    // unit multiplies by 100. For example, the default 1.5 in a non-inch unit
                    // becomes 150, and 5.09 in inches becomes about 12.93.
                    double heightInCm;
                    if (height.getUnit().equals(HeightUnit.INCH.toString())) {
                        heightInCm = height.getValue() * 2.54;
                    } else {
                        heightInCm = height.getValue() * 100;
                    }
                    // Text fields are trimmed before sending, and the password is passed through
                    // MD5.encode instead of being sent as typed.
                    CreateUserRequest createUserRequest = new CreateUserRequest(gender,
                            lastname.trim(),
                            firstname.trim(),
                            email.trim(),
                            MD5.encode(password.trim()),
                            birthdayDate, garmentRequests, heightInCm);

                    // With a Facebook id, the request also carries that id and an avatar address
                    // built from it on the Facebook Graph picture endpoint.
                    if (idFacebook != null) {
                        createUserRequest.setIdFacebook(idFacebook.trim());
                        createUserRequest.setAvatar("http://graph.facebook.com/" + idFacebook.trim() + "/picture?type=large");
                    }

                    // The call is asynchronous. Its callbacks can run after the fragment has left
                    // its activity, which is why the outer ones check isAdded before touching the
                    // UI.
                    RestClient.getInstance().getUserService().createUser(createUserRequest).enqueue(new Callback<SignInResponse>() {
                        @Override
                        public void onResponse(Call<SignInResponse> call, final Response<SignInResponse> createUserResponse) {
                            // A detached fragment ignores the result entirely.
                            if (!isAdded()) return;
                            // Two outcomes get handling: a successful creation, and a creation
                            // refused because the user is already signed in. An unsuccessful HTTP
                            // response, or a body that reports neither, leads to no visible
                            // action.
                            if (createUserResponse.isSuccessful()) {
                                if (createUserResponse.body().isSuccess()) {
                                    // Without a picture path the new user is connected at once;
                                    // with a path, the avatar chain runs first.
                                    if (filePath != null) {
                                        // The avatar chain fetches the id of the user's principal
                                        // profile, uploads the file to that profile, then stores
                                        // the returned URL as the profile avatar. Every failed or
                                        // unsuccessful step ends in connectWithoutAvatar, so once
                                        // the account exists a connection is attempted on every
                                        // path.
                                        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(createUserResponse.body().getIdUser())).enqueue(new Callback<IDResponse>() {
                                            @Override
                                            public void onResponse(Call<IDResponse> call, final Response<IDResponse> responseId) {
                                                if (responseId.isSuccessful()) {
                                                    // The upload body is built from the file at filePath
                                                    // with a generic image media type, under form field
                                                    // "file" with the file's own name.
                                                    File file = new File(filePath);
                                                    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
                                                    final MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
                                                    // The format part is the text after the last dot, so
                                                    // "photo.jpg" gives "jpg". A name without a dot
                                                    // yields the whole name, because lastIndexOf returns
                                                    // -1 and the substring starts at 0.
                                                    RequestBody format = RequestBody.create(MediaType.parse("text/plain"), file.getName().substring(file.getName().lastIndexOf('.') + 1));

                                                    // The upload targets the profile id from the
                                                    // previous step, not the user id.
                                                    RestClient.getInstance().getPictureService().postPicture(String.valueOf(responseId.body().getId()), body, format).enqueue(new Callback<PutPictureResponse>() {
                                                        @Override
                                                        public void onResponse(Call<PutPictureResponse> call, Response<PutPictureResponse> response) {
                                                            if (response.isSuccessful()) {
                                                                ProfileRequest profileRequest = new ProfileRequest();
                                                                profileRequest.setAvatar(response.body().getUrl());
                                                                RestClient.getInstance().getProfileService().updateProfile(String.valueOf(responseId.body().getId()), profileRequest).enqueue(new Callback<Object>() {
                                                                    @Override
                                                                    public void onResponse(Call<Object> call, Response<Object> response) {
                                                                        // Only a successful profile update connects
                                                                        // directly, and connect is skipped when the host is
                                                                        // not a MainNavigationActivity.
                                                                        if (response.isSuccessful()) {
                                                                            if (getActivity() instanceof MainNavigationActivity) {
                                                                                ((MainNavigationActivity) getActivity()).connect(createUserResponse.body().getIdUser());
                                                                            }
                                                                        } else {
                                                                            // The profile update was refused, but the account
                                                                            // exists, so the user is told and connected anyway.
                                                                            connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<Object> call, Throwable t) {
                                                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                                                        connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                    }
                                                                });
                                                            } else {
                                                                connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<PutPictureResponse> call, Throwable t) {
                                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                                            connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                        }
                                                    });
                                                } else {
                                                    connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<IDResponse> call, Throwable t) {
                                                Log.e(TAG, String.valueOf(t.getMessage()));
                                                connectWithoutAvatar(createUserResponse.body().getIdUser());
                                            }
                                        });
                                    } else if (getActivity() instanceof MainNavigationActivity) {
                                        ((MainNavigationActivity) getActivity()).connect(createUserResponse.body().getIdUser());
                                    }
                                } else if (createUserResponse.body().isUserAlreadySignIn()) {
                                    // The builder and container are created before the email check
                                    // so the response handler can fill the container.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    LinearLayout linearLayout = new LinearLayout(getContext());
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                                    // Checks whether the original email is still free. If it is
                                    // taken, an email field layout is added and its text view
                                    // names the taken address. If it is free, no field is added,
                                    // the dialog shows only its buttons, and OK then does nothing.
                                    RestClient.getInstance().getUserService().isEmailAvailable(email.trim()).enqueue(new Callback<AvailableResponse>() {
                                        @Override
                                        public void onResponse(Call<AvailableResponse> call, final Response<AvailableResponse> response) {
                                            // Same detach check as the outer callback.
                                            if (!isAdded()) return;
                                            if (response.isSuccessful()) {
                                                if (!response.body().isAvailable()) {
                                                    View dialoAlreadyUsedEmail = View.inflate(getContext(), R.layout.email_field, null);
                                                    linearLayout.addView(dialoAlreadyUsedEmail);
                                                }

                                                builder.setView(linearLayout);

                                                // These lookups return null when the email field
                                                // layout was not added, which is what the null
                                                // checks below test.
                                                final EditText editTextEmail = linearLayout.findViewById(R.id.email_field_edittext);
                                                TextView textViewEmail = linearLayout.findViewById(R.id.email_field_textview);

                                                if (editTextEmail != null && textViewEmail != null) {
                                                    // already_used is formatted with the trimmed
                                                    // original email.
                                                    textViewEmail.setText(getString(R.string.already_used, email.trim()));
                                                }

                                                // The listeners are null here because the positive
                                                // button gets its real listener in onShow.
                                                builder.setPositiveButton(android.R.string.ok, null)
                                                        .setNegativeButton(android.R.string.no, null);

                                                final AlertDialog dialog = builder.create();

                                                // The positive button's listener is replaced after
                                                // the dialog is shown, so tapping OK no longer
                                                // closes the dialog by itself. The dialog stays open
                                                // through the availability check and is dismissed
                                                // only at the end of a successful retry.
                                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                                                    @Override
                                                    public void onShow(DialogInterface dialog) {
                                                        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                                        button.setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View view) {
                                                                if (editTextEmail != null && textViewEmail != null) {
                                                                    // An empty or blank entry only sets an empty_field
                                                                    // error on the field.
                                                                    if (!editTextEmail.getText().toString().trim().isEmpty()) {
                                                                        RestClient.getInstance().getUserService().isEmailAvailable(editTextEmail.getText().toString().trim()).enqueue(new Callback<AvailableResponse>() {
                                                                            @Override
                                                                            public void onResponse(Call<AvailableResponse> call, Response<AvailableResponse> response) {
                                                                                if (!isAdded()) return;
                                                                                // A taken address sets an error and keeps the dialog
                                                                                // open for another attempt.
                                                                                if (response.isSuccessful()) {
                                                                                    if (!response.body().isAvailable()) {
                                                                                        editTextEmail.setError(getString(R.string.email_not_available));
                                                                                    } else {
                                                                                        // The retry reuses everything from the first attempt
                                                                                        // except the email, which comes from the dialog
                                                                                        // field; the garments and height are the ones
                                                                                        // computed in the enclosing handler.
                                                                                        CreateUserRequest createUserRequestMoreEmail = new CreateUserRequest(gender,
                                                                                                lastname.trim(),
                                                                                                firstname.trim(),
                                                                                                editTextEmail.getText().toString().trim(),
                                                                                                MD5.encode(password.trim()),
                                                                                                birthdayDate, garmentRequests, heightInCm);

                                                                                        if (idFacebook != null) {
                                                                                            createUserRequestMoreEmail.setIdFacebook(idFacebook.trim());
                                                                                            createUserRequestMoreEmail.setAvatar("http://graph.facebook.com/" + idFacebook.trim() + "/picture?type=large");
                                                                                        }

                                                                                        RestClient.getInstance().getUserService().createUser(createUserRequestMoreEmail).enqueue(new Callback<SignInResponse>() {
                                                                                            @Override
                                                                                            public void onResponse(Call<SignInResponse> call, final Response<SignInResponse> createUserResponse) {
                                                                                                // Only a successful creation is acted on here; an
                                                                                                // unsuccessful retry response leaves the dialog open
                                                                                                // with no message.
                                                                                                if (createUserResponse.isSuccessful() && createUserResponse.body().isSuccess()) {
                                                                                                    if (filePath != null) {
                                                                                                        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(createUserResponse.body().getIdUser())).enqueue(new Callback<IDResponse>() {
                                                                                                            @Override
                                                                                                            public void onResponse(Call<IDResponse> call, final Response<IDResponse> responseId) {
                                                                                                                if (responseId.isSuccessful()) {
                                                                                                                    File file = new File(filePath);
                                                                                                                    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
                                                                                                                    final MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
                                                                                                                    RequestBody format = RequestBody.create(MediaType.parse("text/plain"), file.getName().substring(file.getName().lastIndexOf('.') + 1));

                                                                                                                    RestClient.getInstance().getPictureService().postPicture(String.valueOf(responseId.body().getId()), body, format).enqueue(new Callback<PutPictureResponse>() {
                                                                                                                        @Override
                                                                                                                        public void onResponse(Call<PutPictureResponse> call, Response<PutPictureResponse> response) {
                                                                                                                            if (response.isSuccessful()) {
                                                                                                                                ProfileRequest profileRequest = new ProfileRequest();
                                                                                                                                profileRequest.setAvatar(response.body().getUrl());
                                                                                                                                RestClient.getInstance().getProfileService().updateProfile(String.valueOf(responseId.body().getId()), profileRequest).enqueue(new Callback<Object>() {
                                                                                                                                    @Override
                                                                                                                                    public void onResponse(Call<Object> call, Response<Object> response) {
                                                                                                                                        if (response.isSuccessful()) {
                                                                                                                                            if (getActivity() instanceof MainNavigationActivity) {
                                                                                                                                                ((MainNavigationActivity) getActivity()).connect(createUserResponse.body().getIdUser());
                                                                                                                                            }
                                                                                                                                            // Every end of the retry's avatar chain dismisses
                                                                                                                                            // the dialog, either after connecting or after
                                                                                                                                            // connectWithoutAvatar.
                                                                                                                                            dialog.dismiss();
                                                                                                                                        } else {
                                                                                                                                            connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                                                                                            dialog.dismiss();
                                                                                                                                        }
                                                                                                                                    }

                                                                                                                                    @Override
                                                                                                                                    public void onFailure(Call<Object> call, Throwable t) {
                                                                                                                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                                                                                                                        connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                                                                                        dialog.dismiss();
                                                                                                                                    }
                                                                                                                                });
                                                                                                                            } else {
                                                                                                                                connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                                                                                dialog.dismiss();
                                                                                                                            }
                                                                                                                        }

                                                                                                                        @Override
                                                                                                                        public void onFailure(Call<PutPictureResponse> call, Throwable t) {
                                                                                                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                                                                                                            connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                                                                            dialog.dismiss();
                                                                                                                        }
                                                                                                                    });
                                                                                                                } else {
                                                                                                                    connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                                                                    dialog.dismiss();
                                                                                                                }
                                                                                                            }

                                                                                                            @Override
                                                                                                            public void onFailure(Call<IDResponse> call, Throwable t) {
                                                                                                                Log.e(TAG, String.valueOf(t.getMessage()));
                                                                                                                connectWithoutAvatar(createUserResponse.body().getIdUser());
                                                                                                                dialog.dismiss();
                                                                                                            }
                                                                                                        });
                                                                                                    } else {
                                                                                                        // With no picture, the user is connected right away
                                                                                                        // and the dialog is closed.
                                                                                                        if (getActivity() instanceof MainNavigationActivity) {
                                                                                                            ((MainNavigationActivity) getActivity()).connect(createUserResponse.body().getIdUser());
                                                                                                        }
                                                                                                        dialog.dismiss();
                                                                                                    }
                                                                                                }
                                                                                            }

                                                                                            // A network failure of the retry is only logged, and
                                                                                            // the dialog stays open.
                                                                                            @Override
                                                                                            public void onFailure(Call<SignInResponse> call, Throwable t) {
                                                                                                Log.e(TAG, String.valueOf(t.getMessage()));
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure(Call<AvailableResponse> call, Throwable t) {
                                                                                Log.e(TAG, String.valueOf(t.getMessage()));
                                                                            }
                                                                        });
                                                                    } else {
                                                                        editTextEmail.setError(getString(R.string.empty_field));
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                });

                                                // The dialog is shown only when the availability
                                                // check returned a successful response; an
                                                // unsuccessful or failed check shows nothing.
                                                dialog.show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<AvailableResponse> call, Throwable t) {
                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                        }
                                    });
                                }
                            }
                        }

                        // A failure of the first creation call is only logged, and the user stays
                        // on this screen.
                        @Override
                        public void onFailure(Call<SignInResponse> call, Throwable t) {
                            Log.e(TAG, String.valueOf(t.getMessage()));
                        }
                    });
                } else {
                    Toast.makeText(getContext(), getString(R.string.complete_all_fields), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks only the first child of the container. It returns false when that child's brand text
     * is still the placeholder or its spinner has no selected item; it returns true otherwise,
     * including for an empty container or a first child that is not a LinearLayout.
     */
    private boolean atLeastOneGarmentIsInformed(ViewGroup fragmentContainer) {
        View view = fragmentContainer.getChildAt(0);
        if (view instanceof LinearLayout) {
            Button buttonBrand = view.findViewById(R.id.fragment_set_garment_brand_button);
            if (buttonBrand.getText().equals(getString(R.string.brand))) {
                return false;
            }
            Spinner spinnerSize = view.findViewById(R.id.fragment_set_garment_selection_spinner_size);
            if (spinnerSize.getSelectedItem() == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every LinearLayout child must have a picked brand and a non-null selected spinner item, and
     * the first row missing either makes the method return false. Children of other types are
     * skipped, and a container with no rows counts as full.
     */
    private boolean allGarmentsFull(ViewGroup fragmentContainer) {
        for (int i = 0; i < fragmentContainer.getChildCount(); i++) {
            View view = fragmentContainer.getChildAt(i);
            if (view instanceof LinearLayout) {
                Button buttonBrand = view.findViewById(R.id.fragment_set_garment_brand_button);
                if (buttonBrand.getText().equals(getString(R.string.brand))) {
                    return false;
                } else {
                    Spinner spinnerSize = view.findViewById(R.id.fragment_set_garment_selection_spinner_size);
                    if (spinnerSize.getSelectedItem() == null) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Gathers the size row id of each row. Callers run allGarmentsFull first, because the selected
     * item is cast to Cursor and read.
     */
    private Set<Integer> getAllSizes(ViewGroup fragmentContainer) {
        // Using a set means equal ids from two rows of the same category are stored once; ids are
        // not kept in row order.
        Set<Integer> allSizes = new ArraySet<>();

        for (int i = 0; i < fragmentContainer.getChildCount(); i++) {

            View view = fragmentContainer.getChildAt(i);

            if (view instanceof LinearLayout) {
                Spinner spinnerSize = view.findViewById(R.id.fragment_set_garment_selection_spinner_size);
                // getSelectedItem moves the size cursor to the selected row.
                Cursor cursorSize = (Cursor) spinnerSize.getSelectedItem();

                // The _id column of the selected size row is the value that later goes into
                // GarmentRequest.
                allSizes.add(cursorSize.getInt(cursorSize.getColumnIndex("_id")));
            }
        }

        return allSizes;
    }

    /**
     * The account is made but its avatar could not be saved: tells the user and connects all the
     * same, as a sign-up without a picture does.
     */
    private void connectWithoutAvatar(int idUser) {
        // Returns early when detached, so no toast is shown and no connect happens after the
        // fragment has left its activity.
        if (!isAdded()) return;
        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
        if (getActivity() instanceof MainNavigationActivity) {
            ((MainNavigationActivity) getActivity()).connect(idUser);
        }
    }

    /**
     * Factory for a sign-up without a picture. No FILE_PATH key is stored, so filePath reads back
     * null and validation skips the avatar chain.
     */
    public static FragmentSetGarmentSizes newInstanceAccount(String idFacebook, int gender, String lastname, String firstname, String email, String password, String birthday) {
        FragmentSetGarmentSizes fragmentSetGarmentSizes = new FragmentSetGarmentSizes();
        Bundle args = new Bundle();
        args.putString(ID_FACEBOOK, idFacebook);
        args.putInt(GENDER, gender);
        args.putString(LASTNAME, lastname);
        args.putString(FIRSTNAME, firstname);
        args.putString(EMAIL, email);
        args.putString(PASSWORD, password);
        args.putString(BIRTHDAY, birthday);
        fragmentSetGarmentSizes.setArguments(args);
        return fragmentSetGarmentSizes;
    }

    /**
     * Same as the other factory plus FILE_PATH, which makes validation upload the picture at that
     * path after the account is created.
     */
    public static FragmentSetGarmentSizes newInstanceAccount(String idFacebook, int gender, String lastname, String firstname, String email, String password, String birthday, String filePath) {
        FragmentSetGarmentSizes fragmentSetGarmentSizes = new FragmentSetGarmentSizes();
        Bundle args = new Bundle();
        args.putString(ID_FACEBOOK, idFacebook);
        args.putInt(GENDER, gender);
        args.putString(LASTNAME, lastname);
        args.putString(FIRSTNAME, firstname);
        args.putString(EMAIL, email);
        args.putString(PASSWORD, password);
        args.putString(BIRTHDAY, birthday);
        args.putString(FILE_PATH, filePath);
        fragmentSetGarmentSizes.setArguments(args);
        return fragmentSetGarmentSizes;
    }

    /**
     * Appends one BrandSelectionItem per row, in cursor order, reading the name and _id columns.
     * The list is appended to and not cleared first.
     */
    public void loadBrandList(Cursor cursor, List<BrandSelectionItem> brands) {
        // moveToFirst returns false for an empty cursor, which skips the do-while and adds
        // nothing.
        if (cursor.moveToFirst()) {
            do {
                String nom = cursor.getString(cursor.getColumnIndex("name"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                brands.add(new BrandSelectionItem(id, nom));
            } while (cursor.moveToNext());
        }
    }

    /**
     * Called by a brand adapter when a brand is picked. Every brand dialog created so far is
     * hidden rather than dismissed, so it can be reopened. The recorded spinner of the item's
     * category is reset to the empty default, so a size from the previous brand cannot stay
     * selected.
     */
    @Override
    public void onBrandSelected(BrandSelectionItem brandSelectionItem) {
        if (dialogTop != null) {
            dialogTop.hide();
            // A spinner is reset only if one was recorded for this category and the picked item is
            // found in this category's list.
            if (topSpinner != null && brandsTop.contains(brandSelectionItem)) {
                topSpinner.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                        R.layout.custom_spinner_item_nothing_selected_size,
                        getContext()));
            }
        }

        if (dialogShoes != null) {
            dialogShoes.hide();
            if (shoesSpinner != null && brandsShoes.contains(brandSelectionItem)) {
                shoesSpinner.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                        R.layout.custom_spinner_item_nothing_selected_shoe_size,
                        getContext()));
            }
        }

        if (dialogBot != null) {
            dialogBot.hide();
            if (botSpinner != null && brandsBot.contains(brandSelectionItem)) {
                botSpinner.setAdapter(new NothingSelectedSpinnerAdapter(defaultAdapter,
                        R.layout.custom_spinner_item_nothing_selected_size,
                        getContext()));
            }
        }
    }

    /**
     * Builds the size list for a spinner: it queries the size-guide provider under "brands" with
     * brand id, gender and garment type as selection arguments, and wraps the returned cursor so
     * each row shows its universalSize.
     */
    private SimpleCursorAdapter determinateSizeAdapter(String id, String garmentType) {
        Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, "brands"),
                null,
                null, new String[]{id, String.valueOf(gender), garmentType},
                null);

        // Flag 0 sets neither auto-requery nor content-observer registration, so the adapter shows
        // the cursor as it was when queried.
        SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(getContext(),
                R.layout.custom_spinner_item,
                cursor,
                adapterCols,
                adapterRowViews,
                0);

        // Dropdown rows use the same dropdown layout as the default adapter.
        simpleCursorAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        return simpleCursorAdapter;
    }

    /**
     * Opens the brand dialog for category 0 (tops), 1 (bottoms) or 2 (shoes); any other number
     * throws InvalidParameterException. Each dialog is built once and then reused.
     */
    private void manageBrandDialog(int number, final Button button, final Spinner spinner) {
        switch (number) {
            case 0: {
                // The first open builds the dialog with no title, the fast-scroll list layout and
                // the category's adapter. Only this branch sets the window size, and the setting
                // persists for later shows.
                if (dialogTop == null) {
                    dialogTop = new Dialog(getContext());
                    dialogTop.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogTop.setContentView(R.layout.fragment_simple_fastscroll_recycler_view);

                    // The window's current attributes are copied, then widened to the full screen
                    // width with a height that fits the content; they are applied right after
                    // show.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogTop.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    // The list uses a fixed size and a vertical LinearLayoutManager, and the
                    // category adapter is bound to it only here, when the dialog is built.
                    topBrands = dialogTop.findViewById(R.id.fragment_popup_recyclerview);
                    topBrands.setHasFixedSize(true);
                    topBrands.setLayoutManager(new LinearLayoutManager(getContext()));
                    topBrands.setAdapter(brandTopAdapter);
                    dialogTop.show();
                    dialogTop.getWindow().setAttributes(lp);
                } else {
                    // Later opens point the adapter at the calling row's button and record that
                    // row's spinner for onBrandSelected. The first open records neither, so the
                    // adapter keeps the button it already had and topSpinner keeps its previous
                    // value.
                    brandTopAdapter.setCurrentButton(button);
                    topSpinner = spinner;
                    dialogTop.show();
                }
                break;
            }
            // Same as case 0 for bottoms, using dialogBot, botBrands, brandBotAdapter and
            // botSpinner.
            case 1: {
                if (dialogBot == null) {
                    dialogBot = new Dialog(getContext());
                    dialogBot.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogBot.setContentView(R.layout.fragment_simple_fastscroll_recycler_view);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogBot.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    botBrands = dialogBot.findViewById(R.id.fragment_popup_recyclerview);
                    botBrands.setHasFixedSize(true);
                    botBrands.setLayoutManager(new LinearLayoutManager(getContext()));
                    botBrands.setAdapter(brandBotAdapter);
                    dialogBot.show();
                    dialogBot.getWindow().setAttributes(lp);
                } else {
                    brandBotAdapter.setCurrentButton(button);
                    botSpinner = spinner;
                    dialogBot.show();
                }
                break;
            }
            // Same as case 0 for shoes, using dialogShoes, shoesBrands, brandShoesAdapter and
            // shoesSpinner.
            case 2: {
                if (dialogShoes == null) {
                    dialogShoes = new Dialog(getContext());
                    dialogShoes.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogShoes.setContentView(R.layout.fragment_simple_fastscroll_recycler_view);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogShoes.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    shoesBrands = dialogShoes.findViewById(R.id.fragment_popup_recyclerview);
                    shoesBrands.setHasFixedSize(true);
                    shoesBrands.setLayoutManager(new LinearLayoutManager(getContext()));
                    shoesBrands.setAdapter(brandShoesAdapter);
                    dialogShoes.show();
                    dialogShoes.getWindow().setAttributes(lp);
                } else {
                    brandShoesAdapter.setCurrentButton(button);
                    shoesSpinner = spinner;
                    dialogShoes.show();
                }
                break;
            }
            default: {
                throw new InvalidParameterException();
            }
        }
    }
}
