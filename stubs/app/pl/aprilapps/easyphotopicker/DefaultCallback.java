// Stand-in for DefaultCallback of the picture-picker library pl.aprilapps.easyphotopicker, which no
// registry here serves: the callbacks with nothing done on an error, leaving onImagePicked to the
// caller.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }
}
