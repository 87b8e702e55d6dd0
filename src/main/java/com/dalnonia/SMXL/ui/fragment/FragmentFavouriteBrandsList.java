/*
 * Shows the user's favourite brands. The favourite ids come from the server, and each one is
 * looked up in the local brand content provider for its name, icon and website. The list is then
 * sorted and shown, with an empty-state view whose button, like the toolbar add item, opens
 * FragmentBrandsList in the same container. Pull to refresh clears the rows and loads them again.
 * A removal is first confirmed in a dialog, then sent to the server, and the row goes only after
 * success. A tap on a brand opens its website when a link exists and the device is connected.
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
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.IDNameResponse;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.dalnonia.SMXL.ui.adapter.FavouriteBrandAdapter;
import com.dalnonia.SMXL.ui.layout.EmptyRecyclerView;
import com.dalnonia.SMXL.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FragmentFavouriteBrandsList extends Fragment implements FavouriteBrandAdapter.Callbacks {

    private static final String TAG = "FragFavouriteBrandsList";

    private EmptyRecyclerView brandRecyclerView;
    /**
     * The same list object as the adapter's, so each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<BrandSelectionItem> listBrand;
    private FavouriteBrandAdapter brandAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favourite_brands_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.favourite_brands));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(toolbarTextView, Typeface.DEFAULT);

        setHasOptionsMenu(true);

        brandRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.fragment_favourite_brands_list_recycler_view);
        listBrand = new ArrayList<>();

        brandRecyclerView.setHasFixedSize(true);
        brandRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        brandAdapter = new FavouriteBrandAdapter(getContext(), listBrand, this);
        brandRecyclerView.setAdapter(brandAdapter);

        // Registers the empty-state view, which holds the button wired below.
        brandRecyclerView.setEmptyView(view.findViewById(R.id.fragment_favourite_brands_list_emptyview));

        // Must be assigned before loadBrands, because its callbacks stop this layout's spinner.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_favourite_brands_list_swiperefresh);

        // Loads once per view creation; pull to refresh calls it again.
        loadBrands();

        Button emptyButton = (Button) view.findViewById(R.id.fragment_favourite_brands_list_empty_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true makes the brands list open websites in this favourites container.
                getFragmentManager().beginTransaction().replace(R.id.fragment_favourite_brands_container, FragmentBrandsList.newInstance(true)).addToBackStack(null).commit();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows go at once; loadBrands clears the list again when its answer comes, so
                // a load still in flight does not show its rows twice.
                listBrand.clear();
                brandAdapter.notifyDataSetChanged();
                loadBrands();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.garments_toolbar_add:
                // Same destination as the empty-state button. Any other item goes to the default
                // handling, and its result is returned.
                getFragmentManager().beginTransaction().replace(R.id.fragment_favourite_brands_container, FragmentBrandsList.newInstance(true)).addToBackStack(null).commit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        setHasOptionsMenu(false);
        Log.d(TAG, "onStop");
        super.onStop();
    }

    public void loadBrands() {

        // Two chained calls. The first gets the user's profile ids; the second gets the favourite
        // brands of the first profile id. The list and adapter change only when the second call
        // succeeds with a body; a failure of either stops the refresh spinner and says so.
        RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
            @Override
            public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                // The steps below use getContext and the views, so an answer that arrives after
                // the fragment is detached is dropped.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {

                    RestClient.getInstance().getBrandService().getFavouriteBrand(String.valueOf(response.body().get(0).getId())).enqueue(new Callback<List<IDNameResponse>>() {
                        @Override
                        public void onResponse(Call<List<IDNameResponse>> call, Response<List<IDNameResponse>> response) {
                            if (!isAdded()) return;
                            if (response.isSuccessful() && response.body() != null) {
                                listBrand.clear();
                                for (IDNameResponse brandResponse : response.body()) {
                                    // One query per favourite id, with the id appended to the
                                    // brand URI. An id with no local row adds nothing, so server
                                    // ids 3 and 7 with only 3 stored give one row.
                                    Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, String.valueOf(brandResponse.getId())), null, null, null, null);

                                    if (cursor.moveToFirst()) {
                                        do {
                                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                            String nameBrand = cursor.getString(cursor.getColumnIndex("name"));
                                            String iconPath = cursor.getString(cursor.getColumnIndex("icon"));
                                            String webLink = cursor.getString(cursor.getColumnIndex("website"));
                                            BrandSelectionItem brand = new BrandSelectionItem(id, nameBrand, iconPath, webLink);

                                            listBrand.add(brand);
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }
                                // Sorted in BrandSelectionItem's natural order after all lookups,
                                // so the order does not depend on the order of the server's
                                // answer.
                                Collections.sort(listBrand);
                                brandAdapter.notifyDataSetChanged();
                                // The pull-to-refresh spinner stops here, or on a failure.
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<IDNameResponse>> call, Throwable t) {
                            if (!isAdded()) return;
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // A failed answer, or one with no profile ids, is treated like a network
                    // failure: the spinner stops and a toast is shown, and the rows are left as
                    // they were.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBrandRemoved(final BrandSelectionItem brandItem) {
        // Nothing is sent until the user confirms; "no" only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(getString(R.string.are_you_sure_delete_brand))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The removal uses the first profile id, as loading does.
                        RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
                            @Override
                            public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                    RestClient.getInstance().getBrandService().deleteFavouriteBrand(String.valueOf(response.body().get(0).getId()), String.valueOf(brandItem.getId())).enqueue(new Callback<Object>() {
                                        @Override
                                        public void onResponse(Call<Object> call, Response<Object> response) {
                                            if (response.isSuccessful()) {
                                                // The row is removed by equality with the tapped
                                                // item, and only after the server succeeds. A
                                                // failure in either call is only logged, and the row
                                                // stays.
                                                listBrand.remove(brandItem);
                                                brandAdapter.notifyDataSetChanged();
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Object> call, Throwable t) {
                                            Log.d("onFailure", t.getMessage());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                                Log.d("onFailure", t.getMessage());
                            }
                        });
                    }
                })
                .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onBrandSelected(BrandSelectionItem brandItem) {
        // A brand with no link shows a toast instead. With a link, a missing connection shows a
        // different toast, and otherwise the website replaces this list and goes on the back
        // stack.
        if (brandItem.getWebLink() != null) {
            if (Utils.isConnected(getContext())) {
                Fragment fragWebSite = FragmentWebSite.newInstance(brandItem.getWebLink());
                getFragmentManager().beginTransaction().replace(R.id.fragment_favourite_brands_container, fragWebSite).addToBackStack(null).commit();
            } else {
                Toast.makeText(getContext(), R.string.need_internet_connexion_to_access_brand_website, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_brand_website, Toast.LENGTH_SHORT).show();
        }
    }

}
