/*
 * Carries a fetched comment list or an error text from the fetching code to a
 * FetchCommentsListener on the Looper thread that created the handler. onSuccess packs the list
 * and total count into the message's Bundle under the comments and total_count keys. handleMessage
 * unpacks them and calls getCommentsSuccess. onFailure passes the text as the message object,
 * which reaches getCommentsError.
 */
package com.braletra.smacx.cues.comments.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.listeners.FetchCommentsListener;

import java.util.ArrayList;

public class GetCommentsHandler extends Handler {

    private static final int SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final String COMMENTS = "comments";
    private static final String TOTAL_COUNT = "total_count";

    private FetchCommentsListener fetchCommentsListener;

    public GetCommentsHandler(FetchCommentsListener fetchCommentsListener) {

        this.fetchCommentsListener = fetchCommentsListener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                if (fetchCommentsListener != null) {
                    // When onSuccess got a null list, no Bundle was set and getData returns an
                    // empty one. The listener then receives a null list and a count of 0.
                    Bundle data = msg.getData();
                    ArrayList<CommentBean> commentsList = (ArrayList<CommentBean>)data.getSerializable(COMMENTS);
                    if((fetchCommentsListener instanceof FetchCommentsListener)) {
                        int totalCount = data.getInt(TOTAL_COUNT);
                        fetchCommentsListener.getCommentsSuccess(commentsList, totalCount);
                    }
                }
                break;
            case FAILURE:
                // A failure whose message text is null is dropped without calling the listener.
                if (fetchCommentsListener != null && msg.obj != null
                        && (fetchCommentsListener instanceof FetchCommentsListener)) {
                    fetchCommentsListener.getCommentsError((String) msg.obj);
                }
                break;
        }

        super.handleMessage(msg);
    }


    public void onSuccess(ArrayList<CommentBean> commentsList, int totalCount) {

        Message msg = new Message();

        // The total count travels only together with a non-null list.
        if (commentsList != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(COMMENTS, commentsList);
            bundle.putInt(TOTAL_COUNT, totalCount);
            msg.setData(bundle);
        }
        msg.what = SUCCESS;
        sendMessage(msg);
    }


    public void onFailure(String message) {


        Message msg = new Message();
        msg.what = FAILURE;
        msg.obj = message;
        sendMessage(msg);
    }
}
