/*
 * Robolectric tests for the notifications feed, push handling, the daily digest, shared links and
 * the offline download broadcast, run against a fresh StubServer per test. Each test first changes
 * the server's state through Tests.call, then builds activities and polls with Tests.waitUntil.
 * The polling stops when background work appears in a view, in the notification manager's shadow
 * or in the server's request log. setUp runs before every test and stores u1 as the signed-in
 * user, so the feed and notifications are read from u1's side unless a test changes it.
 */
package com.braletra.smacx.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.dailydigest.DailyDigestActivity;
import com.braletra.smacx.feed.fragments.MyFeedFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.stream.AppChildActivity;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.Tests;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.StubServer;

/** The notifications feed, push notifications, the daily digest and the poll deep link. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {com.velbevel.bulbul.DownloadHost.LegacyStorageRequest.class,
        com.velbevel.bulbul.DownloadHost.Manager.class})
public class FeedTest {

    // Replaced in every setUp, so request-log counts and stored data start from the seed in each
    // test.
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = Tests.freshServer();
        app = RuntimeEnvironment.getApplication();
        // Most tests rely on u1 being signed in; the digest test clears this before its own login.
        AppPropertiesUtil.setUserID(app, "u1");
    }

    /** u2 comments on u1's book or poll through the server; returns the comment id. */
    private static String commentAsU2(String target, String text) throws Exception {
        // Posts straight to the stub backend as u2 rather than through the UI, and returns the
        // comment_id field of the server's JSON answer.
        return Tests.call("POST", "https://app-backend.example/api/v1/asset/comment/create",
                new JSONObject().put("root_asset_id", target).put("user_id", "u2").put("text", text).toString()).getString("comment_id");
    }

    /**
     * Sends the broadcast a push would. Once it is sent to NotificationsReceiver, that receiver is
     * unregistered: Robolectric also hands the app's explicit broadcasts to AlertReceiver (same
     * action) to any receiver whose filter has that action, which a device does not.
     */
    private void push(Intent intent) {
        app.sendBroadcast(intent);
        // Runs after sendBroadcast, so the broadcast has already reached every matching receiver;
        // removing NotificationsReceiver only affects later broadcasts in the same test.
        for (android.content.BroadcastReceiver r : shadowOf((android.app.Application) app).getReceiversForIntent(intent)) {
            if (r instanceof com.braletra.smacx.notification.NotificationsReceiver) {
                app.unregisterReceiver(r);
            }
        }
    }

    private static StreamActivity home() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(StreamActivity.class).setup().get();
    }

    private static Fragment shown(android.support.v4.app.FragmentActivity activity, int container) {
        // Returns null when the container holds nothing; callers test with instanceof, which is
        // false for null.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The details screen that activity shows in container, once it shows the cue with that id. */
    private static void waitForDetails(android.support.v4.app.FragmentActivity activity, int container, String id) {
        Tests.waitUntil("the details of " + id, () -> {
            Fragment f = shown(activity, container);
            // All three checks are needed, because the fragment can be attached before its view
            // exists, before its cue has loaded, or while it shows a different cue.
            return f instanceof StreamDetailsFragment && f.getView() != null
                    && ((StreamDetailsFragment) f).getmCueBean() != null
                    && id.equals(((StreamDetailsFragment) f).getmCueBean().getCueId());
        });
    }

    /** A finger drags the list up by 300 px and stops before lifting. */
    private static void dragUp(View list) {
        // Uses one down time for every event, so all the events form a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Starts 80% of the way down, so both moves stay inside the view; with a height of 1000 px
        // the finger goes from 800 to 650 and then to 500.
        float y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        // Repeats the last position 480 ms later, so the velocity is about zero at lift and the
        // list stops instead of flinging.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    public void feedShowsServerItemsPagesOnAndOpensTheCommentedBook() throws Exception {
        // 22 comments, together with the vote and the seeded announcement, make 24 feed items; the
        // waits below show that a page holds 20 of them.
        for (int i = 0; i < 22; i++) {
            commentAsU2("book02", "comment " + i);
        }
        // then Ravi votes on u1's poll c2 again: the newest item
        Tests.call("GET", "https://backend.example/api/v1/poll/o5/by/u2", null);
        StreamActivity stream = home();
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        // Drawer position 2 opens MyFeedFragment, as the wait below checks; the same view is
        // passed again as the item id.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);

        Tests.waitUntil("the first page of the feed", () -> {
            Fragment f = shown(stream, R.id.fragment_container);
            return f instanceof MyFeedFragment && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.my_feed_list)).getAdapter().getItemCount() == 20;
        });
        RecyclerView list = (RecyclerView) shown(stream, R.id.fragment_container).getView().findViewById(R.id.my_feed_list);
        Tests.waitUntil("the rows", () -> list.getChildCount() > 0);
        // Row 0 holds the newest item, so the vote made last appears first.
        assertEquals("Ravi Kumar voted on your poll",
                ((TextView) list.getChildAt(0).findViewById(R.id.my_feed_text)).getText().toString());

        // 22 comments, 1 vote and 1 announcement: the second page has 4 items, the seed's announcement last
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() == 20; i++) {
            dragUp(list);
            Tests.waitUntil("the drag to settle", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }
        Tests.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 24);
        // Exactly two feed requests, one per page, show that the extra drags did not refetch pages
        // that were already loaded.
        assertEquals(2, server.requestLog().stream().filter(r -> r.contains("/notification/feed/user/u1")).count());

        list.scrollToPosition(0);
        Tests.waitUntil("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        Intent next = shadowOf(stream).getNextStartedActivity();
        assertEquals(AppChildActivity.class.getName(), next.getComponent().getClassName());
        AppChildActivity child = Robolectric.buildActivity(AppChildActivity.class, next).setup().get();
        // The newest row is the vote on c2, so its screen opens c2's details inside
        // AppChildActivity.
        waitForDetails(child, R.id.app_child_container, "c2");

        // the poll deleted by its owner since: the row's screen says so instead of loading for ever
        Tests.call("POST", "https://api.example/api/v1/cue/delete", "{\"id\":\"c2\",\"user_id\":\"u1\"}");
        // Starts a new activity from the same intent, so the cue is fetched again after the
        // delete.
        AppChildActivity gone = Robolectric.buildActivity(AppChildActivity.class, next).setup().get();
        Tests.waitUntil("the message", () -> gone.findViewById(R.id.app_child_message).getVisibility() == View.VISIBLE);
        // The progress view must be hidden as well as the message shown.
        assertEquals(View.GONE, gone.findViewById(R.id.app_child_progress).getVisibility());
    }

    @Test
    public void commentPushPostsNotificationWhoseTapOpensThePollDetails() throws Exception {
        String commentId = commentAsU2("c2", "Rain, for the puddles");
        // The action string and the asset_id and comment_id extras make up the payload that the
        // receiver reads.
        Intent push = new Intent("com.velbevel.bulbulCOMMENT").putExtra("asset_id", "c2")
                .putExtra("comment_id", commentId);
        push(push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Tests.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The receiver fetched the comment by its id before it posted the notification.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.contains("/comment/" + commentId)));

        // getSavedIntent gives the intent wrapped in the PendingIntent, so the test can launch
        // what a tap would launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StreamActivity.class.getName(), tap.getComponent().getClassName());
        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, tap).setup().get();
        waitForDetails(stream, R.id.fragment_container, "c2");
    }

    @Test
    public void digestNotificationOpensTheThreeListsAfterSignIn() throws Exception {
        // a new account that voted on c1 and has no poll of her own signs in on the login screen
        String me = Tests.call("POST", "https://app-backend.example/api/v1/profile/user",
                "{\"email_id\":\"devi@example.com\",\"password\":\"devi1234\"}").getString("user_id");
        Tests.call("GET", "https://backend.example/api/v1/poll/o3/by/" + me, null);
        // Clearing the id starts the home screen signed out, so the login fragment can be shown
        // and used.
        AppPropertiesUtil.setUserID(app, null);
        StreamActivity stream = home();
        stream.showLoginFragment(0, false);
        View login = Tests.shown(stream, com.velbevel.bulbul.LoginFragment.class).getView();
        ((android.widget.EditText) login.findViewById(R.id.editText_mobile_emaail)).setText("devi@example.com");
        ((android.widget.EditText) login.findViewById(R.id.editText_password)).setText("devi1234");
        login.findViewById(R.id.button_login).performClick();
        // A successful login stores the new account's id.
        Tests.waitUntil("signed in", () -> me.equals(AppPropertiesUtil.getUserID(app)));
        push(new Intent("com.velbevel.bulbulDIGEST").putExtra("announcement_message", "Your day"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Tests.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DailyDigestActivity.class.getName(), tap.getComponent().getClassName());

        Activity digest = Robolectric.buildActivity(DailyDigestActivity.class, tap).setup().get();
        int[] lists = {R.id.rv_polls_of_interest, R.id.rv_recently_added, R.id.rv_your_polls};
        // she voted on c1; c1 and c2 are public; she owns none
        int[] expected = {1, 2};
        Tests.waitUntil("the three lists", () -> {
            for (int i = 0; i < 2; i++) {
                RecyclerView rv = (RecyclerView) digest.findViewById(lists[i]);
                if (rv.getAdapter() == null || rv.getAdapter().getItemCount() != expected[i]) {
                    return false;
                }
            }
            return digest.findViewById(R.id.tv_no_3).getVisibility() == View.VISIBLE;
        });
        assertNull(((RecyclerView) digest.findViewById(lists[2])).getAdapter());
        // The progress bar goes away only once all three answers have arrived.
        assertNotEquals(View.VISIBLE, digest.findViewById(R.id.progress_bar).getVisibility());

        // with the public polls gone every answer is empty, so the last one to come is empty too
        Tests.call("POST", "https://api.example/api/v1/cue/delete", "{\"id\":\"c1\",\"user_id\":\"u2\"}");
        Tests.call("POST", "https://api.example/api/v1/cue/delete", "{\"id\":\"c2\",\"user_id\":\"u1\"}");
        // A new activity from the same tap intent makes fresh requests, which now see no public
        // polls.
        Activity empty = Robolectric.buildActivity(DailyDigestActivity.class, tap).setup().get();
        int[] noItems = {R.id.tv_no_1, R.id.tv_no_2, R.id.tv_no_3};
        Tests.waitUntil("three empty answers", () -> java.util.Arrays.stream(noItems)
                .allMatch(id -> empty.findViewById(id).getVisibility() == View.VISIBLE));
        assertNotEquals(View.VISIBLE, empty.findViewById(R.id.progress_bar).getVisibility());
        // Finishes the home activity built for the login.
        stream.finish();
    }

    @Test
    public void sharedPollLinkOpensItsDetails() throws Exception {
        // The server returns the share link under result.url; the link is then resolved like a
        // browser tap.
        String shared = Tests.call("GET", "https://backend.example/api/v1/cue2/c1/u1", null).getJSONObject("result").getString("url");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(shared))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(link, 0);
        // Exactly one activity in the manifest must claim the link, or the system would show a
        // chooser.
        assertEquals(1, handlers.size());
        // Makes the intent explicit with the resolved handler, which is the same class that is
        // built below.
        link.setClassName(app, handlers.get(0).activityInfo.name);
        android.support.v4.app.FragmentActivity page = (android.support.v4.app.FragmentActivity)
                Robolectric.buildActivity(activityClass(handlers.get(0).activityInfo.name), link).setup().get();
        waitForDetails(page, R.id.fragment_container, "c1");
    }

    @Test
    public void offlineBroadcastMarksRunningDownloadFailed() {
        AppPropertiesUtil.setLanguage(app, "english");
        // the device's storage is there
        com.velbevel.bulbul.DownloadHost.mountStorage();
        StreamActivity stream = home();
        Tests.waitUntil("the book list", () -> {
            Fragment f = shown(stream, R.id.fragment_container);
            return f != null && f.getView() != null && f.getView().findViewById(R.id.lvBooks) != null
                    && ((ListView) f.getView().findViewById(R.id.lvBooks)).getAdapter() != null
                    && ((ListView) f.getView().findViewById(R.id.lvBooks)).getAdapter().getCount() > 0;
        });
        ListView books = (ListView) shown(stream, R.id.fragment_container).getView().findViewById(R.id.lvBooks);
        // Stays -1 if book01 is absent; the loop keeps the last matching row.
        int row = -1;
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            if ("book01".equals(((com.braletra.smacx.app.model.StreamBean) books.getAdapter().getItem(i)).getCueId())) {
                row = i;
            }
        }
        // getView builds a new row for that position rather than using the one on screen, then
        // clicks its download button.
        books.getAdapter().getView(row, null, books).findViewById(R.id.ivDwnldOrBuy).performClick();
        com.velbevel.bulbul.SMACxApplication application = (com.velbevel.bulbul.SMACxApplication) stream.getApplication();
        Tests.waitUntil("the download to start",
                () -> application.getDownloadZipManagerInstance().getCurrentDownloadsCount() == 1);
        assertEquals(com.braletra.smacx.app.util.constants.Constants.ZipDownloadStatus.DOWNLOADING,
                application.getSharedInteger("book01"));

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; the CONNECTIVITY_ACTION broadcast tells the app's
        // receivers about it.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Tests.waitUntil("the download to be marked failed",
                () -> application.getDownloadZipManagerInstance().getCurrentDownloadsCount() == 0);
        // The book's stored status goes back to YET_TO_BE, the same status as a book that was
        // never started.
        assertEquals(com.braletra.smacx.app.util.constants.Constants.ZipDownloadStatus.YET_TO_BE,
                application.getSharedInteger("book01"));
    }

    @Test
    public void announcementRowShowsTheServersAnnouncement() {
        StreamActivity stream = home();
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        // With no other activity, the seeded announcement is the feed's only row.
        Tests.waitUntil("the feed's one row", () -> {
            Fragment f = shown(stream, R.id.fragment_container);
            return f instanceof MyFeedFragment && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.my_feed_list)).getChildCount() == 1;
        });
        RecyclerView list = (RecyclerView) shown(stream, R.id.fragment_container).getView().findViewById(R.id.my_feed_list);
        ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Tests.waitUntil("the announcement text", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && "New books every week!".equals(
                    ((TextView) d.findViewById(R.id.feed_announcement_text)).getText().toString());
        });
        // The dialog's text must come from the server's announcement list.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.contains("/announcement/list")));
    }

    @Test
    public void commentPushForUnknownCommentPostsNothing() throws Exception {
        push(new Intent("com.velbevel.bulbulCOMMENT").putExtra("asset_id", "book02").putExtra("comment_id", "cm999"));
        // First waits until the lookup has surely run, so a failed request cannot pass only
        // because it never happened.
        Tests.waitUntil("the comment lookup", () -> server.requestLog().stream().anyMatch(r -> r.contains("/comment/cm999")));
        // Then runs the main looper ten times, 50 ms apart (about 500 ms in all), giving any late
        // post time to happen before the count of zero is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            // The cast is unchecked; a missing class becomes an AssertionError, so the test fails
            // instead of throwing a checked exception.
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
