package com.dalnonia.SMXL.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab or drawer screen that owns one container, where its child screens replace each other
 * through its child fragment manager. Back pops that child back stack (see
 * MainNavigationActivity.onBackPressed).
 */
public abstract class FragmentWrapper extends Fragment {

    private final int layout;
    private final int containerId;

    protected FragmentWrapper(int layout, int containerId) {
        this.layout = layout;
        this.containerId = containerId;
    }

    /**
     * The screen the container starts on.
     */
    protected abstract Fragment newFirstChild();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // MainNavigationActivity adds the same instance again when its tab is selected again, and
        // the child fragment manager then starts empty, so the first child is put back whenever
        // the container is empty. It is not on the back stack: Back on it finishes the activity.
        if (getChildFragmentManager().findFragmentById(containerId) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(containerId, newFirstChild())
                    .commit();
        }
    }
}
