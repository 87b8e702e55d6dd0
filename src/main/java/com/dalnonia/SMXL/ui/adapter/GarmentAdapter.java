/*
 * Feeds a PinnedSectionListView with garments grouped under pinned headers for top, bottom and
 * shoes, keyed by each garment's body position 1, 2 or 3. The adapter keeps headers and garments
 * in its own list rather than in ArrayAdapter's storage, and add, remove, clear, addAll, getCount
 * and getItem all work on that list. add inserts a header whenever the body position changes from
 * the previous garment, so headers come out right only when garments arrive grouped by position,
 * and remove drops a header once its last garment is gone. getView builds either a header row or a
 * garment row whose tap targets forward to whichever callbacks were supplied.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.GarmentItem;
import com.dalnonia.SMXL.model.ListItem;
import com.dalnonia.SMXL.model.SectionItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GarmentAdapter extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Rows in display order: each SectionItem header sits directly before the garments of its body
     * position, an order that remove depends on.
     */
    private List<ListItem> garments = new ArrayList<>();
    private Context context;
    private DeleteCallback deleteCallbackListener;
    private PictureCallback pictureCallbacksListener;
    private SearchCallback searchCallbackListener;
    private SelectCallback selectCallbackListener;
    private WishlistCallback wishlistCallbackListener;
    /**
     * Body position of the last garment passed to add, with 0 meaning none has been added since
     * addAll reset it; each new garment is compared against it to decide whether a header is due.
     */
    private int currentPosition;

    public interface DeleteCallback {
        void onGarmentDeleted(GarmentItem garment);
    }

    public interface PictureCallback {
        void onGarmentImageSelected(GarmentItem garment);
    }

    public interface SearchCallback {
        void onGarmentSearchSelected(GarmentItem garment);
    }

    public interface SelectCallback {
        void onGarmentSelected(GarmentItem garment);
    }

    public interface WishlistCallback {
        void onGarmentWished(GarmentItem garment);
    }

    /**
     * Wires all five callbacks; any callback left null by the shorter constructors turns off the
     * matching action in getView.
     */
    public GarmentAdapter(Context context, SelectCallback selectCallbacks, DeleteCallback deleteCallbacks, PictureCallback pictureCallbacks, SearchCallback searchCallbacks, WishlistCallback wishlistCallbacks) {
        super(context,  R.layout.garment_list_item);
        this.context = context;
        selectCallbackListener = selectCallbacks;
        deleteCallbackListener = deleteCallbacks;
        pictureCallbacksListener = pictureCallbacks;
        searchCallbackListener = searchCallbacks;
        wishlistCallbackListener = wishlistCallbacks;
    }

    /**
     * Leaves wishlistCallbackListener null, so the heart icon is neither wired nor made visible.
     */
    public GarmentAdapter(Context context, DeleteCallback deleteCallbacks, PictureCallback picuteCallbacks, SearchCallback searchCallbacks, SelectCallback selectCallbacks) {
        super(context,  R.layout.garment_list_item);
        this.context = context;
        deleteCallbackListener = deleteCallbacks;
        pictureCallbacksListener = picuteCallbacks;
        searchCallbackListener = searchCallbacks;
        selectCallbackListener = selectCallbacks;
    }

    /**
     * Only the picture and search callbacks are set, so rows get no select, delete or wishlist
     * action.
     */
    public GarmentAdapter(Context context, PictureCallback pictureCallbacks, SearchCallback searchCallbacks) {
        super(context,  R.layout.garment_list_item);
        this.context = context;
        pictureCallbacksListener = pictureCallbacks;
        searchCallbackListener = searchCallbacks;
    }

    @Override
    public void add(@Nullable ListItem object) {
        // Only garments move currentPosition or trigger headers; any other ListItem, null
        // included, is appended as it is.
        if (object instanceof GarmentItem) {
            int tempPosition = ((GarmentItem) object).getBodyPosition();
            // A header is added only when the position differs from the last one. Example:
            // positions 1, 1, 2 give top header, garment, garment, bottom header, garment. A
            // position outside 1 to 3 updates currentPosition but gets no header.
            if (currentPosition != 0) {
                if (tempPosition != currentPosition) {
                    currentPosition = tempPosition;
                    if (currentPosition == 1) {
                        garments.add(new SectionItem(ListItem.SECTION, getContext().getString(R.string.top_garment)));
                    }
                    if (currentPosition == 2) {
                        garments.add(new SectionItem(ListItem.SECTION, getContext().getString(R.string.bot_garment)));
                    }
                    if (currentPosition == 3) {
                        garments.add(new SectionItem(ListItem.SECTION, getContext().getString(R.string.shoes_garment)));
                    }
                }
            } else {
                // This is the first garment since the reset, so it always starts a new group, with
                // a header if its position is 1, 2 or 3.
                currentPosition = tempPosition;
                if (currentPosition == 1) {
                    garments.add(new SectionItem(ListItem.SECTION, getContext().getString(R.string.top_garment)));
                }
                if (currentPosition == 2) {
                    garments.add(new SectionItem(ListItem.SECTION, getContext().getString(R.string.bot_garment)));
                }
                if (currentPosition == 3) {
                    garments.add(new SectionItem(ListItem.SECTION, getContext().getString(R.string.shoes_garment)));
                }
            }
        }
        garments.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(@Nullable ListItem object) {
        // Non-garments and items not in the list are ignored.
        if (object instanceof GarmentItem && garments.contains(object)) {
            int position = ((GarmentItem) object).getBodyPosition();
            // The index is taken before removal, because it is needed to find the header if this
            // turns out to be the group's last garment.
            int garmentIndex = garments.indexOf(object);
            garments.remove(object);
            notifyDataSetChanged();
            // Another garment at the same body position means the header is still needed, so the
            // method stops here.
            for (ListItem item : garments) {
                if (item instanceof GarmentItem && ((GarmentItem) item).getBodyPosition() == position) {
                    return;
                }
            }
            // No garment left at this body position: drop its section header
            garments.remove(garmentIndex - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are two row layouts, header and garment; ListView expects getItemViewType to
        // return values from 0 to 1, so the type each ListItem reports must fall in that range.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows stay pinned at the top of the list while their group scrolls beneath them.
        return viewType == ListItem.SECTION;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate types make ListView pass getView a recycled convertView of the same kind, which
        // is why getView reuses it without checking its layout.
        return getItem(position).getType();
    }

    @Override
    public int getCount() {
        return garments.size();
    }

    @Override
    public ListItem getItem(int position) {
        return garments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Final so the click listeners below capture this row's item rather than whatever the
        // recycled view shows later.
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
                convertView = LayoutInflater.from(context).inflate(R.layout.garment_list_item, parent, false);
            }

            TextView garmentName = convertView.findViewById(R.id.text_view_garment);
            TextView brandName = convertView.findViewById(R.id.text_view_brand);
            TextView size = convertView.findViewById(R.id.text_view_size);
            ImageView delete = convertView.findViewById(R.id.image_view_bin);
            ImageView garmentImage = convertView.findViewById(R.id.image_view_garment);
            ImageView wishlist = convertView.findViewById(R.id.image_view_heart);

            // The garment value, with spaces turned into underscores, is looked up as a string
            // resource name; for example "t shirt" becomes t_shirt. When no such resource exists,
            // getIdentifier returns 0 and getString then throws.
            garmentName.setText(context.getString(context.getResources().getIdentifier(((GarmentItem) currentItem).getGarment().replace(' ', '_'), "string", context.getPackageName())));
            brandName.setText(((GarmentItem) currentItem).getBrand());
            size.setText(((GarmentItem) currentItem).getSize());
            // Shows the camera drawable when the image cannot be loaded.
            Glide.with(context).load(((GarmentItem) currentItem).getImage()).apply(new RequestOptions().error(R.drawable.appareil_photo)).into(garmentImage);

            // Callbacks are fixed per adapter, so a recycled row either always gets this listener
            // or never does; it is set again on every bind so that it points at the current item.
            if (selectCallbackListener != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCallbackListener.onGarmentSelected(((GarmentItem) currentItem));
                    }
                });
            }

            if (deleteCallbackListener != null) {
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCallbackListener.onGarmentDeleted(((GarmentItem) currentItem));
                    }
                });
                // The bin is only ever made visible; without a delete callback it keeps its layout
                // default.
                delete.setVisibility(View.VISIBLE);
            }
            // Unlike the other listeners, this one depends on the item. The else branch clears it
            // so a recycled row cannot open the previous garment's picture, and a tap needs a
            // non-empty image value.
            if (pictureCallbacksListener != null && ((GarmentItem) currentItem).getImage() != null && !((GarmentItem) currentItem).getImage().isEmpty()) {
                garmentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureCallbacksListener.onGarmentImageSelected(((GarmentItem) currentItem));
                    }
                });
            } else {
                garmentImage.setOnClickListener(null);
            }
            // Tapping the size text, not the whole row, triggers the search callback.
            if (searchCallbackListener != null) {
                size.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchCallbackListener.onGarmentSearchSelected((GarmentItem) currentItem);
                    }
                });
            }
            if (wishlistCallbackListener != null) {
                wishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wishlistCallbackListener.onGarmentWished((GarmentItem) currentItem);
                    }
                });
                // As with the bin, the heart is only shown when a wishlist callback exists.
                wishlist.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public void clear() {
        // Empties only the adapter's own list and refreshes; currentPosition is reset only by
        // addAll.
        garments.clear();
        notifyDataSetChanged();
    }

    @Override
    public void addAll(@NonNull Collection<? extends ListItem> collection) {
        // Resetting to 0 before re-adding makes the first garment start a fresh group with its own
        // header, so every header is rebuilt; the collection should already be ordered by body
        // position.
        currentPosition = 0;
        garments.clear();
        for (ListItem item : collection) {
            add(item);
        }
        // add already notifies after each item; this final call also covers an empty collection.
        notifyDataSetChanged();
    }
}
