package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Quick-size wizard, as the offline home tab, from the drawer, or in QuicksizeActivty. Owns
 * R.id.fragment_quicksize_container, where the steps replace each other.
 */
public class FragmentQuickSize extends FragmentWrapper {

    public FragmentQuickSize() {
        super(R.layout.fragment_quicksize_wrapper, R.id.fragment_quicksize_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return new FragmentQuickSizeStepSelectGarment();
    }
}
