/*
 * Creates a poll on a background thread by running a helper built from the poll bean and the
 * optional background image path, then tells the handler the outcome. Success means the helper
 * returned a stream bean with a non-empty cue id; anything else, including null, is reported as an
 * error.
 */
package com.braletra.smacx.cues.pollcreation.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.pollcreation.handlers.CreatePollHandler;
import com.braletra.smacx.cues.pollcreation.tasks.helpers.CreatePollHelper;

public class CreatePollThread extends Thread {
    private Context context;
    private String backgroundImagePath;
    private CreatePollHandler mHandler;
    private PollBean pollBean;

    public CreatePollThread(Context context, CreatePollHandler handler, PollBean newCueBean) {
        super();
        this.context = context;
        this.mHandler = handler;
        pollBean = newCueBean;
    }

    /**
     * The shorter constructor leaves the path null, and the helper receives that null as is.
     */
    public CreatePollThread(Context context, CreatePollHandler handler, PollBean newCueBean, String backgroundImagePath) {
        super();
        this.context = context;
        this.mHandler = handler;
        this.pollBean = newCueBean;
        this.backgroundImagePath = backgroundImagePath;
    }

    @Override
    public void run() {
        CreatePollHelper helper = new CreatePollHelper(context, this.pollBean, this.backgroundImagePath);
        StreamBean newCueBean = helper.execute();
        if (newCueBean != null && !TextUtils.isEmpty(newCueBean.getCueId())) {
            didCueCreationSuccess(newCueBean);
        } else
            didCueCreationFailed();
        super.run();
    }

    /**
     * Both callbacks are skipped when no handler was given, so the thread may run with a null
     * handler.
     */
    private void didCueCreationSuccess(StreamBean newCueBean) {
        if (mHandler != null)
            mHandler.onSuccess(newCueBean);
    }

    private void didCueCreationFailed() {
        if (mHandler != null)
            mHandler.onError("Failed");
    }
}
