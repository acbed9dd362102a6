/*
 * Runs SendPollHelper for one poll ID on a background thread and reports its boolean result to a
 * SendPollHandler: onSuccess when the helper returns true, onFailure otherwise.
 */
package com.braletra.smacx.cues.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.cues.handlers.SendPollHandler;
import com.braletra.smacx.cues.tasks.helpers.SendPollHelper;

public class SendPollThread extends Thread
{
    private Context context = null;
    private SendPollHandler handler = null;
    private String pollId = null;

    private String TAG = "SendPollThread";

    public SendPollThread(final Context context, final String pollID, final SendPollHandler handler)
    {
        super();

        this.context = context;
        this.pollId = pollID;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        boolean isSent = false;
        // An empty or null poll ID skips the request, but still leads to onFailure when a handler
        // is set.
        if (!TextUtils.isEmpty(pollId))
        {
            SendPollHelper helper = new SendPollHelper(context, pollId);
            isSent = helper.execute();
        }

        if (null != handler)
        {
            if (isSent)
            {
                handler.onSuccess();
            }
            else
            {
                handler.onFailure();
            }
        }

        super.run();
    }
}
