package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.utils.Utils;

/**
 * Profile tab. Owns R.id.fragment_profile_container, where the profile, log-in and sign-up screens
 * replace each other. Connected it starts on the own profile, offline on the log-in screen.
 */
public class FragmentProfile extends FragmentWrapper {

    public FragmentProfile() {
        super(R.layout.fragment_profile_wrapper, R.id.fragment_profile_container);
    }

    @Override
    protected Fragment newFirstChild() {
        if (Utils.isConnected(getContext())) {
            return FragmentProfileQuickSize.newInstance(Utils.getIdUser(getContext()), FragmentProfileQuickSize.TAB_PROFILE);
        }
        return new FragmentLogIn();
    }
}
