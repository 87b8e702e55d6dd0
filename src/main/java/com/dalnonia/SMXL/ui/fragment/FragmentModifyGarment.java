/*
 * Lets the user change the size recorded for a saved garment and, optionally, replace its picture.
 * When the view is created, the fragment reads the garment passed in its arguments. It fills a
 * size spinner from the quick size guide content provider for that garment's brand and garment
 * ids, and preselects the row matching the current size. Tapping the picture opens an image
 * chooser, and the picked image is recompressed into a temporary JPEG held in the file field.
 * Validating chains asynchronous REST calls: fetch the profile id, upload the picture when file is
 * set, then send the modification. A progress dialog stays up until the final call ends or any
 * step fails.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.GarmentModifyRequest;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.PutPictureResponse;
import com.dalnonia.SMXL.model.GarmentItem;
import com.dalnonia.SMXL.utils.ImageUtils;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FragmentModifyGarment extends Fragment {

    /**
     * Bundle key under which newInstance stores the GarmentItem and onViewCreated reads it back.
     */
    private static final String GARMENT = "garment";
    private static final String TAG = "FragmentModifyGarment";

    private SimpleCursorAdapter simpleCursorAdapter;
    private Spinner spinnerSize;
    private Button buttonModify;
    private SimpleDraweeView imageViewPicture;
    /**
     * Temporary JPEG written by onImagePicked; it stays null until a picture is picked, and
     * whether it is set decides if validation uploads a picture before sending the modification.
     */
    private File file;
    /**
     * Garment being edited, taken from the arguments; onViewCreated dereferences it directly, so
     * the arguments must carry it as newInstance sets them.
     */
    private GarmentItem garmentItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_garment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view lives in the host activity's toolbar rather than in this fragment's
        // layout, so it is looked up through the activity.
        TextView mTitle = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.modify_a_garment));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(mTitle, Typeface.DEFAULT);

        if (getArguments() != null) {
            garmentItem = (GarmentItem) getArguments().getSerializable(GARMENT);
        }

        spinnerSize = (Spinner) view.findViewById(R.id.fragment_modify_garment_spinner_size);
        imageViewPicture = (SimpleDraweeView) view.findViewById(R.id.fragment_modify_garment_size_garment_picture);
        buttonModify = (Button) view.findViewById(R.id.fragment_modify_garment_size_button_validate);

        // Only universalSize is bound to the row's text view; the _id column is read straight from
        // the cursor when validating.
        String[] columns = new String[]{"universalSize"};
        int[] layoutResIds = new int[]{R.id.custom_spinner_item};
        // The URI path is brand/<idBrand>/garment/<idGarment>, so brand 3 and garment 12 give
        // CONTENT_URI/brand/3/garment/12. The adapter takes this cursor as its data.
        Cursor quickSize = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, "brand/" + String.valueOf(garmentItem.getIdBrand()) + "/garment/" + String.valueOf(garmentItem.getIdGarment())), null, null, null, null);
        simpleCursorAdapter = new SimpleCursorAdapter(getContext(), R.layout.custom_spinner_item, quickSize, columns, layoutResIds, 0);
        simpleCursorAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinnerSize.setAdapter(simpleCursorAdapter);
        // A second cursor for the same query feeds getSizePosition, which moves it and may close
        // it, so the adapter's cursor is left untouched.
        Cursor quickSizeToSetPosition = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, "brand/" + String.valueOf(garmentItem.getIdBrand()) + "/garment/" + String.valueOf(garmentItem.getIdGarment())), null, null, null, null);
        spinnerSize.setSelection(getSizePosition(quickSizeToSetPosition));

        imageViewPicture.setImageURI(garmentItem.getImage());

        buttonModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is advanced in step with index i until i reaches the spinner's
                // selected position, so the _id read belongs to the shown row; a selection of 2
                // means two moveToNext calls before reading.
                final Cursor cursor = simpleCursorAdapter.getCursor();
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < simpleCursorAdapter.getCount(); i++) {
                        if (i == spinnerSize.getSelectedItemPosition()) {
                            final int idSelected = cursor.getInt(cursor.getColumnIndex("_id"));

                            // A request goes out only when the chosen size id differs from the
                            // stored quick size guide id or a new picture was picked; otherwise
                            // only a toast is shown.
                            if (idSelected != garmentItem.getIdQuickSizeGuide() || file != null) {

                                // Indeterminate dialog shown before the first call; each callback
                                // that ends the chain while the fragment is attached dismisses it.
                                final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);

                                // The first call resolves the user's profile id from the id given
                                // by Utils.getIdUser; both later calls use
                                // responseIds.body().getId() as their path id.
                                RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
                                    @Override
                                    public void onResponse(Call<IDResponse> call, final Response<IDResponse> responseIds) {
                                        // An unsuccessful reply ends the chain here, and the
                                        // dialog and toast are handled only while the fragment is
                                        // still attached.
                                        if (responseIds.isSuccessful()) {

                                            if (file != null) {

                                                // The picture goes as multipart part "file", and the
                                                // extension is sent separately as the text after the
                                                // last dot of the file name; a name ending in .tmp
                                                // sends "tmp".
                                                RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
                                                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
                                                RequestBody extension = RequestBody.create(MediaType.parse("text/plain"), file.getName().substring(file.getName().lastIndexOf('.') + 1));

                                                RestClient.getInstance().getPictureService().postPicture(String.valueOf(responseIds.body().getId()), body, extension).enqueue(new Callback<PutPictureResponse>() {
                                                    @Override
                                                    public void onResponse(Call<PutPictureResponse> call, Response<PutPictureResponse> response) {
                                                        if (response.isSuccessful()) {
                                                            // The modification is sent only after the upload
                                                            // succeeds, carrying the selected size id and the
                                                            // url returned by the upload; the stored quick size
                                                            // guide id is passed separately in the call.
                                                            RestClient.getInstance().getGarmentService().modifyProfileGarment(String.valueOf(responseIds.body().getId()), garmentItem.getIdQuickSizeGuide(), new GarmentModifyRequest(idSelected, response.body().getUrl())).enqueue(new Callback<Object>() {
                                                                @Override
                                                                public void onResponse(Call<Object> call, Response<Object> response) {
                                                                    // Callbacks can arrive after the fragment is
                                                                    // detached, when getContext returns null, so the
                                                                    // toast and dialog handling are skipped in that
                                                                    // case.
                                                                    if (!isAdded()) return;
                                                                    if (response.isSuccessful()) {
                                                                        Toast.makeText(getContext(), R.string.changes_made, Toast.LENGTH_SHORT).show();
                                                                        mProgressDialog.dismiss();
                                                                    } else {
                                                                        mProgressDialog.dismiss();
                                                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<Object> call, Throwable t) {
                                                                    if (!isAdded()) return;
                                                                    Log.e(TAG, String.valueOf(t.getMessage()));
                                                                    mProgressDialog.dismiss();
                                                                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        } else if (isAdded()) {
                                                            mProgressDialog.dismiss();
                                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<PutPictureResponse> call, Throwable t) {
                                                        if (!isAdded()) return;
                                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                                        mProgressDialog.dismiss();
                                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            } else {
                                                // Without a new picture, the modification carries
                                                // only the selected size id.
                                                RestClient.getInstance().getGarmentService().modifyProfileGarment(String.valueOf(responseIds.body().getId()), garmentItem.getIdQuickSizeGuide(), new GarmentModifyRequest(idSelected)).enqueue(new Callback<Object>() {
                                                    @Override
                                                    public void onResponse(Call<Object> call, Response<Object> response) {
                                                        if (!isAdded()) return;
                                                        if (response.isSuccessful()) {
                                                            Toast.makeText(getContext(), R.string.changes_made, Toast.LENGTH_SHORT).show();
                                                            mProgressDialog.dismiss();
                                                        } else {
                                                            mProgressDialog.dismiss();
                                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Object> call, Throwable t) {
                                                        if (!isAdded()) return;
                                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                                        mProgressDialog.dismiss();
                                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } else if (isAdded()) {
                                            mProgressDialog.dismiss();
                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<IDResponse> call, Throwable t) {
                                        if (!isAdded()) return;
                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                // Neither the size nor the picture changed, so no network call is
                                // made.
                                Toast.makeText(getContext(), R.string.garment_modified, Toast.LENGTH_SHORT).show();
                            }
                            // Stops the loop once the selected row has been handled; later rows
                            // are never read.
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
            }
        });

        imageViewPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment routes the chooser's result to this fragment's
                // onActivityResult, where EasyImage decodes it.
                EasyImage.openChooserWithGallery(FragmentModifyGarment.this, getString(R.string.choose_picture), 0);
            }
        });
    }

    /**
     * Returns the zero-based index of the first row whose universalSize equals the garment's size,
     * closing the cursor on a match. With no match it returns the number of rows read, so four
     * rows and no match give 4, and an empty cursor gives 0.
     */
    private int getSizePosition(Cursor cursor) {
        int pos = 0;
        if (cursor.moveToFirst()) {
            do {
                String size = cursor.getString(cursor.getColumnIndex("universalSize"));
                if (size.equals(garmentItem.getSize())) {
                    cursor.close();
                    return pos;
                }
                pos++;
            }
            while (cursor.moveToNext());
        }
        return pos;
    }

    /**
     * Builds the fragment with the garment stored under GARMENT in its arguments, which
     * onViewCreated reads back.
     */
    public static FragmentModifyGarment newInstance(GarmentItem garmentItem) {
        FragmentModifyGarment fragment = new FragmentModifyGarment();
        Bundle args = new Bundle();
        args.putSerializable(GARMENT, garmentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage checks the request and result codes itself and reports either the picked file
        // or an error through this callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                try {
                    // Decodes the picked image, rotates it with ImageUtils using its path, and
                    // recompresses it as JPEG at quality 70 into a new temporary file, so the
                    // upload sends this copy rather than the picked file.
                    Bitmap bmpSample = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(imageFile.getPath()), imageFile.getPath());
                    File f = File.createTempFile(imageFile.getName(), null);
                    FileOutputStream fOut = new FileOutputStream(f);
                    bmpSample.compress(Bitmap.CompressFormat.JPEG, 70, fOut);

                    // Setting file makes the next validation upload the picture even when the size
                    // is unchanged.
                    file = f;
                    imageViewPicture.setImageURI(Uri.fromFile(file));
                } catch (IOException e) {
                    // On an IOException, file keeps its previous value and the preview is left as
                    // it was.
                    e.printStackTrace();
                }
            }
        });
    }
}
