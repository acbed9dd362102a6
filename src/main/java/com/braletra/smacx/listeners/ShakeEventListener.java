package com.braletra.smacx.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Accelerometer listener that reports a shake once at least three direction changes, each under
 * 200 ms apart, fall within 400 ms of the first.
 */
public class ShakeEventListener implements SensorEventListener {
    /*
     * The following constants are here to help you tweak the accelerometer
     * sensitivity to your liking. You may have to fiddle a bit to get it just
     * right.
     */

    /**
     * The minimum force necessary to be considered a shake.
     */
    private static final int   MIN_FORCE                                 = 5;

    /**
     * The minimum number of direction changes to be considered a shake.
     */
    private static final int   MIN_DIRECTION_CHANGE                      = 3;

    /**
     * The maximum number of pause between direction changes in order to be
     * considered a shake.
     */
    private static final int   MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE       = 200;

    /**
     * The maximum total duration a shake can take in order to be considered a
     * shake.
     */
    private static final int   MAX_TOTAL_DURATION_OF_SHAKE               = 400;

    /**
     * The listener which will receive the shake event.
     */
    private OnShakeListener    mShakeListener;

    /**
     * The start time in milliseconds since January 1, 1970 of the first
     * detected change.
     */
    private long               mFirstDirectionChangeTime                 = 0;

    /**
     * The number of times that the accelerometer has changed direction since
     * the first direction change was detected.
     */
    private int                mDirectionChangeCount                     = 0;

    /**
     * The time in milliseconds since January 1, 1970 of the most recent change
     * in direction.
     */
    private long               mLastDirectionChangeTime;

    /**
     * The last know X, Y, and Z locations.
     */
    private float              lastX                                     = 0;

    private float              lastY                                     = 0;

    private float              lastZ                                     = 0;

    public interface OnShakeListener {
        /**
         * The method that is called when the shake event occurs.
         *
         * @param views List<View>
         */
        void onShake(final List<View> views);
    }

    /**
     * Static and shared by all instances; setViews replaces the list for every listener at once.
     */
    private static List<View> views = new ArrayList<View>();

    /**
     * Sets the {@link ShakeEventListener} that should receive the shake event.
     * 
     * @param listener
     *            The listener to be called
     */
    public void setOnShakeListener(final OnShakeListener listener) {
        mShakeListener = listener;
    }

    /**
     * This method is called when the accelerometer detects movement.
     * 
     * @param se {@link SensorEvent} .
     */
    public void onSensorChanged(final SensorEvent se) {

        // Get the new locations.
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];

        // See if we need to flag a direction change.
        float totalMovement = Math.abs(lastX + lastY + lastZ - x - y - z);
        // Movement is the change in the sum of the three axes, not per axis. For example, a last
        // sum of 0 and new values 3, 2, 1 give 6, which exceeds MIN_FORCE of 5. Readings at or
        // below 5 change no state. After a reset the last values are 0, so the next reading is
        // compared against a sum of 0.
        if (totalMovement > MIN_FORCE) {
            final long now = System.currentTimeMillis();

            // See if this is the first direction change in this series.
            if (mFirstDirectionChangeTime == 0) {
                // Both times start at the same instant, so the pause check below passes and the
                // first change counts as 1.
                mFirstDirectionChangeTime = now;
                mLastDirectionChangeTime = now;
            }

            // See if we are within the maximum time between direction changes.
            if (now - mLastDirectionChangeTime < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
                mLastDirectionChangeTime = now;
                mDirectionChangeCount++;

                // Update the last locations.
                lastX = x;
                // Last values advance only on accepted changes, so each reading is compared with
                // the previous accepted one.
                lastY = y;
                lastZ = z;

                // See if we have a complete shake. If it takes too long to
                // achieve, reset the
                // cycle.

                if ((mDirectionChangeCount >= MIN_DIRECTION_CHANGE)
                        && (now - mFirstDirectionChangeTime < MAX_TOTAL_DURATION_OF_SHAKE)) {
                    if (mShakeListener != null) {
                        // The shared static view list is passed, so every instance reports the
                        // same views.
                        mShakeListener.onShake(getViews());
                    }
                    // Only a completed shake resets here. A series that passes 400 ms keeps
                    // counting without firing until a 200 ms pause resets it.
                    resetShakeParameters();
                }
            } else {
                // A gap of 200 ms or more ends the series. This reading is not counted; the next
                // reading above MIN_FORCE starts a new series.
                resetShakeParameters();
            }
        }
    }

    /**
     * Resets the shake parameters to their default values.
     */
    private void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // No functionality.
    }

    public static List<View> getViews() {
        return views;
    }

    public static void setViews(List<View> views) {
        ShakeEventListener.views = views;
    }

}
