/*
 * Lists quick sizes grouped by day under pinned date headers in a PinnedSectionListView, keeping
 * headers and items in its own list. add inserts a dd/MM/yyyy header whenever an item's day
 * differs from the last one added, so items must arrive grouped by day, and add does not refresh
 * the view, so callers notify after adding. remove also drops the header when it takes away a
 * day's only item. Each row forwards taps on its size, bin and accept views to Callbacks.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.ListItem;
import com.dalnonia.SMXL.model.QuickSizeItem;
import com.dalnonia.SMXL.model.SectionItem;

import de.halfbit.pinnedsection.PinnedSectionListView;

import org.apache.commons.lang3.time.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuickSizeAdapter extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Headers and items in display order; each day's header sits directly before that day's items.
     */
    private List<ListItem> quickSizeList = new ArrayList<>();
    /**
     * Start of the day of the last item added, or null after clear, in which case the next item
     * always gets a header.
     */
    private Date currentDate;
    private Context context;
    private Callbacks listener;

    public interface Callbacks {
        void onQuickSizeSizeClicked(QuickSizeItem item);

        void onQuickSizeClicked(QuickSizeItem item);

        void onQuickSizeBinClicked(QuickSizeItem quickSizeItem);
    }

    public QuickSizeAdapter(Context context, Callbacks listener) {
        super(context, R.layout.quicksize_list_item);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void add(@Nullable ListItem object) {
        if (object instanceof QuickSizeItem) {
            // Truncates to the start of the day in the device time zone, the zone the header shows
            // the date in.
            Date check = DateUtils.truncate(((QuickSizeItem) object).getDate(), Calendar.DATE);
            // Example: two items on one day, then one on the next, give header, item, item,
            // header, item.
            if (currentDate != null) {
                if (!check.equals(currentDate)) {
                    currentDate = check;
                    quickSizeList.add(new SectionItem(ListItem.SECTION, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(currentDate)));
                }
            } else {
                currentDate = check;
                quickSizeList.add(new SectionItem(ListItem.SECTION, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(currentDate)));
            }
        }
        // Unlike remove, add does not call notifyDataSetChanged.
        quickSizeList.add(object);
    }

    @Override
    public void remove(@Nullable ListItem object) {
        if (quickSizeList.contains(object)) {
            // Checked before anything is removed, because the count includes the item itself.
            if (isTheLastQuicksizeOfADay(object)) {
                // A day with a single item has its header right before it, so the index, taken
                // while the item is still listed, minus one is the header.
                int section = quickSizeList.indexOf(object);
                quickSizeList.remove(section - 1);
            }
            quickSizeList.remove(object);
            notifyDataSetChanged();
        }
    }

    /**
     * Counts quick sizes on the same calendar day as object, including object itself, and stops at
     * the second match, so true means object is alone on its day. The object is cast to
     * QuickSizeItem without a check.
     */
    private boolean isTheLastQuicksizeOfADay(@Nullable ListItem object) {
        int marker = 0;
        for (ListItem item : quickSizeList) {
            if (item instanceof QuickSizeItem) {
                // isSameDay compares calendar days in the default time zone, matching the
                // truncation in add.
                if (DateUtils.isSameDay(((QuickSizeItem) object).getDate(), ((QuickSizeItem) item).getDate())) { // It's the same day
                    marker = marker + 1;
                    if (marker > 1) // More than 1 quicksize in the day
                        return false;
                }
            }

        }
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == ListItem.SECTION;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getCount() {
        return quickSizeList.size();
    }

    @Override
    public ListItem getItem(int position) {
        return quickSizeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItem currentItem = getItem(position);

        if (currentItem.isSection()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.section_item, parent, false);
            }
            TextView sectionName = convertView.findViewById(R.id.section_name);
            sectionName.setText(((SectionItem) currentItem).getTitle());
            sectionName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            sectionName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greySMXL));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.quicksize_list_item, parent, false);
            }

            TextView garmentName = convertView.findViewById(R.id.quicksize_list_item_garment);
            TextView brandName = convertView.findViewById(R.id.quicksize_list_item_brand);
            TextView size = convertView.findViewById(R.id.quicksize_list_item_size);
            ImageView bin = convertView.findViewById(R.id.image_view_bin_quicksize);
            ImageView accept = convertView.findViewById(R.id.image_view_accept_quicksize);

            brandName.setText(((QuickSizeItem) currentItem).getBrandName());
            size.setText(((QuickSizeItem) currentItem).getSize());

            // Listeners are set on every bind without a null check, so the adapter needs a
            // non-null Callbacks.
            size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQuickSizeSizeClicked(((QuickSizeItem) currentItem));
                }
            });
            // The garment type, with spaces turned into underscores, names a string resource; when
            // none exists, getIdentifier returns 0 and getString throws.
            garmentName.setText(context.getString(context.getResources().getIdentifier(((QuickSizeItem) currentItem).getGarmentType().replace(' ', '_'), "string", context.getPackageName())));

            bin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQuickSizeBinClicked(((QuickSizeItem) currentItem));
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQuickSizeClicked(((QuickSizeItem) currentItem));
                }
            });
        }

        return convertView;
    }

    @Override
    public void clear() {
        quickSizeList.clear();
        // Resetting the date makes the next added item start with a fresh header.
        currentDate = null;
        // ArrayAdapter.clear empties the base list and, by default, notifies the view.
        super.clear();
    }
}
