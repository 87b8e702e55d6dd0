package com.dalnonia.SMXL;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Initializes Fresco before any screen opens: every SimpleDraweeView needs it.
 */
public class SMXLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
