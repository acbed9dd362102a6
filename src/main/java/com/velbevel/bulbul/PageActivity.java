/*
 * Shows a downloaded book as flippable pages and plays each page's interactive effects. onCreate
 * reads the book JSON from the file path in the intent, retrying with a second path if parsing
 * throws. It takes either one "page" object or a "pages" array, sorts them by pageNo and feeds
 * them through PagesAdapter to a FlipViewController. Every page change goes through viewFlipped,
 * which updates the counter and controls, registers the page's shake views with ShakeEventListener
 * and schedules on-load effects 300 ms later, but only if that page is still current. The
 * CustomEventInterface callbacks and onShake run effects that pages request, and onBackPressed
 * reports reading time before returning to StreamActivity.
 */
package com.velbevel.bulbul;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aphidmobile.flip.FlipViewController;
import com.facebook.FacebookSdk;
import com.kidoz.sdk.api.FlexiView;
import com.kidoz.sdk.api.PanelView;
import com.kidoz.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.PageBean;
import com.braletra.smacx.app.util.Mp3Loader;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.factory.BounceView;
import com.braletra.smacx.app.util.factory.GravityBox;
import com.braletra.smacx.app.util.factory.HotspotBox;
import com.braletra.smacx.app.util.factory.Layer;
import com.braletra.smacx.app.util.factory.Page;
import com.braletra.smacx.app.util.factory.SimulateView;
import com.braletra.smacx.app.util.factory.SpriteImageView;
import com.braletra.smacx.assets.PagesAdapter;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.CustomEventInterface;
import com.braletra.smacx.listeners.ShakeEventListener;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because calculateBookDuration builds a SimpleDateFormat without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class PageActivity extends Activity implements CustomEventInterface,
        ShakeEventListener.OnShakeListener {

    /**
     * Page flipper backed by adapter; viewFlipped turns its touch flipping off on the last page,
     * and the cancel button of showDialog(String) turns it back on.
     */
    private FlipViewController flipView;
    private PagesAdapter adapter;
    /**
     * Page objects parsed in onCreate, kept in ascending pageNo order by MyJSONObjectComparable;
     * emptied in onBackPressed.
     */
    private List<JSONObject> mPageJsonObjects;
    private String bookID;
    /**
     * Created once in onCreate and reused by showDialog(View, String), which overwrites its title,
     * message, icon and button on every call.
     */
    private AlertDialog mAlertDialog = null;

    //FB analytics
    private FbAnalyticsHelper fbAnalytics;

    private PanelView mPanelView;
    private FlexiView mFlexiView;

    /**
     * Accelerometer listener, registered in onCreate and onResume and unregistered in onStop; its
     * shake callback is onShake.
     */
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;

    // to store all trigger Effect type AND array of views which need to
    // execute shake event
    private List<View> mViewsShake = null;

    /**
     * Action names compared against Layer actions in onShake; vibrate is also compared against
     * page actions in applyOnPageLoadEffects.
     */
    private String appear = "appear";
    private String disappear = "disappear";
    private String vibrate = "vibrate";

    /**
     * Last Page view reached through viewFlipped; appear(View, LinearLayout, int) searches its
     * children for the callout's hotspot.
     */
    private Page mPage;

    private TextView pageNumber;

    /**
     * Index of the page on screen. viewFlipped compares it with the new position to pick the swipe
     * event, and the onPageLoaded timer compares it to drop effects for pages already left.
     */
    private int currentPosition = 0;

    /**
     * Uptime captured in onCreate; getBookReadDuration measures the session from here.
     * uptimeMillis does not advance while the device is in deep sleep.
     */
    private long startTime = 0;

    private Handler customHandler = new Handler();

    /**
     * Reused by getBookReadDuration, which leaves it holding whole seconds rather than
     * milliseconds.
     */
    private long timeInMilliseconds = 0L;
    private long timeSwapBuff = 0L;

    private long updatedTime = 0L;

    /**
     * Running total of watched time in "HH:mm:ss:SSS" form, updated by calculateBookDuration;
     * intialTime holds the last value added.
     */
    private String intialTime = "00:00:00:000";
    private String finalBookDurationTime = "00:00:00:000";
    private String pageWatchedtime;

    private ImageView next;
    private ImageView previous;
    /**
     * Three timers that chain the left, top and right tap hints; viewFlipped cancels them whenever
     * the new position is not 1.
     */
    private CountDownTimer mTapLeft;
    private CountDownTimer mTapTop;
    private CountDownTimer mTapRight;
    private AnimationDrawable leftTapAnimation;
    private AnimationDrawable topTapAnimation;
    private AnimationDrawable rightTapAnimation;
    /**
     * 23-frame looping hand animation built in onCreate and used by showTapHint.
     */
    AnimationDrawable leftAnimation;
    AnimationDrawable rigthAnimation;

    /**
     * Page action names matched in applyOnPageLoadEffects.
     */
    private String sfloat = "float";
    private String bounce = "bounce";
    private String sprite = "sprite";
    private String audio = "audio";


    private ImageButton homeButton;
    private String bookName;

    /**
     * Asset read by jsonFileToString.
     */
    private final static String FILE_NAME = "5336922ebeef598b351164f0.json";

    /**
     * Scheme prefix joined to a video ID to form the view URI in playYoutubeVideo.
     */
    private final static String YOUTUBE_URI = "vnd.youtube:";

    /**
     * Holds the most recent 300 ms timer from onPageLoaded so that onStop can cancel it.
     */
    private CountDownTimer mp3PlayerWait;
    /**
     * Audio players for the current page: cleared on each flip, paused in onPause, cleared again
     * in onBackPressed and onDestroy.
     */
    private Mp3Loader mp3Loader;

    /**
     * Builds the screen in order. It sets up logging, analytics and the home button, then records
     * screen size, prepares hint animations and the shake listener, parses the book, and attaches
     * the adapter and flip listener. Finally it places the FlexiView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("<<<<OnClick leads to the pages of books---Fabula Page Activity --- onCreate --- Begin>>>>");
        setContentView(R.layout.page);

        Logger.init(this);
        //facebook analytics
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Shared analytics helper used by the home button, viewFlipped and onBackPressed.
        fbAnalytics = new FbAnalyticsHelper(this);

        //home button
        homeButton = (ImageButton) findViewById(R.id.home);
        // A home tap logs an event, starts StreamActivity with CLEAR_TOP, and then runs
        // onBackPressed. That method sends the session-time event, releases audio, pages and shake
        // views, finishes this activity and starts StreamActivity again.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //facebook event
                Bundle bundel = new Bundle();
                bundel.putString("BookName", bookName);
                fbAnalytics.sendEventFB("BookPage_Home_Tapped", bundel);

                Intent intent = new Intent(PageActivity.this, StreamActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                Toast.makeText(getApplicationContext(),
                        PageActivity.this.getResources().getString(R.string.couple_secs),
                        Toast.LENGTH_SHORT).show();
                PageActivity.this.onBackPressed();

            }
        });

        // Book name, used only as a parameter in analytics bundles.
        bookName = getIntent().getStringExtra("bookName");

        Map<String, String> params = new HashMap<String, String>();
        params.put(this.getResources().getString(R.string.user), "StoryReader");
        // The one AlertDialog instance that showDialog(View, String) fills and shows.
        mAlertDialog = new AlertDialog.Builder(this).create();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mp3Loader = new Mp3Loader(this);


        // ResultX always gets the longer side and ResultY the shorter, whatever the orientation. A
        // 1080 x 1920 portrait screen gives X = 1920 and Y = 1080, the same as landscape.
        int heightPx = dm.heightPixels;
        int widthPx = dm.widthPixels;
        // Density is stored alongside the X/Y sizes that the page views read through Constants.
        Constants.setesultDpi(dm.densityDpi);

        // A square screen takes the else branch, so 1200 x 1200 sets both values to 1200.
        if (widthPx < heightPx) {
            Constants.setResultY(widthPx);
            Constants.setResultX(heightPx);
        } else {
            Constants.setResultY(heightPx);
            Constants.setResultX(widthPx);
        }

        flipView = (FlipViewController) findViewById(R.id.flipView);
        pageNumber = (TextView) findViewById(R.id.page_number);

        previous = (ImageView) findViewById(R.id.previous);
        next = (ImageView) findViewById(R.id.next);

        // Loads 23 frames by resource name; every name from 0 to 22 must exist or the load throws
        // (see getLeftAnimation).
        leftAnimation = getLeftAnimation(this);
        // The three finger views must have AnimationDrawable backgrounds, because getTapAnimation
        // casts them.
        leftTapAnimation = getTapAnimation(R.id.tap_finger_left);
        topTapAnimation = getTapAnimation(R.id.tap_finger_top);
        rightTapAnimation = getTapAnimation(R.id.tap_finger_right);

        // Add listener.
        mSensorListener = new ShakeEventListener();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // getSystemService can return null, so the guard skips registration; the listener is
        // registered again on every onResume.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }

        // The callback is attached after registration, so onShake receives every shake reported
        // from here on.
        mSensorListener.setOnShakeListener(this);

        // getBookJson never returns null; on any read error it returns "". new JSONObject("") then
        // throws JSONException, which sends control to the fallback path below.
        String jsonPage = getBookJson(getIntent().getStringExtra("jsonpath"));

        Logger.info("Json" + jsonPage);
        bookID = getIntent().getStringExtra("bookId");
        try {

            // A fresh list per attempt, so a parse that fails midway leaves nothing behind for the
            // retry.
            mPageJsonObjects = new ArrayList<JSONObject>();

            JSONObject obj = null;

            if (jsonPage != null) {
                obj = new JSONObject(jsonPage);
            }
            // A "page" object takes priority over a "pages" array. JSON with neither key leaves
            // the list empty, and the adapter receives an empty book.
            if (obj.has("page"))
                mPageJsonObjects.add(obj.getJSONObject("page"));
            else if (obj.has("pages")) {
                JSONArray jsonArray = obj.getJSONArray("pages");

                for (int i = 0; i < jsonArray.length(); i++)
                    mPageJsonObjects.add(jsonArray.getJSONObject(i));
            }
            if (mPageJsonObjects != null && !mPageJsonObjects.isEmpty()) {
                Logger.info("Fabula_PageActivity Number of pages of the book :"
                        + mPageJsonObjects.size());
                // Collections.sort is stable, so pages that compare equal (same or unreadable
                // pageNo) keep their file order.
                Collections.sort(mPageJsonObjects, new MyJSONObjectComparable());
            }

        } catch (JSONException e) {
            Logger.logStackTrace(e);

            // Only a JSONException triggers the retry. The intent's "jsonpath1" is read and parsed
            // with the same rules as the first path.
            jsonPage = getBookJson(getIntent().getStringExtra("jsonpath1"));
            try {
                mPageJsonObjects = new ArrayList<JSONObject>();
                JSONObject obj = null;

                if (jsonPage != null) {
                    obj = new JSONObject(jsonPage);
                }
                if (obj.has("page")) {
                    mPageJsonObjects.add(obj.getJSONObject("page"));
                } else if (obj.has("pages")) {
                    JSONArray jsonArray = obj.getJSONArray("pages");

                    for (int i = 0; i < jsonArray.length(); i++)
                        mPageJsonObjects.add(jsonArray.getJSONObject(i));
                }
                if (mPageJsonObjects != null && !mPageJsonObjects.isEmpty()) {
                    Logger.info("Fabula_PageActivity Number of pages of the book :"
                            + mPageJsonObjects.size());
                    Collections.sort(mPageJsonObjects, new MyJSONObjectComparable());

                }
            } catch (JSONException e1) {
                // If both paths fail, the adapter still gets whatever the second attempt had
                // collected, possibly nothing.
                Logger.logStackTrace(e1);

            }
        } catch (Exception e) {
            // Other exceptions are only logged, without a retry; the list keeps whatever pages had
            // been added before the failure.
            Logger.logStackTrace(e);
        }

        adapter = new PagesAdapter(this, mPageJsonObjects, bookID);
        flipView.setAdapter(adapter);
        // Position 0 shows the animated next-hand hint.
        performAnimateHandsImages(0);
        currentPosition = 0;
        startTime = SystemClock.uptimeMillis();
        // Every flip is routed through viewFlipped, which keeps currentPosition, the counter and
        // the effects in step.
        flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
            @Override
            public void onViewFlipped(View view, int position) {
                viewFlipped(view, position);
            }
        });
        // After one second, runs viewFlipped for position 0 so the first page also gets its
        // counter, shake views and load effects. It uses child 1 of the flipper; with a single
        // child, getChildAt(1) returns null and the Page-specific steps are skipped.
        flipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flipView.getChildCount() > 0) {
                    viewFlipped(flipView.getChildAt(1), 0);
                }
            }
        }, 1000);

        // Records the touch-down and move X positions into x1 and x2. Returning false leaves the
        // event to FlipViewController, so flipping still works.
        flipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        x1 = event.getX();
                        break;

                    case (MotionEvent.ACTION_MOVE):

                        x2 = event.getX();

                        if (x2 - x1 > 20) {

                        } else if (x1 - x2 > 20) {

                        }
                        break;
                    default:

                        break;
                }
                return false;
            }
        });
        Logger.info("<<<<< Fabula_PageActivity --- onCreate --- End >>>>>");

        // Ad view placed at the bottom start and shown automatically; viewFlipped hides it and
        // locks it on the last page.
        mFlexiView = (FlexiView) findViewById(R.id.kidozFlexi_view);

        mFlexiView.setAutoShow(true);
        mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.BOTTOM_START);

        // Returning false lets the FlexiView keep handling its own touches.
        mFlexiView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
    }

    // to show message to read another book when user finished the current book.
    protected void createLastPageAlert() {
        // Shows the end-of-book dialog with the read-another-book message.
        showDialog(this.getResources().getString(R.string.read_another_book));
    }

    /**
     * Full-screen translucent dialog with two buttons. OK dismisses it and leaves through
     * onBackPressed; Cancel dismisses it and re-enables flipping, which viewFlipped turned off on
     * the last page.
     */
    private void showDialog(String message) {

        // to inflate view dynamically to dialog
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View eulaDialog = factory.inflate(R.layout.message_dialog_layout,
                null);
        final Dialog lastPageDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);
        Button noButton = (Button) eulaDialog.findViewById(R.id.no_button);
        noButton.setVisibility(View.VISIBLE);
        TextView title = (TextView) eulaDialog.findViewById(R.id.header);
        title.setText(this.getResources().getString(R.string.reached_book_end));

        TextView messageView = (TextView) eulaDialog.findViewById(R.id.message);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(message);
        yesButton.setText(this.getResources().getString(R.string.ok));

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from staying attached to an activity that
                // onBackPressed is about to finish.
                lastPageDialog.dismiss();
                onBackPressed();
            }
        });
        noButton.setText(this.getResources().getString(R.string.cancel));
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastPageDialog.dismiss();
                // Undoes the last-page lock so the reader can flip back.
                flipView.setEnabled(true);
                flipView.setFlipByTouchEnabled(true);
            }
        });
        lastPageDialog.setContentView(eulaDialog);
        lastPageDialog.show();
    }

    /**
     * Touch X positions written by the flipper's touch listener.
     */
    protected float x1;
    protected float x2;

    /**
     * Handles a page change. It sends the swipe event, toggles last-page controls, updates the
     * counter, releases audio and records the position. For a Page view it also registers shake
     * views and schedules load effects. Finally it starts or cancels the tap tutorial.
     */
    private void viewFlipped(View view, int position) {

        // An expanded panel is collapsed on every flip.
        if (mPanelView != null) {
            if (mPanelView.getIsPanelViewExpanded()) {
                mPanelView.collapsePanelView();
            }
        }

        // Facebook events

        if (currentPosition < position) {
            // Moving to a higher index counts as a left swipe. An equal index, as in the initial
            // delayed call with 0 and 0, is reported as a right swipe.
            fbAnalytics.sendEventFB("BookPage_Swiped_To_Left");
        } else {
            fbAnalytics.sendEventFB("BookPage_Swiped_To_Right");
        }

        // On the last page the counter, home button and ad view are hidden and touch flipping is
        // off. From there the reader leaves through back or the end dialog.
        if (adapter != null && adapter.isLastPage(position)) {
            pageNumber.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            flipView.setEnabled(false);
            flipView.setFlipByTouchEnabled(false);

            mFlexiView.setVisibility(View.GONE);
            mFlexiView.setClosable(false);
            mFlexiView.setDraggable(false);
        } else {
            homeButton.setVisibility(View.VISIBLE);
            pageNumber.setVisibility(View.VISIBLE);
            flipView.setEnabled(true);
            flipView.setFlipByTouchEnabled(true);
        }

        // The counter is 1-based, so position 0 shows "1".
        increasePageNumber(position + 1);
        // Runs before this page's effects are scheduled, so anything clearAll releases belongs to
        // pages already left.
        mp3Loader.clearAll();
        // Must be set before onPageLoaded, whose timer compares against it.
        currentPosition = position;

        if (view instanceof Page) {
            mPage = (Page) view;
            // The shake views are stored statically in ShakeEventListener, so only the most
            // recently shown page responds to shakes.
            ShakeEventListener.setViews(((Page) view).getShakeViews());
            onPageLoaded((Page) view, position);
        }
        performAnimateHandsImages(position);
        // The tap tutorial runs only on the second page (index 1). Leaving it sets the cancel
        // flag, stops all three timers and hides the hint layouts.
        if (position == 1) {
            setCancelled(false);
            perfomTapAnimation();
        } else {
            setCancelled(true);
            if (mTapLeft != null) {
                mTapLeft.cancel();
            }
            if (mTapTop != null) {
                mTapTop.cancel();
            }
            if (mTapRight != null) {
                mTapRight.cancel();
            }
            hideTapHint(R.id.tap_layout_left);
            hideTapHint(R.id.tap_layout_top);
            hideTapHint(R.id.tap_layout_right);

        }

    }

    /**
     * Waits 300 ms, then applies load effects only if the reader is still on this page. For
     * example, flipping from 2 to 3 within 300 ms makes page 2's timer find currentPosition 3 and
     * do nothing.
     */
    protected void onPageLoaded(final Page view, final int position) {
        mp3PlayerWait = new CountDownTimer(300, 100) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (position == currentPosition) {
                    applyOnPageLoadEffects(view, position);
                }
            }
        };
        mp3PlayerWait.start();

    }

    /*
     * Navigation right hand image animation
     */
    protected void performAnimateHandsImages(int position) {

        Timer timer = new Timer();

        // Only the first page shows the right hand, and its animation restarts on each return to
        // page 0. Every other position hides both hands.
        if (position == 0) {
            next.setVisibility(View.VISIBLE);
            previous.setVisibility(View.INVISIBLE);
            next.setBackgroundResource(R.drawable.hands_anim_right);
            // The hands_anim_right background must be an AnimationDrawable for this cast to
            // succeed.
            rigthAnimation = (AnimationDrawable) next.getBackground();
            rigthAnimation.start();

        } else {

            next.setVisibility(View.INVISIBLE);
            previous.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Adds a "HH:mm:ss:SSS" time to the running total, and does nothing for null. For example,
     * "00:01:30:000" plus "00:00:45:500" gives 90000 + 45500 = 135500 ms, which formats as
     * "00:02:15:500". Because HH is hour-of-day, totals of 24 h or more wrap around.
     */
    private void calculateBookDuration(String pagewatchedtime) {
        if (pagewatchedtime != null) {
            try {
                intialTime = pagewatchedtime;
                SimpleDateFormat format = new SimpleDateFormat(
                        "HH:mm:ss:SSS");
                // In UTC each parsed time equals its offset from the epoch. In a UTC+2 zone,
                // "00:00:00:000" would parse to -7200000, and the sum would be off by the zone
                // offset.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date date1 = format.parse(intialTime);
                Date date2 = format.parse(finalBookDurationTime);
                long sum = date1.getTime() + date2.getTime();

                String date3 = format.format(new Date(sum));

                finalBookDurationTime = date3;

                Log.i("pagewatchedtime", "The sum is " + date3);
            } catch (ParseException e) {
                Logger.logStackTrace(e);
            }
        }
    }

    /**
     * Builds a looping animation of 23 frames, 100 ms each (2.3 s per cycle), named
     * R.string.hand_1 plus 0..22. If a name is missing, getIdentifier returns 0 and getDrawable
     * throws Resources.NotFoundException.
     */
    private AnimationDrawable getLeftAnimation(PageActivity context) {

        AnimationDrawable animation = new AnimationDrawable();

        for (int i = 0; i <= 22; i++) {
            int resId = context.getResources().getIdentifier(getResources().getString(R.string.hand_1) + i,
                    getResources().getString(R.string.drawable), context.getPackageName());
            animation.addFrame(context.getResources().getDrawable(resId), 100);
        }
        animation.setOneShot(false);

        return animation;
    }

    /**
     * Same construction as getLeftAnimation, using the R.string.hand_right frame names.
     */
    private AnimationDrawable getRigthAnimation(PageActivity context) {

        AnimationDrawable animation = new AnimationDrawable();

        for (int i = 0; i <= 22; i++) {
            int resId = context.getResources().getIdentifier(getResources().getString(R.string.hand_right) + i,
                    getResources().getString(R.string.drawable), context.getPackageName());
            animation.addFrame(context.getResources().getDrawable(resId), 100);

        }
        animation.setOneShot(false);
        return animation;
    }

    /**
     * Re-registers the accelerometer listener that onStop unregistered.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Add listener.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Cancels the pending load-effect timer so effects do not fire while the activity is stopped,
     * then stops shake detection.
     */
    @Override
    protected void onStop() {
        if (mp3PlayerWait != null) {
            mp3PlayerWait.cancel();
        }
        mp3PlayerWait = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onStop();
    }

    /**
     * Reads the file line by line into one string without separators, decoding with the platform
     * default charset (UTF-8 on Android). Any failure, including a null path, is logged, and the
     * text read so far is returned, which is "" if nothing was read.
     */
    private String getBookJson(String path) {
        FileInputStream fstream = null;
        String jsonString = "";
        try {
            fstream = new FileInputStream(new File(path));

            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            while ((strLine = br.readLine()) != null) {
                jsonString += strLine;
            }
        } catch (FileNotFoundException e) {
            Logger.logStackTrace(e);

        } catch (IOException e) {
            Logger.logStackTrace(e);

        } catch (Exception e) {
            Logger.logStackTrace(e);
        } finally {
            // Closing the underlying stream is enough to release the file; the reader wrappers
            // hold no other resource.
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                    Logger.logStackTrace(e);
                }
            }
        }

        return jsonString;
    }

    // calculating book read duration
    private String getBookReadDuration() {
        // Elapsed uptime is reduced to whole seconds and split into hours, minutes and seconds.
        // For example, 3725 s gives 1 h, a remainder of 125 s, then 2 min and 5 s, formatted as
        // "01:02:05".
        timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
        timeInMilliseconds /= 1000;

        int hours = (int) (timeInMilliseconds / 3600);
        int remainder = (int) (timeInMilliseconds % 3600);
        int mins = remainder / 60;
        int secs = remainder % 60;

        // Values below 10 get a leading zero; hours above 99 simply print more digits.
        return "" + (hours > 9 ? hours : String.valueOf(0) + hours) + ":"
                + (mins > 9 ? mins : String.valueOf(0) + mins) + ":"
                + (secs > 9 ? secs : String.valueOf(0) + secs);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses rather than releases, so playback state survives a return through onResume.
        mp3Loader.pauseAll();
    }

    /**
     * Sends the session-time event, finishes through the superclass, releases audio, pages and
     * shake simulations, and then starts StreamActivity. getBookReadDuration is evaluated twice,
     * so the logged value can differ from the sent one by a second.
     */
    @Override
    public void onBackPressed() {
        calculateBookDuration(pageWatchedtime);
        Bundle bundel = new Bundle();
        bundel.putString("BookName", bookName);
        bundel.putString("Time", getBookReadDuration());
        fbAnalytics.sendEventFB("Books Session Time", bundel);
        Logger.info("sesstion time:" + getBookReadDuration());

        // finish() is asynchronous, so the cleanup below still runs after this call.
        super.onBackPressed();

        mp3Loader.clearAll();

        Logger.info("<<<<<<<<Fabula_PageActivity --- onBackPressed --- Begin>>>>>>>");

        if (mPageJsonObjects != null) {
            mPageJsonObjects.clear();
        }

        unregisterSensors();
        Logger.info("The user is out of the book");
        Logger.info("<<<<<<<<Fabula_PageActivity --- onBackPressed --- End>>>>>>>>>");

        // CLEAR_TOP removes any activities above an existing StreamActivity in the task instead of
        // stacking a new copy on top.
        Intent intent = new Intent(this, StreamActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.couple_secs),
                Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        Logger.info("<<<<<<<<Fabula_PageActivity --- onActivityResult --- Begin>>>>>>>>");
        Logger.info("<<<<<<<<Fabula_PageActivity --- onActivityResult --- End>>>>>>>>>");
    }

    /**
     * method to open browser with provided url and open link provided in
     * browser
     *
     * @param v
     * @param url
     */
    @Override
    public void openBrowser(View v, String url) {
        // Opens the URL with whatever app handles ACTION_VIEW. With no handler, startActivity
        // throws ActivityNotFoundException, which is not caught here, unlike in playYoutubeVideo.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * method to show dialog
     *
     * @param v
     * @param message
     */
    @Override
    public void showDialog(View v, String message) {

        Logger.info("<<<<<<Fabula_PageActivity --- showDialog --- Begin>>>>>>>");

        // The empty OK listener is enough, because AlertDialog buttons dismiss the dialog on
        // click.
        if (mAlertDialog != null) {
            mAlertDialog.setTitle(this.getResources()
                    .getString(R.string.fabula));
            mAlertDialog.setMessage(message);
            mAlertDialog.setIcon(R.drawable.icon);
            mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources()
                            .getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            mAlertDialog.show();
        }

        Logger.info("<<<<<<<<<Fabula_PageActivity --- showDialog --- End>>>>>>>>");
    }

    /**
     * method to provide appear effect for child views of
     * specified views.
     *
     * @param v
     */
    @Override
    public void appear(View v) {
        // Clearing first restarts the fade from the beginning. Visibility is not changed, so a
        // view that is GONE stays hidden.
        v.clearAnimation();
        Animation appearFadeIn = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in);
        v.startAnimation(appearFadeIn);
    }

    @Override
    public void appear(View v, LinearLayout callout, int calloutStatus) {
        // Brings the hotspot that holds the callout in front of the other page children, then
        // fades the callout in (status 0) or plays the "gone" animation (any other status). The
        // search stops at the first match.
        if (callout != null) {
            boolean isCallout = false;
            if (mPage != null) {
                int count = mPage.getChildCount();
                for (int i = 0; i < count && !isCallout; i++) {
                    // The class is compared exactly, so subclasses of HotspotBox or FrameLayout
                    // are not matched.
                    if (mPage.getChildAt(i).getClass() == HotspotBox.class) {
                        HotspotBox layer = (HotspotBox) mPage.getChildAt(i);
                        if (layer != null) {
                            int childCount = layer.getChildCount();
                            if (childCount == 1
                                    && layer.getChildAt(0).getClass() == FrameLayout.class) {
                                FrameLayout hotspotLayout = (FrameLayout) layer.getChildAt(0);
                                if (hotspotLayout != null) {
                                    for (int j = 0; j < hotspotLayout.getChildCount(); j++) {
                                        if (hotspotLayout.getChildAt(j) == callout) {
                                            layer.bringToFront();
                                            isCallout = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            callout.clearAnimation();
            if (calloutStatus == 0) {
                Animation appearFadeIn = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fade_in);
                callout.startAnimation(appearFadeIn);
            } else {
                Animation disappear = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.gone);
                // fillAfter keeps the callout in the animation's end state, because its visibility
                // is never changed.
                disappear.setFillEnabled(true);
                disappear.setFillAfter(true);
                callout.startAnimation(disappear);
            }
        }
    }

    /**
     * method to provide disappear effect for child views of
     * specified views.
     *
     * @param v
     */
    @Override
    public void disappear(View v) {
        // Hides at once, with no animation, and frees the view's layout space.
        v.clearAnimation();
        v.setVisibility(View.GONE);
    }

    /**
     * method to provide vibration effect for child views of
     * specified views.
     *
     * @param v
     */
    @Override
    public void vibrate(View v) {

        Logger.info("<<<<<<<<<Fabula_PageActivity --- vibrate --- Begin>>>>>>>>");

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.shake);

        Logger.info("Shake started");
        v.startAnimation(myAnim);

        // Get instance of Vibrator from current Context
        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate for 1000 milliseconds
        v1.vibrate(1000);

        Logger.info("<<<<<<<<Fabula_PageActivity --- vibrate --- End>>>>>>>>");
    }

    @Override
    public void onShake(List<View> arrayList) {

        Logger.info("<<<<<<<<Fabula_PageActivity --- onShake --- Begin>>>>>>>>>");

        if (arrayList != null && !arrayList.isEmpty()) {
            mViewsShake = arrayList;

            Logger.info("\tmViews_Shake " + mViewsShake.toString());

            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i) instanceof GravityBox) {
                    ((GravityBox) arrayList.get(i)).startSimulation();
                } else if (arrayList.get(i) instanceof Layer) {

                    String action = ((Layer) arrayList.get(i)).getAction();

                    if (action != null) {
                        if (action.equals(appear)) {
                            arrayList.get(i).clearAnimation();
                            Animation appearFadeIn = AnimationUtils
                                    .loadAnimation(getApplicationContext(),
                                            R.anim.fade_in);
                            arrayList.get(i).startAnimation(appearFadeIn);
                        } else if (action.equals(disappear)) {
                            arrayList.get(i).clearAnimation();
                            arrayList.get(i).setVisibility(View.GONE);
                        } else if (action.equals(vibrate)) {
                            Animation myAnim = AnimationUtils.loadAnimation(
                                    this, R.anim.shake);

                            Logger.info("Shake started");
                            arrayList.get(i).startAnimation(myAnim);

                            // Get instance of Vibrator from current Context
                            Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                            // Vibrate for 1000 milliseconds
                            v1.vibrate(1000);
                        }
                    }
                }
            }
        } else {
            Logger.info("Shake views are Empty");
        }

        Logger.info("<<<<<<<<Fabula_PageActivity --- onShake --- End>>>>>>>>");
    }

    /**
     * method to play sound for the views who has sound in their children.
     *
     * @param v
     * @param soundDataJson
     * @param pageId
     */
    @Override
    public void playSound(View v, String soundDataJson, String pageId) {

        Logger.info("<<<<<<<< Fabula_PageActivity --- playSound --- Begin>>>>>>>");


        if (soundDataJson != null) {
            try {
                JSONObject onObject = new JSONObject(soundDataJson);
                JSONObject dataObject = null;
                if (onObject.has("onload")) {
                    dataObject = onObject.getJSONObject("onload").getJSONObject("data");
                } else {
                    dataObject = new JSONObject(soundDataJson);
                }
                String soundURL = null;
                String soundFileName = null;
                if (dataObject.has("url")) {
                    soundURL = dataObject.getString("url");
                }
                if (dataObject.has("title")) {
                    soundFileName = dataObject.getString("title");
                }

                if (soundURL != null && soundURL.length() > 0) {
                    final String soundFilePath = Constants.getDownloadRoot()
                            + bookID + "/" + pageId + "/" + soundFileName;

                    if (mp3Loader != null) {
                        mp3Loader.addMediaPlayer(soundFilePath);
                        // The player is added and played under the same path, which serves as its
                        // key.
                        mp3Loader.play(soundFilePath);
                    }
                }
            } catch (JSONException e) {
                Logger.logStackTrace(e);
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        } else {
            Logger.info("File Not found");
        }

        Logger.info("<<<<<<<<<Fabula_PageActivity --- playSound --- End>>>>>>>>");
    }

    /**
     * method to play youtube video
     *
     * @param videoID
     */
    @Override
    public void playYoutubeVideo(String videoID) {

        Logger.info("<<<<<<<<<Fabula_PageActivity --- playYoutubeVideo --- Begin>>>>>>>>");

        // A null or empty ID is ignored. Errors, including a missing handler for the URI, are
        // logged rather than thrown.
        if (videoID != null && videoID.length() > 0) {

            try {
                Uri uri = Uri.parse(YOUTUBE_URI + videoID);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }

        Logger.info("<<<<<<<<<Fabula_PageActivity --- playYoutubeVideo --- End>>>>>>>>");
    }

    @Override
    public void next() {

    }

    @Override
    public void previous() {

    }

    // unregister sensor listener
    private void unregisterSensors() {

        try {
            if (mViewsShake != null && !mViewsShake.isEmpty()) {
                for (int i = 0; i < mViewsShake.size(); i++) {
                    if (mViewsShake.get(i) instanceof GravityBox) {
                        ((GravityBox) mViewsShake.get(i)).stopSimulation();
                    }
                }
                mViewsShake = null;
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Final release of all audio players, also reached when the activity is destroyed without
        // back being pressed.
        mp3Loader.clearAll();
    }

    @Override
    public void sprite(View v) {

        // Views of any other type are ignored.
        if (v instanceof SpriteImageView) {
            SpriteImageView view = (SpriteImageView) v;
            view.startAnimation();
        }
    }


    // series of functions to handle dynamic assert file

    public String jsonFileToString() {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String temp;
        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open(FILE_NAME)));
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
        } catch (IOException e) {
            Logger.logStackTrace(e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Logger.logStackTrace(e);
            }
        }
        return sb.toString();
    }

    /**
     * Starts the effect named by each layer's page action on that layer's first child. Bounce and
     * float check the child's type; vibrate and sprite do not. Any exception is caught once for
     * the whole loop, so a failing layer also skips the layers after it.
     */
    public void applyOnPageLoadEffects(final Page mPage,
                                       final int position) {
        if (mPage != null) {
            try {
                PageBean tempPage = mPage.getPageBean();
                if (tempPage != null) {
                    // The layer list is sized once, so it must not change while the effects start.
                    for (int i = 0, count = tempPage.getLayers().size(); i < count; i++) {
                        Layer layer = tempPage.getLayers().get(i);
                        if (layer != null && layer.getPageAction() != null) {
                            if (layer.getPageAction().equals(vibrate)) {
                                View v = layer.getChildAt(0);
                                vibrate(v);
                            } else if (layer.getPageAction().equals(bounce)) {
                                if (layer.getChildAt(0) instanceof BounceView) {
                                    BounceView v = (BounceView) layer.getChildAt(0);
                                    v.startSimulation();
                                }
                            } else if (layer.getPageAction().equals(sprite)) {
                                Logger.info("sprite---action");
                                SpriteImageView v = (SpriteImageView) layer.getChildAt(0);
                                v.startAnimation();
                            } else if (layer.getPageAction().equals(sfloat)) {
                                if (layer.getChildAt(0) instanceof SimulateView) {
                                    SimulateView v = (SimulateView) layer.getChildAt(0);
                                    v.startSimulation();
                                }
                            } else if (layer.getPageAction().equals(audio)) {
                                // Each layer with the audio action plays the page's whole voice
                                // URL list, building paths from that layer's page id.
                                List<String> urls = mPage.getVoiceUrls();
                                if (urls != null) {
                                    for (String url : urls) {
                                        // No view is passed, because playSound does not use it.
                                        playSound(null, url, layer.getpageId());
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }
    }

    public void increasePageNumber(int position) {
        if (pageNumber != null) {
            // Callers pass a 1-based number.
            pageNumber.setText(String.valueOf(position));
        }
    }

    /**
     * The left hint starts at once, and all three timers start together. With a left duration D of
     * 1500 ms, top replaces left at 1.5 s, right replaces top at 3.5 s, and right is hidden at 5.5
     * s. The 1000 ms tick interval is not used.
     */
    private void perfomTapAnimation() {
        int leftAnimDuration = initiateTapAnimation(R.id.tap_layout_left,
                R.id.tap_finger_left, leftTapAnimation);
        Log.e("frame", "duration time = " + leftAnimDuration);
        mTapLeft = new CountDownTimer(leftAnimDuration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideTapHint(R.id.tap_layout_left);
                startTapAnimation(R.id.tap_layout_top, R.id.tap_finger_top,
                        topTapAnimation);
            }
        };
        mTapLeft.start();

        mTapTop = new CountDownTimer(leftAnimDuration + 2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideTapHint(R.id.tap_layout_top);
                startTapAnimation(R.id.tap_layout_right, R.id.tap_finger_right,
                        rightTapAnimation);
            }
        };
        mTapTop.start();

        mTapRight = new CountDownTimer(leftAnimDuration + 4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideTapHint(R.id.tap_layout_right);
            }
        };
        mTapRight.start();

    }

    /**
     * Shows the layout and posts the animation start to the finger view's queue, so it runs once
     * the view is attached. It returns the total frame duration, which sets the timer lengths.
     * Unlike startTapAnimation, it does not check the cancel flag.
     */
    private int initiateTapAnimation(int tapLayout, int tapFinger,
                                     final AnimationDrawable tapAnimation) {
        int duration = 0;
        if (tapLayout > 0) {
            findViewById(tapLayout).setVisibility(View.VISIBLE);
        }
        if (tapAnimation != null && tapFinger > 0) {
            findViewById(tapFinger).post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tapAnimation != null) {
                                tapAnimation.start();
                            }
                        }
                    });
                }
            });
        }
        if (tapAnimation != null) {
            // Sums the frame durations, for example 15 frames of 100 ms give 1500.
            for (int i = 0; i < tapAnimation.getNumberOfFrames(); i++) {
                duration = duration + tapAnimation.getDuration(i);
            }
        }
        return duration;
    }

    /**
     * Same hint chain as perfomTapAnimation, but on a fixed 2, 4 and 6 second schedule starting
     * with leftAnimation.
     */
    private void showTapHint() {
        startTapAnimation(R.id.tap_layout_left, R.id.tap_finger_left,
                leftAnimation);
        mTapLeft = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideTapHint(R.id.tap_layout_left);
                startTapAnimation(R.id.tap_layout_top, R.id.tap_finger_top,
                        topTapAnimation);
            }
        };
        mTapLeft.start();

        mTapTop = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideTapHint(R.id.tap_layout_top);
                startTapAnimation(R.id.tap_layout_right, R.id.tap_finger_right,
                        rightTapAnimation);
            }
        };
        mTapTop.start();

        mTapRight = new CountDownTimer(6000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideTapHint(R.id.tap_layout_right);
            }
        };
        mTapRight.start();

    }

    private AnimationDrawable getTapAnimation(int tapFinger) {
        AnimationDrawable animation = new AnimationDrawable();
        // The finger view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animation = (AnimationDrawable) findViewById(tapFinger).getBackground();
        return animation;
    }

    private void hideTapHint(int layout) {
        findViewById(layout).setVisibility(View.GONE);
    }

    /**
     * While not cancelled, shows the layout and loops the animation. Once the cancel flag is set,
     * a timer that fires late cancels all three timers and hides all three hint layouts instead.
     */
    private void startTapAnimation(int layout, int tapFinger,
                                   AnimationDrawable tapAnimation) {
        if (!isCancelled()) {
            if (layout > 0) {
                findViewById(layout).setVisibility(View.VISIBLE);
            }
            if (tapAnimation != null && layout > 0) {
                tapAnimation.setOneShot(false);
                tapAnimation.start();
            }
        } else {
            if (mTapLeft != null) {
                mTapLeft.cancel();
            }
            if (mTapTop != null) {
                mTapTop.cancel();
            }
            if (mTapRight != null) {
                mTapRight.cancel();
            }
            findViewById(R.id.tap_layout_left).setVisibility(View.GONE);
            findViewById(R.id.tap_layout_top).setVisibility(View.GONE);
            findViewById(R.id.tap_layout_right).setVisibility(View.GONE);
        }
    }

    private void startRippleAnimation(int layout, final int ripple1,
                                      final int ripple2) {
        // Starts ripple1 now and ripple2 one second later. Each view gets its own Animation
        // instance, so their timings stay independent.
        findViewById(layout).setVisibility(View.VISIBLE);
        final Animation rippleAnim = AnimationUtils.loadAnimation(this,
                R.anim.ripple_animation);
        ((ImageView) findViewById(ripple1)).startAnimation(rippleAnim);
        final Animation rippleAnim2 = AnimationUtils.loadAnimation(this,
                R.anim.ripple_animation);
        CountDownTimer rippleTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                ((ImageView) findViewById(ripple2)).startAnimation(rippleAnim2);
            }
        };
        rippleTimer.start();
    }

    public boolean isCancelled() {
        // Set true by viewFlipped on any page other than index 1; startTapAnimation reads it.
        return isCancelled;
    }

    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }


    private boolean isCancelled = false;

    /**
     * Sizes the buffer from available() and reads once, decoding as UTF-8. On an IO error it
     * returns null, while jsonFileToString returns a string.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("559657e04915410819153dba.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Orders pages by numeric pageNo, so "9" comes before "10". Null objects, missing keys or
     * parse failures compare as equal (0), which leaves those pages where the stable sort finds
     * them.
     */
    public class MyJSONObjectComparable implements Comparator<JSONObject> {

        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int res = 0;
            int lhs1;
            int rhs1;
            if (lhs != null && rhs != null) {
                if (lhs.has("pageNo") && rhs.has("pageNo")) {
                    try {
                        String lhsid1 = lhs.getString("pageNo");
                        lhs1 = Utils.parseInt(lhsid1);
                        String rhsid1 = rhs.getString("pageNo");
                        rhs1 = Utils.parseInt(rhsid1);

                        if (lhs1 > rhs1) {
                            res = 1;
                        } else {
                            if (lhs1 == rhs1) {
                                res = 0;
                            } else {
                                res = -1;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logStackTrace(e);
                    } catch (Exception e) {
                        Logger.logStackTrace(e);
                    }
                }
            }
            return res;
        }

    }
}
