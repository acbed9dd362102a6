package com.braletra.smacx.listeners;

import android.view.View;
import android.widget.LinearLayout;

/**
 * This interface is the callback of all the {@link CustomEventListener}.
 * 
 */
public interface CustomEventInterface {
    /**
     * Opens the browser with the specified url.
     * 
     * @param view
     * @param url  A {@link String} which specifies url to open from browser.
     */
    void openBrowser(View view, String url);

    /**
     * Shows a dialog with the specified msg.
     * 
     * @param view
     * @param msg  A {@link String} which specifies message to show in the dialog.
     */
    void showDialog(View view, String msg);

    /**
     * Make the view visible.
     * 
     * @param view
     */
    void appear(View view);

    /**
     * Make callout visible with each calout events.
     * 
     * @param view
     * @param calloutStatus The calloutStatus, toggled between 0 and -1 on each event.
     * @param callout       {@link LinearLayout} callout of callout events.
     */
    void appear(View view, LinearLayout callout, int calloutStatus);

    /**
     * Make the view disappear.
     * 
     * @param view
     */
    void disappear(View view);

    /**
     * Vibrate the view.
     * 
     * @param view
     */
    void vibrate(View view);

    /**
     * Play sound in the phone.
     * 
     * @param view
     * @param strData sound url
     * @param pageId Id of the page the event belongs to.
     */
    void playSound(View view, String strData, String pageId);

    /**
     * Jump to the next page in current story.
     */
    void next();

    /**
     * Jump to the previous page in current story.
     */
    void previous();

    /**
     * Playing the youtube video.
     *
     * @param youtubeAction data of the youtube event.
     */
    void playYoutubeVideo(String youtubeAction);

    /**
     * Show animation of sprite images on hot spot clicked.
     *
     * @param view
     */
    void sprite(View view);
}
