/*
 * Feeds user search results to an auto-complete text field, showing each match as an avatar and a
 * label. The full list is kept as given, while a second list holds the rows shown, and getCount,
 * getItem and getView all read that second list. The filter from getFilter narrows the full list
 * by a case-insensitive substring match on the label, swaps in the result and notifies the view.
 * When a suggestion is picked, the filter turns it back into its label for the text field.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.model.SearchUserResponse;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteUserArrayAdapter extends ArrayAdapter<SearchUserResponse> {
    private Context context;
    private List<SearchUserResponse> originalData;
    private List<SearchUserResponse> filteredData;

    public AutoCompleteUserArrayAdapter(@NonNull Context context, @NonNull List<SearchUserResponse> objects) {
        // The base adapter gets a layout but no objects, so its own list stays empty and the
        // overrides below supply the count and items.
        super(context, R.layout.suggestion_profile_list_item);
        this.context = context;
        originalData = objects;
        // The shown list starts as a copy of every result, so all users are listed until a filter
        // result is published.
        filteredData = new ArrayList<>(objects);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SearchUserResponse searchUserResponse = filteredData.get(position);

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.suggestion_profile_list_item, parent, false);

        SimpleDraweeView imageViewAvatar = (SimpleDraweeView) convertView.findViewById(R.id.suggestion_image_view_avatar);
        TextView textViewName = (TextView) convertView.findViewById(R.id.suggestion_text_view_name);

        imageViewAvatar.setImageURI(searchUserResponse.getAvatar());
        textViewName.setText(searchUserResponse.getLibelle());

        return convertView;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public SearchUserResponse getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current shown list, so they change whenever the filter does.
        return position;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((SearchUserResponse) resultValue).getLibelle();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                if (constraint != null) {
                    List<SearchUserResponse> filterResultData = new ArrayList<>();

                    // Both sides are lowercased before the contains check, so constraint "Al"
                    // matches "alice" and "Sally"; every label must be non-null.
                    for (SearchUserResponse s : originalData)
                        if (s.getLibelle().toLowerCase().contains(constraint.toString().toLowerCase()))
                            filterResultData.add(s);

                    filterResults.values = filterResultData;
                    filterResults.count = filterResultData.size();
                } else {
                    // A null constraint publishes the full list itself rather than a new list.
                    filterResults.values = originalData;
                    filterResults.count = originalData.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredData = (ArrayList<SearchUserResponse>) results.values;
                // With no match the data set is reported as invalidated instead of changed.
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }
}
