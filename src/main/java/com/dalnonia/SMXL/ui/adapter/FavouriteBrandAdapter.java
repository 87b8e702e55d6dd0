/*
 * Shows the user's chosen brands in a fast-scroll recycler view, each with a logo, a name and a
 * bin icon. A tap on the row reports the brand as selected and a tap on the bin reports it as
 * removed. The adapter never removes anything from its list itself, so the caller must change the
 * list and notify the adapter to make a row disappear. Logos load through Glide with a fallback
 * icon.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class FavouriteBrandAdapter extends RecyclerView.Adapter<FavouriteBrandAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    public interface Callbacks {
        void onBrandSelected(BrandSelectionItem item);

        void onBrandRemoved(BrandSelectionItem item);
    }

    private List<BrandSelectionItem> brands;
    private Callbacks listener;
    private Context context;

    public FavouriteBrandAdapter(Context context, List<BrandSelectionItem> objects, Callbacks listener) {
        brands = objects;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_brand_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BrandSelectionItem item = brands.get(position);

        // The fallback icon only replaces logos that fail to load; no placeholder is set while one
        // is loading.
        Glide
                .with(context)
                .load(item.getLogo())
                .apply(new RequestOptions().error(R.drawable.icon_blue))
                .into(holder.logo);

        holder.brand.setText(item.getBrand());
        // Both listeners are created on every bind, so a recycled holder reports the item bound at
        // its new position.
        holder.bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBrandRemoved(item);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBrandSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // The scroller bubble uses the first character of the name; names must be non-empty.
        return String.valueOf(brands.get(position).getBrand().charAt(0));
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView brand;
        ImageView bin;

        protected ViewHolder(View itemView) {
            super(itemView);
            // No casts are written here, as the generic findViewById returns the field's type.
            logo = itemView.findViewById(R.id.favourite_brand_image_view_logo);
            brand = itemView.findViewById(R.id.favourite_brand_text_view_brand_name);
            bin = itemView.findViewById(R.id.favourite_brand_image_view_bin);
        }
    }
}
