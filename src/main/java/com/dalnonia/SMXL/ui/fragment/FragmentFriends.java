package com.dalnonia.SMXL.ui.fragment;

import android.support.v4.app.Fragment;

import com.dalnonia.SMXL.R;

/**
 * Friends tab. Owns R.id.fragment_friends_container, where the friends screens replace each other,
 * starting on the friends list.
 */
public class FragmentFriends extends FragmentWrapper {

    public FragmentFriends() {
        super(R.layout.fragment_friends_wrapper, R.id.fragment_friends_container);
    }

    @Override
    protected Fragment newFirstChild() {
        return FragmentFriendsList.newInstance(false, FragmentQuickSizeResult.TAB_FIRENDS);
    }
}
