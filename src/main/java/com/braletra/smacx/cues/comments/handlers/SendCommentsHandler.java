/*
 * onSuccess and onFailure each wrap the comment in a Message with the SUCCESS or FAILURE code.
 * handleMessage casts the stored fragment to one of the two detail fragment types and calls its
 * sendCommentSuccess or sendCommentError, passing the view given at construction.
 */
package com.braletra.smacx.cues.comments.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

/**
 * Delivers send results on the thread whose Looper this handler was created on, to the
 * StreamDetailsFragment or CardDetailFragment that sent the comment.
 */
public class SendCommentsHandler extends Handler {

    private static final int SUCCESS = 1;
    private static final int FAILURE = 2;
    /**
     * Must be a StreamDetailsFragment or a CardDetailFragment. With any other type, or null, every
     * result is dropped, since instanceof is false for null.
     */
    private Fragment fragment;
    private View view;

    public SendCommentsHandler(Fragment fragment, View view) {

        this.fragment = fragment;
        this.view =view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                if (fragment != null && (fragment instanceof StreamDetailsFragment)){
                    ((StreamDetailsFragment)fragment).sendCommentSuccess((CommentBean)msg.obj, view);
                } else if (fragment instanceof CardDetailFragment) {
                    ((CardDetailFragment)fragment).sendCommentSuccess((CommentBean)msg.obj, view);
                }
                break;
            case FAILURE:
                if (fragment != null && (fragment instanceof StreamDetailsFragment)){
                    ((StreamDetailsFragment)fragment).sendCommentError((CommentBean)msg.obj, view);
                } else if (fragment instanceof CardDetailFragment) {
                    ((CardDetailFragment)fragment).sendCommentError((CommentBean)msg.obj, view);
                }
                break;
        }

        super.handleMessage(msg);
    }


    /**
     * May be called from any thread. The fragment callback runs later on the handler's Looper
     * thread, not inside this call.
     */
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
