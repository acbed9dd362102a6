/*
 * Shows one category of a user's social network (friends, followers, following and so on) as a
 * list, and keeps the follow buttons in its rows in step with follow and unfollow results. The
 * list comes either from a constructor argument or, when fetchListFromServer is true, from a
 * UserNetworkThread run on a new thread. That thread's results reach refreshListView through a
 * UserNetworkHandler on the main thread. friendsList maps each UserNetwork to its users, and only
 * the entry for the current network is handed to the adapter. Follow results arrive through the
 * onFollowUnFollow callbacks, which update the bean and the visible row in place.
 */
package com.braletra.smacx.discovery.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.discovery.adapters.UserNetworkAdapter;
import com.braletra.smacx.discovery.handlers.UserNetworkHandler;
import com.braletra.smacx.discovery.listeners.UserNetworkListClickListener;
import com.braletra.smacx.discovery.tasks.UserNetworkThread;
import com.braletra.smacx.discovery.tasks.helpers.FollowFriendsHelper.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserNetworkFragment extends Fragment {

    private static final String SHOW_COUNT_TEXT       = "show_count_text";

    /**
     * Bundle keys that onSaveInstanceState writes and onCreateView reads back; the user list
     * itself is not among them.
     */
    private static final String FETCH_LIST_FROM_SERVER = "fetch_list_from_server";
    private static final String NETWORK = "network";
    private static final String USER_ID = "user_id";

    /**
     * Whose network is listed; it is passed to the adapter and to the background fetch, and stays
     * null when a constructor without it is used.
     */
    private String userID = null;

    private ListView friendsNetworkListView = null;

    private UserNetworkAdapter networkAdapter = null;

    /**
     * Users per network category; it can be null after system recreation or lack an entry for the
     * current network, and loadAdapter treats both as an empty list.
     */
    private HashMap<UserNetwork, Collection<UserBean>> friendsList = null;
    
    private ProgressBar progressBar = null;

    /**
     * Category shown; its ordinal is what gets saved, so the order of the UserNetwork constants
     * must stay fixed or a restored fragment shows the wrong category.
     */
    private UserNetwork network = UserNetwork.GENERAL;

    /**
     * True makes initView start a server fetch; constructors that receive data up front set it
     * false so the given data is shown instead.
     */
    private boolean fetchListFromServer = true;

    private TextView emptyListTextView = null;

    private long loadingtime = 0;
    
    /**
     * Order matters: ordinals are saved and restored, and GENERAL at index 3 is the restore
     * default.
     */
    public enum UserNetwork {
        FRIENDS, FOLLOWERS, FOLLOWING, GENERAL, LOVED_USERS, REPOSTED_USERS, SUGGESTED_FRIENDS, SEARCHED_FRIENDS, FACEBOOK_FRIENDS
    }
    
    /**
     * When the system recreates the fragment it uses this constructor, so friendsList and userID
     * start null. Only fetchListFromServer, network and userID come back from the saved Bundle.
     */
    public UserNetworkFragment() {
        
    }
    
    public UserNetworkFragment(UserNetwork network) {
        this.network = network;
        friendsList = new HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>>();
    }

    public UserNetworkFragment(UserNetwork network, String userID, boolean showFollowAll) {
        this.network = network;
        this.userID = userID;
        friendsList = new HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>>();
    }

    /**
     * Uses the given list as the only entry, keyed by this network; a null or empty list leaves
     * the map empty so the empty-list text shows. No server fetch happens.
     */
    public UserNetworkFragment(UserNetwork network, ArrayList<UserBean> list) {
        this.network = network;
        friendsList = new HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>>();
        if (list != null && list.size() > 0) {
            friendsList.put(network, list);
        }
        fetchListFromServer = false;
    }
    
    /**
     * Starts with an empty map and no server fetch, so the list stays empty until refreshListView
     * is called with data.
     */
    public UserNetworkFragment(JSONObject assetJSON, UserNetwork network, boolean showFollowAll) {
        friendsList = new HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>>();
        this.network = network;
        fetchListFromServer = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_network, container, false);
        // Restores state only when the fragment is recreated; otherwise the values set by the
        // constructor stand.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(FETCH_LIST_FROM_SERVER, true)) {
                fetchListFromServer = true;
            } else {
                fetchListFromServer = false;
            }
            // 3 is GENERAL's ordinal, so a Bundle without the key falls back to the same network
            // as the field's default.
            int ordinal = savedInstanceState.getInt(NETWORK, 3);
            network = UserNetwork.values()[ordinal];
            if (savedInstanceState.containsKey(USER_ID)) {
                userID = savedInstanceState.getString(USER_ID);
            }
        }
        initView(view);
        return view;
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean(FETCH_LIST_FROM_SERVER, fetchListFromServer);
            outState.putInt(NETWORK, network.ordinal());
            // userID may be null; putString still stores the key, so onCreateView's containsKey
            // check passes and restores null.
            outState.putString(USER_ID, userID);
        }
        super.onSaveInstanceState(outState);
    }

    private void initView(View view) {
        
        friendsNetworkListView = (ListView) view.findViewById(R.id.network_friends_list);
        
        emptyListTextView = (TextView) view.findViewById(R.id.empty_list);
        
        // getActivity is null while detached; the empty-list text then keeps the layout's default
        // typeface.
        if (getActivity() != null) {
            Typeface italicTypeface = AppPropertiesUtil.getItalicTTF(getActivity());
            if (italicTypeface != null) {
                emptyListTextView.setTypeface(italicTypeface);
            }
        }
        
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Only FOLLOWING and FOLLOWERS get a specific message; other networks keep the layout's
        // text.
        if (network != null) {
            if (network == UserNetwork.FOLLOWING) {
                emptyListTextView.setText(getResources().getString(R.string.not_following_anyone));
            } else if (network == UserNetwork.FOLLOWERS) {
                emptyListTextView.setText(getResources().getString(R.string.not_being_followed));
            }
        }
        
        // Adapter with no data so the list is usable before the fetch returns; loadAdapter later
        // replaces it with one built from friendsList.
        networkAdapter = new UserNetworkAdapter(null,
                false, this, userID, network);
        friendsNetworkListView.setAdapter(networkAdapter);

        /*
         * Handles clicks on the rows of the list.
         */
        friendsNetworkListView.setOnItemClickListener(new UserNetworkListClickListener(getActivity(), this, network));
        
        // Either way, rendering ends in loadAdapter: directly here, or through the handler's
        // SUCCESS message once the background fetch finishes.
        if (fetchListFromServer) {
            performServerSyncAndRender();
        } else {
            // With the no-argument constructor friendsList is null here, so the empty-list text is
            // shown.
            refreshListView(friendsList);
        }
    }

    /**
     * The handler is created here, on the main thread, so its messages and the refreshListView
     * call they trigger run there, while the fetch runs on a new Thread. Needs an attached
     * activity to get the application context.
     */
    private void performServerSyncAndRender() {
        UserNetworkHandler handler = new UserNetworkHandler(this, progressBar);
        UserNetworkThread thread = new UserNetworkThread(getActivity().getApplicationContext(),handler,userID,network);
        Thread t = new Thread(thread);
        t.start();
    }

    /**
     * Stores the map even when detached, so a later loadAdapter can still show it; rendering is
     * skipped until the fragment has an activity.
     */
    public synchronized void refreshListView(HashMap<UserNetwork, Collection<UserBean>> friendsNetworkList) {
        friendsList = friendsNetworkList;
        if (getActivity() != null) {
            loadAdapter();
            loadingtime = System.currentTimeMillis() - loadingtime;
        }
    }


    public void processSuccessfulFollowAll() {
        
    }
    public void onFollowUnFollowStarted() {

    }

    /**
     * Finds the user's row through the adapter, sets the bean's follow flag, redraws that row if
     * it is on screen, and shows a toast that names the user when a name exists. A detached
     * fragment, a null type, a missing adapter or a user not in the list each end it silently.
     */
    public void onFollowUnFollowSuccessful(String friendUserId, Type type) {
        if (getActivity() == null || (!isAdded())) {
            return;
        }
        if (type == null) {
            return;
        }
        if (networkAdapter == null) {
            return;
        }
        int position = networkAdapter.getPositionOfUser(friendUserId);
        if (position < 0) {
            return;
        }
        UserBean user = networkAdapter.getItem(position);
        if (user == null) {
            return;
        }
        if (type.equals(Type.FOLLOW)) {
            user.setFollowStatus(true);
        } else if (type.equals(Type.UNFOLLOW)) {
            user.setFollowStatus(false);
        }
        // Reads the flag back rather than passing a fixed value, so a type other than FOLLOW or
        // UNFOLLOW redraws the row with the bean's unchanged state.
        updateFollowUnfollowFlag(position, user.getFollowStatus());
        String name = user.getName();
        if (type.equals(Type.FOLLOW)) {
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getActivity(), "Following now", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Following " + name + " now", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getActivity(), "Unfollowed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Unfollowed " + name, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A failed FOLLOW leaves the user unfollowed and a failed UNFOLLOW leaves them followed; the
     * row is then redrawn and made clickable again. failMessage is not shown.
     */
    public void onFollowUnFollowFailed(String failMessage, String friendUserId, Type type) {
        if (getActivity() == null || (!isAdded())) {
            return;
        }
        if (type == null) {
            return;
        }
        if (networkAdapter == null) {
            return;
        }
        int position = networkAdapter.getPositionOfUser(friendUserId);
        if (position < 0) {
            return;
        }
        UserBean user = networkAdapter.getItem(position);
        if (user == null) {
            return;
        }
        if (type.equals(Type.FOLLOW)) {
            user.setFollowStatus(false);
        } else if (type.equals(Type.UNFOLLOW)) {
            user.setFollowStatus(true);
        }
        updateFollowUnfollowFlag(position, user.getFollowStatus());
    }

    /**
     * Null until initView has built an adapter; otherwise returns whatever the adapter reports.
     */
    public List<String> getAllSelectedFriendsIDs() {
        if (networkAdapter != null) {
            return networkAdapter.getAllSelectedFriendsIDs();
        }
        return null;
    }

    /**
     * Sets the empty-list text by the same rule as loadAdapter (visible when the current network
     * has no users, hidden otherwise), then shows the error as a toast if an activity is attached.
     */
    public void showError(String error) {
        if (friendsList == null || friendsList.size() < 1) {
            if (emptyListTextView != null) {
                emptyListTextView.setVisibility(View.VISIBLE);
            }
        } else {
            Collection<UserBean> list = friendsList.get(network);
            if (list == null || list.size() < 1) {
                if (emptyListTextView != null) {
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyListTextView != null) {
                    emptyListTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }



    /**
     * Shows the empty-list text when the map is empty or has no users for the current network. It
     * then replaces the adapter with a new one over that network's collection, which may be null.
     * Returns at once if the fragment is not added.
     */
    public void loadAdapter() {
        if (!isAdded()) {
            return;
        }

        if (friendsList == null || friendsList.size() < 1) {
            if (emptyListTextView != null) {
                emptyListTextView.setVisibility(View.VISIBLE);
            }
        } else {
            Collection<UserBean> list = friendsList.get(network);
            if (list == null || list.size() < 1) {
                if (emptyListTextView != null) {
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyListTextView != null) {
                    emptyListTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        // A null map keeps the previous adapter; a non-null map always causes a rebuild, which is
        // where a changed network takes effect.
        if (friendsList != null) {
            networkAdapter = new UserNetworkAdapter(friendsList
                    .get(network),
                    false, this, userID, network);
            networkAdapter.notifyDataSetChanged();
            if (friendsNetworkListView != null)
                friendsNetworkListView.setAdapter(networkAdapter);
        }
    
    }

    /**
     * Only swaps the key; nothing is redrawn until loadAdapter runs.
     */
    public void setUserNetwork(UserNetwork newNetwork) {
        network = newNetwork;
    }

    /**
     * Returns null when there is no map, when the map is empty, and when the map has no entry for
     * networkValue.
     */
    public Collection<UserBean> getListForUserNetwork(UserNetwork networkValue) {
        if (friendsList != null && friendsList.size() > 0) {
            return friendsList.get(networkValue);
        }
        return null;
    }

    /**
     * Redraws the follow button of one row directly instead of refreshing the whole list; rows off
     * screen are left alone, and only the bean carries the change for them.
     */
    private void updateFollowUnfollowFlag(int position, boolean isFollowing) {
        if (friendsNetworkListView == null) {
            return;
        }

        if (position < friendsNetworkListView.getFirstVisiblePosition()
                || position > friendsNetworkListView.getLastVisiblePosition()) {
            // This item isn't shown so no need to update.
            return;
        }
        
        /*Get view for the particular row where the change is to happen */
        View view = friendsNetworkListView.getChildAt(position - friendsNetworkListView.getFirstVisiblePosition());

        if (view == null) {
            return;
        }

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.follow_unfollow_layout);
        TextView followUnfollowText = (TextView) view.findViewById(R.id.follow_unfollow_text);
        ProgressBar followUnfollowProgressBar = (ProgressBar) view.findViewById(R.id.follow_unfollow_check);
     
        // Following uses the green background with white text; not following uses blue with the
        // theme color.
        if (isFollowing) {
            layout.setBackgroundResource(R.drawable.green_input_field);
            followUnfollowText.setText(getString(R.string.following_text));
            followUnfollowText.setTextColor(Color.WHITE);
        } else {
            layout.setBackgroundResource(R.drawable.blue_input_field);
            followUnfollowText.setText(getString(R.string.follow));
            followUnfollowText.setTextColor(getResources().getColor(R.color.theme_color));
        }

        /*Show the result to the user and enable the UI*/
        followUnfollowProgressBar.setVisibility(View.INVISIBLE);
        // Ends the in-progress state: with the spinner hidden, the label is shown and the button
        // can be pressed again.
        followUnfollowText.setVisibility(View.VISIBLE);
        layout.setClickable(true);
    }
}
