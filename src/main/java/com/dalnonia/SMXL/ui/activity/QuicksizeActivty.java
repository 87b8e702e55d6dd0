/*
 * Shows a single FragmentQuickSize in its own activity container and wraps the base context with
 * Calligraphy. Back presses first pop that fragment's child back stack and fall back to the
 * default back handling only when the stack is empty.
 */
package com.dalnonia.SMXL.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.ui.fragment.FragmentQuickSize;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QuicksizeActivty extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quicksize_activity);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.quicksize_activity_container, new FragmentQuickSize())
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.quicksize_activity_container);

        // popBackStackImmediate returns false when the child stack is empty, and only then does
        // the activity's normal back behavior run.
        if (!f.getChildFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
