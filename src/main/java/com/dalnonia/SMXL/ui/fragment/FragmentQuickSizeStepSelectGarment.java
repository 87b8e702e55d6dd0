/*
 * Runs the first quick-size step: the user picks a gender, then a garment, and both choices go on
 * to the brand step. A radio group sets the sex on a fresh QuickSize and reloads the garment
 * spinner from the garment content provider, filtered by gender id. Until a gender is checked, the
 * enabled flag keeps the spinner and the Next button dimmed, swallows spinner touches and makes
 * Next show only a reminder toast. Next reads the selected row from the adapter's cursor and
 * replaces this fragment with the brand step, keeping this one on the back stack.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.model.QuickSize;
import com.dalnonia.SMXL.ui.adapter.NothingSelectedSpinnerAdapter;
import com.dalnonia.SMXL.ui.adapter.SimpleCursorTranslatorAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FragmentQuickSizeStepSelectGarment extends Fragment {


    private QuickSize mQuickSize;
    private RadioGroup radioGroup;
    private Spinner spinnerGarment;
    private Button buttonNext;
    private SimpleCursorAdapter simpleCursorAdapter;
    /**
     * False until the first gender is checked; the spinner touch listener, the Next button and the
     * dimming at the end of onViewCreated all read it.
     */
    private boolean enabled;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quicksize_step_select_garment, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The title view lives in the host activity's toolbar, not in this layout, so it is looked
        // up through the activity and restyled each time the view is built.
        TextView textView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);


        textView.setText(getString(R.string.app_name));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        CalligraphyUtils.applyFontToTextView(getContext(), textView, "fonts/BEBASNEUE_BOLD.TTF");

        // A new QuickSize is created every time the view is built, and the gender and garment
        // picked here fill it before it goes to the next step.
        mQuickSize = new QuickSize();

        final String[] from = {"name"};
        // _id is needed by the cursor adapter and is read again as the garment id on Next; name is
        // the only column shown, mapped through from and to into the custom_spinner_item text
        // view.
        final String[] projection = {"_id", "name"};
        int[] to = {R.id.custom_spinner_item};


        // These first rows use the same gender id as the women choice but no sort order, and
        // checking a gender replaces this cursor.
        Cursor cursor = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI,
                projection,
                "idGender=?",
                new String[]{"2"},
                null);


        simpleCursorAdapter = new SimpleCursorTranslatorAdapter(getContext(),
                R.layout.custom_spinner_item,
                cursor,
                from,
                to,
                0);


        simpleCursorAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);


        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_step_select_garment_radio_group);
        spinnerGarment = (Spinner) view.findViewById(R.id.fragment_step_select_garment_spinner_garment);

        spinnerGarment.setAdapter(new NothingSelectedSpinnerAdapter(
                simpleCursorAdapter,
                R.layout.custom_spinner_item_nothing_selected_garment,
                getContext()));

        spinnerGarment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // Returning true consumes the touch, so while no gender is checked the spinner
                // does not open and a toast asks for a gender instead.
                if (!enabled){
                    consumed = true;
                    Toast.makeText(getContext(), getString(R.string.choose_gender), Toast.LENGTH_SHORT).show();

                }
                return consumed;
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Cursor cursor = null;

                // Men queries gender id 1 and women gender id 2, both sorted by name; any other id
                // leaves cursor null, which empties the spinner.
                switch (checkedId) {
                    case (R.id.fragment_step_select_garment_radio_button_men):
                            mQuickSize.setSex(getResources().getString(R.string.men));
                            cursor = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI,
                                    projection,
                                    "idGender=?",
                                    new String[]{"1"},
                                    "name ASC");
                        break;

                    case (R.id.fragment_step_select_garment_radio_button_women):
                            mQuickSize.setSex(getResources().getString(R.string.women));
                            cursor = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI,
                                    projection,
                                    "idGender=?",
                                    new String[]{"2"},
                                    "name ASC");
                        break;
                }
                // Runs only on the first check: the button gets its selector background, and both
                // views go from the 0.6 alpha set at the end of onViewCreated to fully opaque.
                if(!enabled){
                    buttonNext.setAlpha(1);
                    buttonNext.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.next_button_selector));

                    spinnerGarment.setAlpha(1);

                    enabled = true;
                }


                // changeCursorAndColumns swaps in the new cursor and closes the previous one, so
                // switching gender does not leave the old query open.
                simpleCursorAdapter.changeCursorAndColumns(cursor,from,to);

            }
        });

        buttonNext = (Button) view.findViewById(R.id.fragment_step_select_garment_button_next);
        buttonNext.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.next_button_shape_color_accent));
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int idGarment;

                    if (!enabled){
                        Toast.makeText(getContext(), getString(R.string.choose_gender),Toast.LENGTH_SHORT).show();
                    }else {

                        // A null selected item counts as no garment chosen.
                        if (spinnerGarment.getSelectedItem() == null) {
                            Toast.makeText(getContext(), getString(R.string.choose_garment),Toast.LENGTH_SHORT).show();
                        } else {
                            // The adapter's cursor is shared with the spinner and is read at its
                            // current row, so the name and _id taken here come from whichever row
                            // it was last moved to.
                            Cursor cursor = simpleCursorAdapter.getCursor();
                            mQuickSize.setSelectedGarment(cursor.getString(cursor.getColumnIndex("name")));
                            idGarment = cursor.getInt(cursor.getColumnIndex("_id"));

                            // addToBackStack lets Back return here, and the last two animations in
                            // setCustomAnimations play on that pop.
                            getFragmentManager()
                                    .beginTransaction()
                                   .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                    .replace(R.id.fragment_quicksize_container, FragmentQuickSizeStepBrandCarried.newInstance(mQuickSize, idGarment))
                                    .addToBackStack(null)
                                    .commit();



                        }
                    }


            }
        });

        // enabled is a fragment field, so if the view is rebuilt after a gender was already
        // checked, this dimming is skipped.
        if(!enabled){
            buttonNext.setAlpha((float) 0.6);
            spinnerGarment.setAlpha((float) 0.6);
        }


    }




}
