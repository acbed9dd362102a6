/*
 * Drives the app's book screens end to end under Robolectric. Each test builds the home activity
 * against a fresh stub server and finds a book's row through the list adapter. It taps that row's
 * buttons and plays the DownloadManager's side through DownloadHost, so the app's own download,
 * unzip, read and delete code runs. The helpers are meant to be chained in order: home waits for
 * the list, download requests and completes a transfer and then waits for READY_2_USE, and read
 * builds the reader that the row's button asked for. Results are checked in state that outlives
 * the views: the application's per-book download statuses, shared preferences and the files under
 * the download root.
 */
package com.velbevel.bulbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.factory.HotspotBox;
import com.braletra.smacx.app.util.factory.Page;
import com.braletra.smacx.app.util.factory.SpriteImageView;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.user.fragments.MemoryManageFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.StubServer;

/** The book jobs: list, download (the host doing the DownloadManager's part), unzip, read, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadHost.LegacyStorageRequest.class, DownloadHost.Manager.class})
public class BooksTest {

    // Stub backend for the current test; setUp replaces it, so each test starts from the same seed
    // and its request log holds only that test's calls.
    private StubServer server;
    // The Robolectric application, cast to SMACxApplication wherever a test reads download
    // statuses, read flags or the download manager.
    private Context app;

    // Runs before each test: storage is mounted before any download can write under the download
    // root, and English is chosen, whose list the tests expect to hold two books.
    @Before
    public void setUp() {
        server = Tests.freshServer();
        app = RuntimeEnvironment.getApplication();
        DownloadHost.mountStorage();
        AppPropertiesUtil.setLanguage(app, "english");
        // Sends Robolectric's log output to the console so app logs appear with test failures.
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    // ---- helpers: the home screen, its rows, the reader -----------------------------------------

    private static StreamActivity home(Intent intent, int books) {
        // setup() runs create, start and resume, but the list is filled later from the server, so
        // the helper polls until the adapter reports exactly the expected count.
        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, intent).setup().get();
        Tests.waitUntil(books + " books in the list", () -> {
            ListView list = bookList(stream);
            // A missing list or adapter counts as not ready yet rather than a failure, since the
            // fragment may not have built its view.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == books;
        });
        return stream;
    }

    private static ListView bookList(StreamActivity stream) {
        // Returns null while the container holds another fragment, such as the details page, or
        // the list fragment has no view yet; this lets callers poll on it.
        Fragment f = stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f instanceof AssetsFragment && f.getView() != null ? (ListView) f.getView().findViewById(R.id.lvBooks) : null;
    }

    /** The row the list draws for a book. */
    private static View row(StreamActivity stream, String bookId) {
        ListView list = bookList(stream);
        ListAdapter adapter = list.getAdapter();
        // Matches by cue id rather than position, so the server's order doesn't matter. getView
        // with a null convertView inflates and binds a fresh row on each call, so the row reflects
        // the book's status at that moment, but it is not the view attached to the list.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (bookId.equals(((StreamBean) adapter.getItem(i)).getCueId())) {
                return adapter.getView(i, null, list);
            }
        }
        // A missing book ends the test with its id instead of a null pointer further on.
        throw new AssertionError("no row for " + bookId);
    }

    // Statuses are held by the application, keyed by book id, not by the row, so they survive the
    // list binding its rows again.
    private Constants.ZipDownloadStatus status(String bookId) {
        return ((SMACxApplication) app).getSharedInteger(bookId);
    }

    /** Taps the book's download button and does the DownloadManager's part; waits for the unzip. */
    private void download(StreamActivity stream, String bookId) throws Exception {
        // Reads the newest request id before the tap, so the wait below sees this book's request
        // and not an earlier one.
        long before = DownloadHost.latestRequest();
        row(stream, bookId).findViewById(R.id.ivDwnldOrBuy).performClick();
        Tests.waitUntil("the download request", () -> DownloadHost.latestRequest() > before);
        // The status is already DOWNLOADING once the request exists, before any bytes are
        // reported.
        assertEquals(Constants.ZipDownloadStatus.DOWNLOADING, status(bookId));
        // Completes with success and passes no bytes of its own, unlike the broken-zip case below;
        // the unzip finishes later, hence the wait for READY_2_USE.
        DownloadHost.complete(DownloadHost.latestRequest(), DownloadManager.STATUS_SUCCESSFUL, null);
        Tests.waitUntil("the book unzipped", () -> status(bookId) == Constants.ZipDownloadStatus.READY_2_USE);
    }

    /** Taps the book's read button and starts the reader it opens; waits for page 1. */
    private static PageActivity read(StreamActivity stream, String bookId) {
        // The read button only asks for the reader through an intent; Robolectric starts nothing,
        // so the intent is taken from the shadow, checked and built by hand.
        row(stream, bookId).findViewById(R.id.ivRead).performClick();
        Intent intent = shadowOf(stream).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        PageActivity reader = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        // The page number view shows 1-based numbers, so "1" means the first page is shown.
        Tests.waitUntil("page 1", () -> "1".equals(pageNumber(reader)));
        return reader;
    }

    /** u1 has bought book02 (the paid one); she downloads it and opens the reader on page 1. */
    private PageActivity readBook02BoughtByU1() throws Exception {
        // Sign-in and the purchase come before the home screen is built, so its list is loaded
        // with them.
        signIn("u1");
        server.grantPurchase("u1", "book02");
        StreamActivity stream = home(null, 2);
        download(stream, "book02");
        return read(stream, "book02");
    }

    private static String pageNumber(PageActivity reader) {
        return ((TextView) reader.findViewById(R.id.page_number)).getText().toString();
    }

    private static void swipeToNextPage(PageActivity reader) {
        FlipViewController flip = (FlipViewController) reader.findViewById(R.id.flipView);
        // Drags from x 600 to x 100 over 100 ms, with a move in between, so the flip view sees a
        // right-to-left drag and turns forward. All three events share downTime t and form one
        // gesture.
        long t = SystemClock.uptimeMillis();
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 350, 300, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    private static Page shownPage(PageActivity reader) {
        FlipViewController flip = (FlipViewController) reader.findViewById(R.id.flipView);
        // The flip controller's selected view is the page on screen; the cast holds as long as its
        // adapter hands out Page views.
        return (Page) flip.getSelectedView();
    }

    private static void signIn(String userId) {
        AppPropertiesUtil.setUserID(RuntimeEnvironment.getApplication(), userId);
    }

    // ---- the jobs -----------------------------------------------------------------------------

    @Test
    public void bookListShowsTheServersBooksWithPriceBadges() {
        // In the seed, book01 is the free book and book02 the paid one.
        StreamActivity stream = home(null, 2);
        View milo = row(stream, "book01");
        View star = row(stream, "book02");
        assertEquals("Milo the Cat", ((TextView) milo.findViewById(R.id.asset_message)).getText().toString());
        assertEquals("A cat by the sea finds a friend.", ((TextView) milo.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals("The Wishing Star", ((TextView) star.findViewById(R.id.asset_message)).getText().toString());
        // the free book offers the download, the paid one the purchase
        assertEquals(R.drawable.download_book, shadowOf(((ImageView) milo.findViewById(R.id.ivDwnldOrBuy)).getDrawable()).getCreatedFromResId());
        // A book that is not downloaded hides its read button until the unzip is done.
        assertEquals(View.GONE, milo.findViewById(R.id.ivRead).getVisibility());
        assertEquals(R.drawable.free, shadowOf(milo.findViewById(R.id.price_badge).getBackground()).getCreatedFromResId());
        // Checks that the list was fetched from the server's stream endpoint.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.endsWith("/stream")));
    }

    @Test
    public void downloadFromDetailsShowsItsShareThenUnzipsAndReaderShowsPageOneThenPageTwo() throws Exception {
        StreamActivity stream = home(null, 2);
        // Tapping the card opens the details page rather than starting a download.
        row(stream, "book01").findViewById(R.id.rlBookParent).performClick();
        View details = Tests.detailsPage(stream).getView();
        details.findViewById(R.id.download).performClick();
        // ">= 0" suffices because no request existed before; with none made, latestRequest is -1,
        // as the purchase test asserts.
        Tests.waitUntil("the download request", () -> DownloadHost.latestRequest() >= 0);
        // Reports 400 of 1000 bytes, which on the bar's 0 to 100 scale is 400 * 100 / 1000 = 40.
        DownloadHost.progress(DownloadHost.latestRequest(), 400, 1000);
        android.widget.ProgressBar bar = (android.widget.ProgressBar) details.findViewById(R.id.progressbar);
        Tests.waitUntil("the bar at 40 of 100", () -> bar.isShown() && bar.getProgress() == 40);
        // A determinate bar shows that the app used the byte counts rather than a spinner.
        assertFalse(bar.isIndeterminate());
        DownloadHost.complete(DownloadHost.latestRequest(), DownloadManager.STATUS_SUCCESSFUL, null);
        Tests.waitUntil("the book unzipped", () -> status("book01") == Constants.ZipDownloadStatus.READY_2_USE);
        // Back from the details page to the list, which the rest of the test reads.
        stream.onBackPressed();
        Tests.waitUntil("the book list", () -> bookList(stream) != null);
        File root = new File(Constants.getDownloadRoot());
        // After the unzip, the book's folder holds its json and page assets, the zip is removed,
        // and the manager's running count is back to 0.
        assertTrue(new File(root, "book01/book01.json").isFile());
        assertTrue(new File(root, "book01/p2/cat.png").isFile());
        assertFalse(new File(root, "book01.zip").exists());
        assertEquals(0, ((SMACxApplication) app).getDownloadZipManagerInstance().getCurrentDownloadsCount());

        View milo = row(stream, "book01");
        assertEquals(View.VISIBLE, milo.findViewById(R.id.ivRead).getVisibility());
        PageActivity reader = read(stream, "book01");
        // The flip view's position is 0-based, so page "1" is item 0 and page "2" is item 1.
        assertEquals(0, ((FlipViewController) reader.findViewById(R.id.flipView)).getSelectedItemPosition());
        assertTrue(texts(shownPage(reader)).contains("Milo the cat lived by the sea."));

        swipeToNextPage(reader);
        Tests.waitUntil("page 2", () -> "2".equals(pageNumber(reader)));
        assertEquals(1, ((FlipViewController) reader.findViewById(R.id.flipView)).getSelectedItemPosition());
        // Page 2 holds both a text box and a hotspot callout; texts collects both from the whole
        // view tree.
        assertTrue(texts(shownPage(reader)).contains("One day Milo found a friend."));
        assertTrue(texts(shownPage(reader)).contains("This is Milo's friend, a little orange kitten."));
    }

    @Test
    public void hotspotTapRunsItsAction() throws Exception {
        PageActivity reader = readBook02BoughtByU1();
        swipeToNextPage(reader);
        Tests.waitUntil("page 2", () -> "2".equals(pageNumber(reader)));

        // Page 2 of book02 carries the hotspot; only its 40x40 point, not the whole box, is
        // touched.
        View point = findHotspotPoint(shownPage(reader));
        long t = SystemClock.uptimeMillis();
        // Sends only ACTION_DOWN at (5, 5), inside the point, and no UP, so the action must run on
        // the press itself.
        point.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // book02's hotspot: "touchfx": {"tap": {"action": "vibrate"}}
        Vibrator vibrator = (Vibrator) reader.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The app vibrates for 1000 ms for this action.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    // Native graphics mode makes draw() produce real pixels, which centre() reads back.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spriteOnPageOnePlaysItsFramesOnceAndStopsOnTheLast() throws Exception {
        PageActivity reader = readBook02BoughtByU1();
        // book02's twinkle: 3 cells of a 2 x 2 sheet, red, green and blue; the fourth is empty
        SpriteImageView twinkle = find(shownPage(reader), SpriteImageView.class);
        // The third frame's colour, the last non-empty cell of the sheet.
        int blue = Color.rgb(30, 136, 229);
        // Waits for blue, then sleeps 300 ms and samples again: a sprite that looped or moved on
        // would show another frame by then.
        Tests.waitUntil("the last frame", () -> centre(twinkle) == blue);
        Thread.sleep(300);
        assertEquals(blue, centre(twinkle));
    }

    /** The colour a view draws at its centre. */
    private static int centre(View view) {
        // ARGB_8888 keeps full colour, so getPixel can equal Color.rgb exactly. The view must
        // already be laid out, because createBitmap rejects a width or height of 0.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Integer halves: a 101 x 101 view is sampled at (50, 50).
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The first view of this type in the tree, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is tested before its children, so the search is depth-first in child
        // order and returns the outermost, earliest match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition also guards the casts: for a plain View it fails before getChildCount
        // is reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a page shows (text boxes, hotspot callouts). */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // A TextView is not a ViewGroup, so it ends its branch; texts come out depth-first in
        // child order.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The 40x40 point of the page's hotspot: the last child of the hotspot's frame. */
    private static View findHotspotPoint(ViewGroup page) {
        // Only the page's direct children are scanned, and the first HotspotBox wins. Its first
        // child is taken as the frame, and that frame's last child as the point; with no
        // HotspotBox the result is null.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof HotspotBox) {
                FrameLayout frame = (FrameLayout) ((HotspotBox) page.getChildAt(i)).getChildAt(0);
                return frame.getChildAt(frame.getChildCount() - 1);
            }
        }
        return null;
    }

    @Test
    public void longPressOnADownloadedBookDeletesItFromTheList() throws Exception {
        StreamActivity stream = home(null, 2);
        download(stream, "book01");
        read(stream, "book01");
        // Opening the reader marks the book read under "book01_", which the delete must clear
        // again.
        assertTrue(((SMACxApplication) app).getIsBookRead("book01_"));

        // a real press on the shown row: down, held past the long-press timeout, then up
        ListView list = bookList(stream);
        // Uses the list's attached child 0 rather than an adapter-made row, so the touch goes
        // through the real list; the next line checks that this child is book01.
        View card = list.getChildAt(0).findViewById(R.id.rlBookParent);
        assertEquals("book01", ((StreamBean) list.getItemAtPosition(list.getFirstVisiblePosition())).getCueId());
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holds the press for the long-press timeout plus the tap timeout, since inside a
        // scrolling container the press waits out the tap timeout before the long-press check
        // starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + android.view.ViewConfiguration.getTapTimeout()));
        // UP reuses downTime t, so it ends the same gesture rather than starting a new one.
        card.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the long press takes the whole gesture: the book's polls don't open under the dialog
        assertTrue(stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AssetsFragment);
        // The long press shows a confirming AlertDialog; its positive button runs the delete.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Deleting removes the folder, sets the status back to YET_TO_BE, clears the read flag and
        // shows the download button again.
        assertFalse(new File(Constants.getDownloadRoot(), "book01").exists());
        assertEquals(Constants.ZipDownloadStatus.YET_TO_BE, status("book01"));
        assertFalse(((SMACxApplication) app).getIsBookRead("book01_"));
        assertEquals(View.VISIBLE, row(stream, "book01").findViewById(R.id.ivDwnldOrBuy).getVisibility());
    }

    @Test
    public void deletingABookInMyLibraryRemovesItsFolderAndResetsIt() throws Exception {
        // Marks the tour as seen, so the launch below goes to the home screen and not to the tour.
        app.getSharedPreferences("takeAtourSharedPreferences", 0).edit().putBoolean("is_user_watch_take_tour", true).commit();
        signIn("u1");
        server.grantSubscription("u1", 30, "paytm");
        // the start checks the subscription and stores it
        Intent homeIntent = LaunchTest.launchAndEndVideo();
        assertTrue(AppPropertiesUtil.getIsUserSubscribed(app));
        // The home screen is built from the intent the splash started, not a bare one.
        StreamActivity stream = home(homeIntent, 2);
        download(stream, "book01");

        // My account -> My Library (shown to a subscriber)
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        // Row 0 of the drawer opens the account screen, as LaunchTest's drawer test also expects.
        drawer.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment profile = stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View myLibrary = profile.getView().findViewById(R.id.rlMemory);
        assertEquals(View.VISIBLE, myLibrary.getVisibility());
        myLibrary.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment library = stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(library instanceof MemoryManageFragmentNew);
        ListView books = (ListView) library.getView().findViewById(R.id.lvBooksDownloaded);
        // The library loads its list after it opens, so the test polls until the one downloaded
        // book appears.
        Tests.waitUntil("the downloaded book listed", () -> books.getAdapter() != null && books.getAdapter().getCount() == 1);
        View bookRow = books.getAdapter().getView(0, null, books);
        assertEquals("1 Milo the Cat", ((TextView) bookRow.findViewById(R.id.tvBookName)).getText().toString());

        bookRow.findViewById(R.id.tvDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only the custom dialog's yes button deletes; the library then binds its list again, this
        // time empty.
        confirm.findViewById(R.id.yes_button).performClick();
        Tests.waitUntil("the list emptied", () -> books.getAdapter() != null && books.getAdapter().getCount() == 0);
        assertFalse(new File(Constants.getDownloadRoot(), "book01").exists());
        assertEquals(Constants.ZipDownloadStatus.YET_TO_BE, status("book01"));
    }

    @Test
    public void paidBookForUserWithoutSubscriptionGoesToPurchaseNotDownload() {
        // Signed in, but with no purchase or subscription granted, so book02 offers the purchase.
        signIn("u1");
        StreamActivity stream = home(null, 2);
        View star = row(stream, "book02");
        assertEquals(R.drawable.buy_book, shadowOf(((ImageView) star.findViewById(R.id.ivDwnldOrBuy)).getDrawable()).getCreatedFromResId());
        star.findViewById(R.id.ivDwnldOrBuy).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // -1 means no download request was ever made.
        assertEquals(-1, DownloadHost.latestRequest());
        assertEquals(Constants.ZipDownloadStatus.YET_TO_BE, status("book02"));
        Fragment shown = stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The purchase screen takes the list's place in the fragment container.
        assertEquals("SingleBookSubscription", shown.getClass().getSimpleName());
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void failedDownloadOrBrokenZipLeavesTheBookNotDownloaded() throws Exception {
        StreamActivity stream = home(null, 2);
        DownloadZipWithManager manager = ((SMACxApplication) app).getDownloadZipManagerInstance();

        // the DownloadManager gives up: it announces the end of the download as it always does
        row(stream, "book01").findViewById(R.id.ivDwnldOrBuy).performClick();
        Tests.waitUntil("the download request", () -> DownloadHost.latestRequest() >= 0);
        long failed = DownloadHost.latestRequest();
        // The failure comes with no bytes; the app must reset the status and bring the running
        // count back to 0.
        DownloadHost.complete(failed, DownloadManager.STATUS_FAILED, null);
        Tests.waitUntil("the book reset", () -> status("book01") == Constants.ZipDownloadStatus.YET_TO_BE
                && manager.getCurrentDownloadsCount() == 0);
        assertFalse(new File(Constants.getDownloadRoot(), "book01").exists());
        // The stored DownloadManager request ids are left as an empty string, not absent, once the
        // failed request is dropped.
        assertEquals("", app.getSharedPreferences("fabula_preferences", 0).getString("dmRequestIds", null));
        assertEquals(View.VISIBLE, row(stream, "book01").findViewById(R.id.ivDwnldOrBuy).getVisibility());

        // the transfer delivers bytes that are not a zip: extraction fails, the zip goes, the book
        // can be downloaded again
        row(stream, "book01").findViewById(R.id.ivDwnldOrBuy).performClick();
        // "> failed" makes the wait see the retry's request, not the failed one.
        Tests.waitUntil("a new download request", () -> DownloadHost.latestRequest() > failed);
        DownloadHost.complete(DownloadHost.latestRequest(), DownloadManager.STATUS_SUCCESSFUL, "not a zip".getBytes("UTF-8"));
        Tests.waitUntil("the extraction to fail", () -> status("book01") == Constants.ZipDownloadStatus.YET_TO_BE);
        File zip = new File(Constants.getDownloadRoot(), "book01.zip");
        assertFalse(zip.exists());
        assertFalse(new File(Constants.getDownloadRoot(), "book01").exists());
        // No reader was started for the broken book.
        assertEquals(null, shadowOf(stream).getNextStartedActivity());
    }

    @Test
    public void aFourthDownloadWhileThreeRunIsRefused() {
        // the Marathi list: book01 and the seed's free books that share its pages
        AppPropertiesUtil.setLanguage(app, "marathi");
        // Seven books are listed in Marathi.
        StreamActivity stream = home(null, 7);
        DownloadZipWithManager manager = ((SMACxApplication) app).getDownloadZipManagerInstance();
        String[] running = {"book01", "book03", "book04"};
        for (int i = 0; i < running.length; i++) {
            // n is a fresh copy of i + 1 that the lambda can capture. No request is completed, so
            // each download keeps running and the count goes 1, 2, 3.
            int n = i + 1;
            row(stream, running[i]).findViewById(R.id.ivDwnldOrBuy).performClick();
            Tests.waitUntil(n + " downloads running", () -> manager.getCurrentDownloadsCount() == n);
        }
        long lastRequest = DownloadHost.latestRequest();

        // The fourth tap, while three are running, must be refused with a dialog; an unchanged
        // latestRequest proves no request was made.
        row(stream, "book05").findViewById(R.id.ivDwnldOrBuy).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.maximum_books_downloading),
                ((TextView) refused.findViewById(R.id.message)).getText().toString());
        assertEquals(lastRequest, DownloadHost.latestRequest());
        assertEquals(3, manager.getCurrentDownloadsCount());
        assertEquals(Constants.ZipDownloadStatus.YET_TO_BE, status("book05"));
    }

    @Test
    public void withSixBooksDownloadedASeventhOpensMyLibraryToFreeRoom() throws Exception {
        app.getSharedPreferences("takeAtourSharedPreferences", 0).edit().putBoolean("is_user_watch_take_tour", true).commit();
        AppPropertiesUtil.setLanguage(app, "marathi");
        signIn("u2"); // subscribed in the seed: the 6-books limit is a subscriber's
        StreamActivity stream = home(LaunchTest.launchAndEndVideo(), 7);
        // Each download completes before the next begins, so the six count as books on disk, never
        // as running downloads, and the three-at-once limit never applies.
        for (String id : new String[] {"book01", "book02", "book03", "book04", "book05", "book06"}) {
            download(stream, id);
        }
        // The app's own scan of the download root finds six books.
        assertEquals(6, com.braletra.smacx.imageloader.Utils.getDownloadedBokksJsons(Constants.getDownloadRoot()).size());
        long lastRequest = DownloadHost.latestRequest();

        // The seventh tap must be refused without a request and without a status change.
        row(stream, "book07").findViewById(R.id.ivDwnldOrBuy).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(lastRequest, DownloadHost.latestRequest());
        assertEquals(Constants.ZipDownloadStatus.YET_TO_BE, status("book07"));
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.book_limit_reached),
                ((TextView) limit.findViewById(R.id.empty_doodle_message)).getText().toString());
        // Yes opens My Library with book_limit_exceed set in its arguments, listing the six books
        // that can be deleted to make room.
        limit.findViewById(R.id.yes_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment library = stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(library instanceof MemoryManageFragmentNew);
        assertTrue(library.getArguments().getBoolean("book_limit_exceed"));
        ListView books = (ListView) library.getView().findViewById(R.id.lvBooksDownloaded);
        Tests.waitUntil("the six books listed", () -> books.getAdapter() != null && books.getAdapter().getCount() == 6);
    }
}
