/*
 * Shows one switch bound to the private flag of my principal profile, and writes each toggle back
 * to the server. When the view is created, the toolbar title is set and loadPrivateIndicator
 * chains two calls under one progress dialog: first my user's principal profile id, then that
 * profile. Only after the stored flag is shown does the switch get a listener. That listener
 * passes the profile id captured from the first call to setPrivateIndicator on each change.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.ProfilePrivateRequest;
import com.dalnonia.SMXL.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Confidentiality screen, opened from the settings. One switch tells whether friends may open my
 * measures. It shows and sets the "private" flag of my principal profile, with the meaning
 * FragmentShowProfile gives it: 0 means friends can't open them, 1 means they can.
 */
public class FragmentMeasureSettings extends Fragment {

    private static final String TAG = "FragmentMeasureSettings";

    /**
     * Null until onViewCreated; checked means the profile's flag is non-zero.
     */
    private SwitchCompat switchMeasuresVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to its container.
        return inflater.inflate(R.layout.fragment_measure_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view belongs to the host activity, so this cast needs an AppCompatActivity
        // whose layout holds R.id.toolbar_title.
        TextView textView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.confidentiality));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(textView, Typeface.DEFAULT);

        switchMeasuresVisible = (SwitchCompat) view.findViewById(R.id.fragment_measure_settings_switch_measures_visible);

        // The switch has no listener until this load succeeds, so a toggle made before then, or
        // after a failed load, sends nothing.
        loadPrivateIndicator();
    }

    /**
     * Reads the flag from the principal profile, then listens to the switch. The listener is set
     * only after the switch shows the stored value, so loading it sends nothing.
     */
    private void loadPrivateIndicator() {
        // Indeterminate dialog; each branch of the two chained calls dismisses it exactly once.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);
        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, Response<IDResponse> responseId) {
                if (responseId.isSuccessful()) {
                    // Kept final so the listener created below sends later toggles to this same
                    // profile.
                    final String profileId = String.valueOf(responseId.body().getId());
                    RestClient.getInstance().getProfileService().getProfile(profileId).enqueue(new Callback<ProfileDetailResponse>() {
                        @Override
                        public void onResponse(Call<ProfileDetailResponse> call, Response<ProfileDetailResponse> response) {
                            mProgressDialog.dismiss();
                            if (response.isSuccessful()) {
                                // Any non-zero flag shows as checked: 0 leaves the switch off, 1
                                // turns it on.
                                switchMeasuresVisible.setChecked(response.body().getPrivateIndicator() != 0);
                                switchMeasuresVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Checked sends 1 and unchecked sends 0, so turning the
                                        // switch on asks that friends may open my measures.
                                        setPrivateIndicator(profileId, isChecked ? 1 : 0);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileDetailResponse> call, Throwable t) {
                            mProgressDialog.dismiss();
                            Log.e(TAG, t.getMessage());
                        }
                    });
                } else {
                    // A non-successful id response only closes the dialog, with no message, and
                    // the switch stays without a listener.
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<IDResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                Log.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Sends the new flag at once, one call per toggle. Success shows a toast and failure is only
     * logged, and in both cases the switch keeps the position the user gave it.
     */
    private void setPrivateIndicator(String profileId, int privateIndicator) {
        RestClient.getInstance().getProfileService().setPrivate(profileId, new ProfilePrivateRequest(privateIndicator)).enqueue(new Callback<ProfileDetailResponse>() {
            @Override
            public void onResponse(Call<ProfileDetailResponse> call, Response<ProfileDetailResponse> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), R.string.modification_done, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ProfileDetailResponse> call, Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
    }
}
