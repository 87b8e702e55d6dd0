/*
 * Shows the outcome of a quick size lookup: garment, brand and recommended size, plus actions
 * built around them. The factory methods pack a QuickSize, a garment id, a tab container name and
 * optionally a first name into the arguments, and onViewCreated copies them into fields that every
 * listener and helper reads later. The screen is built one of two ways depending on
 * Utils.isConnected: connected users get an add-to-my-garments flow (two chained REST calls) and a
 * button to size a friend, while others get a save-measurements shortcut and an optional hint
 * popup. Both ways share a size converter fed by a content provider query and a shopping search
 * opened in a web fragment.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.GarmentSizeContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponse;
import com.dalnonia.SMXL.data.rest.model.GarmentRequest;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.model.QuickSize;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Must be created through one of the newInstance factories, because onViewCreated reads all its
 * state from the argument bundle.
 */
public class FragmentQuickSizeResult extends Fragment {
    private static final String TAG = "FragmentQuickSizeResult";
    /**
     * Bundle keys written by newInstance and read back in onViewCreated; the two sides must use
     * the same constants.
     */
    private static final String QUICKSIZE = "QuickSize";
    private static final String ID_GARMENT = "IdGarment";
    private static final String FIRSTNAME = "FirstName";
    private static final String TAB_CONTIANER_NAME = "TabContainerName";

    /**
     * Container names a caller passes to newInstance; the click switches map each one to the id of
     * the container whose fragment gets replaced, and any other value makes those switches do
     * nothing.
     */
    public static final String TAB_HOME = "TabHome";
    public static final String TAB_PROFILE = "TabProfile";
    public static final String TAB_FIRENDS = "TabFriends";

    /**
     * Supplies the selected garment, brand, sex and recommended size to the views, the dialogs,
     * the search URL and both provider queries.
     */
    private QuickSize quickSize;

    // views
    private TextView fragment_quicksize_result_text_view_text;
    private TextView fragment_quicksize_result_text_view_garment;
    private TextView fragment_quicksize_result_text_view_brand;
    private Button fragment_quicksize_result_button_size;
    private ImageView fragment_quicksize_result_button_measures;
    private ImageView fragment_quicksize_result_button_target;
    private ImageView fragment_quicksize_result_button_add;
    private Button fragment_quicksize_result_button_save_measurements;
    private Button fragment_quicksize_result_button_quicksize_friend;

    /**
     * One of the TAB_* names; it decides which container FragmentFriendsList and FragmentWebSite
     * are placed into, so navigation stays in the tab the user came from.
     */
    private String realContainerName;
    /**
     * Appended to the provider URI as "garment/<id>" by isConvertible and getSizesConverted; it
     * reads as 0 when the bundle holds no such key, because getInt defaults to 0.
     */
    private int idGarment;
    /**
     * Null when the three-argument newInstance was used, in which case the layout's default
     * heading text is kept.
     */
    private String firstname;

    /**
     * The framework recreates fragments through a public no-argument constructor, which is why
     * arguments travel in a Bundle instead of constructor parameters.
     */
    public FragmentQuickSizeResult() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_quicksize_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the fields keep their defaults (null and 0), and the code below still
        // dereferences quickSize.
        if (getArguments() != null) {
            quickSize = (QuickSize) getArguments().getSerializable(QUICKSIZE);
            realContainerName = getArguments().getString(TAB_CONTIANER_NAME);
            idGarment = getArguments().getInt(ID_GARMENT);
            firstname = getArguments().getString(FIRSTNAME);

            Log.d(TAG, "onViewCreated: " + quickSize);
        }

        // Toolbar customization
        TextView textViewTitle = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        textViewTitle.setText(getString(R.string.app_name));
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        CalligraphyUtils.applyFontToTextView(getContext(), textViewTitle, "fonts/BEBASNEUE_BOLD.TTF");

