package com.dalnonia.SMXL.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.DeleteFriendRequest;
import com.dalnonia.SMXL.data.rest.model.FriendResponse;
import com.dalnonia.SMXL.data.rest.model.GetFriendResponse;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.PostFriendRequest;
import com.dalnonia.SMXL.model.ProfileItem;
import com.dalnonia.SMXL.ui.adapter.FriendRequestAdapter;
import com.dalnonia.SMXL.ui.adapter.ProfileAdapter;
import com.dalnonia.SMXL.ui.layout.EmptyRecyclerView;
import com.dalnonia.SMXL.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * My friends and the friend requests I received. A request can be accepted or refused, a friend
 * deleted or opened in FragmentShowProfile, and a button opens FragmentFriendAdd. In selection
 * mode (quick size for a friend) only the friends are listed, and the one picked opens
 * FragmentProfileQuickSize. The friend routes take my principal profile id, and each friend is
 * known by its user id.
 */
public class FragmentFriendsList extends Fragment implements ProfileAdapter.Callbacks, FriendRequestAdapter.Callbacks {

    private static final String TAG = "FragmentFriendsList";

    /**
     * Argument keys for newInstance(); onViewCreated reads the same keys back.
     */
    private static final String SELECTION = "Selection";
    private static final String TAB_CONTIANER_NAME = "TabContainerName";

    /**
     * True when the list is opened to pick the friend of a quick size.
     */
    private boolean selection;
    /**
     * One of the tab names of FragmentQuickSizeResult. It picks the container this fragment and
     * the screens it opens live in.
     */
    private String realContainerName;
    /**
     * My principal profile id, set when the list is loaded.
     */
    private String profileId;

