/*
 * Lists every brand stored in the local brand content provider, sorted, and marks the user's
 * favourites from the server. Marking takes two chained calls: the first gets the user's profile
 * ids, the second gets the favourite brands of the first id, which are then matched to local rows
 * by id. The adapter reports star taps and website taps back through its Callbacks. Each favourite
 * change goes through the same profile lookup, and the row flips only after the server agrees. A
 * search box filters the adapter as the user types, and the isFromFavorites argument picks which
 * container a website opens in.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.BrandIdRequest;
import com.dalnonia.SMXL.data.rest.model.IDNameResponse;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.model.BrandFavoriteItem;
import com.dalnonia.SMXL.ui.adapter.BrandFavoriteListAdapter;
import com.dalnonia.SMXL.utils.Installation;
import com.dalnonia.SMXL.utils.Utils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FragmentBrandsList extends Fragment implements BrandFavoriteListAdapter.Callbacks {
    /**
     * Bundle key written by newInstance and read in onViewCreated.
     */
    private static final String IS_FROM_FAVORITES = "isFromFavorites";
    private static final String TAG = "FragmentBrandsList";

    private FastScrollRecyclerView brandRecyclerView;
    /**
     * The same list object is given to the adapter. loadBrands fills it, the network callbacks
     * change its items in place, and each change is followed by notifyDataSetChanged.
     */
    private List<BrandFavoriteItem> brands;
    private BrandFavoriteListAdapter brandAdapter;
    /**
     * False unless the arguments say otherwise; it picks the container that onWebiteSelected
     * replaces.
     */
    private boolean isFromFavorites;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brands_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view belongs to the host activity's toolbar, so the host must be an
        // AppCompatActivity whose layout has that view.
        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.brands));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(toolbarTextView, Typeface.DEFAULT);

        setHasOptionsMenu(true);

        // With no arguments the flag stays false, and websites open in the plain brands container.
        if (getArguments() != null) {
            isFromFavorites = getArguments().getBoolean(IS_FROM_FAVORITES);
        }

        brandRecyclerView = (FastScrollRecyclerView) view.findViewById(R.id.fragment_brand_list_recycler_view);
        // A new empty list on each view creation, so a re-created view does not append to the rows
        // of the last one.
        brands = new ArrayList<>();

        // The tip is shown while the preference allows it. An id of -1 from getIdUser picks the
        // text for a user who is not connected, and "don't show again" turns the preference off
        // for later visits.
        if (Utils.displayPopupBrand(getContext())) {
            String message;
            if (Utils.getIdUser(getContext()) == -1) {
                message = getString(R.string.info_touch_brand_not_connected);
            } else {
                message = getString(R.string.info_touch_brand);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.setPopupBrandPref(getContext(), false);
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }

        brandRecyclerView.setHasFixedSize(true);
        brandRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        brandAdapter = new BrandFavoriteListAdapter(getContext(), brands, this);
        // The adapter is attached before loadBrands runs, so the later notifyDataSetChanged calls
        // reach it.
        brandRecyclerView.setAdapter(brandAdapter);

        loadBrands();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.searchbar_menu, menu);

        final MenuItem item = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) item.getActionView();

        // The search field and close button are found by their ids inside the SearchView and
        // recoloured white, so they show against the toolbar.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        searchAutoComplete.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d(TAG, s);
                // Each keystroke re-filters the adapter. An empty query is passed on too, and the
                // filter gets it like any other text.
                brandAdapter.getFilter().filter(s);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        // The menu is switched off on stop so the search item does not linger in the toolbar.
        // onStart turns it back on.
        setHasOptionsMenu(false);
        Log.d(TAG, "onStop");
        super.onStop();
    }

    public void loadBrands() {
        // Reads every stored brand: name, website and icon by column name, and the id from _id.
        // Each row starts as not favourite and is appended to brands.
        Cursor cursor = getContext().getContentResolver().query(BrandContract.BrandEntry.CONTENT_URI, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String nameBrand = cursor.getString(cursor.getColumnIndex("name"));
                String link = cursor.getString(cursor.getColumnIndex("website"));
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                BrandFavoriteItem brand = new BrandFavoriteItem(id, nameBrand, icon, link, false);

                brands.add(brand);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Sorted in the natural order that BrandFavoriteItem defines, before the network answer
        // arrives, so the marking below changes flags but never order.
        Collections.sort(brands);

        // Offline, the list stays as loaded, with no favourite marks.
        if (Utils.isConnected(getContext())) {
            RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
                @Override
                public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                    // Only the first profile id is used. An empty or failed answer leaves every
                    // brand unmarked.
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        RestClient.getInstance().getBrandService().getFavouriteBrand(String.valueOf(response.body().get(0).getId())).enqueue(new Callback<List<IDNameResponse>>() {
                            @Override
                            public void onResponse(Call<List<IDNameResponse>> call, Response<List<IDNameResponse>> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    // For each favourite id, the first local brand with the same
                                    // id is marked. A favourite with no local match is skipped.
                                    // For example, favourites 4 and 9 with only 4 stored mark one
                                    // row.
                                    for (IDNameResponse brandResponse : response.body()) {
                                        for (BrandFavoriteItem brandItem : brands) {
                                            if (brandItem.getId() == brandResponse.getId()) {
                                                brandItem.setFavorite(true);
                                                break;
                                            }
                                        }
                                    }
                                    // One refresh after all marks, rather than one per brand.
                                    brandAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<IDNameResponse>> call, Throwable t) {
                                Log.e(TAG, t.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                    Log.e(TAG, t.getMessage());
                }
            });
        }
    }

    @Override
    public void onFavoriteSelected(final BrandFavoriteItem brandItem) {

        // The current flag picks the request: a favourite is removed and any other brand is added.
        // The flag changes only after the server succeeds, so a failure, which is only logged,
        // leaves the star as it was.
        if (brandItem.isFavorite()) {
            RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
                @Override
                public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        // For brand 12 with first profile id 5, the delete is sent with "5" and
                        // "12", and on success the row is marked not favourite.
                        RestClient.getInstance().getBrandService().deleteFavouriteBrand(String.valueOf(response.body().get(0).getId()), String.valueOf(brandItem.getId())).enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                if (response.isSuccessful()) {
                                    brandItem.setFavorite(false);
                                    brandAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                Log.e(TAG, t.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                    Log.e(TAG, t.getMessage());
                }
            });
        } else {
            RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
                @Override
                public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                    // The add request below needs getContext for the installation id, so nothing
                    // more happens once the fragment is detached.
                    if (!isAdded()) return;
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        // The body carries the brand id as a string and the installation id of
                        // this device.
                        RestClient.getInstance().getBrandService().addFavouriteBrand(String.valueOf(response.body().get(0).getId()), new BrandIdRequest(String.valueOf(brandItem.getId()), Installation.id(getContext()))).enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                if (response.isSuccessful()) {
                                    brandItem.setFavorite(true);
                                    brandAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                Log.e(TAG, t.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                    Log.e(TAG, t.getMessage());
                }
            });
        }
    }

    @Override
    public void onWebiteSelected(BrandFavoriteItem brandItem) {
        // Offline, the tap does nothing.
        if (Utils.isOnline(getContext())) {
            if (isFromFavorites) {
                // The website replaces this list in the container it was shown in and goes on the
                // back stack, so Back returns to the list.
                getFragmentManager().beginTransaction().replace(R.id.fragment_favourite_brands_container, FragmentWebSite.newInstance(brandItem.getWebLink())).addToBackStack(null).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.fragment_brands_container, FragmentWebSite.newInstance(brandItem.getWebLink())).addToBackStack(null).commit();
            }
        }
    }

    /**
     * Use this factory rather than the constructor, so the flag reaches onViewCreated through the
     * arguments.
     */
    public static FragmentBrandsList newInstance(boolean isFromFavorites) {
        FragmentBrandsList fragmentBrandsList = new FragmentBrandsList();
        Bundle b = new Bundle();
        b.putBoolean(IS_FROM_FAVORITES, isFromFavorites);
        fragmentBrandsList.setArguments(b);
        return fragmentBrandsList;
    }
}
