/*
 * Shows profile search results as list rows, each with an avatar, a full name and an add icon. The
 * adapter reads rows straight from the list passed to its constructor, so the caller's later
 * changes to that list appear after notifyDataSetChanged. A tap on the add icon hands that row's
 * profile to the Callback, which decides what adding a friend means.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.ProfileItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UserSearchAdapter extends ArrayAdapter<ProfileItem> {

    public interface Callback {
        void onFriendAdded(ProfileItem profile);
    }

    private Context context;
    private List<ProfileItem> profiles;
    private Callback listener;

    /**
     * The super constructor is given no list, so ArrayAdapter's own storage stays empty; getCount
     * and getItem below are overridden to read from profiles instead. Without them the list would
     * show no rows.
     */
    public UserSearchAdapter(@NonNull Context context, @NonNull List<ProfileItem> objects, Callback listener) {
        super(context, R.layout.add_user_list_item);
        this.context = context;
        this.profiles = objects;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ProfileItem profileItem = profiles.get(position);

        // A recycled row keeps its views; only a new row is inflated. The steps below rebind every
        // field, so no value from the old row is left behind.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_user_list_item, parent, false);
        }

        SimpleDraweeView imageViewAvatar = (SimpleDraweeView) convertView.findViewById(R.id.add_user_list_imageview_avatar);
        TextView textViewName = (TextView) convertView.findViewById(R.id.add_user_list_textview_name);
        ImageView addIcon = (ImageView) convertView.findViewById(R.id.add_user_list_icon);

        imageViewAvatar.setImageURI(profileItem.getAvatar());
        // Plain string concatenation, so "Ann" and "Lee" give "Ann Lee", and a null part prints as
        // "null".
        textViewName.setText(profileItem.getFirstName() + " " + profileItem.getLastName());
        // A new listener is set on each bind, so a recycled row reports the profile now in it
        // rather than the one it was first built for. The listener must be non-null by the time of
        // a click.
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFriendAdded(profileItem);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public ProfileItem getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows are inserted or removed
        // before it.
        return position;
    }

}
