package com.braletra.smacx.listeners;

import com.braletra.smacx.app.model.StreamBean;

import java.util.ArrayList;

/**
 * Receives the outcome of a stream fetch: either a list of StreamBean or an error message.
 */
public interface FetchStreamListener {

    /**
     * Called when a list of assets are fetched from the server.
     *
     * @param assets A list of assets.
     */
    void onFetchSuccess(ArrayList<StreamBean> assets);

    /**
     * Called when server Api call gets failed.
     *
     * @param message Error message.
     */
    void onFetchError(String message);

}
