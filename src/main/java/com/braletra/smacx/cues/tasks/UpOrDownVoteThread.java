/*
 * Runs UpOrDownVoteHelper for one cue and voting type on a background thread and passes its
 * boolean result to an UpOrDownVoteHandler as onSuccess or onFailure.
 */
package com.braletra.smacx.cues.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.cues.handlers.UpOrDownVoteHandler;
import com.braletra.smacx.cues.tasks.helpers.UpOrDownVoteHelper;

public class UpOrDownVoteThread extends Thread
{
    private Context context = null;
    private UpOrDownVoteHandler handler = null;
    private String mCueID;
    /**
     * Handed to the helper unchanged; a null value prevents the request.
     */
    private UpOrDownVoteHelper.VOTING_TYPE votingType = null;

    public UpOrDownVoteThread(final Context context, final UpOrDownVoteHandler handler,
            final String cueID, final UpOrDownVoteHelper.VOTING_TYPE votingType)
    {
        super();

        this.context = context;
        this.handler = handler;
        this.mCueID = cueID;
        this.votingType = votingType;
    }

    @Override
    public void run()
    {
        boolean result = false;
        // A missing cue ID or voting type leaves result false, which a non-null handler receives
        // as onFailure.
        if (!TextUtils.isEmpty(mCueID) && null != votingType)
        {
            UpOrDownVoteHelper helper = new UpOrDownVoteHelper(context, mCueID, votingType);
            result = helper.execute();
        }

        if (null != handler)
        {
            if (result)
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
