/*
 * Lists sizes as single-text rows in a fast-scroll RecyclerView and reports the tapped size to
 * Callbacks. The list is stored by reference, and the fast-scroll bubble shows the first character
 * of the size at the scrolled position.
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
import com.dalnonia.SMXL.model.SizeItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private Context context;
    private List<SizeItem> sizeItems;
    private Callbacks listener;

    public SizeAdapter(Context context, List<SizeItem> sizeItems, Callbacks listener) {
        this.sizeItems = sizeItems;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SizeItem item = sizeItems.get(position);
        holder.size.setText(item.getSize());
        // The listener is replaced on every bind so a recycled row reports the size it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSizeSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sizeItems.size();
    }

    @Override
    public @NonNull
    String getSectionName(int position) {
        // Only the first character is used: "XL" gives "X" and "38" gives "3"; an empty size would
        // make charAt(0) throw.
        return String.valueOf(sizeItems.get(position).getSize().charAt(0));
    }

    /**
     * Caches the single text view so binding does not search the layout again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView size;

        protected ViewHolder(View itemView) {
            super(itemView);
            size = itemView.findViewById(R.id.item_simple_list_name);
        }
    }

    public interface Callbacks {
        void onSizeSelected(SizeItem sizeItem);
    }
}
