package com.dalnonia.SMXL.ui;

import com.dalnonia.SMXL.ui.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void introStarts() {
        assertNotNull(Robolectric.buildActivity(IntroActivity.class).setup().get());
    }
}
