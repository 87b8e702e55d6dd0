package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Wishlist, opened from the drawer. Owns R.id.fragment_wishlist_container, where the wishlist opens
 * its garment list and website screens.
 */
public class FragmentWishlistWrapper extends FragmentWrapper {

    public FragmentWishlistWrapper() {
        super(R.layout.fragment_wishlist_wrapper, R.id.fragment_wishlist_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return new FragmentWishlist();
    }
}
