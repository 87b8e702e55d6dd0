/*
 * Shows profiles as avatar and full-name rows in a fast-scroll RecyclerView and reports taps to
 * Callbacks. In selection mode a row only reports which profile was picked; otherwise each row
 * also shows a bin that reports the profile for deletion. The fast-scroll title is the first
 * letter of the first name.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.ProfileItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> implements SectionTitleProvider {

    private List<ProfileItem> profiles;
    /**
     * True when the list is used to pick a profile; it is set only in the constructor.
     */
    private boolean selection;
    private Callbacks listener;

    public ProfileAdapter(List<ProfileItem> objects, Callbacks listener, boolean selection) {
        profiles = objects;
        this.listener = listener;
        this.selection = selection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProfileItem item = profiles.get(position);
        holder.avatar.setImageURI(item.getAvatar());
        holder.name.setText(item.getFirstName() + " " + item.getLastName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection passes only the id, whereas deletion passes the whole item.
                listener.onProfileSelected(item.getId());
            }
        });

        // The bin is only made visible here, never hidden. In selection mode it keeps the
        // visibility set in the layout, and because the flag is fixed per adapter, recycled rows
        // stay consistent.
        if (!selection) {
            holder.bin.setVisibility(View.VISIBLE);
            holder.bin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFriendDeleted(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // An empty first name would make charAt(0) throw.
        return String.valueOf(profiles.get(position).getFirstName().charAt(0));
    }

    public interface Callbacks {
        void onProfileSelected(int profileId);

        void onFriendDeleted(ProfileItem profile);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        ImageView bin;

        protected ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.image_view_avatar);
            name = itemView.findViewById(R.id.text_view_name);
            bin = itemView.findViewById(R.id.profile_list_item_bin);
        }

    }
}
