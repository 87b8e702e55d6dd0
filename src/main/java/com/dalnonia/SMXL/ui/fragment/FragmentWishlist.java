/*
 * Shows the user's wishlist as a sectioned list and lets the user refresh it, delete entries,
 * search for an entry in a shopping search, and attach a photo to an entry. Every server action
 * first turns the stored user id into a profile id through the user service, then calls the
 * wishlist or picture service with that profile id. Entries from the server carry only a quick
 * size guide id, a wishlist id and a picture. Size, brand and garment details are filled in from
 * local content providers. The garments list mirrors what was handed to the adapter, and
 * modifyGarmentItem carries the entry chosen for a new photo from the picker to the end of the
 * upload chain.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.data.GenderContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.PutPictureResponse;
import com.dalnonia.SMXL.data.rest.model.WishlistPostRequest;
import com.dalnonia.SMXL.data.rest.model.WishlistResponse;
import com.dalnonia.SMXL.model.GarmentItem;
import com.dalnonia.SMXL.ui.adapter.GarmentAdapter;
import com.dalnonia.SMXL.utils.ImageUtils;
import com.dalnonia.SMXL.utils.Utils;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.halfbit.pinnedsection.PinnedSectionListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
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
 * The fragment is passed to the adapter in all four callback slots, so the adapter's picture,
 * delete, search and select events end up in the methods below.
 */
