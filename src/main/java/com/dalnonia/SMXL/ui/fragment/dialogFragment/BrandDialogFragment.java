/*
 * Shows a full-width, untitled dialog that lists the brands a given profile has marked as
 * favourite. The current user can add or remove each brand in their own favourites, or open the
 * brand's website. onCreateDialog fetches the profile's brand ids over REST off the main thread
 * and looks each id up in the local brand content provider to build BrandFavoriteItem rows. It
 * sorts the rows, then asks the server for the current user's first profile and its favourites so
 * it can set each row's favourite flag. The adapter calls back into onFavoriteSelected and
 * onWebiteSelected, which change the brandList items in place and refresh brandAdapter, so both
 * must already be set up by onCreateDialog.
 */
package com.dalnonia.SMXL.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.BrandIdRequest;
import com.dalnonia.SMXL.data.rest.model.IDNameResponse;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.model.BrandFavoriteItem;
import com.dalnonia.SMXL.ui.adapter.BrandFavoriteListAdapter;
import com.dalnonia.SMXL.ui.fragment.FragmentWebSite;
import com.dalnonia.SMXL.utils.Installation;
import com.dalnonia.SMXL.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrandDialogFragment extends DialogFragment implements BrandFavoriteListAdapter.Callbacks {

    private static final String TAG = BrandDialogFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the profile id that onCreateDialog reads back.
     */
    private static final String ID_PROFILE = "idProfile";

    /**
     * Passed to brandAdapter when it is built. Rows are appended and favourite flags are changed
     * on these items, and the adapter is then told to redraw through notifyDataSetChanged.
     */
    private List<BrandFavoriteItem> brandList = new ArrayList<>();
    private BrandFavoriteListAdapter brandAdapter;
    private RecyclerView brandListRecyclerView;
    private TextView textViewEmpty;
    private ProgressBar progressBar;

    /**
     * Keeps the profile id in the fragment arguments rather than a field, so the id comes back
     * when the system recreates the fragment.
     */
    public static BrandDialogFragment newInstance(int idProfile) {
        BrandDialogFragment frag = new BrandDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ID_PROFILE, idProfile);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int idProfile = getArguments().getInt(ID_PROFILE);

        Dialog dialog = new Dialog(getContext());

        // The title feature has to be removed before setContentView, because Android rejects
        // window feature requests made after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_profile_show_brands_popup);

        progressBar = dialog.findViewById(R.id.fragment_profile_show_brands_popup_progress_bar);
        textViewEmpty = dialog.findViewById(R.id.fragment_profile_show_brands_popup_text_view);

        brandListRecyclerView = dialog.findViewById(R.id.fragment_profile_show_brands_popup_brands);
        brandListRecyclerView.setHasFixedSize(true);
        brandListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        brandAdapter = new BrandFavoriteListAdapter(getContext(), brandList, this);
        brandListRecyclerView.setAdapter(brandAdapter);

        // Copies the dialog window's current attributes and overrides only the size, so the dialog
        // spans the screen width while its height follows the list content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        // The profile's brand ids are requested on a new thread, and the result is delivered on
        // the main thread, where the views may be changed.
        RestClient.getInstance().getBrandService()
                .getFavouriteBrandObservable(String.valueOf(idProfile))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IDNameResponse>>() {
                    @Override
                    public void accept(List<IDNameResponse> idNameResponses) throws Exception {
                        // The response can arrive after the dialog has been dismissed. Returning
                        // early keeps the code from touching views or calling getActivity() on a
                        // detached fragment.
                        if (!isAdded()) return;
                        // A null list leaves the progress bar spinning, while an empty list swaps
                        // it for the empty-state text.
                        if (idNameResponses != null) {
                            if (idNameResponses.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                textViewEmpty.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                brandListRecyclerView.setVisibility(View.VISIBLE);
                                for (IDNameResponse idResponse : idNameResponses) {
                                    // Each server id is appended to the brand content URI to fetch
                                    // that single local row. Ids with no local row add nothing, so
                                    // the list can be shorter than the response: three ids with
                                    // one unknown give two rows.
                                    Cursor cursor = getActivity().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, String.valueOf(idResponse.getId())), null, null, null, null);
                                    if (cursor.moveToFirst()) {
                                        do {
                                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                            String name = cursor.getString(cursor.getColumnIndex("name"));
                                            String icon = cursor.getString(cursor.getColumnIndex("icon"));
                                            String link = cursor.getString(cursor.getColumnIndex("website"));
                                            // Every row starts as not favourite, and flags are set
                                            // only once the two nested requests below succeed.
                                            brandList.add(new BrandFavoriteItem(id, name, icon, link, false));
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }

                                // When none of the ids matched a local brand, the favourite lookup
                                // is skipped entirely.
                                if (brandList.size() != 0) {
                                    // Uses BrandFavoriteItem's own natural ordering.
                                    Collections.sort(brandList);
                                    // Looks up the logged-in user's profiles. Only the first
                                    // profile returned decides which rows are marked as favourite.
                                    RestClient.getInstance().getProfileService()
                                            .getProfilesIds(String.valueOf(Utils.getIdUser(getContext())))
                                            .enqueue(new Callback<List<IDResponse>>() {
                                                @Override
                                                public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                                                    // An unsuccessful, null or empty profile response
                                                    // ends the chain here, and every flag stays false.
                                                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                                        RestClient.getInstance().getBrandService()
                                                                .getFavouriteBrand(String.valueOf(response.body().get(0).getId()))
                                                                .enqueue(new Callback<List<IDNameResponse>>() {
                                                                    @Override
                                                                    public void onResponse(Call<List<IDNameResponse>> call, Response<List<IDNameResponse>> response) {
                                                                        if (response.isSuccessful() && response.body() != null) {
                                                                            // For each of the user's favourite ids, the first
                                                                            // row with the same id is flagged. For example, user
                                                                            // favourites {4, 9} checked against rows {2, 4, 7}
                                                                            // mark only brand 4.
                                                                            for (IDNameResponse idResponse : response.body())
                                                                                for (BrandFavoriteItem brandFavoriteItem : brandList)
                                                                                    if (brandFavoriteItem.getId() == idResponse.getId()) {
                                                                                        brandFavoriteItem.setFavorite(true);
                                                                                        break;
                                                                                    }
                                                                            // Redraws the whole list once, after all flags have
                                                                            // been applied.
                                                                            brandAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<List<IDNameResponse>> call, Throwable t) {
                                                                        // A failed favourites request is only logged, and
                                                                        // the rows keep their default flags.
                                                                        Log.e(TAG, t.getMessage());
                                                                    }
                                                                });
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<List<IDResponse>> call, Throwable t) {
                                                    // A failed profile lookup is only logged, and the
                                                    // rows keep their default flags.
                                                    Log.e(TAG, t.getMessage());
                                                }
                                            });
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // As in the success path, a callback that arrives after the fragment has
                        // detached is ignored.
                        if (!isAdded()) return;
                        Log.e(TAG, String.valueOf(throwable.getMessage()));
                        // Hides the spinner and reports the failure in a toast, while the list and
                        // the empty text stay hidden.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        return dialog;
    }

    /**
     * Toggles the tapped brand in the current user's favourites: a favourite item is removed, and
     * any other item is added. Both branches first resolve the user's first profile id and then
     * call the brand service. The item's flag changes only when the server reports success, so a
     * failed or empty response leaves the row as it was.
     */
    @Override
    public void onFavoriteSelected(final BrandFavoriteItem brandItem) {
        if (brandItem.isFavorite()) {
            // Removal path: deletes the brand from the favourites of the user's first profile.
            RestClient.getInstance().getProfileService()
                    .getProfilesIds(String.valueOf(Utils.getIdUser(getContext())))
                    .enqueue(new Callback<List<IDResponse>>() {
                        @Override
                        public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                RestClient.getInstance().getBrandService()
                                        .deleteFavouriteBrand(String.valueOf(response.body().get(0).getId()), String.valueOf(brandItem.getId()))
                                        .enqueue(new Callback<Object>() {
                                            @Override
                                            public void onResponse(Call<Object> call, Response<Object> response) {
                                                if (response.isSuccessful()) {
                                                    // Changes the flag on the same item the adapter
                                                    // holds, then redraws so the row reflects the server
                                                    // state.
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
            // Adding path. It checks isAdded before going further, because getContext() is needed
            // again to read the installation id.
            RestClient.getInstance().getProfileService()
                    .getProfilesIds(String.valueOf(Utils.getIdUser(getContext())))
                    .enqueue(new Callback<List<IDResponse>>() {
                        @Override
                        public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                            if (!isAdded()) return;
                            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                // Sends the brand id together with this installation's id in the
                                // request body, with the profile id in the call itself.
                                RestClient.getInstance().getBrandService()
                                        .addFavouriteBrand(String.valueOf(response.body().get(0).getId()), new BrandIdRequest(String.valueOf(brandItem.getId()), Installation.id(getContext())))
                                        .enqueue(new Callback<Object>() {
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

    /**
     * Opens the brand's website in place of the container's current fragment, and only when the
     * device is online; taps while offline do nothing. The dialog is dismissed first, and the
     * transaction goes on the back stack so Back returns to the previous screen.
     */
    @Override
    public void onWebiteSelected(BrandFavoriteItem brandItem) {
        if (Utils.isOnline(getContext())) {
            getDialog().dismiss();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_friends_container, FragmentWebSite.newInstance(brandItem.getWebLink()))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
