package com.dalnonia.SMXL.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnonia.SMXL.R;

/**
 * Wishlist, opened from the drawer. Owns R.id.fragment_wishlist_container, where the wishlist opens
 * its garment list and website screens.
 * Back pops this fragment's child back stack (see MainNavigationActivity.onBackPressed).
 */
public class FragmentWishlistWrapper extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wishlist_wrapper, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // MainNavigationActivity adds the same instance again when its tab is selected again, and
        // the child fragment manager then starts empty, so the first child is put back whenever
        // the container is empty. It is not on the back stack: Back on it finishes the activity.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_wishlist_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_wishlist_container, new FragmentWishlist())
                    .commit();
        }
    }
}
