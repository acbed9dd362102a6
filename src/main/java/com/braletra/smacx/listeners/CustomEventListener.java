/*
 * Maps touches on a view to one configured action: onTouch compares the action string with fixed
 * keywords and forwards the matching request, with the view and stored data, to a
 * CustomEventInterface. Between touches it keeps only two pieces of state: the url data after a
 * scheme is prefixed, and the callout toggle that setCallOut brings into play.
 */
package com.braletra.smacx.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.braletra.smacx.logging.Logger;

public class CustomEventListener implements View.OnTouchListener {

    /**
     * Member variables.
     */
    private int      calloutStatus;                   // 0 or -1
    private String   mType;

    private String   mAction;

    private String   mData;

    private String   pageId;

    /**
     * Stays null until setCallOut is called, and while null an appear touch uses the single-view
     * appear instead of the callout overload.
     */
    private LinearLayout mCallOut = null;

    private CustomEventInterface mEventInterface;

    /**
     * Constants.
     */
    private String   url           = "url";

    private String   alert         = "alert";

    private String   appear        = "appear";

    private String   disappear     = "disappear";

    private String   vibrate       = "vibrate";

    private String   audio         = "audio";

    private String   next          = "next";

    private String   previous      = "previous";

    private String   youtube      = "youtube";

    private String  sprite      = "sprite";

    /**
     * Tested with contains, so data holding this text anywhere counts as having a scheme and is
     * left unprefixed.
     */
    private String   httpBegining  = "http://";

    /**
     * Constructor to initialize member variables.
     * 
     * @param pType String
     * @param pAction String
     * @param pData String
     * @param pListener CustomEventInterface
     * @param pId String
     */
    public CustomEventListener(final String pType, final String pAction, final String pData,
                               final CustomEventInterface pListener, String pId) {
        mType = pType;
        mAction = pAction;
        pageId = pId;
        mData = pData;
        mEventInterface = pListener;
        mCallOut = null;
        calloutStatus = 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    public boolean onTouch(final View pv, final MotionEvent pEvent) {

        // Without an action or a receiver nothing can be dispatched, so the touch is ignored and
        // not consumed.
        if (mAction == null || mEventInterface == null) {
            return false;
        }

        // The event's action is never checked, so every MotionEvent reaching this listener runs
        // the branch, and a tap's down and up events each fire it.
        if (mAction.equals(url)) {
            if (mData != null) {
                // mData will contain url to open to webpage..
                if (mData.contains(httpBegining) || mData.startsWith("https://")) {
                    mEventInterface.openBrowser(pv, mData);
                } else {
                    mData = httpBegining + mData;
                    mEventInterface.openBrowser(pv, mData);
                }
            }
        } else if (mAction.equals(alert)) {
            if (mData != null) {
                mEventInterface.showDialog(pv, mData);
            }
        } else if (mAction.equals(appear)) {
            if (mCallOut != null) {

                mEventInterface.appear(pv, mCallOut, calloutStatus);
                // Bitwise NOT alternates the status between 0 and -1 (~0 is -1, ~-1 is 0), so the
                // receiver gets 0 on the first touch, -1 on the second, 0 on the third.
                calloutStatus = ~calloutStatus;
            } else {
                // Make the view visible.
                mEventInterface.appear(pv);
            }
        } else if (mAction.equals(disappear)) {
            mEventInterface.disappear(pv);
        } else if (mAction.equals(vibrate)) {
            mEventInterface.vibrate(pv);
        } else if (mAction.equals(audio)) {
            mEventInterface.playSound(pv, mData, pageId);
        } else if (mAction.equals(next)) {
            mEventInterface.next();
        } else if (mAction.equals(previous)) {
            mEventInterface.previous();
        } else if (mAction.equals(youtube)) {
            mEventInterface.playYoutubeVideo(mData);
            Logger.info("mData" + mData);
        }else if (mAction.equals(sprite)) {
            mEventInterface.sprite(pv);
            Logger.info("spriteEvent action call");
        }
        // Returning false leaves the touch unconsumed, so the view's own onTouchEvent still
        // handles it.
        return false;

    }

    /**
     * This method specifies the callout {@link LinearLayout} which is needs to show or hide by a specific event.
     * 
     * @param pCallout
     */
    public void setCallOut(final LinearLayout pCallout) {
        mCallOut = pCallout;
    }

}
