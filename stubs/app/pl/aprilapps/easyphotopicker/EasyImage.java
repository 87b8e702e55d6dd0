// Stand-in for EasyImage of the picture-picker library pl.aprilapps.easyphotopicker, which no
// registry here serves: only the members the app calls. The chooser is the device's own picker of
// images (ACTION_GET_CONTENT image/*); the picture it answers with is copied to a file in the
// cache folder and handed to the caller.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    /**
     * Request code of the chooser; a result with any other code is not this picker's.
     */
    private static final int REQUEST_PICK_PICTURE = 0x3A71;

    /**
     * The type the caller gave to the last chooser, given back with its result.
     */
    private static int chooserType;

    /**
     * Starts the picture chooser from the fragment, so the result comes back to its
     * onActivityResult.
     *
     * @param fragment     The fragment that receives the result
     * @param chooserTitle The chooser's title
     * @param type         A value given back to the callbacks
     */
    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        chooserType = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(intent, chooserTitle), REQUEST_PICK_PICTURE);
    }

    /**
     * Turns the chosen picture into a file and calls back. A result of another request, or a
     * cancelled one, is ignored.
     *
     * @param requestCode The result's request code
     * @param resultCode  The result's code
     * @param data        The result, whose data is the chosen picture's Uri (content:// or file://)
     * @param activity    The activity, whose cache folder receives the file
     * @param callbacks   Told about the file or the error
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            File file = File.createTempFile("picked_image", null, activity.getCacheDir());
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            callbacks.onImagePicked(file, ImageSource.GALLERY, chooserType);
        } catch (IOException e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, chooserType);
        }
    }

    public enum ImageSource {
        GALLERY
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);
    }
}
