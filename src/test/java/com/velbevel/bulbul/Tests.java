package com.velbevel.bulbul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import android.support.v4.content.LocalBroadcastManager;

import com.braletra.smacx.http.DownloadZipWithManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.StubServer;

/** Test support: the stand-in backend and waiting for the app's background work. */
public final class Tests {

    private Tests() {
    }

    /** Starts the stand-in backend (once) and puts its seed state back; removes the app's download folder. */
    public static StubServer freshServer() {
        StubServer server = StubServer.start();
        server.reset();
        deleteTree(new File("/sdcard/velbeVel"));
        hostHasNoPlayServices();
        // One process has one Application; under the test runner each test has its own, so the
        // app's singletons that hold it or its receivers are made anew for this test's Application.
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DownloadZipWithManager.class, "mInstance", null);
        ReflectionHelpers.setField(app, "mDownloadZipManager", DownloadZipWithManager.getInstance(app));
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return server;
    }

    /** As on a device without Google Play services, binding to its advertising-id service fails. */
    public static void hostHasNoPlayServices() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits (at most 10 s) for the app's threads until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
