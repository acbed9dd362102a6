/*
 * Walks the app from a launcher start through the tour, language choice, the book list, the
 * drawer, a book's details, its download and unzip, and two reader pages, saving a numbered PNG of
 * each screen. The app opens every screen itself. The test only builds each started activity, taps
 * views, and does the host's side of the download through DownloadHost. Each step waits with
 * Tests.waitUntil for the state it needs before its shot. The order matters: storage is mounted
 * before the download request, and the request must be found before progress and complete are
 * called.
 */
package com.velbevel.bulbul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.braletra.smacx.app.util.constants.Constants;

import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.user.fragments.LaunguagesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the stand-in backend, then the app under Robolectric from its launcher
 * activity as a user's tap on the icon starts it. The host's part only is done here (the splash video
 * ends, a download the DownloadManager would do is done from the server); the screens are the ones the app opens itself. A PNG of each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi",
        shadows = {DownloadHost.LegacyStorageRequest.class, DownloadHost.Manager.class})
public class StartApp {

    // Grows by one per shot; its size before adding gives the next file number, so the first file
    // is 1-splash.png.
    private final List<String> reached = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Resets server data, the download folder and the app's singletons before the launch.
        Tests.freshServer();
        // Mounted before the app asks for a download, since the request shadow resolves its public
        // folder when the destination is set.
        DownloadHost.mountStorage();
        SplashScreenActivity splash = LaunchTest.launch();
        shot("splash", splash);
        Intent next = LaunchTest.endVideo(splash);

        TakeATour tour = Robolectric.buildActivity(TakeATour.class, next).setup().get();
        shot("tour", tour);
        android.support.v4.view.TCViewPager pager = (android.support.v4.view.TCViewPager) tour.findViewById(R.id.pager);
        pager.setCurrentItem(4, false);
        Tests.waitUntil("the last tour page", () -> tour.findViewById(R.id.imgGotIt) != null);
        shot("tour-last-page", tour);
        tour.findViewById(R.id.imgGotIt).performClick();

        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class,
                shadowOf(tour).getNextStartedActivity()).setup().get();
        Tests.waitUntil("the language list", () -> {
            Fragment f = current(stream);
            // Child count rather than adapter count is checked, so the rows are laid out before
            // the screenshot.
            return f instanceof LaunguagesFragment && f.getView() != null
                    && ((ListView) f.getView().findViewById(R.id.lang_list)).getChildCount() > 0;
        });
        shot("languages", stream);
        ListView languages = (ListView) current(stream).getView().findViewById(R.id.lang_list);
        // Row 0 is chosen, then Done stores the choice and the app moves on to the book list.
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        current(stream).getView().findViewById(R.id.nav_done).performClick();

        Tests.waitUntil("the book list", () -> current(stream) instanceof AssetsFragment
                && current(stream).getView() != null
                && ((ListView) current(stream).getView().findViewById(R.id.lvBooks)).getChildCount() > 0);
        shot("home-books", stream);
        stream.openDrawer();
        // the drawer slides on as frames are drawn, as a screen draws them
        Tests.waitUntil("the drawer slid in", () -> frame(stream) != null
                && stream.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        shot("home-drawer", stream);
        // Closed before a book is tapped so the list is in front again.
        stream.mDrawerLayout.closeDrawers();

        // a book: its details, then download there (the host doing the DownloadManager's part), unzip, read
        ListView books = (ListView) current(stream).getView().findViewById(R.id.lvBooks);
        // The tap opens a pager whose current page is the details fragment that detailsPage
        // returns.
        books.getChildAt(0).findViewById(R.id.rlBookParent).performClick();
        View details = Tests.detailsPage(stream).getView();
        shot("book-details", stream);
        details.findViewById(R.id.download).performClick();
        // The app builds its request after the tap and possibly off the main thread, so the
        // manager is polled until it holds one.
        Tests.waitUntil("the download request", () -> DownloadHost.latestRequest() >= 0);
        // 400 of 1000 bytes; the wait below expects the bar at 400 * 100 / 1000 = 40.
        DownloadHost.progress(DownloadHost.latestRequest(), 400, 1000);
        Tests.waitUntil("the bar at 40", () -> ((ProgressBar) details.findViewById(R.id.progressbar)).getProgress() == 40);
        shot("book-details-downloading", stream);
        // With no broken bytes, the book's file is fetched from the server URL into the
        // destination and the completion broadcast is sent.
        DownloadHost.complete(DownloadHost.latestRequest(), DownloadManager.STATUS_SUCCESSFUL, null);
        // Unzipping runs on the app's own threads, so the wait is for READY_2_USE under the key
        // book01.
        Tests.waitUntil("the book unzipped", () -> ((SMACxApplication) stream.getApplication())
                .getSharedInteger("book01") == Constants.ZipDownloadStatus.READY_2_USE);
        // Back leaves the details pager for the book list, whose first row is then used for
        // reading.
        stream.onBackPressed();
        Tests.waitUntil("the book list again", () -> current(stream) instanceof AssetsFragment
                && ((ListView) current(stream).getView().findViewById(R.id.lvBooks)).getChildCount() > 0);
        shot("home-book-downloaded", stream);
        ((ListView) current(stream).getView().findViewById(R.id.lvBooks)).getChildAt(0)
                .findViewById(R.id.ivRead).performClick();
        // The reader is built from the intent the read tap started.
        PageActivity reader = Robolectric.buildActivity(PageActivity.class,
                shadowOf(stream).getNextStartedActivity()).setup().get();
        Tests.waitUntil("page 1", () -> "1".equals(((TextView) reader.findViewById(R.id.page_number)).getText().toString()));
        shot("reader-page-1", reader);
        FlipViewController flip = (FlipViewController) reader.findViewById(R.id.flipView);
        // One swipe from x 600 to x 100 at y 300 over 100 ms: down, move and up share one down
        // time, and the wait below expects page 2 after it.
        long t = SystemClock.uptimeMillis();
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 350, 300, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        Tests.waitUntil("page 2", () -> "2".equals(((TextView) reader.findViewById(R.id.page_number)).getText().toString()));
        shot("reader-page-2", reader);

        // Prints every screen shot, in order, with the class of its activity.
        System.out.println("Screens reached: " + String.join(", ", reached));
    }

    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void shot(String name, Activity activity) throws Exception {
        // Drawn the same way as the drawer wait above, so the file shows the frame that wait
        // checked.
        Bitmap bitmap = frame(activity);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The name is the next number and then the step, so the third shot is
        // 3-tour-last-page.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, (reached.size() + 1) + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        reached.add(name + " (" + activity.getClass().getSimpleName() + ")");
    }

    /** The activity's window laid out on a 1080x1920 screen and drawn once. */
    private static Bitmap frame(Activity activity) {
        // The decor view is the window's root, so the whole window is drawn, not only the
        // activity's content.
        View decor = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        // EXACTLY specs force the 1080x1920 size whatever the views ask for; each call measures
        // and lays out the whole tree again, including the calls made inside waits.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
