/*
 * Shows one profile's wishlist in a full-width dialog and lets the user open a garment's picture
 * or start a shopping search for it. onCreateDialog builds the dialog and starts a wishlist
 * request for the profile id from the arguments, so the list arrives after the dialog is already
 * showing. For each wishlist entry, the quick-size guide, brand and garment rows are read from the
 * local content providers and joined into a GarmentItem; the sorted items go to the adapter. The
 * adapter calls back into this fragment through the picture and search callbacks, and a search
 * dismisses the dialog and opens a shopping results page in the friends container.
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
import com.dalnonia.SMXL.data.BrandContract.BrandEntry;
import com.dalnonia.SMXL.data.GarmentContract.GarmentEntry;
import com.dalnonia.SMXL.data.GenderContract.GenderEntry;
import com.dalnonia.SMXL.data.QuickSizeGuideContract.QuickSizeGuideEntry;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.WishlistResponse;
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

public class WishlistDialogFragment extends DialogFragment implements GarmentAdapter.PictureCallback, GarmentAdapter.SearchCallback{

    /**
     * Argument key shared by newInstance, which writes the profile id, and onCreateDialog, which
     * reads it.
     */
    private static final String ID_PROFILE = "idProfile";
    private static final String TAG = "GarmentDialogFragment";
    /**
     * Collects the items built from the wishlist response; it is sorted as a whole before being
     * handed to the adapter.
     */
    private List<GarmentItem> garmentList;
    private PinnedSectionListView garmentListView;
    private GarmentAdapter garmentAdapter;
    private ProgressBar progressBar;
    private TextView textViewEmpty;

    public WishlistDialogFragment() {
        garmentList = new ArrayList<>();
    }

    /**
     * The only place the arguments bundle is set. onCreateDialog reads it without a null check, so
     * the fragment must be created through this factory.
     */
    public static WishlistDialogFragment newInstance(int idProfile) {
        WishlistDialogFragment frag = new WishlistDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ID_PROFILE, idProfile);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns the dialog at once; the list, the empty message or the failure toast appear later
     * from the subscription callbacks, which also hide the progress bar.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int idProfile = bundle.getInt(ID_PROFILE);
        Dialog dialog = new Dialog(getContext());
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_profile_show_garments_popup);
        garmentListView = dialog.findViewById(R.id.fragment_profile_show_garments_popup_garments);
        progressBar = dialog.findViewById(R.id.fragment_profile_show_garments_popup_progress_bar);
        textViewEmpty = dialog.findViewById(R.id.fragment_profile_show_garments_popup_text_view);
        garmentAdapter = new GarmentAdapter(getContext(), this, this);
        garmentListView.setAdapter(garmentAdapter);
        // Copying the current attributes keeps the dialog's other window settings; only the width
        // is widened to fill the screen, and the height follows the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        // The service takes the id as a string. The network call runs on a new thread, and results
        // are delivered on the main thread because the callbacks touch views.
        RestClient.getInstance().getWishlistService().getWishlist(String.valueOf(idProfile))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<WishlistResponse>>() {
                    @Override
                    public void accept(List<WishlistResponse> wishlistResponses) throws Exception {
                        // The response can arrive after the dialog is dismissed; then getContext()
                        // and the views are no longer usable, so the result is dropped.
                        if (!isAdded()) return;
                        if (wishlistResponses != null) {
                            // An empty list shows the empty-wishlist text instead of the list; a
                            // null list changes nothing, so the progress bar stays.
                            if (wishlistResponses.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                textViewEmpty.setText(R.string.friend_wishlist_is_empty);
                                textViewEmpty.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                garmentListView.setVisibility(View.VISIBLE);
                                for (WishlistResponse wishlistResponse : wishlistResponses) {
                                    // The guide id is appended to the content URI as a path
                                    // segment, so the query targets that single guide.
                                    Cursor quicksize = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideEntry.CONTENT_URI, String.valueOf(wishlistResponse.getIdQuicksizeGuide())), null, null, null, null);
                                    String size;
                                    int idQuicksizeGuide;
                                    // Each guide row yields one GarmentItem; its idBrand and
                                    // idGarment columns drive the two lookups below.
                                    if (quicksize.moveToFirst()) {
                                        do {
                                            idQuicksizeGuide = quicksize.getInt(quicksize.getColumnIndex("_id"));
                                            size = quicksize.getString(quicksize.getColumnIndex("universalSize"));
                                            Cursor brands = getContext().getContentResolver().query(Uri.withAppendedPath(BrandEntry.CONTENT_URI, String.valueOf(quicksize.getInt(quicksize.getColumnIndex("idBrand")))), null, null, null, null);
                                            Cursor garments = getContext().getContentResolver().query(Uri.withAppendedPath(GarmentEntry.CONTENT_URI, String.valueOf(quicksize.getInt(quicksize.getColumnIndex("idGarment")))), null, null, null, null);
                                            // Defaults kept when the brand or garment has no local
                                            // row: empty names and ids of 0.
                                            String brandName = "";
                                            int idBrand = 0, idGarment = 0;
                                            String garmentName = "";
                                            int bodyPosition = 0;
                                            // If several rows come back, the last row's values
                                            // win.
                                            if (brands.moveToFirst()) {
                                                do {
                                                    brandName = brands.getString(brands.getColumnIndex("name"));
                                                    idBrand = brands.getInt(brands.getColumnIndex("_id"));
                                                }
                                                while (brands.moveToNext());
                                            }
                                            brands.close();
                                            if (garments.moveToFirst()) {
                                                do {
                                                    garmentName = garments.getString(garments.getColumnIndex("name"));
                                                    idGarment = garments.getInt(garments.getColumnIndex("_id"));
                                                    bodyPosition = garments.getInt(garments.getColumnIndex("bodyPosition"));
                                                }
                                                while (garments.moveToNext());
                                            }
                                            garments.close();
                                            // Joins the server's wishlist id and picture with the
                                            // locally resolved names, ids and universal size.
                                            GarmentItem garmentItem = new GarmentItem(0, wishlistResponse.getId(), idQuicksizeGuide, idBrand, idGarment, garmentName, brandName, size, wishlistResponse.getPicture(), bodyPosition);
                                            garmentList.add(garmentItem);
                                        }
                                        while (quicksize.moveToNext());
                                        quicksize.close();
                                    }
                                }
                                // Sorting uses GarmentItem's natural ordering, then the whole list
                                // is added to the adapter in one call.
                                Collections.sort(garmentList);
                                garmentAdapter.addAll(garmentList);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // On failure the progress bar goes and the user is told; no empty message is
                    // shown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!isAdded()) return;
                        // String.valueOf turns a missing message into the text "null" so Log.e
                        // still gets a string.
                        Log.e(TAG, String.valueOf(throwable.getMessage()));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        return dialog;
    }

    /**
     * Opens a full-screen viewer on the single image of the tapped item, leaving the status bar
     * visible.
     */
    @Override
    public void onGarmentImageSelected(GarmentItem garmentItem) {
        new ImageViewer.Builder<>(getContext(), new String[]{garmentItem.getImage()})
                .hideStatusBar(false)
                .show();
    }

    /**
     * Resolves gender in two steps, garment id to idGender and idGender to the gender name, then
     * searches for garment, brand, size and upper-cased gender; a garment "Shirt", brand "Brand",
     * size "M" and gender "men" give a query ending in q=Shirt+Brand+M+MEN. If either lookup finds
     * no row, nothing happens.
     */
    @Override
    public void onGarmentSearchSelected(GarmentItem garmentItem) {
        String nameGender;
        int idGender;

        Cursor cursorGarment = getContext().getContentResolver()
                .query(GarmentEntry.CONTENT_URI
                        , new String[]{"idGender"}
                        , "_id=?"
                        , new String[]{String.valueOf(garmentItem.getIdGarment())}
                        , null);
        if (cursorGarment.moveToFirst()) {
                idGender = cursorGarment.getInt(cursorGarment.getColumnIndex("idGender"));

                Cursor cursorGender = getContext().getContentResolver()
                        .query(GenderEntry.CONTENT_URI
                                , new String[]{"name"}
                                , "_id=?"
                                , new String[]{String.valueOf(idGender)}
                                , null);
                if (cursorGender.moveToFirst()) {

                    nameGender = cursorGender.getString(cursorGender.getColumnIndex("name"));

                    // The dialog is dismissed before the page replaces the friends container;
                    // adding to the back stack lets Back return to the previous screen.
                    getDialog().dismiss();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_friends_container,
                                    FragmentWebSite.newInstance(
                                            "https://www.google.com/search?tbm=shop&q=" +
                                                    garmentItem.getGarment() +
                                                    "+" +
                                                    garmentItem.getBrand() +
                                                    "+" +
                                                    garmentItem.getSize() +
                                                    "+" +
                                                    nameGender.toUpperCase()))
                            .addToBackStack(null)
                            .commit();
                }
        }
    }
}
