/*
 * Lets the signed-in user add a garment to their profile by picking a garment type, then a brand,
 * then a size, with an optional photo. Garment types come from a content provider, filtered by the
 * gender that a user REST call returns. Picking a type fills a brand list, which is shown in a
 * dialog. Picking a brand there (the adapter calls onBrandSelected) loads the size rows for that
 * brand and garment. The fields idGarment and idBrand carry the current choice between these
 * steps, so the size query depends on both being set. On validation the code fetches the profile
 * id, uploads the picture if there is one, sends the garment with the chosen size row id, and then
 * resets the form.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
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
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponse;
import com.dalnonia.SMXL.data.rest.model.GarmentRequest;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.PutPictureResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.dalnonia.SMXL.ui.adapter.BrandSelectionListAdapter;
import com.dalnonia.SMXL.ui.adapter.NothingSelectedSpinnerAdapter;
import com.dalnonia.SMXL.ui.adapter.SimpleCursorTranslatorAdapter;
import com.dalnonia.SMXL.utils.ImageUtils;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * The brand list adapter is given this fragment as its Callbacks. A tap on a brand in the dialog
 * therefore comes back here through onBrandSelected.
 */
public class FragmentAddGarmentSize extends Fragment implements BrandSelectionListAdapter.Callbacks {

    private static final String TAG = "FragmentAddGarmentSize";

    /**
     * Size rows show their universalSize column in the custom_spinner_item text view. The same
     * column and view arrays are reused each time the size adapter is rebuilt or emptied.
     */
    private final String[] adapterColsSize = {"universalSize"};
    private final int[] adapterRowViewsSize = {R.id.custom_spinner_item};

    private Button buttonBrand;
    private Button buttonValidate;
    /**
     * A null value means no brand has been chosen yet. The size spinner's touch listener and the
     * validate button both check this. It is set again to null when another garment type is
     * picked.
     */
    private BrandSelectionItem brandSelectionItem;
    /**
     * Built lazily on the first brand button click and reused afterwards. onBrandSelected only
     * hides it, so later clicks just show it again.
     */
    private Dialog dialog;
    private FastScrollRecyclerView brandListRecyclerView;
    private SimpleDraweeView garmentPicture;

    /**
     * Set in onBrandSelected from the chosen item. It becomes the brand segment of the size guide
     * URI. It is 0 until a brand is chosen.
     */
    private int idBrand;
    /**
     * Read from the _id column of the garment cursor when a garment is picked. It becomes the
     * garment segment of both the brand and size URIs.
     */
    private int idGarment;

    private Spinner spinnerGarment;
    private Spinner spinnerSize;
    private SimpleCursorAdapter garmentAdapter;
    private SimpleCursorAdapter sizeAdapter;
    private BrandSelectionListAdapter brandSelectionListAdapter;

    /**
     * The JPEG temp file written in onActivityResult. When it is non-null, validation first
     * uploads it; when null, the garment is sent without a picture. It is set back to null after a
     * successful garment put.
     */
    private File file;

    /**
     * The projection for the garment query. _id is needed both for idGarment and by the cursor
     * adapter, and name is the column that is displayed.
     */
    private String[] queryColsGarment = {"_id", "name"};
    private String[] adapterColsGarment = {"name"};
    private int[] adapterRowViewsGarment = {R.id.custom_spinner_item};

