/*
 * Runs one step of a quick-size flow. It reads a QuickSize object and a garment id from the
 * fragment arguments, loads that garment's brands from a content provider, and shows them in a
 * popup dialog list. The adapter reports a pick through onBrandSelected. The Next button then
 * writes the brand name into the QuickSize and moves to the size step, passing along the brand id.
 * The dialog is built on first use, reused after that, and dismissed when the fragment is
 * destroyed.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.dalnonia.SMXL.model.QuickSize;
import com.dalnonia.SMXL.ui.adapter.BrandSelectionListAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Fragment class for the quicksize workflow Brand carried selection step.
 */

public class FragmentQuickSizeStepBrandCarried extends Fragment implements BrandSelectionListAdapter.Callbacks {

    private static final String TAG = "FragQSStepBrandCarried";

    /**
     * Bundle keys written by newInstance and read back in onViewCreated, so both must use the same
     * constants.
     */
    private static final String QUICKSIZE = "QuickSize";
    private static final String ID_GARMENT = "IdGarment";

    /**
     * The adapter is handed this list, and onViewCreated clears and refills it on every view
     * creation.
     */
    private List<BrandSelectionItem> brands = new ArrayList<>();
    /**
     * Stays null until the adapter reports a pick, and the Next button checks it before moving on.
     */
    private BrandSelectionItem brandSelected;
    private BrandSelectionListAdapter brandSelectionListAdapter;
    /**
     * Created on the first tap of the brand button and reused on later taps, so the recycler view
     * and adapter are wired only once.
     */
    private Dialog dialog;

    private Button buttonBrand;
    private Button buttonNext;

    private FastScrollRecyclerView brandListRecyclerView;

    private QuickSize quickSize;
    /**
     * Keeps the int default 0 when there are no arguments, and getInt also returns 0 if the key is
     * missing.
     */
    private int idGarment;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quicksize_step_brand_carried, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            quickSize = (QuickSize) getArguments().getSerializable(QUICKSIZE);
            idGarment = getArguments().getInt(ID_GARMENT);
            Log.d(TAG, "onViewCreated: " + quickSize);
        }

        // The toolbar title belongs to the host activity's layout rather than this fragment's
        // view, so it is looked up through the activity.
        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.app_name));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        CalligraphyUtils.applyFontToTextView(getContext(), toolbarTextView, "fonts/BEBASNEUE_BOLD.TTF");

        String[] from = new String[] {"name"};
        int[] to = new int[] {R.id.custom_spinner_item};

        // Appends "garment/" plus the id to the brand content URI, so idGarment 3 queries the path
        // ending in "garment/3".
        Cursor brandCursor = getContext().getContentResolver().query(
                Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "garment/" + String.valueOf(idGarment)),
                null, null,
                null, null);

        String brandCurrentName;
        int brandCurrentId;

        // The view can be recreated when coming back from the next step
        brands.clear();
        // On an empty result moveToFirst returns false, so brands stays empty and the dialog shows
        // no rows.
        if (brandCursor.moveToFirst()) {
            do {
                brandCurrentName = brandCursor.getString(brandCursor.getColumnIndex("name"));
                brandCurrentId = brandCursor.getInt(brandCursor.getColumnIndex("_id"));
                brands.add(new BrandSelectionItem(brandCurrentId, brandCurrentName));
            } while (brandCursor.moveToNext());
        }
        // Each row has already been copied into a BrandSelectionItem, so the cursor is closed
        // here.
        brandCursor.close();

        // Passing this fragment as the callback target routes list taps to onBrandSelected.
        brandSelectionListAdapter = new BrandSelectionListAdapter(getContext(), brands, this);

        buttonBrand = (Button) view.findViewById(R.id.fragment_step_brand_carried_button_brand);
        buttonNext = (Button) view.findViewById(R.id.fragment_step_brand_carried_button_next);

        buttonBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.fragment_simple_fastscroll_recycler_view);

                    // Copies the dialog window's current attributes and then widens them to full
                    // screen width, keeping the height to the content.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    brandListRecyclerView = (FastScrollRecyclerView) dialog.findViewById(R.id.fragment_popup_recyclerview);
                    brandListRecyclerView.setHasFixedSize(true);
                    brandListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    brandListRecyclerView.setAdapter(brandSelectionListAdapter);

                    dialog.show();
                    // The widened layout params are applied to the window after show().
                    dialog.getWindow().setAttributes(lp);
                } else {
                    // Reuses the dialog built earlier, along with its recycler view and adapter.
                    dialog.show();
                }
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brandSelected == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                } else {
                    // The QuickSize stores only the brand name, while the brand id travels to the
                    // next step as its own argument.
                    quickSize.setBrandCarried(brandSelected.getBrand());
                    int idBrand = brandSelected.getId();

                    // The transaction is added to the back stack, so going back recreates this
                    // view and runs onViewCreated again.
                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.anim.enter_from_right, R.anim.exit_to_left,
                                    R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.fragment_quicksize_container, FragmentQuickSizeStepSizeCarried.newInstance(quickSize, idGarment, idBrand))
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // The garment is compared with its name as stored, so the shoe prompt shows for shoes.
        if (quickSize.getSelectedGarment().equals("CHAUSSURES"))
            modifyViewForShoes(view);
    }

    /**
     * Only the prompt text changes for shoes; the brand list and buttons are untouched.
     */
    private void modifyViewForShoes(View view) {
        TextView textView = (TextView) view.findViewById(R.id.fragment_step_brand_carried_text_view);
        textView.setText(getResources().getString(R.string.text_quicksize_brand_carried_shoes));
    }

    /**
     * Packs the QuickSize and garment id under the same keys that onViewCreated reads.
     */
    public static FragmentQuickSizeStepBrandCarried newInstance(QuickSize quickSize, int idGarment) {
        FragmentQuickSizeStepBrandCarried fragment = new FragmentQuickSizeStepBrandCarried();
        Bundle args = new Bundle();
        args.putSerializable(QUICKSIZE, quickSize);
        args.putInt(ID_GARMENT, idGarment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBrandSelected(BrandSelectionItem brandSelectionItem) {
        brandSelected = brandSelectionItem;
        buttonBrand.setText(brandSelectionItem.getBrand());
        // Uses hide() instead of dismiss(), so the same dialog can be shown again on the next tap
        // of the brand button.
        dialog.hide();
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
