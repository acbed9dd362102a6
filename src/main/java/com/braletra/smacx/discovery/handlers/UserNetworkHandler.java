/*
 * Moves the results of a background user-network fetch onto the thread that created the handler
 * and into a UserNetworkFragment. onStarting, onSuccess and onError wrap their data in a Message
 * carrying one of three codes. handleMessage then toggles the progress bar and calls
 * refreshListView or showError on the fragment. Because an Android Handler runs handleMessage on
 * its own looper, senders may be on any thread while the views are touched only there.
 */
package com.braletra.smacx.discovery.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment;

import java.util.Collection;
import java.util.HashMap;

public class UserNetworkHandler extends Handler {

    /**
     * Codes carried in Message.what; any other value is ignored.
     */
    private static final int STARTING = 0;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    private UserNetworkFragment fragment = null;
    private ProgressBar mProgressBar = null;

    public UserNetworkHandler(UserNetworkFragment fragment,
            ProgressBar progreesBar) {
        this.fragment = fragment;
        mProgressBar = progreesBar;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case STARTING:
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case SUCCESS:
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                // A null or non-map payload fails the instanceof test, so the list is not
                // refreshed, though the progress bar is still hidden.
                if (fragment != null && msg.obj instanceof HashMap<?, ?>) {
                    fragment.refreshListView((HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>>) msg.obj);
                }
                break;
            case ERROR:
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                if (fragment != null) {
                    // The cast throws if the payload is not a String; the exception is caught and
                    // printed so it does not propagate out of handleMessage.
                    try {
                        fragment.showError((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * May be called from any thread; sendMessage queues the map for handleMessage on the handler's
     * looper.
     */
    public void onSuccess(HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>> friends) {
        Message msg = new Message();
        msg.what = SUCCESS;
        msg.obj = friends;
        this.sendMessage(msg);
    }

    public void onError(String error) {
        Message msg = new Message();
        msg.what = ERROR;
        msg.obj = error;
        this.sendMessage(msg);
    }

    public void onStarting() {
        this.sendEmptyMessage(STARTING);
    }
}