public class FragmentWishlist extends Fragment implements GarmentAdapter.PictureCallback,
                GarmentAdapter.DeleteCallback,GarmentAdapter.SearchCallback, GarmentAdapter.SelectCallback {

    private static final String TAG = "FragmentWishlist";

    private PinnedSectionListView wishlistView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the entries built by the last load, in sorted order. It is cleared at view creation
     * and before each load, and shrinks when a server delete succeeds.
     */
    private List<GarmentItem> garments = new ArrayList<>();

    /**
     * Set in onGarmentSelected and read only at the end of the upload chain, after both server
     * calls have answered, so whatever value it holds at that moment is the entry that gets
     * updated.
     */
    private GarmentItem modifyGarmentItem;

    /**
     * Created in onViewCreated before the first load, because the load's success path adds into
     * it.
     */
    private GarmentAdapter garmentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must hold the pinned-section list, the swipe refresh wrapper and the empty
        // view with its button, all of which are looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_wishlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host is an AppCompatActivity whose layout holds the toolbar title view; the
        // title is set again each time this view is created.
        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.my_wishlist));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        CalligraphyUtils.applyFontToTextView(toolbarTextView, Typeface.DEFAULT);

        // Fields outlive the view when the fragment comes back from the back stack, so old entries
        // are dropped before the new load.
        garments.clear();

        wishlistView = (PinnedSectionListView) view.findViewById(R.id.fragment_wishlist_listview);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_wishlist_swiperefresh);
        // A pull down clears the list and runs the same load; the load's completion or failure
        // paths switch the indicator off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                garments.clear();
                loadWishlist();
            }
        });

        garmentAdapter = new GarmentAdapter(getContext(), this, this, this, this);
        wishlistView.setAdapter(garmentAdapter);
        // The empty view shows while the adapter has no rows, and it offers the button wired
        // below.
        wishlistView.setEmptyView(view.findViewById(R.id.fragment_wishlist_emptyview));

        // Starts the first load only after the adapter is set, since the load's success path
        // writes into it.
        loadWishlist();

        Button emptyButton = (Button) view.findViewById(R.id.fragment_wishlist_empty_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the wishlist container with the garment list opened on its wishlist
                // tab. addToBackStack lets Back return here, where onViewCreated runs again and
                // reloads.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_wishlist_container,FragmentGarmentList.newInstance(FragmentGarmentList.TAB_WISHLIST))
                        .addToBackStack(null).commit();
            }
        });
    }

    /**
     * Chains two requests. The enqueued profile call maps the stored user id to a profile id. The
     * RxJava wishlist request then runs on a new thread, is observed on the main thread, and
     * fetches that profile's entries. Each entry is filled in from local providers, and the sorted
     * result goes to the adapter. While the fragment is attached, every exit stops the refresh
     * indicator, and each failure also shows a short request_failed toast.
     */
    public void loadWishlist(){
        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, Response<IDResponse> response) {
                // The callback can arrive after the fragment is detached, when getContext would
                // give null, so it does nothing then.
                if (!isAdded()) return;
                if(response.isSuccessful()){
                    // The body is read only for a successful response; its id becomes the path
                    // value of the wishlist request.
                    RestClient.getInstance().getWishlistService().getWishlist(String.valueOf(response.body().getId())).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<WishlistResponse>>() {
                                @Override
                                public void accept(List<WishlistResponse> wishlistResponses) throws Exception {
                                    // Checked again because the wishlist answer arrives later, on
                                    // the main thread.
                                    if (!isAdded()) return;
                                    // Cleared here too: a pull down while a load is out gets two
                                    // answers, and only the last one must stay listed.
                                    garments.clear();
                                    for(WishlistResponse wishlistResponse : wishlistResponses){
                                        // Appends the entry's quick size guide id to the provider
                                        // URI; the matching row holds the universal size and the
                                        // brand and garment ids.
                                        Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(
                                                QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, String.valueOf(wishlistResponse.getIdQuicksizeGuide())),
                                                null, null, null, null);
                                        // Each row returned for that id gives one list item, so an
                                        // entry with no matching row is skipped.
                                        if(cursor.moveToFirst()){
                                            do{
                                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                                // Nothing fills this here, so every loaded item
                                                // carries 0 for it.
                                                int idMongoDb=0;
                                                String sizeGarment = cursor.getString(cursor.getColumnIndex("universalSize"));
                                                // These defaults remain when the brand or garment
                                                // lookup finds no row, which gives an item with
                                                // empty names and zero ids.
                                                String nameBrand="";
                                                String nameGarment="";
                                                int idBrand=0;
                                                int idGarment=0;
                                                int bodyPos=0;

                                                Cursor cursorBrand = getContext().getContentResolver().query(Uri.withAppendedPath(
                                                        BrandContract.BrandEntry.CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("idBrand")))),
                                                        null, null, null, null);
                                                Cursor cursorGarment = getContext().getContentResolver().query(Uri.withAppendedPath(
                                                        GarmentContract.GarmentEntry.CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("idGarment")))),
                                                        null, null, null, null);
                                                // If several rows match, each pass overwrites the
                                                // values, so the last row wins.
                                                if(cursorBrand.moveToFirst()){
                                                    do{
                                                        nameBrand = cursorBrand.getString(cursorBrand.getColumnIndex("name"));
                                                        idBrand = cursorBrand.getInt(cursorBrand.getColumnIndex("_id"));
                                                    }while (cursorBrand.moveToNext());
                                                }
                                                cursorBrand.close();

                                                if(cursorGarment.moveToFirst()){
                                                    do{
                                                        nameGarment = cursorGarment.getString(cursorGarment.getColumnIndex("name"));
                                                        idGarment= cursorGarment.getInt(cursorGarment.getColumnIndex("_id"));
                                                        bodyPos = cursorGarment.getInt(cursorGarment.getColumnIndex("bodyPosition"));
                                                    }while (cursorGarment.moveToNext());
                                                }
                                                cursorGarment.close();

                                                // The picture URL and the wishlist id come from the
                                                // server response, not from the providers.
                                                String image = wishlistResponse.getPicture();
                                                int idWishlist = wishlistResponse.getId();
                                                // Argument order matters: idMongoDb, wishlist id,
                                                // quick size guide row id, brand id, garment id,
                                                // then garment name before brand name, size, image
                                                // and body position.
                                                garments.add(new GarmentItem(idMongoDb, idWishlist, id, idBrand, idGarment, nameGarment,  nameBrand, sizeGarment, image, bodyPos));
                                            }while(cursor.moveToNext());
                                            cursor.close();
                                        }
                                    }
                                    // Collections.sort uses GarmentItem's natural ordering, so the
                                    // adapter receives the items already in that order.
                                    Collections.sort(garments);
                                    garmentAdapter.addAll(garments);
                                    // The refresh indicator is stopped here, or where a step fails.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (!isAdded()) return;
                                    // String.valueOf turns a null message into the text null
                                    // before logging.
                                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                                    swipeRefreshLayout.setRefreshing(false);
                                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // A non-successful profile response, such as an HTTP error code, ends the load
                    // here without asking for the wishlist.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<IDResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, String.valueOf(t.getMessage()));
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button sends anything. On yes, the profile id
     * is looked up again and the entry is deleted on the server. Only after that delete succeeds
     * is the entry removed from the adapter and the list. Errors are only logged and show nothing
     * to the user.
     */
    @Override
    public void onGarmentDeleted(final GarmentItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.are_you_sure_delete_garment)).setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
                            @Override
                            public void onResponse(Call<IDResponse> call, Response<IDResponse> response) {
                                if (response.isSuccessful()) {
                                    // The path takes the profile id and the item's getId value,
                                    // the same value sent as the first field of
                                    // WishlistPostRequest when a picture is attached.
                                    RestClient.getInstance().getWishlistService().deleteWishlist(String.valueOf(response.body().getId()),
                                            String.valueOf(item.getId())).subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<WishlistResponse>() {
                                                @Override
                                                public void accept(WishlistResponse wishlistResponse) throws Exception {
                                                    // Both are updated so the adapter and the list stay
                                                    // in step.
                                                    garmentAdapter.remove(item);
                                                    garments.remove(item);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onFailure(Call<IDResponse> call, Throwable t) {
                                Log.e(TAG, String.valueOf(t.getMessage()));
                            }
                        });
                    }
                }).setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onGarmentImageSelected(GarmentItem item) {
        // Opens a full screen viewer over a single image, the item's image string, with the status
        // bar left visible.
        new ImageViewer.Builder<String>(getContext(), new String[]{item.getImage()})
                .hideStatusBar(false)
                .show();
    }

    /**
     * Builds a Google Shopping query from the item and opens it inside the app through
     * FragmentWebSite. The gender comes from two provider lookups, garment id to idGender and then
     * idGender to the gender's name. If either lookup finds nothing, no page opens.
     */
    @Override
    public void onGarmentSearchSelected(GarmentItem item) {
        Cursor garmentCursor = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI,
                new String[]{"idGender"}, "_id=?",
                new String[]{String.valueOf(item.getIdGarment())}, null);

        if(garmentCursor.moveToFirst()){
            int idGender = garmentCursor.getInt(garmentCursor.getColumnIndex("idGender"));

            Cursor genderCursor = getContext().getContentResolver().query(GenderContract.GenderEntry.CONTENT_URI,
                    new String[]{"name"}, "_id=?",
                    new String[]{String.valueOf(idGender)},null);

            if (genderCursor.moveToFirst()) {
                String nameGender = genderCursor.getString(genderCursor.getColumnIndex("name"));

                try {
                    // The garment name becomes a string resource name by swapping spaces for
                    // underscores, so Long sleeve looks up resource Long_sleeve and uses its
                    // localized text; that resource must exist. Garment text, brand and size are
                    // URL-encoded and joined with plus signs, so brand A&B is sent as A%26B. The
                    // gender is upper-cased and appended without encoding.
                    String url = "https://www.google.com/search?tbm=shop&q=" + URLEncoder.encode(getContext().getString(getContext().getResources().getIdentifier(item.getGarment().replace(' ', '_'), "string", getContext().getPackageName())), "utf-8") +
                            "+" + URLEncoder.encode(item.getBrand(), "utf-8") +
                            "+" + URLEncoder.encode(item.getSize(), "utf-8") +
                            "+" + nameGender.toUpperCase();

                    // On the back stack, so Back returns to the wishlist.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_wishlist_container, FragmentWebSite.newInstance(url))
                            .addToBackStack(null).commit();
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch exists only to handle
                    // the checked exception.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onGarmentSelected(GarmentItem item) {
        // Stores the entry before the picker opens, because the result arrives later in
        // onActivityResult with no reference to it.
        modifyGarmentItem = item;
        // Opens EasyImage's chooser titled choose_picture; the picked image comes back through
        // onActivityResult.
        EasyImage.openChooserWithGallery(this, getString(R.string.choose_picture), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage checks whether this result is its own and, when a picture was picked, calls
        // onImagePicked with the file.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePicked(final File imageFile, EasyImage.ImageSource imageSource, int i) {
                try {
                    // Decodes the picture, has ImageUtils rotate it using the file's own path, and
                    // re-encodes it below as JPEG at quality 70 into a temp file; the upload sends
                    // that copy, not the picked file.
                    Bitmap bmpSample = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(imageFile.getPath()), imageFile.getPath());
                    // With a null suffix Java adds random digits and a .tmp ending to the prefix,
                    // so a pick named photo.jpg yields a name such as photo.jpg12345.tmp.
                    File file = File.createTempFile(imageFile.getName(),null);
                    FileOutputStream fOut = new FileOutputStream(file);
                    bmpSample.compress(Bitmap.CompressFormat.JPEG,70,fOut);

                    // The part is named file and carries the temp file's name; the format goes
                    // beside it as a plain text part.
                    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
                    final MultipartBody.Part body =
                            MultipartBody.Part.createFormData("file", file.getName(), reqFile);
                    // Takes the text after the last dot of the temp name, so photo.jpg12345.tmp
                    // gives tmp.
                    final RequestBody format = RequestBody.create(MediaType.parse("text/plain"),
                            file.getName().substring(file.getName().lastIndexOf('.')+1));

                    // This indeterminate dialog is dismissed in the final wishlist consumer, or
                    // where a step fails.
                    final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);

                    // Observed on the main thread, because a failure closes the dialog and tells
                    // the user; the next step is an enqueued Retrofit call whose callbacks arrive
                    // on the main thread too.
                    RestClient.getInstance().getUserService().getProfilPrincipal(String.valueOf(Utils.getIdUser(getContext())))
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<IDResponse>() {
                                @Override
                                public void accept(final IDResponse idResponse) throws Exception {
                                    // Uploads under the profile id; a successful response carries
                                    // the URL of the stored picture, which the next call uses.
                                    RestClient.getInstance().getPictureService().postPicture(String.valueOf(idResponse.getId()), body, format)
                                            .enqueue(new Callback<PutPictureResponse>() {
                                                @Override
                                                public void onResponse(Call<PutPictureResponse> call, final Response<PutPictureResponse> response) {
                                                    // Only a successful upload is linked: postWishlist
                                                    // sends the selected entry's getId value together
                                                    // with the returned URL.
                                                    if (response.isSuccessful()) {
                                                        RestClient.getInstance().getWishlistService().postWishlist(String.valueOf(idResponse.getId()),
                                                                new WishlistPostRequest(modifyGarmentItem.getId(), response.body().getUrl()))
                                                                .subscribeOn(Schedulers.newThread())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Consumer<WishlistResponse>() {
                                                                    @Override
                                                                    public void accept(WishlistResponse wishlistResponse) throws Exception {
                                                                        if (!isAdded()) return;
                                                                        mProgressDialog.dismiss();
                                                                        // The local entry gets the new URL only after the
                                                                        // server accepts the link, and notifyDataSetChanged
                                                                        // redraws the rows without a reload.
                                                                        modifyGarmentItem.setImage(response.body().getUrl());
                                                                        garmentAdapter.notifyDataSetChanged();
                                                                    }
                                                                }, new Consumer<Throwable>() {
                                                                    @Override
                                                                    public void accept(Throwable throwable) throws Exception {
                                                                        if (!isAdded()) return;
                                                                        Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                        mProgressDialog.dismiss();
                                                                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                    } else if (isAdded()) {
                                                        // A non-successful upload response closes the dialog
                                                        // and reports the failure, but only while the
                                                        // fragment is attached.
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
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (!isAdded()) return;
                                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                                    mProgressDialog.dismiss();
                                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                }
                            });

                }catch (IOException e){
                    // Any IOException here comes from the temp file steps, which run before the
                    // dialog is shown, so there is nothing to dismiss.
                    e.printStackTrace();
                }
            }
        });
    }
}
