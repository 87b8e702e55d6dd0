package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Brands tab. Owns R.id.fragment_brands_container, where the brand list opens brand websites.
 */
public class FragmentBrands extends FragmentWrapper {

    public FragmentBrands() {
        super(R.layout.fragment_brands_wrapper, R.id.fragment_brands_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return FragmentBrandsList.newInstance(false);
    }
}
