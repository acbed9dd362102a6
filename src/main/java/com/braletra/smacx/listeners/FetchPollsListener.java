package com.braletra.smacx.listeners;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Callbacks for submitting a poll vote and fetching poll counts. A send error returns the category
 * and the selected option views. Count results are keyed by the pollFor string.
 */
public interface FetchPollsListener {
    /**
     * Called when sent poll to server successfully.
     */
    void sendPollSuccess();

    /**
     * Called if there is any error in sending votes to server.
     *
     * @param category         votes category.
     * @param selectedImageCon selected poll option imagecontainer reference.
     * @param selectedTextCon  selected poll option textcontainer reference.
     */
    void sendPollError(int category, ImageView selectedImageCon, TextView selectedTextCon);

    /**
     * Called when poll count fetched from server successfully.
     *
     * @param pollCount polls counts
     * @param pollFor   poll position.
     */
    void pollCountSuccess(HashMap<String, Integer> pollCount, String pollFor);

    /**
     * Called if there is any error in fetching poll count from server.
     *
     * @param pollFor poll position.
     */
    void pollCountError(String pollFor);
}
