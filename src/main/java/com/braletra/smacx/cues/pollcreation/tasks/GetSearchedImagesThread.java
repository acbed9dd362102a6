/*
 * Fetches image assets for a list of search keys on a background thread and passes the list to the
 * handler, or "Server Error" when the helper returns null. The isForGoogle flag is set only by the
 * four-argument constructor, is false otherwise, and is forwarded to the helper.
 */
package com.braletra.smacx.cues.pollcreation.tasks;

import android.content.Context;

import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.cues.pollcreation.handlers.GetSearchedImagesHandler;
import com.braletra.smacx.cues.pollcreation.tasks.helpers.GetSearchedImagesHelper;

import java.util.ArrayList;

public class GetSearchedImagesThread extends Thread {
    private Context context;
    private ArrayList<String> searchKeys;
    private GetSearchedImagesHandler mHandler;
    private boolean isForGoogle;

    public GetSearchedImagesThread(Context context, ArrayList<String> searchKeys, GetSearchedImagesHandler handler) {
        super();
        this.context = context;
        this.searchKeys = searchKeys;
        this.mHandler = handler;
    }

    public GetSearchedImagesThread(Context context, ArrayList<String> searchKeys, GetSearchedImagesHandler handler, boolean isGoogleSearch) {
        super();
        this.context = context;
        this.searchKeys = searchKeys;
        this.mHandler = handler;
        this.isForGoogle = isGoogleSearch;
    }

    @Override
    public void run() {
        GetSearchedImagesHelper helper = new GetSearchedImagesHelper(context, searchKeys, isForGoogle);
        ArrayList<StreamAssetBean> streamAssetBeanArrayList = helper.execute();
        // The helper still runs when no handler was given; only the result is dropped.
        if (mHandler != null) {
            // An empty list still counts as success; only null goes to the error path.
            if (streamAssetBeanArrayList != null) {
                mHandler.onSuccess(streamAssetBeanArrayList);
            } else {
                mHandler.onError("Server Error");
            }
        }
        super.run();
    }
}
