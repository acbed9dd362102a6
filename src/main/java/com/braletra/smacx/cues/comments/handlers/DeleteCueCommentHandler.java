/*
 * Carries the result of deleting a comment back to a FetchCommentsListener on the thread whose
 * Looper created this handler. A worker calls onSuccess or onFailure, which posts a Message with
 * the SUCCESS or FAILURE code and the comment as its object. handleMessage then calls
 * deleteCommentSuccess with the stored view and position, or deleteCommentError with the view
 * only.
 */
package com.braletra.smacx.cues.comments.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.listeners.FetchCommentsListener;

public class DeleteCueCommentHandler extends Handler {

    private static final int SUCCESS = 1;
    private static final int FAILURE = 2;
    private FetchCommentsListener fetchCommentsListener;
    private View view;
    /**
     * Row index passed back on success. It stays 0 with the first two constructors, and the view
     * stays null with the first.
     */
    private int position=0;

    public DeleteCueCommentHandler(FetchCommentsListener fetchCommentsListener) {

        this.fetchCommentsListener = fetchCommentsListener;
    }

    public DeleteCueCommentHandler(FetchCommentsListener fragment, View view) {
        this.fetchCommentsListener = fragment;
        this.view = view;
    }

    public DeleteCueCommentHandler(FetchCommentsListener fragment, View view, int position) {
        this.fetchCommentsListener = fragment;
        this.view = view;
        this.position = position;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than SUCCESS and FAILURE go straight to the base handleMessage, which does
        // nothing.
        switch (msg.what) {
            case SUCCESS:
                if (fetchCommentsListener != null && (fetchCommentsListener instanceof FetchCommentsListener)){
                    fetchCommentsListener.deleteCommentSuccess((CommentBean)msg.obj, view, position);
                }
                break;
            case FAILURE:
                if (fetchCommentsListener != null && (fetchCommentsListener instanceof FetchCommentsListener)){
                    fetchCommentsListener.deleteCommentError((CommentBean)msg.obj, view);
                }
                break;
        }

        super.handleMessage(msg);
    }


    public void onSuccess(CommentBean comment) {

        Message msg = new Message();
        msg.what = SUCCESS;
        msg.obj = comment;
        sendMessage(msg);
    }


    public void onFailure(CommentBean comment) {


        Message msg = new Message();
        msg.what = FAILURE;
        msg.obj = comment;
        sendMessage(msg);
    }
}
