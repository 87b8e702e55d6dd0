package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Settings, opened from the drawer. Owns R.id.fragment_settings_container, where the settings open
 * the confidentiality and legal notice screens.
 */
public class FragmentSetting extends FragmentWrapper {

    public FragmentSetting() {
        super(R.layout.fragment_settings_wrapper, R.id.fragment_settings_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return new FragmentSettings();
    }
}
