/*
 * Lets the signed-in user find other users and send them friend requests, either by typing a name
 * or by picking from their Facebook friends. Typing three or more characters starts a server
 * search, and its results refill a shared list shown in the main ListView; adding a user from that
 * list comes back through onFriendAdded. Each friend request first turns the locally stored user
 * id into a principal profile id and then sends a put-friend call with that id, so every request
 * is a chain of asynchronous Retrofit calls. The Facebook path opens a dialog, asks the server
 * which Facebook friends are already linked, then asks the Graph API for the friend list and flags
 * each entry. Several callbacks check isAdded before touching the UI, because responses can arrive
 * after the fragment has left its activity.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookUserResponse;
import com.dalnonia.SMXL.data.rest.model.PutFriendRequest;
import com.dalnonia.SMXL.data.rest.model.PutFriendResponse;
import com.dalnonia.SMXL.data.rest.model.SearchUserResponse;
import com.dalnonia.SMXL.model.FacebookUser;
import com.dalnonia.SMXL.model.ProfileItem;
import com.dalnonia.SMXL.ui.adapter.FacebookUserAdapter;
import com.dalnonia.SMXL.ui.adapter.UserSearchAdapter;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the callback for both list adapters: UserSearchAdapter reports adds from the search
 * list, and FacebookUserAdapter reports requests from the Facebook dialog.
 */
public class FragmentFriendAdd extends Fragment implements UserSearchAdapter.Callback, FacebookUserAdapter.Callback {

    /**
     * Log tag used by every log call in this fragment.
     */
    private static final String TAG = "FragmentFriendsTabsAdd";

    /**
     * Wraps searchResults by reference, so the list is cleared and refilled in place and the
     * adapter is then notified, never replaced.
     */
    private UserSearchAdapter userSearchAdapter;
    /**
     * Backing list for the search ListView. It is empty whenever the query is shorter than three
     * characters or the server returns no body.
     */
    private List<ProfileItem> searchResults;
    private List<FacebookUser> facebookUsers;
    private ListView mListViewSearch;
    /**
     * Assigned only after the Graph friend list has loaded in the dialog. onSendRequest relies on
     * it, which holds because that callback comes from this same adapter.
     */
    private FacebookUserAdapter mFacebookUserAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_friends_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists are created before the adapter because the adapter keeps a reference to
        // searchResults.
        searchResults = new ArrayList<>();
        facebookUsers = new ArrayList<>();
        mListViewSearch = (ListView) view.findViewById(R.id.fragment_friends_add_listview);
        userSearchAdapter = new UserSearchAdapter(getContext(), searchResults, this);
        mListViewSearch.setAdapter(userSearchAdapter);
        // The empty view shows until the first search fills searchResults, and again each time the
        // list is cleared.
        mListViewSearch.setEmptyView(view.findViewById(R.id.fragment_friends_add_emptyview));

        AutoCompleteTextView autoCompleteTextViewSearch = (AutoCompleteTextView) view.findViewById(R.id.fragment_friends_add_autocomplete_textview);
        setupAutoCompleteTextView(autoCompleteTextViewSearch);


        // The toolbar belongs to the host activity, not this layout. The cast throws unless the
        // host is an AppCompatActivity.
        TextView toolbarTitle = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTitle.setText("");