    /**
     * The adapter holds this same list object. It is therefore cleared and refilled in place,
     * never reassigned, so that notifyDataSetChanged shows the new brands.
     */
    private List<BrandSelectionItem> brands = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_garment_size, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view belongs to the host activity's toolbar, not to this fragment's layout, so
        // it is looked up on the activity.
        TextView mTitle = (TextView) (((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title));
        mTitle.setText(getString(R.string.add_garment));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(mTitle, Typeface.DEFAULT);

        brandSelectionListAdapter = new BrandSelectionListAdapter(getContext(), brands, this);
        buttonBrand = (Button) view.findViewById(R.id.fragment_step_brand_carried_button_brand);
        spinnerGarment = (Spinner) view.findViewById(R.id.fragment_add_garment_size_spinner_garment);
        spinnerSize =  (Spinner) view.findViewById(R.id.fragment_add_garment_size_spinner_size);
        buttonBrand = (Button) view.findViewById(R.id.fragment_add_garment_brand_button);
        buttonValidate = (Button) view.findViewById(R.id.fragment_add_garment_size_button_validate);
        garmentPicture = (SimpleDraweeView) view.findViewById(R.id.fragment_add_garment_size_garment_picture);
        // Both adapters start with a null cursor and show nothing. The garment cursor is supplied
        // once the user call below returns the gender.
        garmentAdapter = new SimpleCursorTranslatorAdapter(getContext(), R.layout.custom_spinner_item, null, adapterColsGarment, adapterRowViewsGarment, 0);
        garmentAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sizeAdapter = new SimpleCursorAdapter(getContext(), R.layout.custom_spinner_item, null, adapterColsSize, adapterRowViewsSize, 0);
        sizeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        // Each spinner is wrapped so that a placeholder layout shows until a real row is picked.
        // Throughout the class, getSelectedItem() returning null is treated as no choice made.
        spinnerGarment.setAdapter(new NothingSelectedSpinnerAdapter(garmentAdapter, R.layout.custom_spinner_item_nothing_selected_garment, getContext()));
        spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(sizeAdapter, R.layout.custom_spinner_item_nothing_selected_size, getContext()));

