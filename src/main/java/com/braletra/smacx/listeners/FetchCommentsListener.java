package com.braletra.smacx.listeners;

import android.view.View;

import com.braletra.smacx.app.model.CommentBean;

import java.util.ArrayList;

/**
 * Callbacks for fetching, sending, deleting and flagging comments, each with a success and an
 * error case. Send, delete and flag callbacks hand back the comment bean and the row view it
 * belongs to. Delete and flag successes also carry the row position, and fetch success carries a
 * read-comment total alongside the list.
 */
public interface FetchCommentsListener {
    /**
     * Called when getting all the comments successfully.
     *
     * @param commentBeans A list of comments.
     */
    void getCommentsSuccess(ArrayList<CommentBean> commentBeans, int readCommentTotal);

    /**
     * Called when getting error for getting all the comments.
     *
     * @param msg Message to show to the user.
     */
    void getCommentsError(String msg);

    /**
     * Called when sent comment successfully.
     *
     * @param commentBean The sent comment.
     * @param itemView The view of comment holding layout.
     */
    void sendCommentSuccess(CommentBean commentBean, View itemView);

    /**
     * Called for error in sending the new comment.
     *
     * @param commentBean The unsent comment.
     * @param itemView    The view of comment holding layout.
     */
    void sendCommentError(CommentBean commentBean, View itemView);

    /**
     * Called when comment is successfully deleted.
     *
     * @param commentBean The comment which is deleted recently.
     * @param itemView    The view of comment holding layout.
     */
    void deleteCommentSuccess(CommentBean commentBean, View itemView, int position);

    /**
     * Called for error in deleting the comment.
     *
     * @param commentBean The comment which is not deleted recently.
     * @param itemView    The view of comment holding layout.
     */
    void deleteCommentError(CommentBean commentBean, View itemView);

    /**
     * Called when comment is reported for spam successfully.
     *
     * @param commentBean The comment which is flagged for spam recently.
     * @param itemView    The view of comment holding layout.
     */
    void flagCommentSuccess(CommentBean commentBean, View itemView, int position);

    /**
     * Called for error in flagging the comment.
     *
     * @param commentBean The comment which is not flagged recently.
     * @param itemView    The view of comment holding layout.
     */
    void flagCommentError(CommentBean commentBean, View itemView);
}