    private List<ProfileItem> friends;
    private List<ProfileItem> friendRequests;
    private ProfileAdapter profileAdapter;
    private FriendRequestAdapter friendRequestAdapter;
    private LinearLayout wrapperFriendRequests;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getString(R.string.friends));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CalligraphyUtils.applyFontToTextView(toolbarTextView, Typeface.DEFAULT);

        if (getArguments() != null) {
            selection = getArguments().getBoolean(SELECTION);
            realContainerName = getArguments().getString(TAB_CONTIANER_NAME);
        }

        friends = new ArrayList<>();
        EmptyRecyclerView friendsRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.fragment_friends_list_recycler_view_friends);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        profileAdapter = new ProfileAdapter(friends, this, selection);
        friendsRecyclerView.setAdapter(profileAdapter);
        friendsRecyclerView.setEmptyView(view.findViewById(R.id.fragment_friends_list_emptyview));

        friendRequests = new ArrayList<>();
        wrapperFriendRequests = (LinearLayout) view.findViewById(R.id.fragment_friends_list_wrapper_requests);
        RecyclerView requestsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_friends_list_recycler_view_requests);
        requestsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        friendRequestAdapter = new FriendRequestAdapter(friendRequests, this);
        requestsRecyclerView.setAdapter(friendRequestAdapter);

        // Friends are added from the plain list only, not while picking one.
        Button addButton = (Button) view.findViewById(R.id.fragment_friends_list_button_add);
        if (selection) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction()
                            .replace(getContainerId(), FragmentFriendAdd.newInstance())
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        loadFriends();
    }

    /**
     * The container of the tab this list was opened in.
     */
    private int getContainerId() {
        switch (realContainerName) {
            case FragmentQuickSizeResult.TAB_HOME:
                return R.id.fragment_quicksize_container;
            case FragmentQuickSizeResult.TAB_PROFILE:
                return R.id.fragment_profile_container;
            default:
                return R.id.fragment_friends_container;
        }
    }

    /**
     * Two chained calls: my principal profile id, then its friends. Accepted entries are my
     * friends; queued entries not sent by me are requests waiting for my answer.
     */
    private void loadFriends() {
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading), true);
        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, Response<IDResponse> responseId) {
                if (responseId.isSuccessful()) {
                    profileId = String.valueOf(responseId.body().getId());
                    RestClient.getInstance().getFriendService().getUserFriends(profileId).enqueue(new Callback<GetFriendResponse>() {
                        @Override
                        public void onResponse(Call<GetFriendResponse> call, Response<GetFriendResponse> response) {
                            mProgressDialog.dismiss();
                            if (response.isSuccessful()) {
                                // Either list is null when the server leaves its key out.
                                if (response.body().getAcceptedResponses() != null) {
                                    for (FriendResponse friendResponse : response.body().getAcceptedResponses()) {
                                        friends.add(createProfileItem(friendResponse));
                                    }
                                }
                                if (!selection && response.body().getQueuedResponses() != null) {
                                    for (FriendResponse friendResponse : response.body().getQueuedResponses()) {
                                        if (!friendResponse.isARequestSendedbyMe()) {
                                            friendRequests.add(createProfileItem(friendResponse));
                                        }
                                    }
                                }
                                profileAdapter.notifyDataSetChanged();
                                friendRequestAdapter.notifyDataSetChanged();
                                updateFriendRequestsVisibility();
                            }
                        }

                        @Override
                        public void onFailure(Call<GetFriendResponse> call, Throwable t) {
                            mProgressDialog.dismiss();
                            Log.e(TAG, t.getMessage());
                        }
                    });
                } else {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<IDResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                Log.e(TAG, t.getMessage());
            }
        });
    }

    private ProfileItem createProfileItem(FriendResponse friendResponse) {
        return new ProfileItem(friendResponse.getFirstname(), friendResponse.getLastname(), friendResponse.getAvatar(), friendResponse.getIdUser());
    }

    /**
     * The requests block shows only while a request is waiting.
     */
    private void updateFriendRequestsVisibility() {
        wrapperFriendRequests.setVisibility(friendRequests.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Called by ProfileAdapter with the friend's user id.
     */
    @Override
    public void onProfileSelected(int userId) {
        Fragment fragment;
        if (selection) {
            fragment = FragmentProfileQuickSize.newInstance(userId, realContainerName);
        } else {
            fragment = FragmentShowProfile.newInstance(userId);
        }
        getFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFriendDeleted(final ProfileItem profile) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(getString(R.string.are_you_sure_delete_friend, profile.getFirstName() + " " + profile.getLastName()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFriend(profile, friends, profileAdapter);
                    }
                })
                .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onFriendInviteAccepted(final ProfileItem item) {
        RestClient.getInstance().getFriendService().postUserFriend(profileId, String.valueOf(item.getId()), new PostFriendRequest(new Date())).enqueue(new Callback<FriendResponse>() {
            @Override
            public void onResponse(Call<FriendResponse> call, Response<FriendResponse> response) {
                if (response.isSuccessful()) {
                    // The accepted request moves from the requests to the friends.
                    friendRequests.remove(item);
                    friendRequestAdapter.notifyDataSetChanged();
                    updateFriendRequestsVisibility();
                    friends.add(item);
                    profileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<FriendResponse> call, Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
    }

    @Override
    public void onFriendInviteRefused(ProfileItem item) {
        deleteFriend(item, friendRequests, friendRequestAdapter);
    }

    /**
     * Deletes the link with this user, whether a friend or a received request, then removes the
     * row from its list.
     */
    private void deleteFriend(final ProfileItem item, final List<ProfileItem> list, final RecyclerView.Adapter adapter) {
        RestClient.getInstance().getFriendService().deleteUserFriend(profileId, String.valueOf(item.getId())).enqueue(new Callback<DeleteFriendRequest>() {
            @Override
            public void onResponse(Call<DeleteFriendRequest> call, Response<DeleteFriendRequest> response) {
                if (response.isSuccessful()) {
                    list.remove(item);
                    adapter.notifyDataSetChanged();
                    updateFriendRequestsVisibility();
                }
            }

            @Override
            public void onFailure(Call<DeleteFriendRequest> call, Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Sets the two arguments that onViewCreated() reads: the selection mode and the tab name
     * (FragmentQuickSizeResult.TAB_HOME, TAB_PROFILE or TAB_FIRENDS).
     */
    public static FragmentFriendsList newInstance(boolean selection, String tabContainerName) {
        FragmentFriendsList fragment = new FragmentFriendsList();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SELECTION, selection);
        bundle.putString(TAB_CONTIANER_NAME, tabContainerName);
        fragment.setArguments(bundle);
        return fragment;
    }
}
