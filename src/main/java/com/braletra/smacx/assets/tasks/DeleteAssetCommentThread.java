/*
 * Deletes one comment on a background thread through DeleteAssetCommentHelper and reports the
 * outcome to a DeleteCueCommentHandler. run calls the helper only when the comment has a non-empty
 * id; otherwise the deletion counts as failed. The same CommentBean, which may be null, is passed
 * to onSuccess or onFailure.
 */
package com.braletra.smacx.assets.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.cues.comments.handlers.DeleteCueCommentHandler;
import com.braletra.smacx.assets.tasks.helpers.DeleteAssetCommentHelper;

/**
 * Thread to delete the given comment
 */
public class DeleteAssetCommentThread extends Thread {

    private Context context;
    private CommentBean commentBean;
    private DeleteCueCommentHandler handler;

    /**
     * Constructor
     *
     * @param context    {@link Context}
     * @param handler    {@link DeleteCueCommentHandler}
     * @param commentBean {@link CommentBean}
     */
    public DeleteAssetCommentThread(Context context, DeleteCueCommentHandler handler, CommentBean commentBean) {
        this.context = context;
        this.handler = handler;
        this.commentBean = commentBean;
    }

    @Override
    public void run() {
        boolean isDeleted = false;
        if (commentBean != null && !TextUtils.isEmpty(commentBean.getId())) {
            DeleteAssetCommentHelper helper = new DeleteAssetCommentHelper(context,commentBean.getId());
            isDeleted = helper.execute();
        }
        if (handler != null) {
            if (isDeleted) {
                handler.onSuccess(commentBean);
            } else {
                handler.onFailure(commentBean);
            }
        }
        // The thread was built without a Runnable, so Thread.run does nothing here and the result
        // is unaffected.
        super.run();
    }

}
