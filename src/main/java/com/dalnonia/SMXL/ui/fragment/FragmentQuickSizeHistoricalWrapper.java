package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Quick-size history, opened from the drawer. Owns R.id.fragment_quicksize_historical_container,
 * where the history opens shopping pages.
 */
public class FragmentQuickSizeHistoricalWrapper extends FragmentWrapper {

    public FragmentQuickSizeHistoricalWrapper() {
        super(R.layout.fragment_quicksize_historical_wrapper, R.id.fragment_quicksize_historical_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return new FragmentQuickSizeHistorical();
    }
}
