/*
 * Runs one step of a size-guide flow: it lists the brands that match the user's body measurements
 * for one garment, lets the user pick a brand from a pop-up list, and on Next turns that brand's
 * guide rows into a size recommendation before opening the result screen. The QuickSize object and
 * the two ids come in through the arguments bundle that newInstance builds. onViewCreated reads
 * them before anything else, and every later step depends on that. The brand list is one shared
 * list that the adapter shows and onViewCreated refills. The adapter reports a pick through
 * onBrandSelected, which sets the selected brand that the Next handler reads. The work behind Next
 * runs on a plain background thread, and only the no-match branch posts its UI changes back to a
 * view.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.dalnonia.SMXL.model.QuickSize;
import com.dalnonia.SMXL.model.Size;
import com.dalnonia.SMXL.ui.adapter.BrandSelectionListAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Implements the adapter's Callbacks so that a tap in the brand list reaches onBrandSelected; the
 * adapter gets this fragment as its listener when it is built.
 */
public class FragmentQuickSizeStepSelectBrand extends Fragment implements
        BrandSelectionListAdapter.Callbacks {

    private static final String TAG = "FragQSStepSelectBrand";
    /**
     * The three keys below are the contract between newInstance, which writes the bundle, and
     * onViewCreated, which reads it back.
     */
    private static final String QUICKSIZE = "QuickSize";
    private static final String ID_GARMENT = "IdGarment";
    private static final String ID_BRAND_CARRIED = "IdBrandCarried";
    private Button buttonNext;
    private Button buttonBrand;
    private Dialog dialog;
    /**
     * The adapter holds this same list instance, so the list is changed in place (clear, then add)
     * rather than replaced, and the adapter is then notified.
     */
    private List<BrandSelectionItem> brands = new ArrayList<>();
    /**
     * Stays null until the user picks a brand in the dialog; the Next handler refuses to continue
     * while it is null.
     */
    private BrandSelectionItem selectedBrand;
    private ProgressBar quicksizeProgressBar;
    private QuickSize quickSize;
    /**
     * idGarment filters both the brand query and the size-guide query; idBrandCarried is used only
     * as the last value in the brand query's argument array.
     */
    private int idGarment, idBrandCarried;
    private BrandSelectionListAdapter brandSelectionListAdapter;
    private FastScrollRecyclerView brandListRecyclerView;
    private Cursor cursor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_quicksize_step_select_brand, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // quickSize is dereferenced without a null check further down, so the fragment must be
        // created through newInstance with a QuickSize in its arguments.
        if (getArguments() != null) {
            quickSize = (QuickSize) getArguments().getSerializable(QUICKSIZE);
            idGarment = getArguments().getInt(ID_GARMENT);
            idBrandCarried = getArguments().getInt(ID_BRAND_CARRIED);
            Log.d(TAG, "onViewCreated: " + quickSize);
        }

        // toolbar
        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.app_name));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        CalligraphyUtils.applyFontToTextView(getContext(), toolbarTextView, "fonts/BEBASNEUE_BOLD.TTF");

        buttonNext = (Button) view.findViewById(R.id.fragment_step_select_brand_button_next);
        buttonBrand = (Button) view.findViewById(R.id.fragment_step_select_brand_button_brand);
        quicksizeProgressBar = (ProgressBar) view.findViewById(R.id.fragment_step_select_brand_quicksize_progress_bar);
        // The progress bar stays hidden until Next starts loading, and it is hidden again if the
        // chosen brand has no guide rows.
        quicksizeProgressBar.setVisibility(View.GONE);

        buttonBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its recycler view are built on the first tap only; later taps
                // just show the same dialog again, with the same adapter and scroll state.
                if (dialog == null) {
                    dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.fragment_simple_fastscroll_recycler_view);
                    // Copies the dialog window's current attributes so that only the width and
                    // height change; the copy is applied after show() at the end of this branch.
                    final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    brandListRecyclerView = (FastScrollRecyclerView) (dialog.findViewById(R.id.fragment_popup_recyclerview));
                    brandListRecyclerView.setHasFixedSize(true);
                    brandListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    // brandSelectionListAdapter is assigned further down in onViewCreated, which
                    // finishes before any click can run, so it is already set when this line
                    // executes.
                    brandListRecyclerView.setAdapter(brandSelectionListAdapter);

                    dialog.show();
                    dialog.getWindow().setAttributes(lp);
                } else {
                    dialog.show();
                }
            }
        });

        // The adapter wraps the shared brands list, which is still empty here; it is filled and
        // the adapter is notified at the end of onViewCreated.
        brandSelectionListAdapter = new BrandSelectionListAdapter(getContext(), brands, this);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a pick there is nothing to query, so the user only gets a prompt.
                if (selectedBrand == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                } else {

                    // Next becomes INVISIBLE rather than GONE, so the layout keeps its place, and
                    // a second tap cannot start another load while one is running.
                    quicksizeProgressBar.setVisibility(View.VISIBLE);
                    buttonNext.setVisibility(View.INVISIBLE);

                    // The content-resolver query, the size computation and the pause all run off
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Removes sizes left from an earlier run, so coming back and choosing
                            // a different brand does not mix two brands' guide rows.
                            quickSize.clearSizes();

                            // get selected brand's id
                            quickSize.setSelectedBrand(selectedBrand.getBrand());
                            // The brand's id, not its name, goes into the size-guide query below.
                            int idBrandSelected = selectedBrand.getId();

                            // pull sizes from BDD
                            Cursor cursorSizes = getContext().getContentResolver().query(
                                    QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI,
                                    null,
                                    "idGarment=? AND idBrand=?",
                                    new String[]{String.valueOf(idGarment), String.valueOf(idBrandSelected)},
                                    null,
                                    null);
                            // Each guide row for this garment and brand becomes one Size, with its
                            // columns looked up by name; an empty result falls through to the else
                            // branch.
                            if (cursorSizes.moveToFirst()) {
                                do {
                                    Double collar = cursorSizes.getDouble(cursorSizes.getColumnIndex("collar"));
                                    Double chest = cursorSizes.getDouble(cursorSizes.getColumnIndex("chest"));
                                    Double sleeve = cursorSizes.getDouble(cursorSizes.getColumnIndex("sleeve"));
                                    Double waist = cursorSizes.getDouble(cursorSizes.getColumnIndex("waist"));
                                    Double hips = cursorSizes.getDouble(cursorSizes.getColumnIndex("hips"));
                                    Double legs = cursorSizes.getDouble(cursorSizes.getColumnIndex("legs"));
                                    Double feet = cursorSizes.getDouble(cursorSizes.getColumnIndex("feet"));
                                    Double inseam = cursorSizes.getDouble(cursorSizes.getColumnIndex("inseam"));
                                    Double head = cursorSizes.getDouble(cursorSizes.getColumnIndex("head"));
                                    Double bust = cursorSizes.getDouble(cursorSizes.getColumnIndex("bust"));
                                    Double height = cursorSizes.getDouble(cursorSizes.getColumnIndex("height"));
                                    Double weight = cursorSizes.getDouble(cursorSizes.getColumnIndex("weight"));
                                    Double thigh = cursorSizes.getDouble(cursorSizes.getColumnIndex("thigh"));
                                    String size = cursorSizes.getString(cursorSizes.getColumnIndex("universalSize"));
                                    String sizeFormat = cursorSizes.getString(cursorSizes.getColumnIndex("universalFormat"));
                                    // The _id column is read as a string and then parsed into an
                                    // int.
                                    int id = Integer.valueOf(cursorSizes.getString(cursorSizes.getColumnIndex("_id")));

                                    Size sizePulledFromBDD = new Size(collar, chest, sleeve, waist, hips, legs, feet,
                                            inseam, head, bust, height, weight, thigh, size, sizeFormat, id);

                                    // add the size to a size list in the Quicksize object
                                    quickSize.addSize(sizePulledFromBDD);

                                } while (cursorSizes.moveToNext());
                                cursorSizes.close();

                                //compute the best size to fit body measurements from those in the brand's quicksize guide
                                List<Size> sizeList = quickSize.computeBestSize();
                                // Collections.max uses Size's natural ordering, so the size logged
                                // here is the same one recommended on the next line.
                                Log.d(TAG, "sizeRecommended: " + Collections.max(sizeList).getSize());
                                // recommend the largest of the computed sizes
                                quickSize.setSizeRecommended(Collections.max(sizeList));

                                try {
                                    // Waits two seconds with the progress bar showing before the
                                    // result screen opens; if the wait is interrupted, the stack
                                    // trace is printed and the flow goes on.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // The user may have left this step during the sleep.
                                if (!isAdded()) return;
                                // send quicksize object to the result screen
                                getFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                                R.anim.enter_from_left, R.anim.exit_to_right)
                                        .replace(R.id.fragment_quicksize_container,
                                                FragmentQuickSizeResult.newInstance(
                                                        quickSize,
                                                        idGarment,
                                                        FragmentQuickSizeResult.TAB_HOME))
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                            } else {
                                // The cursor is closed on this branch as well, because the success
                                // branch closes it only inside its own path.
                                cursorSizes.close();
                                // The brand has no guide row for this garment: Next comes back
                                // and the user is told so.
                                buttonNext.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // By the time the posted task runs, the fragment may have
                                        // been removed, and getContext() and the views would then
                                        // no longer belong to a live screen.
                                        if (!isAdded()) return;
                                        quicksizeProgressBar.setVisibility(View.GONE);
                                        buttonNext.setVisibility(View.VISIBLE);
                                        Toast.makeText(getContext(), R.string.no_brand_size, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();

                }
            }

        });

        /**
         * Populate brand list
         */
        List<String> selection = new ArrayList<>();
        // Maps each guide column name to the matching measurement of the size the user carries;
        // the keys double as SQL column names below.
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

        // keep only the body measurements that are filled in
        for (String key : arguments.keySet()) {
            // A value of zero or less counts as not filled in, so that column plays no part in the
            // brand filter.
            if (arguments.get(key) > 0) {
                selection.add(key);
            }
        }

        // construct query: brands having at least one of those measurements
        String selectionQuery = "";
        // Joins the kept columns with OR inside one pair of brackets. With [chest, waist, hips]
        // the result is "(CAST(chest AS REAL)>0 OR  CAST(waist AS REAL)>0 OR CAST(hips AS
        // REAL)>0)", and a single column gives "(CAST(chest AS REAL)>0)". When no measurement is
        // filled in, the string stays empty. HashMap key order is not fixed, so the order of the
        // terms can differ from run to run, which OR does not care about.
        for (int i = 0; i < selection.size(); i++) {
            if (selection.size() != 1) {
                if (i == 0) {
                    selectionQuery += "(CAST(" + selection.get(i) + " AS REAL)>0 OR ";
                } else if (i == (selection.size() - 1)) {
                    selectionQuery += " CAST(" + selection.get(i) + " AS REAL)>0)";
                } else {
                    selectionQuery += " CAST(" + selection.get(i) + " AS REAL)>0 OR";
                }
            } else
                selectionQuery += "(CAST(" + selection.get(i) + " AS REAL)>0)";
        }

        // range bounds and value for each body measurement (+/-5, +/-0.5 for feet), then the carried brand id
        String[] selectionArgs = new String[]{
                String.valueOf(quickSize.getSizeCarried().getCollar() - 5),
                String.valueOf(quickSize.getSizeCarried().getCollar() + 5),
                String.valueOf(quickSize.getSizeCarried().getCollar()),
                String.valueOf(quickSize.getSizeCarried().getChest() - 5),
                String.valueOf(quickSize.getSizeCarried().getChest() + 5),
                String.valueOf(quickSize.getSizeCarried().getChest()),
                String.valueOf(quickSize.getSizeCarried().getSleeve() - 5),
                String.valueOf(quickSize.getSizeCarried().getSleeve() + 5),
                String.valueOf(quickSize.getSizeCarried().getSleeve()),
                String.valueOf(quickSize.getSizeCarried().getWaist() - 5),
                String.valueOf(quickSize.getSizeCarried().getWaist() + 5),
                String.valueOf(quickSize.getSizeCarried().getWaist()),
                String.valueOf(quickSize.getSizeCarried().getHips() - 5),
                String.valueOf(quickSize.getSizeCarried().getHips() + 5),
                String.valueOf(quickSize.getSizeCarried().getHips()),
                String.valueOf(quickSize.getSizeCarried().getLegs() - 5),
                String.valueOf(quickSize.getSizeCarried().getLegs() + 5),
                String.valueOf(quickSize.getSizeCarried().getLegs()),
                String.valueOf(quickSize.getSizeCarried().getInseam() - 5),
                String.valueOf(quickSize.getSizeCarried().getInseam() + 5),
                String.valueOf(quickSize.getSizeCarried().getInseam()),
                String.valueOf(quickSize.getSizeCarried().getHead() - 5),
                String.valueOf(quickSize.getSizeCarried().getHead() + 5),
                String.valueOf(quickSize.getSizeCarried().getHead()),
                String.valueOf(quickSize.getSizeCarried().getBust() - 5),
                String.valueOf(quickSize.getSizeCarried().getBust() + 5),
                String.valueOf(quickSize.getSizeCarried().getBust()),
                String.valueOf(quickSize.getSizeCarried().getHeight() - 5),
                String.valueOf(quickSize.getSizeCarried().getHeight() + 5),
                String.valueOf(quickSize.getSizeCarried().getHeight()),
                String.valueOf(quickSize.getSizeCarried().getWeight() - 5),
                String.valueOf(quickSize.getSizeCarried().getWeight() + 5),
                String.valueOf(quickSize.getSizeCarried().getWeight()),
                String.valueOf(quickSize.getSizeCarried().getThigh() - 5),
                String.valueOf(quickSize.getSizeCarried().getThigh() + 5),
                String.valueOf(quickSize.getSizeCarried().getThigh()),
                String.valueOf(quickSize.getSizeCarried().getFeet() - 0.5),
                String.valueOf(quickSize.getSizeCarried().getFeet() + 0.5),
                String.valueOf(quickSize.getSizeCarried().getFeet()),
                String.valueOf(idBrandCarried)
        };

        String[] fromColumns = {"name"};
        int[] toViews = {R.id.custom_spinner_item};

        // The garment id is added to the brand URI as a path, so idGarment 3 gives the brand URI
        // followed by "garment/3". The cursor is kept in the field.
        cursor = getContext().getContentResolver().query(
                Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "garment/" + String.valueOf(idGarment)),
                null,
                selectionQuery,
                selectionArgs,
                null
        );

        // fill the brand list; the view is created again when coming back from the result screen
        brands.clear();
        // Each row becomes a BrandSelectionItem of its _id and name; when nothing matches, the
        // list stays empty and the dialog shows no brands.
        if (cursor.moveToFirst()) {

            do {
                String nom = cursor.getString(cursor.getColumnIndex("name"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                brands.add(new BrandSelectionItem(id, nom));
            } while (cursor.moveToNext());
        }
        // Needed because the list was changed in place behind the adapter's back.
        brandSelectionListAdapter.notifyDataSetChanged();

        // modify UI for shoes
        if (quickSize.getSelectedGarment().equals("CHAUSSURES")) {
            // Shoes only swap the instruction text; the query and the flow stay the same.
            modifyViewForShoes(view);
        }
    }

    private void modifyViewForShoes(View view) {
        TextView textView = (TextView) view.findViewById(R.id.fragment_step_select_brand_text_view);
        // Replaces the step's instruction text with the version written for shoes.
        textView.setText(getResources().getString(R.string.text_quicksize_select_brand_shoes));
    }

    /**
     * Putting the values in the arguments bundle, instead of fields, lets the fragment manager
     * restore them when it rebuilds the fragment; onViewCreated reads them back under the same
     * keys.
     */
    public static FragmentQuickSizeStepSelectBrand newInstance(QuickSize quickSize, int idGarment, int idBrandCarried) {

        FragmentQuickSizeStepSelectBrand fragment = new FragmentQuickSizeStepSelectBrand();
        Bundle bundle = new Bundle();
        bundle.putSerializable(QUICKSIZE, quickSize);
        bundle.putInt(ID_GARMENT, idGarment);
        bundle.putInt(ID_BRAND_CARRIED, idBrandCarried);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onBrandSelected(BrandSelectionItem brandSelectionItem) {
        // Shows the picked brand's name on the button that opens the dialog, so the user can see
        // the current choice.
        buttonBrand.setText(brandSelectionItem.getBrand());
        selectedBrand = brandSelectionItem;
        // hide() keeps the dialog for the next tap on the brand button. The dialog is not null
        // here, because this callback only comes from the list shown inside it.
        dialog.hide();
    }

    /**
     * The brand dialog is only hidden after a pick, so it is dismissed with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is still null if the brand button was never tapped, since it is only created
        // on the first tap.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