        // The server is asked for the user's record only to learn the gender. Garment types are
        // then queried locally with idGender equal to that value, sorted by name.
        RestClient.getInstance().getUserService().getUserWithId(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // The response can arrive after the fragment has been detached. In that case
                // getContext() would have nothing to query with, so the callback stops here.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Cursor c = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI,
                            queryColsGarment,
                            "idGender=?", new String[]{response.body().getGender()},
                            "name ASC");
                    garmentAdapter.changeCursorAndColumns(c, adapterColsGarment, adapterRowViewsGarment);
                    // The size spinner stays empty until a brand is chosen, because sizes depend
                    // on both garment and brand.
                    sizeAdapter.changeCursorAndColumns(null, adapterColsSize, adapterRowViewsSize);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // On failure the error is only logged, and the garment spinner stays empty.
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });

        buttonBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand list is built from the chosen garment type, so the dialog is refused
                // until a garment is picked.
                if (spinnerGarment.getSelectedItem() == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_garment), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog, its recycler view and adapter are set up once. Later clicks
                    // reuse them, and they show whatever the shared brands list holds at that
                    // moment.
                    if (dialog == null) {
                        dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fragment_simple_fastscroll_recycler_view);

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        brandListRecyclerView = (FastScrollRecyclerView) dialog.findViewById(R.id.fragment_popup_recyclerview);
                        brandListRecyclerView.setHasFixedSize(true);
                        brandListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        brandListRecyclerView.setAdapter(brandSelectionListAdapter);
                        dialog.show();
                        // The width and height are applied after show(). lp was copied from the
                        // window above, so other window settings are kept.
                        dialog.getWindow().setAttributes(lp);
                    } else {
                        dialog.show();
                    }
                }
            }
        });

        spinnerGarment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener also fires when the placeholder row is current. This check skips
                // that case, so nothing is loaded without a real garment.
                if (spinnerGarment.getSelectedItem() != null) {
                    // A brand chosen for the previous garment type no longer applies. The button
                    // label and brandSelectionItem are reset, so the size spinner and validation
                    // will ask for a brand again.
                    if (brandSelectionItem != null) {
                        buttonBrand.setText(getString(R.string.brand));
                        brandSelectionItem = null;
                    }
                    // When a size was already selected, the size adapter is rebuilt from a fresh
                    // query. Setting a new wrapper drops the spinner back to its placeholder. The
                    // query uses idBrand and idGarment as they stand before this selection is
                    // recorded further down.
                    if (spinnerSize.getSelectedItem() != null) {
                        Cursor cursorSize = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI,
                                "brand/" + String.valueOf(idBrand) + "/garment/" + String.valueOf(idGarment)), null, null, null, null);
                        sizeAdapter = new SimpleCursorAdapter(getContext(), R.layout.custom_spinner_item, cursorSize, adapterColsSize, adapterRowViewsSize, 0);
                        sizeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
                        // Reads the name column at the garment cursor's current row. When that
                        // name equals the literal, the shoe-size placeholder layout is used; any
                        // other name gets the generic size placeholder.
                        if (garmentAdapter.getCursor().getString(garmentAdapter.getCursor().getColumnIndex("name")).equals("CHAUSSURES")) {
                            spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(
                                    sizeAdapter, R.layout.custom_spinner_item_nothing_selected_shoe_size, getContext()));
                        } else {
                            spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(
                                    sizeAdapter, R.layout.custom_spinner_item_nothing_selected_size, getContext()));
                        }
                    }

                    // idGarment is taken from the row the garment cursor currently points at, and
                    // that id drives the brand query just below.
                    Cursor c = garmentAdapter.getCursor();
                    idGarment = c.getInt(c.getColumnIndex("_id"));
                    // The garment id is appended as a path. For example, garment 12 gives the
                    // brand content URI followed by garment/12.
                    Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI,
                            "garment/" + String.valueOf(idGarment)), null, null, null, null);

                    // The list is emptied in place rather than replaced, because
                    // brandSelectionListAdapter holds this exact list.
                    if (brands.size() != 0) {
                        brands.clear();
                    }
                    // moveToFirst is false for an empty cursor, so a garment with no brands leaves
                    // the list empty and the dialog shows no rows.
                    if (cursor.moveToFirst()) {
                        do {
                            String nom = cursor.getString(cursor.getColumnIndex("name"));
                            // This local idBrand shadows the field, so loading the list does not
                            // change the currently chosen brand id.
                            int idBrand = cursor.getInt(cursor.getColumnIndex("_id"));
                            brands.add(new BrandSelectionItem(idBrand, nom));
                        } while (cursor.moveToNext());
                    }
                    brandSelectionListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Returning true consumes the touch, so the dropdown does not open while the garment or
        // brand is still missing. Returning false lets the spinner handle the touch normally.
        spinnerSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean eventConsumed = false;
                if (spinnerGarment.getSelectedItem() == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_garment), Toast.LENGTH_SHORT).show();
                    eventConsumed = true;
                } else if (brandSelectionItem == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                    eventConsumed = true;
                }
                return eventConsumed;
            }
        });

        buttonValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three choices are checked in the order the form is filled: garment, then
                // brand, then size. Only the first missing one is reported.
                if (spinnerGarment.getSelectedItem() == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_garment), Toast.LENGTH_SHORT).show();
                } else if (brandSelectionItem == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_brand), Toast.LENGTH_SHORT).show();
                } else if (spinnerSize.getSelectedItem() == null) {
                    Toast.makeText(getContext(), getString(R.string.choose_size), Toast.LENGTH_SHORT).show();
                } else {
                    // The size cursor is read at its current row, and the _id found there is the
                    // size row id sent to the server. It is final so that the nested callbacks can
                    // capture it.
                    Cursor c = sizeAdapter.getCursor();
                    final int idQuicksize = c.getInt(c.getColumnIndex("_id"));
                    // The progress dialog is dismissed once the garment put succeeds, or where a
                    // step fails.
                    final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null,
                            getString(R.string.loading), true);
                    // The first call returns the user's main profile id. The picture upload and
                    // the garment put are both keyed by that id, so they can only start inside
                    // this callback.
                    RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
                        @Override
                        public void onResponse(Call<IDResponse> call, final Response<IDResponse> responseIds) {
                            if (responseIds.isSuccessful()) {
                                // With a picture, the code uploads it first and then puts the
                                // garment with the URL the upload returns. Without one, it puts
                                // the garment with only the size id.
                                if (file != null) {
                                    // The file goes out as the multipart part named file. The
                                    // format part is the text after the last dot of the name. A
                                    // temp file from onActivityResult gets the default .tmp
                                    // suffix, so the format sent is tmp. A name with no dot gives
                                    // lastIndexOf -1, and the whole name is sent.
                                    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
                                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
                                    RequestBody format = RequestBody.create(MediaType.parse("text/plain"), file.getName().substring(file.getName().lastIndexOf('.') + 1));
                                    // The calls are nested because the garment request needs the
                                    // URL from the upload response. It is read only after the
                                    // upload succeeds.
                                    RestClient.getInstance().getPictureService().postPicture(String.valueOf(responseIds.body().getId()), body, format).enqueue(new Callback<PutPictureResponse>() {
                                        @Override
                                        public void onResponse(Call<PutPictureResponse> call, Response<PutPictureResponse> response) {
                                            if (response.isSuccessful()) {
                                                RestClient.getInstance().getGarmentService().putProfileGarment(String.valueOf(responseIds.body().getId()),
                                                        new GarmentRequest(idQuicksize, response.body().getUrl())).enqueue(new Callback<GarmentPutResponse>() {
                                                    @Override
                                                    public void onResponse(Call<GarmentPutResponse> call, Response<GarmentPutResponse> response) {
                                                        if (!isAdded()) return;
                                                        if (response.isSuccessful()) {
                                                            // The three outcome flags are checked in this order,
                                                            // and the first true one picks the message. If none
                                                            // is set, no toast appears, but the form is still
                                                            // reset below.
                                                            if (response.body().isSuccess()) {
                                                                Toast.makeText(getContext(), getString(R.string.garment_added_to_your_list), Toast.LENGTH_SHORT).show();
                                                            } else if (response.body().isGarmentAlreadyAdded()) {
                                                                Toast.makeText(getContext(), getString(R.string.garment_already_added), Toast.LENGTH_SHORT).show();
                                                            } else if (response.body().isOtherSizeAlreadyAdded()) {
                                                                Toast.makeText(getContext(), getString(R.string.same_gament_already_added_in_different_size), Toast.LENGTH_SHORT).show();
                                                            }
                                                            // After any successful response the picture is
                                                            // cleared, so the next garment starts without a
                                                            // photo. The image view goes back to the camera
                                                            // drawable.
                                                            file = null;
                                                            garmentPicture.setImageResource(R.drawable.appareil_photo);
                                                            mProgressDialog.dismiss();
                                                        } else {
                                                            mProgressDialog.dismiss();
                                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<GarmentPutResponse> call, Throwable t) {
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
                                    // The no-picture path: the request carries only the size row
                                    // id.
                                    RestClient.getInstance().getGarmentService().putProfileGarment(String.valueOf(responseIds.body().getId()),
                                            new GarmentRequest(idQuicksize)).enqueue(new Callback<GarmentPutResponse>() {
                                        @Override
                                        public void onResponse(Call<GarmentPutResponse> call, Response<GarmentPutResponse> response) {
                                            if (!isAdded()) return;
                                            if (response.isSuccessful()) {
                                                if (response.body().isSuccess()) {
                                                    Toast.makeText(getContext(), getString(R.string.garment_added_to_your_list), Toast.LENGTH_SHORT).show();
                                                } else if (response.body().isGarmentAlreadyAdded()) {
                                                    Toast.makeText(getContext(), getString(R.string.garment_already_added), Toast.LENGTH_SHORT).show();
                                                } else if (response.body().isOtherSizeAlreadyAdded()) {
                                                    Toast.makeText(getContext(), getString(R.string.same_gament_already_added_in_different_size), Toast.LENGTH_SHORT).show();
                                                }
                                                file = null;
                                                garmentPicture.setImageResource(R.drawable.appareil_photo);
                                                mProgressDialog.dismiss();
                                            } else {
                                                mProgressDialog.dismiss();
                                                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<GarmentPutResponse> call, Throwable t) {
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

                    // These lines run straight after the request is enqueued, without waiting for
                    // its result. The form is reset while the network calls are still in flight.
                    // The size spinner is rebuilt from a fresh query and goes back to its
                    // placeholder, and the brand button label is reset.
                    Cursor cursorSize = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI,
                            "brand/" + String.valueOf(idBrand) + "/garment/" + String.valueOf(idGarment)), null, null, null, null);
                    sizeAdapter = new SimpleCursorAdapter(getContext(), R.layout.custom_spinner_item, cursorSize, adapterColsSize, adapterRowViewsSize, 0);
                    sizeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
                    spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(
                            sizeAdapter, R.layout.custom_spinner_item_nothing_selected_size, getContext()));
                    buttonBrand.setText(getString(R.string.brand));
                    // The user is fetched again so the garment list can be reloaded. Setting a new
                    // wrapper puts the garment spinner back on its placeholder.
                    RestClient.getInstance().getUserService().getUserWithId(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<UserResponse>() {
                        @Override
                        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                            if (!isAdded()) return;
                            if (response.isSuccessful()) {
                                Cursor c = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI,
                                        queryColsGarment,
                                        "idGender=?", new String[]{response.body().getGender()},
                                        "name ASC");
                                // changeCursorAndColumns swaps in the fresh cursor, and the
                                // adapter then shows the reloaded garment types.
                                garmentAdapter.changeCursorAndColumns(c, adapterColsGarment, adapterRowViewsGarment);
                                spinnerGarment.setAdapter(new NothingSelectedSpinnerAdapter(
                                        garmentAdapter, R.layout.custom_spinner_item_nothing_selected_garment, getContext()));
                            }
                        }

                        @Override
                        public void onFailure(Call<UserResponse> call, Throwable t) {
                            Log.e(TAG, String.valueOf(t.getMessage()));
                        }
                    });
                }
            }
        });

        garmentPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser that offers the camera and the gallery. The picked image returns
                // through onActivityResult below, with type 0.
                EasyImage.openChooserWithGallery(FragmentAddGarmentSize.this, getString(R.string.choose_picture), 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage inspects the request and result codes and reports either a picked file or an
        // error to the callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // A picking error is only logged. Any picture chosen earlier, and the file field,
                // stay as they were.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                Bitmap bmpSample;
                try {
                    // The picked file is decoded into a bitmap. ImageUtils.rotateBitmap receives
                    // that bitmap and the file path.
                    bmpSample = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(imageFile.getPath()), imageFile.getPath());
                    // re-encode the picked image as a JPEG in a temporary file before upload
                    File f = File.createTempFile(imageFile.getName(), null);
                    FileOutputStream fOut = new FileOutputStream(f);
                    // The bitmap is written as JPEG at quality 70 on a 0 to 100 scale, which makes
                    // it smaller than the picked image before upload.
                    bmpSample.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                    // The field is set only after the bitmap has been written. If createTempFile
                    // or the stream throws, file keeps its previous value and the preview is not
                    // changed.
                    file = f;
                    garmentPicture.setImageURI(Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBrandSelected(BrandSelectionItem brandSelectionItem) {
        // when another brand is selected, we must clean the former size adapter because it is not good for the new selected brand.
        if (spinnerSize.getSelectedItem() != null) {
            // When a size was already selected, a freshly built size adapter replaces the old one,
            // putting the spinner back on its placeholder before the new brand is applied below.
            Cursor cursorSize = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI,
                    "brand/" + String.valueOf(idBrand) + "/garment/" + String.valueOf(idGarment)), null, null, null, null);
            sizeAdapter = new SimpleCursorAdapter(getContext(), R.layout.custom_spinner_item, cursorSize, adapterColsSize, adapterRowViewsSize, 0);
            sizeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(
                    sizeAdapter, R.layout.custom_spinner_item_nothing_selected_size, getContext()));
        }

        // idBrand is updated before the size query below, so that query is keyed by the brand just
        // chosen.
        this.brandSelectionItem = brandSelectionItem;
        idBrand = brandSelectionItem.getId();
        buttonBrand.setText(brandSelectionItem.getBrand());
        // The size guide URI gets brand and garment segments. For example, brand 7 and garment 12
        // give brand/7/garment/12.
        Cursor c = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI,
                "brand/" + String.valueOf(idBrand) + "/garment/" + String.valueOf(idGarment)), null, null, null, null);
        // When no size rows come back, a message is shown and the size spinner is emptied, so no
        // size of the previous brand can be chosen.
        if (c.moveToFirst()) {
            sizeAdapter = new SimpleCursorAdapter(getContext(), R.layout.custom_spinner_item, c, adapterColsSize, adapterRowViewsSize, 0);
            sizeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            spinnerSize.setAdapter(new NothingSelectedSpinnerAdapter(
                    sizeAdapter, R.layout.custom_spinner_item_nothing_selected_size, getContext()));
        } else {
            // Emptying the cursor leaves no sizes to pick.
            sizeAdapter.changeCursorAndColumns(null, adapterColsSize, adapterRowViewsSize);
            Toast.makeText(getContext(), getString(R.string.no_brand_available), Toast.LENGTH_SHORT).show();
        }
        // hide() keeps the dialog and its list for reuse. The brand button's next click just calls
        // show() again.
        dialog.hide();
    }

    /**
     * Takes no arguments. All state is built in onViewCreated.
     */
    public static FragmentAddGarmentSize newInstance() {
        return new FragmentAddGarmentSize();
    }

}
