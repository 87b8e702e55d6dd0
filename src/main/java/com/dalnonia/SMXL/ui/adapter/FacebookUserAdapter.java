/*
 * Lists Facebook users in a list view, showing an avatar, a name and an icon that either marks an
 * existing friend or sends a friend request. The caller's list is read directly by getView,
 * getCount and getItem, so changes to it show once the adapter is notified. Taps on the add icon
 * go to the Callback passed at construction.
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
import com.dalnonia.SMXL.model.FacebookUser;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FacebookUserAdapter extends ArrayAdapter<FacebookUser> {

    public interface Callback {
        void onSendRequest(FacebookUser friend);
    }

    private List<FacebookUser> users;
    private Context context;
    private Callback callback;

    public FacebookUserAdapter(@NonNull Context context, @NonNull List<FacebookUser> objects, Callback listener) {
        // The base adapter gets no objects; count and items come from the users list through the
        // overrides below.
        super(context, R.layout.add_user_list_item);
        this.context = context;
        users = objects;
        callback = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Declared final so the add listener below can capture this user.
        final FacebookUser facebookUser = users.get(position);

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.add_user_list_item, parent, false);

        SimpleDraweeView imageViewAvatar = (SimpleDraweeView) convertView.findViewById(R.id.add_user_list_imageview_avatar);
        TextView textViewName = (TextView) convertView.findViewById(R.id.add_user_list_textview_name);
        ImageView add = (ImageView) convertView.findViewById(R.id.add_user_list_icon);

        // The avatar URL is built from the user's id on the Facebook Graph picture endpoint,
        // asking for the large size, and the drawee view fetches it.
        imageViewAvatar.setImageURI("http://graph.facebook.com/" + facebookUser.getId() + "/picture?type=large");

        textViewName.setText(facebookUser.getName());

        // Friends get a check mark, and the listener a recycled row may carry is cleared. Others
        // get the add icon, whose tap passes this user to the callback.
        if(facebookUser.isFriend()) {
            add.setImageResource(R.drawable.ic_check);
            add.setOnClickListener(null);
        } else {
            add.setImageResource(R.drawable.ic_add_friend);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onSendRequest(facebookUser);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public FacebookUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they only name the same user while the list is unchanged.
        return position;
    }
}
