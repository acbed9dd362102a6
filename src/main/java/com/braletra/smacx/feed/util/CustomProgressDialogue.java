/*
 * Builds dialogs that show a message in white text under a loading indicator, in a transparent,
 * title-less, non-cancelable window. One variant uses a looping frame animation assembled by
 * getAnimation and sized with dpToPx; the other uses a platform ProgressBar. Both store the new
 * dialog in a shared static field and return it without showing it, so the caller must call show()
 * and later dismiss it.
 */
package com.braletra.smacx.feed.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevel.bulbul.R;

public class CustomProgressDialogue {

    /**
     * Each factory call overwrites this, so it refers only to the most recently built dialog.
     */
    private static Dialog dialog;

    /**
     * Private so the class is used only through its static methods.
     */
    private CustomProgressDialogue() {

    }

    /**
     * The animated view is 100 dp square, so it is 200 px at a density of 2.0.
     */
    public static Dialog getAnimatedProgressDialogue(Context context, String message) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View v = new View(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(100), dpToPx(100)));
        AnimationDrawable frameAnimation = getAnimation(context);
        frameAnimation.setOneShot(false);
        v.setBackgroundDrawable(frameAnimation);
        frameAnimation.start();

        linearLayout.addView(v, new ViewGroup.LayoutParams(dpToPx(100), dpToPx(100)));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        linearLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The title feature must be requested before setContentView, as done above.
        dialog.setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background leaves only the indicator and the text visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches do not close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog getProgressDialogue(Context context, String message) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ProgressBar progressBar = new ProgressBar(context);
        linearLayout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);

        linearLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        return dialog;
    }

    public static AnimationDrawable getAnimation(Context context) {
        AnimationDrawable frameAnimation = new AnimationDrawable();

        // Indices 0 through 40 give 41 frames of 100 ms each, a 4.1-second cycle.
        for (int i = 0; i <= 40; i++) {

            // getIdentifier returns 0 for a missing name, and getDrawable then throws
            // Resources.NotFoundException.
            frameAnimation.addFrame(context.getResources().getDrawable(context.getResources().getIdentifier("bird_loging_" + i, context.getResources().getString(R.string.drawable), context.getPackageName())), 100);
        }
        frameAnimation.setOneShot(false);

        return frameAnimation;
    }

    public static int dpToPx(int dp) {
        // Uses system display metrics, not the context's, and truncates: 3 dp at density 1.33 is
        // 3.99, giving 3 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


}
