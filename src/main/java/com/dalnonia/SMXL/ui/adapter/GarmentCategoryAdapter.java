/*
 * Lists garment categories in a fast-scroll RecyclerView, one text row per category, and reports a
 * tapped category to the Callbacks listener. The list passed in is stored by reference, so callers
 * who change it must notify the adapter themselves. The fast-scroll bubble shows the first letter
 * of the category at the scrolled position.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.GarmentCategoryItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class GarmentCategoryAdapter extends RecyclerView.Adapter<GarmentCategoryAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    private List<GarmentCategoryItem> garmentsCategory;
    private Callbacks listener;

    public GarmentCategoryAdapter(Context context, List<GarmentCategoryItem> garmentsCategory, Callbacks listener) {
        this.garmentsCategory = garmentsCategory;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GarmentCategoryItem item = garmentsCategory.get(position);
        holder.category.setText(item.getCategory());
        // The listener is replaced on every bind so a recycled row reports the category it now
        // shows, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGarmentCategorySelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return garmentsCategory.size();
    }

    @Override
    public @NonNull
    String getSectionName(int position) {
        // Only the first character is used, so "Jackets" gives "J"; an empty category would make
        // charAt(0) throw.
        return String.valueOf(garmentsCategory.get(position).getCategory().charAt(0));
    }

    /**
     * Caches the single text view so binding does not search the layout again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView category;

        protected ViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.item_simple_list_name);
        }
    }

    public interface Callbacks {
        void onGarmentCategorySelected(GarmentCategoryItem garmentsCategory);
    }
}
