/*
 * Lists pending friend requests in a fast-scroll recycler view, each with an avatar, a full name
 * and accept and refuse icons. Both icons hand the bound profile to a Callbacks object. The
 * adapter does not change its list, so the caller must remove handled requests and notify it.
 * Section letters come from last names.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.model.ProfileItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * The empty list set here is replaced by the constructor's argument, which the adapter then
     * reads directly.
     */
    private List<ProfileItem> friendRequest = new ArrayList<>();
    private Callbacks listener;

    public interface Callbacks {
        void onFriendInviteAccepted(ProfileItem item);
        void onFriendInviteRefused(ProfileItem item);
    }

    public FriendRequestAdapter(List<ProfileItem> profileItems, Callbacks listener) {
        this.listener = listener;
        friendRequest = profileItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_request_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProfileItem item = friendRequest.get(position);

        holder.avatar.setImageURI(item.getAvatar());
        // First and last name are joined by one space; a null part prints as "null" in the row.
        holder.name.setText(item.getFirstName() + " " + item.getLastName());
        // Each bind sets fresh listeners, so a recycled holder sends the profile now at its
        // position.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFriendInviteAccepted(item);
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFriendInviteRefused(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendRequest.size();
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // Unlike the shown name, which starts with the first name, sections use the last name's
        // first character; last names must be non-empty.
        return String.valueOf(friendRequest.get(position).getLastName().charAt(0));
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView name;
        ImageView accept;
        ImageView refuse;

        /**
         * The four views are found once per inflated row, so binding only fills them.
         */
        protected ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.image_view_avatar_friend_request);
            name = itemView.findViewById(R.id.name_text_view);
            accept = itemView.findViewById(R.id.accept);
            refuse = itemView.findViewById(R.id.refuse);
        }

    }
}
