/*
 * Settings screen: it sets the toolbar title to the settings text in the default typeface and
 * wires three buttons. Disconnect asks for confirmation in a dialog before calling the host
 * activity's disconnect. The other two replace the content of fragment_settings_container, one
 * with FragmentMeasureSettings and one with a FragmentWebSite page for legal notices. Both go on
 * the back stack, so Back returns to this screen.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FragmentSettings extends Fragment {

    private Button confidentiality;
    private Button legalNotice;
    private Button disconnect;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container,false);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);


        // Uses 20sp and the default typeface, unlike the 30sp font file that the quick-size steps
        // apply to this same toolbar title.
        textView.setText(getString(R.string.settings));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(textView, Typeface.DEFAULT);

        confidentiality = view.findViewById(R.id.fragment_settings_confidentialities);
        legalNotice = view.findViewById(R.id.fragment_settings_legal_notice);
        disconnect = view.findViewById(R.id.fragment_settings_disconnect);

        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder is created on each click, so every tap shows a fresh dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getString(R.string.are_you_sure_to_disconect))
                        .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // disconnect is called only when the host is a MainNavigationActivity,
                            // and the dialog is dismissed either way.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Disconnect the user
                                if (getActivity() instanceof MainNavigationActivity){
                                    ((MainNavigationActivity) getActivity()).disconnect();
                                }  dialog.dismiss();
                            }
                        });

                builder.show();


            }
        });

        confidentiality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addToBackStack keeps the settings screen so Back returns to it from
                // FragmentMeasureSettings.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_settings_container,new FragmentMeasureSettings())
                        .addToBackStack(null)
                        .commit();
            }
        });

        legalNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the legal notice page through FragmentWebSite with a fixed address, also
                // kept on the back stack.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_settings_container, FragmentWebSite.newInstance("https://www.sizeguide.example/application/legal"))
                        .addToBackStack(null)
                        .commit();
            }
        });
    }
}
