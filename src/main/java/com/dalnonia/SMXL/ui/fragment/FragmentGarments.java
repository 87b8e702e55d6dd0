package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Garments, opened from the drawer. Owns R.id.fragment_garments_container, where the garment list
 * opens its add, modify and website screens.
 */
public class FragmentGarments extends FragmentWrapper {

    public FragmentGarments() {
        super(R.layout.fragment_garments_wrapper, R.id.fragment_garments_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return FragmentGarmentList.newInstance(FragmentGarmentList.TAB_GARMENTS);
    }
}
