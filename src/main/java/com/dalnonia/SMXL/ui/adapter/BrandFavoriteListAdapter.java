/*
 * Lists brands in a fast-scroll recycler view, each row showing a logo, a name and a favorite
 * star, and hands taps on the star or on the row to a Callbacks object. Two list references are
 * kept, one with every brand and one with the rows shown, and both start as the list passed in.
 * The filter builds a new list of brands whose name contains the typed text, ignoring case, and
 * makes it the shown list, so binding positions and section names refer to the latest filter
 * result. Logos load through Glide, with a fallback icon when loading fails.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.BrandFavoriteItem;
import com.dalnonia.SMXL.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BrandFavoriteListAdapter extends RecyclerView.Adapter<BrandFavoriteListAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter, Filterable {

    /**
     * Implemented by the screen that hosts the list; both methods receive the bound item itself
     * rather than its position.
     */
    public interface Callbacks {
        void onFavoriteSelected(BrandFavoriteItem item);
        void onWebiteSelected(BrandFavoriteItem item);
    }
    /**
     * Every brand, searched by the filter; displayedBrands is what the list shows, and both start
     * as the same list object.
     */
    private List<BrandFavoriteItem> allBrands;
    private List<BrandFavoriteItem> displayedBrands;
    private Context context;
    private Callbacks callbacks;

    public BrandFavoriteListAdapter(Context context, List<BrandFavoriteItem> objects, Callbacks callbacks) {
        displayedBrands = objects;
        allBrands = objects;
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BrandFavoriteItem item = displayedBrands.get(position);

        // Glide ties the load to the adapter's context and shows icon_blue when the logo fails to
        // load.
        Glide
                .with(context)
                .load(item.getLogo())
                .apply(new RequestOptions().error(R.drawable.icon_blue))
                .into(holder.logo);

        holder.brand.setText(item.getBrand());
        // A new listener is set on each bind, so the star reports the item now bound to this
        // holder rather than one it held before.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onFavoriteSelected(item);
            }
        });

        // Without a connection the star is hidden and no icon is set. Online, the star is shown
        // again, as a full or empty star tinted by the item's favorite state.
        holder.favorite.setVisibility(View.VISIBLE);
        if (!Utils.isConnected(context))
            holder.favorite.setVisibility(View.GONE);
        else if (item.isFavorite()) {
            holder.favorite.setImageResource(R.drawable.ic_star_full);
            holder.favorite.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.favorite.setImageResource(R.drawable.ic_empty_star);
            holder.favorite.setColorFilter(ContextCompat.getColor(context, R.color.greyBrand));
        }

        // Only rows with a non-empty web link get a row tap. Others have theirs cleared, as a
        // holder bound again after filtering may carry another brand's. getWebLink must not return
        // null.
        if (!item.getWebLink().isEmpty()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onWebiteSelected(item);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return displayedBrands.size();
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the brand name's first character unchanged in case; each
        // name must be non-empty.
        return String.valueOf(displayedBrands.get(position).getBrand().charAt(0));
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions in the shown list, so a brand gets a new id when a filter moves it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    /**
     * Looks up the row's three views once when the row is inflated, so binding only sets their
     * content.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView brand;
        ImageView favorite;

        protected ViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.image_view_logo);
            brand = (TextView) itemView.findViewById(R.id.text_view_brand_name);
            favorite = (ImageView) itemView.findViewById(R.id.image_view_favorite);
        }

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list is replaced; allBrands is left as it was, so each later
                // search still runs over every brand.
                displayedBrands = (List<BrandFavoriteItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<BrandFavoriteItem> filteredArray = new ArrayList<BrandFavoriteItem>();

                // The constraint and each name are lowercased, so "LA" matches both "Atlas" and
                // "blanc".
                constraint = constraint.toString().toLowerCase();
                // An empty constraint is contained in every name, so it yields a new list holding
                // all brands.
                for (int i = 0; i < allBrands.size(); i++) {
                    BrandFavoriteItem item = allBrands.get(i);
                    if (item.getBrand().toLowerCase().contains(constraint.toString()))

                    {
                        filteredArray.add(item);
                    }
                }

                results.count = filteredArray.size();
                results.values = filteredArray;

                Log.e("VALUES", results.values.toString());

                return results;
            }
        };
    }
}
