/*
 * Shows brand names as a plain fast-scroll list and reports a tapped brand to a Callbacks object.
 * A button can be registered with setCurrentButton; once set, each tap also writes the chosen
 * brand name onto that button. Section letters for the scroller come from the first character of
 * each name.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.BrandSelectionItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class BrandSelectionListAdapter extends RecyclerView.Adapter<BrandSelectionListAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    public interface Callbacks {
        void onBrandSelected(BrandSelectionItem item);
    }

    private List<BrandSelectionItem> brands;
    private Callbacks callbacks;
    private Context context;
    /**
     * Replaces any earlier button; passing null stops later taps from changing a button's text.
     */
    public void setCurrentButton(Button b) {
        currentButton = b;

    }
    private Button  currentButton = null;

    public BrandSelectionListAdapter(Context context, List<BrandSelectionItem> objects, Callbacks callbacks) {
        brands = objects;
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BrandSelectionItem item = brands.get(position);
        holder.brand.setText(item.getBrand());

        // The callback runs before the button text changes, and currentButton is read at tap time,
        // so a button set after binding is still updated.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onBrandSelected(item);
                if (currentButton != null) {
                    currentButton.setText(item.getBrand());
                }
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
        // Brand names must be non-empty, as charAt(0) is taken without a check.
        return String.valueOf(brands.get(position).getBrand().charAt(0));
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView brand;

        protected ViewHolder(View itemView) {
            super(itemView);
            brand = (TextView) itemView.findViewById(R.id.item_simple_list_name);
        }

    }
}