        // ViewFinder
        fragment_quicksize_result_text_view_text = (TextView) view.findViewById(R.id.fragment_quicksize_result_text_view_text);
        fragment_quicksize_result_text_view_garment = (TextView) view.findViewById(R.id.fragment_quicksize_result_text_view_garment);
        fragment_quicksize_result_text_view_brand = (TextView) view.findViewById(R.id.fragment_quicksize_result_text_view_brand);
        fragment_quicksize_result_button_size = (Button) view.findViewById(R.id.fragment_quicksize_result_button_size);
        fragment_quicksize_result_button_save_measurements = (Button) view.findViewById(R.id.fragment_quicksize_result_button_save_measurements);
        fragment_quicksize_result_button_measures = (ImageView) view.findViewById(R.id.fragment_quicksize_result_button_measures);
        fragment_quicksize_result_button_target = (ImageView) view.findViewById(R.id.fragment_quicksize_result_button_target);
        fragment_quicksize_result_button_add = (ImageView) view.findViewById(R.id.fragment_quicksize_result_button_add);
        fragment_quicksize_result_button_quicksize_friend = (Button) view.findViewById(R.id.fragment_quicksize_result_button_quicksize_friend);

        // Personalizes the heading when sizing for a named person; for shoes, modifyViewForShoes
        // later overwrites this text, since it runs at the very end of onViewCreated.
        if (firstname != null) {
            fragment_quicksize_result_text_view_text.setText(getString(R.string.text_quicksize_result_firstname, firstname));
        }