        // The Facebook friends button is made visible only when a Facebook access token exists at
        // the time the view is created.
        if (AccessToken.getCurrentAccessToken() != null) {
            Button facebookFriends = (Button) view.findViewById(R.id.fragment_friends_add_button_facebook_friends);
            facebookFriends.setVisibility(View.VISIBLE);
            facebookFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFacebookFriends();
                }
            });
        }

    }

    /**
     * Two calls run in sequence. The principal id for the stored user id becomes the path id of
     * putUserFriend, and profileItem's id is the target. If the first call fails or is
     * unsuccessful, nothing is shown.
     */
    private void sendFriendRequest(final ProfileItem profileItem) {
        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, Response<IDResponse> responseIds) {
                if (responseIds.isSuccessful()) {
                    RestClient.getInstance().getFriendService().putUserFriend(String.valueOf(responseIds.body().getId()), new PutFriendRequest(String.valueOf(profileItem.getId()))).enqueue(new Callback<PutFriendResponse>() {
                        @Override
                        public void onResponse(Call<PutFriendResponse> call, Response<PutFriendResponse> response) {
                            if (!isAdded()) return;
                            // sended and alreadySended each show their own toast. If neither flag
                            // is set, the user sees nothing.
                            if (response.isSuccessful()) {
                                if (response.body().isSended()) {
                                    Toast.makeText(getContext(), R.string.request_sended, Toast.LENGTH_LONG).show();
                                } else if (response.body().isAlreadySended()) {
                                    Toast.makeText(getActivity(), R.string.already_sended, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PutFriendResponse> call, Throwable t) {
                            Log.e(TAG, t.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<IDResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The dialog opens at once with its empty view, and its list is filled only after three async
     * steps succeed: principal id, the server's linked Facebook friends, then the Graph friend
     * list. A failure at any step leaves the dialog empty.
     */
    private void loadFacebookFriends() {
        final Dialog dialogFacebookFriends = new Dialog(getContext());
        dialogFacebookFriends.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFacebookFriends.setContentView(R.layout.fragment_friends_add_popup_facebook_friends);
        final ListView listViewFacebookFriends = (ListView) dialogFacebookFriends.findViewById(R.id.fragment_friends_add_popup_facebook_friends_listview);
        listViewFacebookFriends.setEmptyView(dialogFacebookFriends.findViewById(R.id.fragment_friends_add_popup_facebook_friends_emptyview));

        // Shown before any network call, so the empty view appears while loading.
        dialogFacebookFriends.show();


        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
            @Override
            public void onResponse(Call<IDResponse> call, final Response<IDResponse> response) {
                if (response.isSuccessful()) {
                    // The server list gives the Facebook users already linked as friends. It is
                    // compared below against the Graph results.
                    RestClient.getInstance().getUserService().getFacebookFriends(String.valueOf(response.body().getId())).enqueue(new Callback<List<FacebookUser>>() {
                        @Override
                        public void onResponse(Call<List<FacebookUser>> call, final Response<List<FacebookUser>> response) {
                            if (response.isSuccessful()) {
                                GraphRequest request = GraphRequest.newMyFriendsRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        new GraphRequest.GraphJSONArrayCallback() {
                                            @Override
                                            public void onCompleted(JSONArray objects, GraphResponse graphResponse) {
                                                // The Graph callback builds an adapter from
                                                // getContext, which needs the fragment to be
                                                // attached.
                                                if (!isAdded()) return;
                                                // A new list is built on every load, so the adapter
                                                // created below never shares entries with an earlier
                                                // dialog.
                                                List<FacebookUser> facebookUsers = new ArrayList<>();
                                                for (int i = 0; i < objects.length(); i++) {
                                                    try {
                                                        JSONObject user = objects.getJSONObject(i);
                                                        // An entry missing name or id throws JSONException.
                                                        // That entry is skipped and the loop goes on with
                                                        // the next one.
                                                        FacebookUser facebookUser = new FacebookUser(user.getString("name"), user.getString("id"));

                                                        // Matching uses FacebookUser.equals. Example: Graph
                                                        // returns A and B and the server list holds only B,
                                                        // so A is flagged false and B true.
                                                        if (!response.body().contains(facebookUser)) {
                                                            facebookUser.setFriend(false);
                                                        } else {
                                                            facebookUser.setFriend(true);
                                                        }
                                                        facebookUsers.add(facebookUser);


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Ordered by FacebookUser's natural ordering, which
                                                // Collections.sort requires it to define.
                                                Collections.sort(facebookUsers);
                                                // Replaces any earlier adapter, so onSendRequest
                                                // notifies the one bound to the current dialog.
                                                mFacebookUserAdapter = new FacebookUserAdapter(getContext(), facebookUsers, FragmentFriendAdd.this);
                                                listViewFacebookFriends.setAdapter(mFacebookUserAdapter);
                                                Log.d(TAG, facebookUsers.toString());
                                            }
                                        });

                                request.executeAsync();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<FacebookUser>> call, Throwable t) {

                        }
                    });


                }
            }

            @Override
            public void onFailure(Call<IDResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Search is driven by text changes rather than by the view's own dropdown. Results go to
     * searchResults and the main ListView.
     */
    private void setupAutoCompleteTextView(final AutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Threshold of three characters: "ab" clears the list, and "abc" sends a search.
                // Every keystroke from three characters on sends a new request, and whichever
                // response arrives last replaces the list.
                if (s.length() >= 3) {
                    RestClient.getInstance().getUserService().searchUser(String.valueOf(Utils.getIdUser(getContext())), s.toString()).enqueue(new Callback<List<SearchUserResponse>>() {
                        @Override
                        public void onResponse(Call<List<SearchUserResponse>> call, Response<List<SearchUserResponse>> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // A successful response with a body but a status other than
                                    // 200, such as 201, leaves the current list unchanged.
                                    if (response.code() == 200) {
                                        searchResults.clear();
                                        for (SearchUserResponse user : response.body()) {
                                            searchResults.add(new ProfileItem(user.getFirstname(), user.getLastname(), user.getAvatar(), user.getId()));
                                        }
                                        userSearchAdapter.notifyDataSetChanged();

                                    }
                                } else {
                                    // A successful response with no body counts as no matches.
                                    searchResults.clear();
                                    userSearchAdapter.notifyDataSetChanged();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<List<SearchUserResponse>> call, Throwable t) {
                            Log.e(TAG, t.getMessage());
                        }
                    });
                } else {
                    // Fewer than three characters empties the list, so results from a longer query
                    // do not stay on screen.
                    searchResults.clear();
                    userSearchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Requires the dropdown's items to be SearchUserResponse objects. Any other type
                // throws ClassCastException.
                SearchUserResponse user = (SearchUserResponse) parent.getItemAtPosition(position);
                Log.d(TAG, user.toString());
                // Clearing the text triggers onTextChanged with length zero, which also empties
                // searchResults.
                autoCompleteTextView.setText("");
            }
        });
    }

    /**
     * Takes no arguments. All state is built in onViewCreated.
     */
    public static FragmentFriendAdd newInstance() {
        return new FragmentFriendAdd();
    }

    @Override
    public void onFriendAdded(ProfileItem profileItem) {
        // Invoked by UserSearchAdapter when a search result is added.
        sendFriendRequest(profileItem);
    }

    @Override
    public void onSendRequest(final FacebookUser facebookUser) {
        RestClient.getInstance().getUserService().getUserWithFacebook(facebookUser.getId()).enqueue(new Callback<LoginFacebookResponse>() {
            @Override
            public void onResponse(Call<LoginFacebookResponse> call, final Response<LoginFacebookResponse> loginFacebookResponse) {
                if (!isAdded()) return;
                if (loginFacebookResponse.isSuccessful()) {
                    // Only a LoginFacebookUserResponse carries an app user id to befriend. Any
                    // other response type, or a null body, ends the chain with no message.
                    if (loginFacebookResponse.body() instanceof LoginFacebookUserResponse) {
                        RestClient.getInstance().getUserService().getProfilPrincipalWithCall(String.valueOf(Utils.getIdUser(getContext()))).enqueue(new Callback<IDResponse>() {
                            @Override
                            public void onResponse(Call<IDResponse> call, Response<IDResponse> responseIds) {
                                if (responseIds.isSuccessful()) {
                                    // The target is the resolved app user's id, not the Facebook
                                    // id from facebookUser.
                                    RestClient.getInstance().getFriendService().putUserFriend(String.valueOf(responseIds.body().getId()), new PutFriendRequest(String.valueOf(((LoginFacebookUserResponse) loginFacebookResponse.body()).getId()))).enqueue(new Callback<PutFriendResponse>() {
                                        @Override
                                        public void onResponse(Call<PutFriendResponse> call, Response<PutFriendResponse> response) {
                                            if (!isAdded()) return;
                                            if (response.isSuccessful()) {
                                                if (response.body().isSended()) {
                                                    Toast.makeText(getContext(), R.string.request_sended, Toast.LENGTH_LONG).show();
                                                } else if (response.body().isAlreadySended()) {
                                                    Toast.makeText(getActivity(), R.string.already_sended, Toast.LENGTH_LONG).show();
                                                }

                                                // After any successful put, even one with neither
                                                // flag set, the entry is flagged as a friend and the
                                                // dialog list redraws.
                                                facebookUser.setFriend(true);
                                                mFacebookUserAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<PutFriendResponse> call, Throwable t) {
                                            Log.e(TAG, t.getMessage());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<IDResponse> call, Throwable t) {
                                Log.e(TAG, t.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginFacebookResponse> call, Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });

    }
}
