package com.braletra.smacx.feed;

import static org.junit.Assert.assertEquals;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.StubServer;

/** The notifications feed, push notifications, the daily digest and the poll deep link. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {com.velbevel.bulbul.DownloadHost.LegacyStorageRequest.class,
        com.velbevel.bulbul.DownloadHost.Manager.class})
public class FeedTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = Tests.freshServer();
        app = RuntimeEnvironment.getApplication();
        AppPropertiesUtil.setUserID(app, "u1");
    }

    /** u1 signs in on the server; the app keeps the session as its login does. */
    private void signInU1() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://app-backend.example/api/v1/user/action/signin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("email", "asha@example.com").put("password", "secret123")
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        String cookie = c.getHeaderField("Set-Cookie");
        AppPropertiesUtil.setSessionID(app, cookie.substring("sessionId=".length(), cookie.indexOf(';')));
    }

    /** u2 comments on u1's book through the server; returns the comment id. */
    private static String commentAsU2(String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://app-backend.example/api/v1/asset/comment/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("root_asset_id", "book02").put("user_id", "u2").put("text", text)
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8")).getString("comment_id");
    }

    /**
     * Sends the broadcast a push would. Once it is sent to NotificationsReceiver, that receiver is
     * unregistered: Robolectric also hands the app's explicit broadcasts to AlertReceiver (same
     * action) to any receiver whose filter has that action, which a device does not.
     */
    private void push(Intent intent) {
        app.sendBroadcast(intent);
        for (android.content.BroadcastReceiver r : shadowOf((android.app.Application) app).getReceiversForIntent(intent)) {
            if (r instanceof com.braletra.smacx.notification.NotificationsReceiver) {
                app.unregisterReceiver(r);
            }
        }
    }

    private static StreamActivity home() {
        return Robolectric.buildActivity(StreamActivity.class).setup().get();
    }

    private static Fragment shown(android.support.v4.app.FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The details screen that activity shows in container, once it shows the cue with that id. */
    private static void waitForDetails(android.support.v4.app.FragmentActivity activity, int container, String id) {
        Tests.waitUntil("the details of " + id, () -> {
            Fragment f = shown(activity, container);
            return f instanceof StreamDetailsFragment && f.getView() != null
                    && ((StreamDetailsFragment) f).getmCueBean() != null
                    && id.equals(((StreamDetailsFragment) f).getmCueBean().getCueId());
        });
    }

    /** A finger drags the list up by 300 px and stops before lifting. */
    private static void dragUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    public void feedShowsServerItemsPagesOnAndOpensTheCommentedBook() throws Exception {
        for (int i = 0; i < 22; i++) {
            commentAsU2("comment " + i);
        }
        StreamActivity stream = home();
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);

        Tests.waitUntil("the first page of the feed", () -> {
            Fragment f = shown(stream, R.id.fragment_container);
            return f instanceof MyFeedFragment && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.my_feed_list)).getAdapter().getItemCount() == 20;
        });
        RecyclerView list = (RecyclerView) shown(stream, R.id.fragment_container).getView().findViewById(R.id.my_feed_list);
        Tests.waitUntil("the rows", () -> list.getChildCount() > 0);
        assertEquals("Ravi Kumar commented on your post",
                ((TextView) list.getChildAt(0).findViewById(R.id.my_feed_text)).getText().toString());

        // 22 comments and 1 announcement: the second page has 3 items, the seed's announcement last
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() == 20; i++) {
            dragUp(list);
            Tests.waitUntil("the drag to settle", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }
        Tests.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 23);
        assertEquals(2, server.requestLog().stream().filter(r -> r.contains("/notification/feed/user/u1")).count());

        list.scrollToPosition(0);
        Tests.waitUntil("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        Intent next = shadowOf(stream).getNextStartedActivity();
        assertEquals(AppChildActivity.class.getName(), next.getComponent().getClassName());
        AppChildActivity child = Robolectric.buildActivity(AppChildActivity.class, next).setup().get();
        waitForDetails(child, R.id.app_child_container, "book02");
    }

    @Test
    public void commentPushPostsNotificationWhoseTapOpensTheBookDetails() throws Exception {
        String commentId = commentAsU2("What a lovely star");
        Intent push = new Intent("com.velbevel.bulbulCOMMENT").putExtra("asset_id", "book02")
                .putExtra("comment_id", commentId);
        push(push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Tests.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(server.requestLog().stream().anyMatch(r -> r.contains("/comment/" + commentId)));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StreamActivity.class.getName(), tap.getComponent().getClassName());
        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, tap).setup().get();
        waitForDetails(stream, R.id.fragment_container, "book02");
    }

    @Test
    public void digestNotificationOpensTheThreeLists() throws Exception {
        signInU1();
        StreamActivity stream = home();
        push(new Intent("com.velbevel.bulbulDIGEST").putExtra("announcement_message", "Your day"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Tests.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DailyDigestActivity.class.getName(), tap.getComponent().getClassName());

        Activity digest = Robolectric.buildActivity(DailyDigestActivity.class, tap).setup().get();
        int[] lists = {R.id.rv_polls_of_interest, R.id.rv_recently_added, R.id.rv_your_polls};
        // u1 voted on c1; c1 and c2 are public; u1 owns c2 and c3 and commented on c1
        int[] expected = {1, 2, 3};
        Tests.waitUntil("the three lists", () -> {
            for (int i = 0; i < 3; i++) {
                RecyclerView rv = (RecyclerView) digest.findViewById(lists[i]);
                if (rv.getAdapter() == null || rv.getAdapter().getItemCount() != expected[i]) {
                    return false;
                }
            }
            return true;
        });
        stream.finish();
    }

    @Test
    public void pollLinkOpensItsDetails() {
        String id = java.util.Base64.getEncoder().encodeToString("book02".getBytes(StandardCharsets.UTF_8));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://smacx-server.example/poll/" + id))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, handlers.size());
        link.setClassName(app, handlers.get(0).activityInfo.name);
        android.support.v4.app.FragmentActivity page = (android.support.v4.app.FragmentActivity)
                Robolectric.buildActivity(activityClass(handlers.get(0).activityInfo.name), link).setup().get();
        waitForDetails(page, R.id.fragment_container, "book02");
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
        int row = -1;
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            if ("book01".equals(((com.braletra.smacx.app.model.StreamBean) books.getAdapter().getItem(i)).getCueId())) {
                row = i;
            }
        }
        books.getAdapter().getView(row, null, books).findViewById(R.id.ivDwnldOrBuy).performClick();
        com.velbevel.bulbul.SMACxApplication application = (com.velbevel.bulbul.SMACxApplication) stream.getApplication();
        Tests.waitUntil("the download to start",
                () -> application.getDownloadZipManagerInstance().getCurrentDownloadsCount() == 1);
        assertEquals(com.braletra.smacx.app.util.constants.Constants.ZipDownloadStatus.DOWNLOADING,
                application.getSharedInteger("book01"));

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Tests.waitUntil("the download to be marked failed",
                () -> application.getDownloadZipManagerInstance().getCurrentDownloadsCount() == 0);
        assertEquals(com.braletra.smacx.app.util.constants.Constants.ZipDownloadStatus.YET_TO_BE,
                application.getSharedInteger("book01"));
    }

    @Test
    public void announcementRowShowsTheServersAnnouncement() {
        StreamActivity stream = home();
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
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
        assertTrue(server.requestLog().stream().anyMatch(r -> r.contains("/announcement/list")));
    }

    @Test
    public void commentPushForUnknownCommentPostsNothing() throws Exception {
        push(new Intent("com.velbevel.bulbulCOMMENT").putExtra("asset_id", "book02").putExtra("comment_id", "cm999"));
        Tests.waitUntil("the comment lookup", () -> server.requestLog().stream().anyMatch(r -> r.contains("/comment/cm999")));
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
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
