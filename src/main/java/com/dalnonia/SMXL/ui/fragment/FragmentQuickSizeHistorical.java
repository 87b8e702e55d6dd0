/*
 * Shows the user's past quick-size results in a pinned-section list and lets them delete one, send
 * one to their garments, or search the web for it. On view creation, loadQuicksizes fetches the
 * user's entries from the REST service, joins each with three local content-provider tables to get
 * brand name, garment type and universal size, and fills the shared quickSizeAdapter. A
 * swipe-to-refresh clears the adapter and repeats the load. The adapter reports bin, row and size
 * taps back through QuickSizeAdapter.Callbacks, and each one either confirms in a dialog before
 * calling the server or opens a web page fragment.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.GarmentAddRequestWithQS;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.QuickSizeResponse;
import com.dalnonia.SMXL.model.QuickSizeItem;
import com.dalnonia.SMXL.ui.adapter.QuickSizeAdapter;
import com.dalnonia.SMXL.utils.Utils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FragmentQuickSizeHistorical extends Fragment implements QuickSizeAdapter.Callbacks{
    /**
     * Tag for the Log.e calls made when a request fails.
     */
    private static final String TAG = "FragmentGarmentList";
    /**
     * Activity-private preference key. A missing value reads as true, so the reminder dialog keeps
     * showing until the user picks "don't show again".
     */
    private static final String SHOULD_SHOW_QUICKSIZE_POPUP = "shouldShowQuicksizePopup";

    private PinnedSectionListView quickSizeList;
    /**
     * Becomes the list's empty view after the first successful load, so an empty result shows this
     * layout instead of the spinner.
     */
    private PercentRelativeLayout loadedEmptyView;
    /**
     * Spinner that serves as the empty view while the first load is in progress.
     */
    private ProgressBar loadingEmptyView;
    /**
     * Shared by the loader and all three callbacks: rows are added in loadQuicksizes and removed
     * after a delete or a send to garments succeeds.
     */
    private QuickSizeAdapter quickSizeAdapter;
    /**
     * Its refresh indicator is turned off at the end of each load path that reaches the UI,
     * whether it succeeded or failed.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_quicksize_historical, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //set title
        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.my_quicksize));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Applies the default typeface to the toolbar title through Calligraphy.
        CalligraphyUtils.applyFontToTextView(toolbarTextView, Typeface.DEFAULT);
        quickSizeList = (PinnedSectionListView) view.findViewById(R.id.fragment_quicksize_historical_recycler_view);
        quickSizeList.setShadowVisible(true);
        loadedEmptyView = (PercentRelativeLayout) view.findViewById(R.id.fragment_quicksize_historical_loaded_emptyview);
        loadingEmptyView = (ProgressBar) view.findViewById(R.id.fragment_quicksize_historical_loading_emptyview);
        // Until data arrives, the empty list shows the loading spinner.
        quickSizeList.setEmptyView(loadingEmptyView);
        // Passing this fragment registers it as the receiver of the adapter's tap callbacks.
        quickSizeAdapter = new QuickSizeAdapter(getContext(), this);
        quickSizeList.setAdapter(quickSizeAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_quicksize_historical_swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing first keeps the reload from appending duplicates to the rows
                        // already shown.
                        quickSizeAdapter.clear();
                        loadQuicksizes();
                    }
                }
        );
        loadQuicksizes();
        // The default of true means the reminder appears on the first visit.
        if(getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(SHOULD_SHOW_QUICKSIZE_POPUP, true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.reminder_click_quicksize))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storing false makes the check above fail on later visits. apply writes the
                    // change asynchronously.
                    SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                    editor.putBoolean(SHOULD_SHOW_QUICKSIZE_POPUP, false);
                    editor.apply();
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    private void loadQuicksizes(){
        // The thread only issues the enqueue call; Retrofit then runs the request asynchronously
        // and invokes the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestClient.getInstance().getQuickSizeService().getQuickSizeList(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<QuickSizeResponse>>() {
                    @Override
                    public void onResponse(Call<List<QuickSizeResponse>> call, Response<List<QuickSizeResponse>> response) {
                        // Once the fragment is detached, getContext and the views can no longer be
                        // used, so the result is dropped.
                        if (!isAdded()) return;
                        if(response.isSuccessful()){
                            List<QuickSizeResponse> quickSizeResponses = response.body();
                            if(quickSizeResponses != null) {
                                for (QuickSizeResponse q : quickSizeResponses) {
                                    // Looks up the local quick-size row by appending the server id
                                    // to the content URI. If no row matches, the entry is skipped.
                                    Cursor cursorQuicksize = getContext().getContentResolver().query(Uri.withAppendedPath(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, String.valueOf(q.getId())), null, null, null, null);
                                    if(cursorQuicksize.moveToFirst()) {
                                        // The quick-size row supplies the brand and garment ids,
                                        // which are then used as keys into the brand and garment
                                        // tables.
                                        String idBrand = cursorQuicksize.getString(cursorQuicksize.getColumnIndex("idBrand"));
                                        String idGarment = cursorQuicksize.getString(cursorQuicksize.getColumnIndex("idGarment"));
                                        Cursor cursorBrand = getContext().getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, idBrand), null, null, null, null);
                                        Cursor cursorGarment = getContext().getContentResolver().query(Uri.withAppendedPath(GarmentContract.GarmentEntry.CONTENT_URI, idGarment), null, null, null, null);
                                        // An item is added only when both its brand and garment
                                        // rows exist. For example, if three entries come back and
                                        // one has no local brand row, only two rows are shown.
                                        if(cursorBrand.moveToFirst() && cursorGarment.moveToFirst()) {
                                            // The date comes from the server response, while the
                                            // names and the universal size come from the local
                                            // tables.
                                            QuickSizeItem quickSizeItem = new QuickSizeItem(q.getId(), cursorBrand.getString(cursorBrand.getColumnIndex("name")), cursorGarment.getString(cursorGarment.getColumnIndex("name")), cursorQuicksize.getString(cursorQuicksize.getColumnIndex("universalSize")), q.getDate(), 0);
                                            quickSizeAdapter.add(quickSizeItem);
                                        }
                                        // Both cursors are closed whether or not they matched. The
                                        // quick-size cursor is closed after its own if-block, so
                                        // it is closed on every iteration.
                                        cursorBrand.close();
                                        cursorGarment.close();
                                    }
                                    cursorQuicksize.close();
                                }
                                // Posting to the main looper ensures that the view changes below
                                // run on the UI thread.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable refreshRunable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The swap happens only once: the first successful load
                                        // replaces the spinner with the loaded empty view, and
                                        // later refreshes skip it.
                                        if(quickSizeList.getEmptyView() != loadedEmptyView) {
                                            quickSizeList.setEmptyView(loadedEmptyView);
                                            loadingEmptyView.setVisibility(View.GONE);
                                        }
                                        // Notifying once, after all rows have been added, makes
                                        // the list redraw a single time.
                                        quickSizeAdapter.notifyDataSetChanged();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                };
                                mainHandler.post(refreshRunable);
                            }
                        } else {
                            // On a non-success status, the spinner is hidden without installing
                            // the loaded empty view, so the list shows neither.
                            loadingEmptyView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<QuickSizeResponse>> call, Throwable t) {
                        if (!isAdded()) return;
                        // String.valueOf turns a null message into the text "null" instead of
                        // failing.
                        Log.e(TAG, String.valueOf(t.getMessage()));
                        loadingEmptyView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onQuickSizeBinClicked(final QuickSizeItem quickSizeItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.are_you_sure_delete_quicksize))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RestClient.getInstance().getQuickSizeService().deleteQuickSize(String.valueOf(Utils.getIdUser(getContext())), quickSizeItem.getId(), quickSizeItem.getDate()).enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                if(response.isSuccessful()){
                                    // On a failed or unsuccessful call the row stays in the list,
                                    // and only onFailure logs anything.
                                    quickSizeAdapter.remove(quickSizeItem);
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                Log.e(TAG, String.valueOf(t.getMessage()));
                            }
                        });
                    }
                }).setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onQuickSizeClicked(final QuickSizeItem quickSizeItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The garment type becomes a string resource name by replacing spaces with underscores;
        // for example, "t shirt" looks up the string named t_shirt. The localized type, brand and
        // size are then formatted into the confirmation message.
        builder.setMessage(getString(R.string.confirmation_send_quicksize_to_garments, getString(getResources().getIdentifier(quickSizeItem.getGarmentType().replace(' ', '_'), "string", getContext().getPackageName())), quickSizeItem.getBrandName(), quickSizeItem.getSize()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RestClient.getInstance().getProfileService().getProfilesIds(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<List<IDResponse>>() {
                            @Override
                            public void onResponse(Call<List<IDResponse>> call, Response<List<IDResponse>> response) {
                                if (!isAdded()) return;
                                if(response.isSuccessful()){
                                    // The garment request uses the id of the first profile in the
                                    // response, and it carries the user id, the quick-size id and
                                    // the date.
                                    RestClient.getInstance().getGarmentService().putProfileGarmentWithQS(String.valueOf(response.body().get(0).getId()), new GarmentAddRequestWithQS(Utils.getIdUser(getContext()), quickSizeItem.getId(), quickSizeItem.getDate())).enqueue(new Callback<Object>() {
                                        @Override
                                        public void onResponse(Call<Object> call, Response<Object> response) {
                                            if (!isAdded()) return;
                                            if(response.isSuccessful()){
                                                // The shape of the response body tells the two
                                                // outcomes apart. A list means the garment was
                                                // added, so the row is removed; any other body is
                                                // reported as already added.
                                                if(response.body() instanceof List) {
                                                    Toast.makeText(getContext(), getString(R.string.garment_added_to_your_list), Toast.LENGTH_SHORT).show();
                                                    quickSizeAdapter.remove(quickSizeItem);
                                                }else{
                                                    Toast.makeText(getContext(), getString(R.string.garment_already_added), Toast.LENGTH_SHORT).show();
                                                }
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
                }).setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void onQuickSizeSizeClicked(final QuickSizeItem quickSizeItem) {
        try {
            // Each part is URL-encoded and the parts are joined with '+'. Because URLEncoder also
            // turns spaces into '+', the brand "Blue Line" with size "M" contributes "Blue+Line+M"
            // to the query.
            String url = "https://www.google.com/search?tbm=shop&q="
                    + URLEncoder.encode(getContext().getString(getContext().getResources().getIdentifier(quickSizeItem.getGarmentType().replace(' ', '_'), "string", getContext().getPackageName())), "utf-8") + "+"
                    + URLEncoder.encode(quickSizeItem.getBrandName(), "utf-8") + "+"
                    + URLEncoder.encode(quickSizeItem.getSize(), "utf-8");
            // Replaces the content of a container inside this fragment's layout. addToBackStack
            // lets the back button return to the list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_quicksize_historical_container, FragmentWebSite.newInstance(url)).addToBackStack(null).commit();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this handler is not reached
            // in practice.
            e.printStackTrace();
        }
    }
}
