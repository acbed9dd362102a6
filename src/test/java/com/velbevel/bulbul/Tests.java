/*
 * Shared helpers for the Robolectric tests. freshServer prepares each test's StubServer and
 * rebinds app singletons to the current Application. waitUntil pumps the main looper while the
 * app's own threads work, a group of helpers opens and finds screens, and call talks to the server
 * over HTTP. Tests call freshServer first, since it also clears the download folder and the
 * running-download maps that earlier tests left. Those maps are recorded in JVM system properties
 * because each Robolectric sandbox loads its own copy of these classes, so a static field here
 * would not reach an earlier test's map.
 */
package com.velbevel.bulbul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DownloadZipWithManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubServer;

/** Test support: the stand-in backend and waiting for the app's background work. */
public final class Tests {

    /** JVM-wide (all Robolectric sandboxes) keys of the running download maps of the tests' apps. */
    private static final String RUNNING_DOWNLOADS = "test.app.running.downloads.";

    private Tests() {
    }

    /** Starts the stand-in backend (once) and puts its seed state back; removes the app's download folder. */
    public static StubServer freshServer() {
        // start returns the running server; reset puts back its seed data for this test.
        StubServer server = StubServer.start();
        server.reset();
        // The app's public download folder is removed so no earlier test's book looks downloaded.
        deleteTree(new File("/sdcard/velbeVel"));
        hostHasNoPlayServices();
        // One process has one Application; under the test runner each test has its own, so the
        // app's singletons that hold it or its receivers are made anew for this test's Application.
        // An earlier test's app process has ended, as on a device: its download polling stops.
        for (Object key : System.getProperties().keySet().toArray()) {
            if (key.toString().startsWith(RUNNING_DOWNLOADS)) {
                ((Map<?, ?>) System.getProperties().remove(key)).clear();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Nulling the singleton field makes getInstance build an instance bound to this test's
        // Application.
        ReflectionHelpers.setStaticField(DownloadZipWithManager.class, "mInstance", null);
        DownloadZipWithManager downloads = DownloadZipWithManager.getInstance(app);
        // The Application's own reference is replaced too, so the app reaches the new instance
        // through it.
        ReflectionHelpers.setField(app, "mDownloadZipManager", downloads);
        Map<?, ?> running = ReflectionHelpers.getField(downloads, "dmIds");
        // The key ends in the map's identity hash, so each test's map gets its own entry for the
        // next freshServer to clear.
        System.getProperties().put(RUNNING_DOWNLOADS + System.identityHashCode(running), running);
        // LocalBroadcastManager keeps its instance in a static field; clearing it drops receivers
        // registered with an earlier Application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return server;
    }

    /** As on a device without Google Play services, binding to its advertising-id service fails. */
    public static void hostHasNoPlayServices() {
        // Declaring the action unbindable makes bindService fail for any intent with it.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        // Runs only tasks already due on the main looper; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits (at most 10 s) for the app's threads until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 10000 ms of wall time; each round pumps the main looper first, so
        // results posted by background threads are applied before the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // SystemClock.sleep moves Robolectric's clock 20 ms so delayed main-looper tasks come
            // due, and Thread.sleep gives the app's threads 20 ms of real time.
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** As after a first run: the tour seen and English chosen, so home opens straight away. */
    public static void tourSeenInEnglish(Context app) {
        // commit writes synchronously, so the next activity built reads both values.
        app.getSharedPreferences("takeAtourSharedPreferences", 0).edit().putBoolean("is_user_watch_take_tour", true).commit();
        app.getSharedPreferences("fabula_preferences", 0).edit().putString("user_language", "english").commit();
    }

    /** Stores the server's user id and name as a login does; returns the server's user. */
    public static Map<String, Object> signIn(StubServer server, String id) {
        Map<String, Object> u = server.user(id);
        Context app = RuntimeEnvironment.getApplication();
        AppPropertiesUtil.setUserID(app, id);
        // The stored name is the server's, so screens that show it match the server's data.
        AppPropertiesUtil.setUserName(app, (String) u.get("name"));
        return u;
    }

    // ---- the app's screens ------------------------------------------------------------------

    /** The home screen, started as the launcher's next screen starts it. */
    public static StreamActivity home() {
        return Robolectric.buildActivity(StreamActivity.class).setup().get();
    }

    /** The fragment in the activity's main container. */
    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the main container shows a fragment of this type with its view, and returns it. */
    public static <T extends Fragment> T shown(StreamActivity stream, Class<T> type) {
        // Both type and view are awaited, since a fragment is attached before its view is created.
        waitUntil(type.getSimpleName(), () -> type.isInstance(current(stream)) && current(stream).getView() != null);
        return type.cast(current(stream));
    }

    /** The page the book pager (opened by a tap on a book's card) shows now: the book's details. */
    public static com.braletra.smacx.cues.fragments.StreamDetailsFragment detailsPage(StreamActivity stream) {
        // getRegisteredFragment returns the fragment the adapter holds for the current item, and
        // the cast expects that page to be a StreamDetailsFragment.
        com.braletra.smacx.app.util.customcontrol.CustomViewPager pager = (com.braletra.smacx.app.util.customcontrol.CustomViewPager)
                shown(stream, com.braletra.smacx.cues.ViewPagerFragment.class).getView().findViewById(R.id.polls_view_pager);
        return (com.braletra.smacx.cues.fragments.StreamDetailsFragment)
                ((com.braletra.smacx.cues.adapters.ViewPageAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    /** Taps a row of the side drawer. */
    public static void drawerRow(StreamActivity stream, int position) {
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        // The row view comes from the adapter rather than getChildAt, so this works before the
        // list is laid out.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** The text of a TextView under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- the stand-in's state, read and set over its own API ----------------------------------

    /** Sends a request (with a JSON body when json is not null) and returns the JSON reply, an error's too. */
    public static JSONObject call(String method, String url, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and above is read from the error stream, so error replies are parsed as
            // JSON too; a body that is not JSON fails the call.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any I/O or JSON failure becomes an AssertionError that carries the URL.
            throw new AssertionError(url, e);
        }
    }

    static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children are removed first because a directory is deleted only when empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
