// Stand-in for ImageViewer of the picture-viewer library com.stfalcon.frescoimageviewer, which no
// registry here serves: only the members the app calls. show() shows the first picture full screen,
// in a dialog holding a Fresco SimpleDraweeView (Fresco is initialized by the app's Application);
// back closes it.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewer {

    public static class Builder<T> {

        private final Context context;
        private final T[] images;
        private boolean hideStatusBar = true;

        /**
         * @param context The activity the viewer is shown over
         * @param images  The pictures, whose String.valueOf is the picture's URI
         */
        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        /**
         * @param hideStatusBar true to hide the status bar while the viewer is shown
         * @return This builder
         */
        public Builder<T> hideStatusBar(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
            return this;
        }

        /**
         * Shows the first picture full screen.
         */
        public void show() {
            Dialog dialog = new Dialog(context, hideStatusBar
                    ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                    : android.R.style.Theme_Black_NoTitleBar);
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            imageView.setImageURI(String.valueOf(images[0]));
            dialog.setContentView(imageView);
            dialog.show();
        }
    }
}
