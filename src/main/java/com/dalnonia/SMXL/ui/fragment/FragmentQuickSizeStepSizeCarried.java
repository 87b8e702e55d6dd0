/*
 * Shows the sizes a brand carries for the chosen garment and stores the one picked as the size
 * carried. The QuickSize, the garment id and the brand id arrive through the arguments set by
 * newInstance, and the two ids form the path of the quick-size-guide query that fills the spinner.
 * For the shoe garment, the prompt and the placeholder change. Next copies each measurement column
 * of the selected row into a Size, sets it on the QuickSize and moves on to the brand selection
 * step with the same ids.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.model.QuickSize;
import com.dalnonia.SMXL.model.Size;
import com.dalnonia.SMXL.ui.adapter.NothingSelectedSpinnerAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FragmentQuickSizeStepSizeCarried extends Fragment {

    /**
     * Bundle keys shared by newInstance and onViewCreated; ID_BRAND_CARRIED holds the value passed
     * as idBrand.
     */
    private static final String TAG = "FragQSStepSizeCarried";
    private static final String QUICKSIZE = "QuickSize";
    private static final String ID_BRAND_CARRIED = "IdBrandCarried";
    private static final String ID_GARMENT = "IdGarment";


    private Spinner spinnerSize;
    private Button buttonNext;

    private QuickSize quickSize;
    private SimpleCursorAdapter simpleCursorAdapter;
    private int idGarment;
    private int idBrandCarried;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quicksize_step_size_carried, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the three fields keep their defaults: quickSize stays null and both
        // ids stay 0.
        if (getArguments() != null) {
            quickSize = (QuickSize) getArguments().getSerializable(QUICKSIZE);
            idGarment = getArguments().getInt(ID_GARMENT);
            idBrandCarried = getArguments().getInt(ID_BRAND_CARRIED);

            Log.d(TAG, "onViewCreated: " + quickSize);
        }



        // The toolbar title belongs to the host activity, so it is found there and restyled on
        // every view creation.
        TextView textView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);


        textView.setText(getString(R.string.app_name));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        CalligraphyUtils.applyFontToTextView(getContext(), textView, "fonts/BEBASNEUE_BOLD.TTF");

        // Only universalSize is shown in each spinner row; the other columns stay on the cursor
        // for the Next handler.
        String[] from = {"universalSize"};
        int[] to = {R.id.custom_spinner_item};

        // For example, idBrandCarried 4 and idGarment 7 give brand/4/garment/7, which is appended
        // to the guide content URI.
        String path = "brand/" + String.valueOf(idBrandCarried) + "/garment/" + String.valueOf(idGarment);

        // A null projection asks for all columns, which the Size built on Next reads by name.
        Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, path),
                null,
                null,
                null,
                null);

        simpleCursorAdapter = new SimpleCursorAdapter(getContext(),
                R.layout.custom_spinner_item,
                cursor,
                from,
                to, 0);

        simpleCursorAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        spinnerSize = (Spinner) view.findViewById(R.id.fragment_step_size_carried_spinner_size);

        buttonNext = (Button) view.findViewById(R.id.fragment_step_size_carried_button_next);

        // The garment is matched by its name as stored, CHAUSSURES. For that
        // garment, the prompt text and placeholder layout ask for a shoe size instead.
        if(quickSize.getSelectedGarment().equals("CHAUSSURES")){
            TextView text = (TextView) view.findViewById(R.id.fragment_step_size_carried_text_view);
            text.setText(getResources().getString(R.string.text_quicksize_size_carried_shoes));
            spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(
                    simpleCursorAdapter,
                    R.layout.custom_spinner_item_nothing_selected_shoe_size,
                    getContext()));
        }else{

            spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(
                    simpleCursorAdapter,
                    R.layout.custom_spinner_item_nothing_selected_size,
                    getContext()));

        }



        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks fire only when nothing is selected, and they differ only in whether
                // the toast asks for a shoe size or a general size.
                if (quickSize.getSelectedGarment().equals("CHAUSSURES") && spinnerSize.getSelectedItem() == null) {

                    Toast.makeText(getContext(), getString(R.string.choose_shoe_size), Toast.LENGTH_SHORT).show();


                }else if (!quickSize.getSelectedGarment().equals("CHAUSSURES") && spinnerSize.getSelectedItem() == null){

                    Toast.makeText(getContext(), getString(R.string.choose_size), Toast.LENGTH_SHORT).show();

                }else{

                    // The shared adapter cursor is read at its current row, which the values below
                    // take as the row behind the spinner's selection.
                    Cursor cursor = simpleCursorAdapter.getCursor();

                    // Arguments are positional: thirteen measurements as doubles, then the
                    // universal size and format strings, then the row _id, so their order has to
                    // stay in step with Size's constructor.
                    Size sizeCarried = new Size(cursor.getDouble(cursor.getColumnIndex("collar")),
                            cursor.getDouble(cursor.getColumnIndex("chest")),
                            cursor.getDouble(cursor.getColumnIndex("sleeve")),
                            cursor.getDouble(cursor.getColumnIndex("waist")),
                            cursor.getDouble(cursor.getColumnIndex("hips")),
                            cursor.getDouble(cursor.getColumnIndex("legs")),
                            cursor.getDouble(cursor.getColumnIndex("feet")),
                            cursor.getDouble(cursor.getColumnIndex("inseam")),
                            cursor.getDouble(cursor.getColumnIndex("head")),
                            cursor.getDouble(cursor.getColumnIndex("bust")),
                            cursor.getDouble(cursor.getColumnIndex("height")),
                            cursor.getDouble(cursor.getColumnIndex("weight")),
                            cursor.getDouble(cursor.getColumnIndex("thigh")),
                            cursor.getString(cursor.getColumnIndex("universalSize")),
                            cursor.getString(cursor.getColumnIndex("universalFormat")),
                            cursor.getInt(cursor.getColumnIndex("_id")));

                    quickSize.setSizeCarried(sizeCarried);

                    // The next step receives the same QuickSize, now holding the size carried,
                    // plus both ids, and the back stack lets Back return here.
                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.fragment_quicksize_container, FragmentQuickSizeStepSelectBrand.newInstance(quickSize, idGarment, idBrandCarried))
                            .addToBackStack(null)
                            .commit();
                    // Closes the adapter's cursor once its values have been copied into
                    // sizeCarried.
                    cursor.close();



                }

            }
        });

    }


    /**
     * Puts the three inputs into the arguments Bundle under the keys onViewCreated reads back,
     * storing idBrand as the brand carried.
     */
    public static FragmentQuickSizeStepSizeCarried newInstance(QuickSize quickSize, int idGarment, int idBrand) {

        FragmentQuickSizeStepSizeCarried fragment = new FragmentQuickSizeStepSizeCarried();

        Bundle args = new Bundle();
        args.putSerializable(QUICKSIZE, quickSize);
        args.putInt(ID_GARMENT, idGarment);
        args.putInt(ID_BRAND_CARRIED,idBrand);
        fragment.setArguments(args);

        return fragment;
    }
}
