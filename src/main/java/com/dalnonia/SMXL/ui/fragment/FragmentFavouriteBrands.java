package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Favourite brands, opened from the drawer. Owns R.id.fragment_favourite_brands_container, where
 * the favourite list opens the full brand list and brand websites.
 */
public class FragmentFavouriteBrands extends FragmentWrapper {

    public FragmentFavouriteBrands() {
        super(R.layout.fragment_favourite_brands_wrapper, R.id.fragment_favourite_brands_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return new FragmentFavouriteBrandsList();
    }
}
