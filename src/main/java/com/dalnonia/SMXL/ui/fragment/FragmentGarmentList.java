/*
 * Lists the user's garments: it fetches them from the server and fills each one in with brand,
 * garment and size data from local content providers. It also handles the actions the list adapter
 * reports back. loadGarments first asks for the user's profile ids, then for that profile's
 * garments. For each garment it reads the quick size guide rows, the brand and the garment type,
 * then sorts the items in the shared garments list and hands them to the adapter. The same list
 * decides whether a delete is allowed and is trimmed after a delete succeeds, and every screen
 * opened from here replaces the container chosen by realContainerName and goes on the back stack.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.data.GenderContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.GarmentResponse;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.WishlistPutRequest;
import com.dalnonia.SMXL.data.rest.model.WishlistResponse;
import com.dalnonia.SMXL.model.GarmentItem;
import com.dalnonia.SMXL.ui.adapter.GarmentAdapter;
import com.dalnonia.SMXL.utils.Utils;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.halfbit.pinnedsection.PinnedSectionListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Implements five adapter callback interfaces and passes itself five times to the GarmentAdapter
 * constructor, so every row event lands in one of the handlers below.
 */
public class FragmentGarmentList extends Fragment implements GarmentAdapter.SelectCallback,
        GarmentAdapter.DeleteCallback, GarmentAdapter.PictureCallback, GarmentAdapter.SearchCallback,
        GarmentAdapter.WishlistCallback {

    /**
     * Created in onViewCreated; loadGarments and the delete callback push their changes into it so
     * the list view follows the garments field.
     */
    private GarmentAdapter garmentAdapter;
    private PinnedSectionListView garmentListView;
    /**
     * Shared working copy of what is shown. loadGarments refills it, a successful delete removes
     * from it, and isThereAtLeastOneTopOneBotAndOneShoes counts over it, so it must stay in step
     * with the adapter.
     */
    private List<GarmentItem> garments = new ArrayList<>();
    /**
     * Either TAB_GARMENTS or TAB_WISHLIST, read from the arguments that newInstance sets. Every
     * switch on it picks which container view gets replaced, and it stays null if the fragment was
     * built without arguments.
     */
    private String realContainerName;
    /**
     * Bundle key shared by newInstance, which writes the tab name, and onViewCreated, which reads
     * it back.
     */
    private static final String TAB_CONTIANER_NAME = "TabContainerName";
    /**
     * Tab names compared against realContainerName; a caller of newInstance must pass one of these
     * for navigation to do anything.
     */
    public static final String TAB_GARMENTS = "TabGarments";
    public static final String TAB_WISHLIST = "TabWishlist";
    /**
     * Shows the pull-to-refresh spinner; every end of loadGarments, success or failure, sets it
     * back to not refreshing.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private static final String TAG = "FragmentGarmentList";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_garment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Customize the toolbar
        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        // The toolbar belongs to the host activity, so its title is reset each time this view is
        // created to override whatever the previous fragment set.
        toolbarTextView.setText(getString(R.string.garments));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        CalligraphyUtils.applyFontToTextView(toolbarTextView, Typeface.DEFAULT);

        // Without arguments realContainerName stays null, and a Java switch on a null String
        // throws NullPointerException, so the navigation handlers below depend on newInstance
        // having been used.
        if (getArguments() != null) {
            realContainerName = getArguments().getString(TAB_CONTIANER_NAME);
        }

        // Turned off again in onStop, so the add button appears only while this fragment is
        // active.
        setHasOptionsMenu(true);

        //Initialize the views
        garments.clear();
        garmentListView = (PinnedSectionListView) view.findViewById(R.id.fragment_garment_list_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_garment_list_swiperefresh);

        //Set a refresh listener on the swipe layout
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Refresh the garments list
                garments.clear();
                // Clearing first keeps the list from holding the previous load's items while the
                // new request is in flight.
                loadGarments();
            }
        });

        //Initialize the adapter and assign this fragment as the event listener
        garmentAdapter = new GarmentAdapter(getContext(), this, this, this, this,
                this);
        // The adapter starts empty here; items only arrive when loadGarments succeeds.
        garmentListView.setAdapter(garmentAdapter);

        //Load the garments associated to the user
        loadGarments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // Only the add button is handled here; its target container depends on which tab hosts
            // this fragment.
            case R.id.garments_toolbar_add:

                //Replace the actual fragment by the add garment fragment and add to backstack
                switch (realContainerName) {

                    //Add a new garment in the tab garments
                    case TAB_GARMENTS:
                        // Back returns to this list because the transaction is added to the back
                        // stack.
                        getFragmentManager().beginTransaction().replace(R.id.fragment_garments_container, new FragmentAddGarmentSize()).addToBackStack(null).commit();
                        value = true;
                        break;

                    //Add a new garment in the tab wishlist
                    case TAB_WISHLIST:
                        getFragmentManager().beginTransaction().replace(R.id.fragment_wishlist_container, new FragmentAddGarmentSize()).addToBackStack(null).commit();
                        value = true;
                        break;

                    default:
                        // A tab name other than the two known ones leaves the add button to the
                        // default handling.
                        value = super.onOptionsItemSelected(item);
                        break;
                }
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);
    }

    @Override
    public void onStop() {
        // Removes this fragment's contribution to the toolbar menu while it is not visible;
        // onViewCreated turns it on again when the view comes back.
        setHasOptionsMenu(false);
        Log.d(TAG, "onStop");

        super.onStop();
    }

    /**
     * Load the list of the garments associated to the user
     **/
    public void loadGarments() {
        // Two chained Retrofit calls, the profile ids for the user and then the garments of that
        // profile. On Android Retrofit delivers these callbacks on the main thread, so the views
        // are touched directly.
        RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
            @Override
            public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                // The response can arrive after the fragment has left its activity, when
                // getContext would be null and the views gone, so late answers are dropped.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // Takes the id of the first profile returned as the profile whose garments are
                    // loaded.
                    RestClient.getInstance().getGarmentService().getProfileGarments(String.valueOf(response.body().get(0).getId())).enqueue(new Callback<List<GarmentResponse>>() {
                        @Override
                        public void onResponse(Call<List<GarmentResponse>> call, Response<List<GarmentResponse>> response) {
                            if (!isAdded()) return;

                            if (response.isSuccessful() && response.body() != null) {
                                // Cleared here too: a pull down while a load is out gets two
                                // answers, and only the last one must stay listed.
                                garments.clear();

                                for (GarmentResponse garmentResponse : response.body()) {

                                    // Each garment points to a quick size guide row by id,
                                    // appended to the provider URI; that row gives the size plus
                                    // the brand and garment ids used in the next two queries.
                                    Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(
                                            QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, String.valueOf(garmentResponse.getIdQuicksize())),
                                            null, null, null, null);

                                    if (cursor.moveToFirst()) {

                                        // Adds one GarmentItem per quick size guide row, all
                                        // carrying the same server garment id and picture.
                                        do {
                                            // Defaults kept when the brand or garment query finds
                                            // no row: empty names and zero ids, with bodyPosition
                                            // 0, which the delete check treats as undeletable.
                                            String garmentName = "";
                                            String brandName = "";
                                            int bodyPosition = 0;
                                            int idBrand = 0;
                                            int idGarment = 0;
                                            int idQuicksizeGuide = cursor.getInt(cursor.getColumnIndex("_id"));
                                            String size = cursor.getString(cursor.getColumnIndex("universalSize"));

                                            Cursor cursorBrand = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI,
                                                    String.valueOf(cursor.getInt(cursor.getColumnIndex("idBrand")))), null, null, null, null);

                                            Cursor cursorGarment = getContext().getContentResolver().query(Uri.withAppendedPath(GarmentContract.GarmentEntry.CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("idGarment")))), null, null, null, null);

                                            // If several rows come back, the loop leaves the
                                            // values of the last one.
                                            if (cursorBrand.moveToFirst()) {
                                                do {
                                                    brandName = cursorBrand.getString(cursorBrand.getColumnIndex("name"));
                                                    idBrand = cursorBrand.getInt(cursorBrand.getColumnIndex("_id"));
                                                } while (cursorBrand.moveToNext());
                                            }

                                            // Closed right after reading so each iteration of the
                                            // outer loop does not leave two cursors open.
                                            cursorBrand.close();

                                            if (cursorGarment.moveToFirst()) {
                                                do {
                                                    garmentName = cursorGarment.getString(cursorGarment.getColumnIndex("name"));
                                                    idGarment = cursorGarment.getInt(cursorGarment.getColumnIndex("_id"));
                                                    bodyPosition = cursorGarment.getInt(cursorGarment.getColumnIndex("bodyPosition"));
                                                } while (cursorGarment.moveToNext());
                                            }

                                            cursorGarment.close();

                                            garments.add(new GarmentItem(0, garmentResponse.getId(),
                                                    idQuicksizeGuide, idBrand, idGarment,
                                                    garmentName, brandName, size, garmentResponse.getPicture(), bodyPosition));
                                        } while (cursor.moveToNext());
                                        cursor.close();
                                    }
                                }
                                // Sorted by GarmentItem's natural order, which Collections.sort
                                // requires it to define, before the adapter receives the items.
                                Collections.sort(garments);
                                garmentAdapter.addAll(garments);
                                //Garments loaded, set refreshing status to false
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                // Any non-success answer or missing body stops the spinner and
                                // shows the same failure toast as a network error.
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Call<List<GarmentResponse>> call, Throwable t) {
                            if (!isAdded()) return;
                            Log.e(TAG, String.valueOf(t.getMessage()));
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // A failed profile id request ends the refresh here; the garments request is
                    // never sent.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, String.valueOf(t.getMessage()));
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Implementation of the event listener #GarmentSelected
     **/
    @Override
    public void onGarmentSelected(GarmentItem item) {
        // Opens the edit screen for the tapped item in the container of the current tab; any other
        // tab name does nothing.
        switch (realContainerName) {
            case TAB_GARMENTS:
                getFragmentManager().beginTransaction().replace(R.id.fragment_garments_container,
                        FragmentModifyGarment.newInstance(item)).addToBackStack(null).commit();
                break;
            case TAB_WISHLIST:
                getFragmentManager().beginTransaction().replace(R.id.fragment_wishlist_container,
                        FragmentModifyGarment.newInstance(item)).addToBackStack(null).commit();
                break;
        }

    }

    /**
     * Implementation of the event listener #GarmentDeleted
     **/
    @Override
    public void onGarmentDeleted(final GarmentItem item) {
        //Create a builder for an alert dialog with a delete and cancel button
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        //Deleting is only allowed if a top, a bottom and shoes remain
        if (!isThereAtLeastOneTopOneBotAndOneShoes(garments, item.getBodyPosition())) {
            // Refused deletes get only an OK button, so no request is sent.
            builder.setMessage(R.string.cant_delete_garment);
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            // On confirmation the profile id is fetched again before the delete call, which
            // identifies the garment by its quick size guide id.
            builder.setMessage(getString(R.string.are_you_sure_delete_garment))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
                                @Override
                                public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                                    if (response.isSuccessful()) {
                                        RestClient.getInstance().getGarmentService().deleteProfileGarment(String.valueOf(response.body().get(0).getId()), String.valueOf(item.getIdQuickSizeGuide())).enqueue(new Callback<Object>() {
                                            @Override
                                            public void onResponse(Call<Object> call, Response<Object> response) {
                                                // The row leaves the adapter and the garments list
                                                // only after the server confirms; failures are just
                                                // logged and the row stays.
                                                if (response.isSuccessful()) {
                                                    //Remove this item from the adapter (listview will be updated)
                                                    garmentAdapter.remove(item);
                                                    // Removing it from garments too keeps later delete
                                                    // checks counting the remaining items only.
                                                    garments.remove(item);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Object> call, Throwable t) {
                                                Log.e(TAG, String.valueOf(t.getMessage()));
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                                    Log.e(TAG, String.valueOf(t.getMessage()));
                                }
                            });
                        }
                    })
                    //Neutral button = cancel
                    .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The neutral button closes the dialog without any request.
                            dialog.dismiss();
                        }
                    });
        }
        //Show the popup
        builder.show();
    }

    /**
     * Implementation of the event listener #GarmentPictureSelected
     **/
    @Override
    public void onGarmentImageSelected(GarmentItem item) {
        //Display the image in full screen
        new ImageViewer.Builder<>(getContext(), new String[]{item.getImage()}).hideStatusBar(false).show();
    }

    /**
     * Says whether deleting an item at the given body position still leaves at least one item at
     * positions 1, 2 and 3. The counter for the position being deleted starts at -1, so that
     * position needs two items. Example: positions [1,2,3], deleting a 1, ends with nbTop 0 and
     * returns false; [1,1,2,3] ends with nbTop 1 and returns true.
     */
    private boolean isThereAtLeastOneTopOneBotAndOneShoes(List<GarmentItem> garments, int bodyPositionDeleteRequest) {
        boolean valueReturned = false;

        int nbTop = 0;
        int nbBot = 0;
        int nbShoes = 0;

        // Any position other than 1, 2 or 3 returns false at once, so such items can never be
        // deleted.
        if (bodyPositionDeleteRequest == 1) {
            nbTop--;
        } else if (bodyPositionDeleteRequest == 2) {
            nbBot--;
        } else if (bodyPositionDeleteRequest == 3) {
            nbShoes--;
        } else {
            return valueReturned;
        }

        for (GarmentItem item : garments) {
            if (item.getBodyPosition() == 1) {
                nbTop++;
            }
            if (item.getBodyPosition() == 2) {
                nbBot++;
            }
            if (item.getBodyPosition() == 3) {
                nbShoes++;
            }

            // Stops scanning as soon as all three counts reach one, since further items cannot
            // change the answer.
            if (nbTop >= 1 && nbBot >= 1 && nbShoes >= 1) {
                valueReturned = true;
                break;
            }
        }
        return valueReturned;
    }

    /**
     * Implementation of the event listener #GarmentSearchSelected
     **/
    @Override
    public void onGarmentSearchSelected(GarmentItem item) {

        // Defaults that stay in place when either lookup finds no row; in that case the method
        // ends without opening anything.
        int idGender = -1;
        String nameGender = "";
        String url = "";

        //Search the gender of this garment
        Cursor genderGarmentCursor = getContext().getContentResolver().query(GarmentContract.GarmentEntry.CONTENT_URI,
                new String[]{"idGender"},
                "_id=?", new String[]{String.valueOf(item.getIdGarment())},
                null);

        // Reads the garment's gender id first and then the gender name; both queries filter on _id
        // with a bound argument.
        if (genderGarmentCursor.moveToFirst()) {
            idGender = genderGarmentCursor.getInt(genderGarmentCursor.getColumnIndex("idGender"));
            Cursor genderCursor = getContext().getContentResolver().query(GenderContract.GenderEntry.CONTENT_URI,
                    new String[]{"name"},
                    "_id=?", new String[]{String.valueOf(idGender)},
                    null);

            if (genderCursor.moveToFirst()) {
                nameGender = genderCursor.getString(genderCursor.getColumnIndex("name"));

                try {
                    // Builds a shopping search query from the localized garment label, the brand,
                    // the size and the upper-cased gender name, separated by plus signs. The label
                    // is the string resource named after the garment with spaces turned into
                    // underscores, so a name like "T shirt" must match a resource "T_shirt", or
                    // getString throws. The gender name is appended without URL encoding.
                    url = "https://www.google.com/search?tbm=shop&q=" + URLEncoder.encode(getContext().getString(getContext().getResources().
                            getIdentifier(item.getGarment().replace(' ', '_'), "string",
                                    getContext().getPackageName())), "utf-8") +
                            "+" + URLEncoder.encode(item.getBrand(), "utf-8") +
                            "+" + URLEncoder.encode(item.getSize(), "utf-8") +
                            "+" + nameGender.toUpperCase();
                    
                    // The search page opens inside the app, in the current tab's container, and
                    // Back returns to this list.
                    switch (realContainerName) {
                        case TAB_GARMENTS:
                            getFragmentManager().beginTransaction().replace(R.id.fragment_garments_container,
                                    FragmentWebSite.newInstance(url)).addToBackStack(null).commit();
                            break;

                        case TAB_WISHLIST:
                            getFragmentManager().beginTransaction().replace(R.id.fragment_wishlist_container,
                                    FragmentWebSite.newInstance(url)).addToBackStack(null).commit();
                            break;
                    }

                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported on Java platforms, so this branch is not expected
                    // to run.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Implementation of the event listener #GarmentWished
     **/
    @Override
    public void onGarmentWished(final GarmentItem item) {

        //Create a builder for an alert dialog with a confirm and cancel button
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Set the message
        builder.setMessage(getString(R.string.confirmation_send_garment_to_wishlist, getString(getResources().getIdentifier(item.getGarment().replace(' ', '_'), "string", getContext().getPackageName())),
                item.getBrand(), item.getSize()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks up the user's principal profile, whose id addresses the wishlist
                        // that receives the garment.
                        RestClient.getInstance().getUserService()
                                .getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext())))
                                .enqueue(new Callback<IDResponse>() {
                                    @Override
                                    public void onResponse(Call<IDResponse> call, Response<IDResponse> response) {
                                        if (response.isSuccessful()) {
                                            WishlistPutRequest wishlistPutRequest;
                                            // The two-argument request is used only when the item
                                            // has a picture; otherwise only the quick size guide
                                            // id is sent.
                                            if (item.getImage() == null) {
                                                wishlistPutRequest = new WishlistPutRequest(item.getIdQuickSizeGuide());
                                            } else {
                                                wishlistPutRequest = new WishlistPutRequest(item.getIdQuickSizeGuide(), item.getImage());
                                            }
                                            // An RxJava call: the request runs on a new thread and
                                            // the result is delivered on the main thread, where
                                            // the toasts can be shown.
                                            RestClient.getInstance().getWishlistService()
                                                    .putWishlist(String.valueOf(response.body().getId()), wishlistPutRequest)
                                                    .subscribeOn(Schedulers.newThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer<WishlistResponse>() {
                                                        @Override
                                                        public void accept(WishlistResponse wishlistResponse) throws Exception {
                                                            // The fragment may be gone by the time the result
                                                            // arrives, and getString and getContext need it
                                                            // attached.
                                                            if (!isAdded()) return;
                                                            Toast.makeText(getContext(), getString(R.string.garment_added_to_your_wishlist), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }, new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            if (!isAdded()) return;
                                                            Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<IDResponse> call, Throwable t) {
                                        // Failures of the profile lookup are only logged; the user
                                        // sees no message.
                                        Log.e(TAG, String.valueOf(t.getMessage()));
                                    }
                                });
                    }
                });

        //Set cancel button
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Show the popup
        builder.show();
    }

    /**
     * Create a new instance of the fragment
     **/
    public static FragmentGarmentList newInstance(String tabContainerName) {
        // Puts the tab name in the arguments rather than a field, so the fragment manager restores
        // it if it recreates the fragment; onViewCreated reads it into realContainerName.
        FragmentGarmentList myFragment = new FragmentGarmentList();
        Bundle args = new Bundle();
        args.putString(TAB_CONTIANER_NAME, tabContainerName);
        myFragment.setArguments(args);
        return myFragment;
    }
}
