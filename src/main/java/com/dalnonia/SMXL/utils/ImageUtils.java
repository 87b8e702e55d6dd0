/*
 * Turns a decoded photo upright by rotating or mirroring it according to the orientation tag in
 * its image file's EXIF data.
 */
package com.dalnonia.SMXL.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap helpers for picked photos.
 */
public class ImageUtils {

    /**
     * Turns the bitmap upright by the EXIF orientation of the file at path. A normal or undefined
     * orientation returns the bitmap itself.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) throws IOException {
        // A file without the orientation tag reads as normal, which falls to the default branch
        // and returns the input bitmap itself; a file the ExifInterface constructor cannot read
        // surfaces as IOException.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A vertical flip is built as a half turn followed by a horizontal mirror, which
                // gives the same image.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // The matrix is applied over the whole bitmap and the result is sized to the turned
        // bounds, so a quarter turn of a 400x300 bitmap gives 300x400; true asks for filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
