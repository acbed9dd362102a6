/*
 * Delivers the outcome of an asset upload to a SubmitAssetListener on the thread this Handler was
 * created on, since the no-argument Handler constructor binds it to that thread's looper.
 * onSuccess and onError can be called from any thread: they wrap the result in a Message tagged
 * SUCCESS or ERROR and queue it, and handleMessage later unwraps it and calls the listener's
 * matching method.
 */
package com.braletra.smacx.assets.creation;

import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.listeners.SubmitAssetListener;

public class CreateAssetHandler extends Handler {
    private SubmitAssetListener submitAssetListener = null;

    /**
     * Message codes shared by the senders below and handleMessage; any other code falls to the
     * default branch and is ignored.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    public CreateAssetHandler(SubmitAssetListener submitAssetListener) {
        this.submitAssetListener = submitAssetListener;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        // A message without a payload is dropped, so onSuccess(null) or onError(null) never
        // reaches the listener, and nothing is delivered when no listener was given.
        if (msg.obj == null || submitAssetListener == null) {
            return;
        }

        switch (msg.what) {
            case SUCCESS:
                if (submitAssetListener instanceof SubmitAssetListener) {
                    // The cast relies on onSuccess being the only sender of SUCCESS, so obj is
                    // always a StreamBean here.
                    submitAssetListener.onSuccess(((StreamBean) msg.obj));
                }
                break;

            case ERROR:
                if (msg.obj != null && (submitAssetListener instanceof SubmitAssetListener)) {
                    submitAssetListener.onError((String) msg.obj);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Safe to call from a worker thread: sendMessage only queues, and the listener runs later on
     * the handler's thread.
     */
    public void onSuccess(StreamBean assetBean) {
        Message msg = new Message();
        msg.what = SUCCESS;
        msg.obj = assetBean;
        sendMessage(msg);
    }

    public void onError(String errorMessage) {
        Message msg = new Message();
        msg.what = ERROR;
        msg.obj = errorMessage;
        sendMessage(msg);
    }
}
