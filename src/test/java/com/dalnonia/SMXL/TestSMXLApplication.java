package com.dalnonia.SMXL;

import com.facebook.soloader.SoLoader;

/**
 * Host set-up: Robolectric runs this in place of SMXLApplication (Test + its simple name).
 * Robolectric's ApplicationInfo has no native library folder, so SoLoader is put in test mode
 * before Fresco is initialized.
 */
public class TestSMXLApplication extends SMXLApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
