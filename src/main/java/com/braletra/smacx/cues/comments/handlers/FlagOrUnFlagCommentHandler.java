/*
 * Carries the result of flagging or unflagging a comment back to a FetchCommentsListener on the
 * Looper thread that created the handler. onSuccess and onFailure post the comment as the message
 * object under the SUCCESS or FAILURE code. handleMessage turns that into flagCommentSuccess with
 * the view and position, or flagCommentError with the view only.
 */
package com.braletra.smacx.cues.comments.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.listeners.FetchCommentsListener;

public class FlagOrUnFlagCommentHandler extends Handler {

    private static final int SUCCESS = 1;
    private static final int FAILURE = 2;
    private FetchCommentsListener fetchCommentsListener;
    private View view;
    /**
     * No constructor sets both view and position; whichever is left unset stays null or 0 when
     * passed to the listener.
     */
    private int position;

    public FlagOrUnFlagCommentHandler(FetchCommentsListener fetchCommentsListener) {

        this.fetchCommentsListener = fetchCommentsListener;
    }

    public FlagOrUnFlagCommentHandler(FetchCommentsListener fetchCommentsListener, View view, View flagView) {
        this.fetchCommentsListener = fetchCommentsListener;
        this.view = view;

    }

    public FlagOrUnFlagCommentHandler(FetchCommentsListener fetchCommentsListener, int position) {
        this.fetchCommentsListener = fetchCommentsListener;
        this.position = position;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than SUCCESS and FAILURE fall through to the base handleMessage, which does
        // nothing.
        switch (msg.what) {
            case SUCCESS:
                if (fetchCommentsListener != null && (fetchCommentsListener instanceof FetchCommentsListener)) {
                    fetchCommentsListener.flagCommentSuccess((CommentBean) msg.obj, view, position);
                }
                break;
            case FAILURE:
                if (fetchCommentsListener != null && (fetchCommentsListener instanceof FetchCommentsListener)) {
                    fetchCommentsListener.flagCommentError((CommentBean) msg.obj, view);
                }
                break;
        }

        super.handleMessage(msg);
    }


    public void onSuccess(CommentBean commentBean) {

        Message msg = new Message();
        msg.what = SUCCESS;
        msg.obj = commentBean;
        sendMessage(msg);
    }


    public void onFailure(CommentBean commentBean) {


        Message msg = new Message();
        msg.what = FAILURE;
        msg.obj = commentBean;
        sendMessage(msg);
    }
}
