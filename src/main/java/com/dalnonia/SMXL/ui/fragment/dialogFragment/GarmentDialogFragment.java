/*
 * Shows a full-width, untitled dialog that lists the garments saved to a given profile, each with
 * its brand, garment type, universal size and picture. onCreateDialog fetches the profile's
 * garments over REST off the main thread. For each garment it reads the quick size guide row from
 * the local content provider, and uses that row's ids to read the matching brand and garment rows.
 * The resulting GarmentItems are sorted and handed to the adapter in one go. The adapter calls
 * back either to show a garment picture full screen or to open a shopping search for the garment
 * in the containing fragment.
 */
package com.dalnonia.SMXL.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.data.GenderContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.GarmentResponse;
import com.dalnonia.SMXL.model.GarmentItem;
import com.dalnonia.SMXL.ui.adapter.GarmentAdapter;
import com.dalnonia.SMXL.ui.fragment.FragmentWebSite;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.halfbit.pinnedsection.PinnedSectionListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GarmentDialogFragment extends DialogFragment implements GarmentAdapter.PictureCallback, GarmentAdapter.SearchCallback {

    private static final String TAG = GarmentDialogFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the profile id that onCreateDialog reads back.
     */
    private static final String ID_PROFILE = "idProfile";

    /**
     * Collects the items built in the fetch callback. The adapter receives them only through
     * addAll, after they have been sorted.
     */
    private List<GarmentItem> garmentList = new ArrayList<>();
    private GarmentAdapter garmentAdapter;
    private PinnedSectionListView garmentListView;
    private TextView textViewEmpty;
    private ProgressBar progressBar;

    public static GarmentDialogFragment newInstance(int idProfile) {
        GarmentDialogFragment frag = new GarmentDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ID_PROFILE, idProfile);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int idProfile = getArguments().getInt(ID_PROFILE);

        Dialog dialog = new Dialog(getContext());

        // The title feature has to be removed before setContentView is called.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_profile_show_garments_popup);

        garmentListView = dialog.findViewById(R.id.fragment_profile_show_garments_popup_garments);
        progressBar = dialog.findViewById(R.id.fragment_profile_show_garments_popup_progress_bar);
        textViewEmpty = dialog.findViewById(R.id.fragment_profile_show_garments_popup_text_view);

        garmentAdapter = new GarmentAdapter(getContext(), this, this);
        garmentListView.setAdapter(garmentAdapter);

        // Copies the window attributes and overrides only the size, giving full width and a height
        // that wraps the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        // The garments are fetched on a new thread and the result is handled on the main thread,
        // where the views may be changed.
        RestClient.getInstance().getGarmentService()
                .getProfileGarmentsObservable(String.valueOf(idProfile))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GarmentResponse>>() {
                    @Override
                    public void accept(List<GarmentResponse> garmentResponses) throws Exception {
                        // Ignores results that arrive after the dialog has been dismissed and the
                        // fragment detached.
                        if (!isAdded()) return;
                        // A null list leaves the spinner showing, while an empty list shows the
                        // empty-state text instead.
                        if (garmentResponses != null) {
                            if (garmentResponses.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                textViewEmpty.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                garmentListView.setVisibility(View.VISIBLE);
                                for (GarmentResponse garmentResponse : garmentResponses) {
                                    // Each garment points to a quick size guide row by id. A
                                    // garment whose id has no local row produces no item.
                                    Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, String.valueOf(garmentResponse.getIdQuicksize())), null, null, null, null);
                                    if (cursor.moveToFirst()) {
                                        do {
                                            // These defaults apply when the brand or garment row
                                            // is missing, so the item is still added, with id 0
                                            // and an empty name.
                                            int idQuicksizeGuide = 0, idBrand = 0, idGarment = 0, bodyPosition = 0;
                                            String garment = "", brand = "";

                                            idQuicksizeGuide = cursor.getInt(cursor.getColumnIndex("_id"));
                                            String size = cursor.getString(cursor.getColumnIndex("universalSize"));

                                            // Both lookups use the foreign ids stored on the size
                                            // guide row.
                                            Cursor cursorBrand = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("idBrand")))), null, null, null, null);
                                            Cursor cursorGarment = getContext().getContentResolver().query(Uri.withAppendedPath(GarmentContract.GarmentEntry.CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("idGarment")))), null, null, null, null);

                                            // If several rows come back, each pass overwrites the
                                            // values, so the last row wins.
                                            if (cursorBrand.moveToFirst()) {
                                                do {
                                                    brand = cursorBrand.getString(cursorBrand.getColumnIndex("name"));
                                                    idBrand = cursorBrand.getInt(cursorBrand.getColumnIndex("_id"));
                                                } while (cursorBrand.moveToNext());
                                            }
                                            cursorBrand.close();

                                            if (cursorGarment.moveToFirst()) {
                                                do {
                                                    garment = cursorGarment.getString(cursorGarment.getColumnIndex("name"));
                                                    idGarment = cursorGarment.getInt(cursorGarment.getColumnIndex("_id"));
                                                    bodyPosition = cursorGarment.getInt(cursorGarment.getColumnIndex("bodyPosition"));
                                                } while (cursorGarment.moveToNext());
                                            }
                                            cursorGarment.close();

                                            // The first argument is always 0 here. The server id
                                            // and picture come from the REST response, and the
                                            // other fields come from the local tables.
                                            garmentList.add(new GarmentItem(0, garmentResponse.getId(), idQuicksizeGuide, idBrand, idGarment, garment, brand, size, garmentResponse.getPicture(), bodyPosition));
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }

                                // Sorts using GarmentItem's own ordering, then gives the whole
                                // list to the adapter in a single call.
                                Collections.sort(garmentList);
                                garmentAdapter.addAll(garmentList);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure, the error is logged, the spinner is hidden and a toast is
                        // shown, while the list stays hidden.
                        if (!isAdded()) return;
                        Log.e(TAG, String.valueOf(throwable.getMessage()));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        return dialog;
    }

    /**
     * Opens the garment's picture in a full-screen viewer built from a one-element array, with the
     * status bar left visible.
     */
    @Override
    public void onGarmentImageSelected(GarmentItem item) {
        new ImageViewer
                .Builder<>(getContext(), new String[]{item.getImage()})
                .hideStatusBar(false)
                .show();
    }

    /**
     * Reads the garment's idGender from the local garment table and then the gender name from the
     * gender table. If either lookup returns no row, nothing happens and the dialog stays open.
     */
    @Override
    public void onGarmentSearchSelected(GarmentItem item) {
        Cursor garmentCursor = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI, new String[]{"idGender"}, "_id=?", new String[]{String.valueOf(item.getIdGarment())}, null);
        if (garmentCursor.moveToFirst()) {
            int idGender = garmentCursor.getInt(garmentCursor.getColumnIndex("idGender"));
            Cursor genderCursor = getContext().getContentResolver().query(GenderContract.GenderEntry.CONTENT_URI, new String[]{"name"}, "_id=?", new String[]{String.valueOf(idGender)}, null);
            if (genderCursor.moveToFirst()) {
                String nameGender = genderCursor.getString(genderCursor.getColumnIndex("name"));
                getDialog().dismiss();
                // Dismisses the dialog, then replaces the container's fragment with a shopping
                // search whose query joins garment, brand, size and the upper-cased gender name
                // with plus signs. For example, garment Shirt, brand X, size M and gender men give
                // q=Shirt+X+M+MEN. The back stack entry lets Back return to the previous screen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_friends_container, FragmentWebSite.newInstance("https://www.google.com/search?tbm=shop&q=" + item.getGarment() + "+" + item.getBrand() + "+" + item.getSize() + "+" + nameGender.toUpperCase()))
                        .addToBackStack(null)
                        .commit();
            }
        }
    }
}