        // Connected: hide the save-measurements button, centre the search button and wire the add
        // and friend buttons. Not connected: hide the friend and add buttons and push the search
        // button to the right edge.
        if (Utils.isConnected(getContext())) {
            fragment_quicksize_result_button_save_measurements.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment_quicksize_result_button_target.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            fragment_quicksize_result_button_target.setLayoutParams(layoutParams);

            // Asks for confirmation before saving the recommended size to the user's garment list.
            fragment_quicksize_result_button_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialogAddToMyGarments
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The garment value is turned into a string resource name by replacing spaces
                    // with underscores, so a garment "A B" looks up the resource named "A_B"; the
                    // localized name, brand and size fill the message placeholders.
                    builder.setMessage(getString(R.string.confirmation_send_quicksize_to_garments,
                            getContext().getString(getContext().getResources().
                                    getIdentifier(quickSize.getSelectedGarment().replace(' ', '_'), "string",
                                            getContext().getPackageName())), quickSize.getSelectedBrand(), quickSize.getSizeRecommended().getSize()))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    // Two steps in order: first fetch the principal profile id for
                                    // the stored user id, then PUT the garment to that profile id,
                                    // because the PUT needs the profile id and not the user id.
                                    RestClient.getInstance().getUserService()
                                            .getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext())))
                                            .enqueue(new Callback<IDResponse>() {
                                                @Override
                                                public void onResponse(Call<IDResponse> call, Response<IDResponse> response) {
                                                    // Responses arrive asynchronously; if the fragment
                                                    // is no longer attached, getContext and getString
                                                    // would fail, so the callback returns early.
                                                    if (!isAdded()) return;
                                                    // On a non-2xx status only the code is logged and
                                                    // the PUT is never sent, so the user sees no
                                                    // message.
                                                    if (!response.isSuccessful()) {
                                                        Log.e(TAG, "getProfilPrincipal: " + response.code());
                                                        return;
                                                    }
                                                    // The request body carries only the recommended
                                                    // size's id.
                                                    RestClient.getInstance().getGarmentService()
                                                            .putProfileGarment(String.valueOf(response.body().getId()),
                                                                    new GarmentRequest(quickSize.getSizeRecommended().getId()))
                                                            .enqueue(new Callback<GarmentPutResponse>() {
                                                                @Override
                                                                public void onResponse(Call<GarmentPutResponse> call, Response<GarmentPutResponse> response) {
                                                                    if (!isAdded()) return;
                                                                    // A successful HTTP reply whose body says not
                                                                    // successful is reported as already added; a non-2xx
                                                                    // reply shows nothing.
                                                                    if (response.isSuccessful()) {
                                                                        if (response.body().isSuccess()) {
                                                                            Toast.makeText(getContext(), getString(R.string.garment_added_to_your_list), Toast.LENGTH_SHORT).show();
                                                                        } else {
                                                                            Toast.makeText(getContext(), getString(R.string.garment_already_added), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<GarmentPutResponse> call, Throwable t) {
                                                                    // String.valueOf turns a null exception message into
                                                                    // the text "null" rather than passing null to Log.e.
                                                                    Log.e(TAG, String.valueOf(t.getMessage()));

                                                                }
                                                            });
                                                }

                                                @Override
                                                public void onFailure(Call<IDResponse> call, Throwable t) {
                                                    Log.e(TAG, String.valueOf(t.getMessage()));
                                                }
                                            });
                                }
                            })
                            .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });

            // Opens the friends list in the same tab's container with flag true and that tab's
            // name, and adds the transaction to the back stack so Back returns to this result.
            fragment_quicksize_result_button_quicksize_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // realContainerName must not be null here, since a switch on a null String
                    // throws NullPointerException.
                    switch (realContainerName) {
                        case TAB_HOME:
                            getFragmentManager().beginTransaction().replace(R.id.fragment_quicksize_container, FragmentFriendsList.newInstance(true, TAB_HOME))
                                    .addToBackStack(null)
                                    .commit();
                            break;
                        case TAB_PROFILE:
                            getFragmentManager().beginTransaction().replace(R.id.fragment_profile_container, FragmentFriendsList.newInstance(true, TAB_PROFILE))
                                    .addToBackStack(null)
                                    .commit();
                            break;
                        case TAB_FIRENDS:
                            getFragmentManager().beginTransaction().replace(R.id.fragment_friends_container, FragmentFriendsList.newInstance(true, TAB_FIRENDS))
                                    .addToBackStack(null)
                                    .commit();
                            break;
                    }
                }
            });
        } else {

            fragment_quicksize_result_button_quicksize_friend.setVisibility(View.GONE);

            // Sends the user to the profile tab, but only when the host is MainNavigationActivity;
            // any other host makes the click do nothing.
            fragment_quicksize_result_button_save_measurements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof MainNavigationActivity) {
                        ((MainNavigationActivity) getActivity()).goToTab(MainNavigationActivity.INDEX_PROFILE);
                    }
                }
            });

            // The hint shows each time until the user picks "don't show again", which clears the
            // preference Utils.displayPopupQuickSizeResult checks; OK only closes it for now.
            if (Utils.displayPopupQuickSizeResult(getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.info_touch_quicksize_result))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.setPopupQuicksizePref(getContext(), false);
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }

            // With the add button gone, the search button is aligned to the parent's right edge,
            // and on API 17 and above also to its end edge so right-to-left layouts follow.
            fragment_quicksize_result_button_add.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment_quicksize_result_button_target.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            fragment_quicksize_result_button_target.setLayoutParams(layoutParams);
        }

        // Same underscore resource lookup as in the confirmation dialog; getIdentifier returns 0
        // when no resource matches, and getString(0) then throws Resources.NotFoundException.
        fragment_quicksize_result_text_view_garment.setText(
                getContext().getString(getContext().getResources().
                        getIdentifier(quickSize.getSelectedGarment().replace(' ', '_'), "string",
                                getContext().getPackageName()))
        );
        fragment_quicksize_result_text_view_brand.setText(quickSize.getSelectedBrand());
        // Labels of five or more characters, such as "42/44", shrink the button text to 25 sp so
        // they fit; shorter labels keep the layout's size.
        if (quickSize.getSizeRecommended().toString().length() >= 5) {
            fragment_quicksize_result_button_size.setTextSize(25);
        }
        fragment_quicksize_result_button_size.setText(quickSize.getSizeRecommended().toString());

        // The converter only opens when the provider holds at least one row for this garment and
        // size; otherwise the button gets no listener and is dimmed to alpha 153 of 255, about 60
        // percent.
        if (isConvertible()) {
            fragment_quicksize_result_button_measures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Built on each click, so the conversions are queried fresh every time the
                    // dialog opens.
                    final Dialog dialogSizeConverter = new Dialog(getContext());
                    dialogSizeConverter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogSizeConverter.setContentView(R.layout.fragment_quicksize_result_popup_size_converter);

                    ListView listViewCountry = (ListView) dialogSizeConverter.findViewById(R.id.listViewCountry);
                    ListView listViewSize = (ListView) dialogSizeConverter.findViewById(R.id.listViewSize);

                    // Both lists come from the same HashMap, whose keySet and values iterate in
                    // matching order while the map is unchanged, so row i of the country list sits
                    // beside row i of the size list.
                    Map<String, String> sizeConverted = getSizesConverted();

                    ArrayAdapter<String> adapterCountry = new ArrayAdapter<>(getContext(),
                            R.layout.custom_listview_item, R.id.textview_custom_font, new ArrayList<>(sizeConverted.keySet()));

                    ArrayAdapter<String> adapterSize = new ArrayAdapter<>(getContext(),
                            R.layout.custom_listview_item, R.id.textview_custom_font, new ArrayList<>(sizeConverted.values()));

                    listViewCountry.setAdapter(adapterCountry);
                    listViewSize.setAdapter(adapterSize);

                    dialogSizeConverter.show();
                }
            });
        } else {
            fragment_quicksize_result_button_measures.setImageAlpha(153);
        }

        // Builds a shopping search for the localized garment name, brand, recommended size and
        // sex, then opens it inside the current tab.
        fragment_quicksize_result_button_target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Garment, brand and size are URL-encoded as UTF-8 because they can hold
                    // spaces or accents; sex is only upper-cased and added as is.
                    String garment = URLEncoder.encode(getContext().getString(getContext().getResources().
                            getIdentifier(quickSize.getSelectedGarment().replace(' ', '_'), "string",
                                    getContext().getPackageName())), "utf-8");
                    String brand = URLEncoder.encode(quickSize.getSelectedBrand(), "utf-8");
                    String size = URLEncoder.encode(quickSize.getSizeRecommended().getSize(), "utf-8");
                    String sex = quickSize.getSex().toUpperCase();
                    // The terms are joined with "+", which the search query reads as spaces,
                    // giving q=<garment>+<brand>+<size>+<SEX>.
                    String url = "https://www.google.com/search?tbm=shop&q=" + garment + "+" + brand + "+" + size + "+" + sex;
                    // When Utils.isOnline reports no connection, the click does nothing and shows
                    // no message.
                    if (Utils.isOnline(getContext())) {
                        switch (realContainerName) {
                            case TAB_HOME:
                                getFragmentManager().beginTransaction().replace(R.id.fragment_quicksize_container, FragmentWebSite.newInstance(url))
                                        .addToBackStack(null)
                                        .commit();
                                break;
                            case TAB_PROFILE:
                                getFragmentManager().beginTransaction().replace(R.id.fragment_profile_container, FragmentWebSite.newInstance(url))
                                        .addToBackStack(null)
                                        .commit();
                                break;
                            case TAB_FIRENDS:
                                getFragmentManager().beginTransaction().replace(R.id.fragment_friends_container, FragmentWebSite.newInstance(url))
                                        .addToBackStack(null)
                                        .commit();
                                break;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs last so the shoe text replaces any heading set earlier, including the first-name
        // greeting.
        if (quickSize.getSelectedGarment().equals("CHAUSSURES")) {
            modifyViewForShoes(view);
        }
    }

    /**
     * Queries the size rows under "garment/<idGarment>" whose column for the recommended size's
     * format (found through countryToColumn) equals the recommended size, and reports whether at
     * least one row came back.
     */
    private boolean isConvertible() {
        Uri sizeUri = Uri.withAppendedPath(GarmentSizeContract.GarmentSizeEntry.CONTENT_URI, "garment/" + String.valueOf(idGarment));
        Cursor cursor = getContext().getContentResolver().query(sizeUri, null,
                GarmentSizeContract.countryToColumn.get(quickSize.getSizeRecommended().getSizeFormat()) + "=?", new String[]{quickSize.getSizeRecommended().getSize()}, null);
        // The cursor is closed on both paths, since only the presence of a first row matters.
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Runs the same query as isConvertible and folds every matching row into one map from country
     * to size, reading each column listed in columnToCountry.
     */
    private Map<String, String> getSizesConverted() {
        Map<String, String> sizesByCountry = new HashMap<>();
        Uri sizeUri = Uri.withAppendedPath(GarmentSizeContract.GarmentSizeEntry.CONTENT_URI, "garment/" + String.valueOf(idGarment));
        Cursor cursor = getContext().getContentResolver().query(sizeUri, null,
                GarmentSizeContract.countryToColumn.get(quickSize.getSizeRecommended().getSizeFormat()) + "=?", new String[]{quickSize.getSizeRecommended().getSize()}, null);

        // Empty cells are skipped; a non-empty value is stored when the country has no entry yet
        // and replaces it when it differs, so per country the last non-empty value across rows
        // wins. With two rows giving "40" and then "41" for one country, the map ends with "41".
        if (cursor.moveToFirst()) {
            do {
                for (String key : GarmentSizeContract.columnToCountry.keySet()) {
                    String value = cursor.getString(cursor.getColumnIndex(key));
                    if (!value.isEmpty()) {
                        if (sizesByCountry.get(GarmentSizeContract.columnToCountry.get(key)) == null) {
                            sizesByCountry.put(GarmentSizeContract.columnToCountry.get(key), value);
                        } else if (!sizesByCountry.get(GarmentSizeContract.columnToCountry.get(key)).equals(value)) {
                            sizesByCountry.put(GarmentSizeContract.columnToCountry.get(key), value);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sizesByCountry;
    }

    /**
     * Looks the heading up again in the given root view and sets the shoe-specific text.
     */
    private void modifyViewForShoes(View view) {
        TextView textView = (TextView) view.findViewById(R.id.fragment_quicksize_result_text_view_text);
        textView.setText(getResources().getString(R.string.text_quicksize_result_shoes));
    }

    /**
     * Used when sizing for the user; without a FIRSTNAME entry the heading keeps its layout
     * default.
     */
    public static FragmentQuickSizeResult newInstance(QuickSize quickSize, int idGarment, String contianerName) {
        FragmentQuickSizeResult fragment = new FragmentQuickSizeResult();
        Bundle args = new Bundle();
        args.putSerializable(QUICKSIZE, quickSize);
        args.putString(TAB_CONTIANER_NAME, contianerName);
        args.putInt(ID_GARMENT, idGarment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same bundle as the three-argument factory plus the first name that onViewCreated shows in
     * the heading.
     */
    public static FragmentQuickSizeResult newInstance(QuickSize quickSize, int idGarment, String contianerName, String firstname) {
        FragmentQuickSizeResult fragment = new FragmentQuickSizeResult();
        Bundle args = new Bundle();
        args.putSerializable(QUICKSIZE, quickSize);
        args.putString(TAB_CONTIANER_NAME, contianerName);
        args.putInt(ID_GARMENT, idGarment);
        args.putString(FIRSTNAME, firstname);
        fragment.setArguments(args);
        return fragment;
    }
}
