/*
 * Robolectric tests for buying one book, subscribing, redeeming codes, inviting, and showing,
 * expiring and renewing a subscription, run against a fresh StubServer. A test signs in a seeded
 * user, drives screens from the home activity and runs the payment activity through its JavaScript
 * bridge. It then returns that activity's result to the home activity by hand. Each outcome is
 * checked in three places that must agree: the server's user record, the values kept by
 * AppPropertiesUtil, and the toasts and views. PaytmPGService's test-paid flag is static, so
 * tearDown resets it after each test.
 */
package com.braletra.smacx.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velbevel.bulbul.Tests.current;
import static com.velbevel.bulbul.Tests.drawerRow;
import static com.velbevel.bulbul.Tests.home;
import static com.velbevel.bulbul.Tests.shown;
import static com.velbevel.bulbul.Tests.text;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.assets.BooksListAdapter;
import com.braletra.smacx.feed.tasks.SubscriptionStatusThread;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.subscribe.fragments.SubscribeTab;
import com.braletra.smacx.user.fragments.FragmentRedeem;
import com.braletra.smacx.user.fragments.FragmentSubscription;
import com.braletra.smacx.user.fragments.ProfileTab;
import com.paytm.pgsdk.PaytmPGService;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.velbevel.bulbul.SingleBookSubscription;
import com.velbevel.bulbul.DownloadHost;
import com.velbevel.bulbul.LoginFragment;
import com.velbevel.bulbul.Tests;
import com.braletra.smacx.http.DownloadZipWithManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.StubServer;
import in.verse.mpayment.PaymentActivity;

/** Subscriptions and purchases: one paid book, the subscribe screen, redeem, my subscription, expiry, renewal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.LegacyStorageRequest.class)
public class SubscriptionTest {

    private StubServer server;
    /**
     * Read when the test instance is built; Robolectric creates a new Application for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = Tests.freshServer();
        // Sets up the app the same way before every test, so the home screen opens on its book
        // list.
        Tests.tourSeenInEnglish(app);
        // as on a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one Application per test: the download manager singleton is made for this test's one
        // granted at install, as on a device
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() {
        // setTestPaid is static, so without this reset a paid answer would carry over into the
        // next test.
        PaytmPGService.setTestPaid(false);
    }

    /** Stores the user as a login does. */
    private void signIn(String id) {
        Tests.signIn(server, id);
    }

    /** Taps the download/buy button of a book in the home screen's list. */
    private static void tapDownload(StreamActivity stream, String bookId) {
        Tests.waitUntil("the book list", () -> {
            // current(stream) can be null, or have no view yet, while the home screen starts, so
            // each step is null-checked.
            View v = current(stream) == null ? null : current(stream).getView();
            ListView list = v == null ? null : (ListView) v.findViewById(R.id.lvBooks);
            return list != null && rowOf(list, bookId) >= 0;
        });
        ListView list = (ListView) current(stream).getView().findViewById(R.id.lvBooks);
        int row = rowOf(list, bookId);
        // getView builds a new row for the position rather than using the one on screen, then
        // clicks its button.
        list.getAdapter().getView(row, null, list).findViewById(R.id.ivDwnldOrBuy).performClick();
    }

    private static int rowOf(ListView list, String bookId) {
        BooksListAdapter adapter = (BooksListAdapter) list.getAdapter();
        // A null adapter ends the loop at once and gives -1, so the wait in tapDownload keeps
        // polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (bookId.equals(adapter.getItem(i).getCueId())) {
                return i;
            }
        }
        return -1;
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private boolean logged(String part) {
        return server.requestLog().stream().anyMatch(r -> r.contains(part));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> serverSubscription(String userId) {
        // The unchecked cast assumes the server keeps the subscription as a map; missing fields
        // read back as null.
        return (Map<String, Object>) server.user(userId).get("subscription");
    }

    private static long number(Object o) {
        // Stored numbers may be Integer or Long; longValue makes both comparable with long values.
        return ((Number) o).longValue();
    }

    /** Opens the payment screen the fragment started; returns the page's JS bridge. */
    private static PaymentActivity.JSBridge paymentPage(Intent pay) {
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // The page's WebView is the first child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/dopayment?gh="));
        // The bridge is registered under PaymentHandler; the tests call its methods in place of
        // the page's own script.
        return (PaymentActivity.JSBridge) shadowOf(page).getJavascriptInterface("PaymentHandler");
    }

    /** Hands the payment screen's result back to the app, as the system does when it finishes. */
    private static void returnResult(StreamActivity stream, Intent pay, PaymentActivity.JSBridge bridge) {
        // The bridge is a non-static inner class, so getOuter reads its this$0 field to reach the
        // PaymentActivity that encloses it.
        PaymentActivity payment = (PaymentActivity) getOuter(bridge);
        // The bridge call must already have finished the activity, or there is no result to
        // return.
        assertTrue(payment.isFinishing());
        // Passes the pay intent, so the home activity receives the result under the request it
        // started.
        shadowOf(stream).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    private static Object getOuter(Object inner) {
        try {
            java.lang.reflect.Field f = inner.getClass().getDeclaredField("this$0");
            f.setAccessible(true);
            return f.get(inner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void paidBookForUnsubscribedUserOpensBuyScreenAndCancelledPaymentDownloadsNothing() {
        signIn("u1");
        StreamActivity stream = home();
        tapDownload(stream, "book02");

        View v = shown(stream, SingleBookSubscription.class).getView();
        assertEquals("The Wishing Star", text(v, R.id.single_book_name));
        assertEquals("Buy this book for 30", text(v, R.id.single_book_price));
        // No download may be queued before payment.
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        // the stand-in payment page's own answer: it cancels
        v.findViewById(R.id.single_book_buy).performClick();
        Intent pay = shadowOf(stream).getNextStartedActivity();
        PaymentActivity.JSBridge page = paymentPage(pay);
        page.cancel("not available");
        returnResult(stream, pay, page);

        assertEquals("Payment cancelled.", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("/purchase/add"));
        // getOrDefault covers users whose record has no purchases key yet.
        assertFalse(((List<?>) server.user("u1").getOrDefault("purchases", List.of())).contains("book02"));
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertEquals(Constants.ZipDownloadStatus.YET_TO_BE, ((SMACxApplication) app).getSharedInteger("book02"));
    }

    @Test
    public void paidSingleBookIsRecordedAndDownloads() {
        signIn("u1");
        StreamActivity stream = home();
        tapDownload(stream, "book02");
        shown(stream, SingleBookSubscription.class).getView().findViewById(R.id.single_book_buy).performClick();
        Intent pay = shadowOf(stream).getNextStartedActivity();
        PaymentActivity.JSBridge page = paymentPage(pay);
        // The amount of 30 matches the price shown; td carries the current time in milliseconds.
        page.success("r=OK&cc=M100&tx=9001&td=" + System.currentTimeMillis() + "&ac=30&c=INR");
        returnResult(stream, pay, page);

        Tests.waitUntil("the download", () -> shadowOf(downloads()).getRequestCount() == 1);
        assertTrue(((List<?>) server.user("u1").get("purchases")).contains("book02"));
        DownloadManager.Request request = null;
        // The DownloadManager id is not known, so ids from 0 to 999 are scanned and the loop stops
        // at the first request recorded.
        for (long id = 0; request == null && id < 1000; id++) {
            request = shadowOf(downloads()).getRequest(id);
        }
        assertEquals("https://media-node.example/api/v1/books/book02.zip", shadowOf(request).getUri().toString());
        assertTrue(((SMACxApplication) app).getDownloadZipManagerInstance().isBookIdExists("book02"));
        assertEquals(Constants.ZipDownloadStatus.DOWNLOADING, ((SMACxApplication) app).getSharedInteger("book02"));
        // the user bought one book, not a subscription
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
        assertNull(serverSubscription("u1").get("expiring_ts"));
    }

    @Test
    public void subscribeWithPaytmStaysUnpaidByDefaultAndStoresSubscriptionWhenPaid() {
        signIn("u1");
        StreamActivity stream = home();
        tapDownload(stream, "book02");
        shown(stream, SingleBookSubscription.class).getView().findViewById(R.id.single_book_subscribe).performClick();
        View v = shown(stream, SubscribeTab.class).getView();
        assertEquals("$ 0.99 per month", text(v, R.id.subscribe_tab_price));
        Tests.waitUntil("the status", () -> text(v, R.id.subscribe_tab_status).equals("You are not subscribed."));

        // the billing stand-in's own answer: unpaid
        v.findViewById(R.id.subscribe_tab_pay_paytm).performClick();
        Tests.waitUntil("the failure", () -> "Payment failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(logged("/subscribe/add"));
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
        assertNull(serverSubscription("u1").get("status"));

        // the checks the two pages started on opening have answered, as they have by the time a user pays
        Tests.waitUntil("the pages' own checks", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof SubscriptionStatusThread));
        // Drains the main looper so results those threads posted are applied before paying.
        Tests.idle();
        PaytmPGService.setTestPaid(true);
        v.findViewById(R.id.subscribe_tab_pay_paytm).performClick();
        Tests.waitUntil("the stored subscription", () -> AppPropertiesUtil.getIsUserSubscribed(app));
        Map<String, Object> sub = serverSubscription("u1");
        assertEquals(1L, number(sub.get("status")));
        assertEquals("paytm", sub.get("subscribed_from"));
        long expiry = number(sub.get("expiring_ts"));
        // The expiry is in seconds and must be about 30 days (2,592,000 s) after now, within 120
        // s; with now at 1,000,000 s the expiry would be near 3,592,000.
        assertEquals(30 * 86400.0, expiry - System.currentTimeMillis() / 1000.0, 120);
        assertEquals(expiry, AppPropertiesUtil.getSubscrionExpiryDate(app));
        assertEquals(sub.get("tid"), AppPropertiesUtil.getSubscriptionID(app));
        assertEquals("You are now subscribed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Your subscription is active.", text(v, R.id.subscribe_tab_status));
        // After subscribing, the pay button is disabled.
        assertFalse(v.findViewById(R.id.subscribe_tab_pay_paytm).isEnabled());
    }

    @Test
    public void redeemWrongCodeDoesNotSubscribeAndValidCodeDoes() {
        signIn("u1");
        StreamActivity stream = home();
        // Drawer row 3 opens FragmentRedeem.
        drawerRow(stream, 3);
        View v = shown(stream, FragmentRedeem.class).getView();
        EditText code = (EditText) v.findViewById(R.id.edtPromeCode);

        code.setText("NOSUCH1");
        v.findViewById(R.id.btn_readeem).performClick();
        Tests.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The promo code could not be applied", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
        assertEquals(0, AppPropertiesUtil.getSubscrionExpiryDate(app));
        // The redeem panel stays visible after a failed code and is hidden after a valid one.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rtl_redeem).getVisibility());

        code.setText("BULBUL30");
        v.findViewById(R.id.btn_readeem).performClick();
        Tests.waitUntil("the subscription", () -> AppPropertiesUtil.getIsUserSubscribed(app));
        Map<String, Object> sub = serverSubscription("u1");
        assertEquals("coupon", sub.get("subscribed_from"));
        assertEquals(number(sub.get("expiring_ts")), AppPropertiesUtil.getSubscrionExpiryDate(app));
        assertEquals(1, AppPropertiesUtil.getSubscrionStatusValue(app));
        assertEquals("Promo code applied: your subscription is active", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v.findViewById(R.id.rtl_redeem).getVisibility());
        // Integer division truncates whole days: 2,591,990 s gives 29, not 30. That is why the
        // expected text is derived here rather than fixed.
        long days = (number(sub.get("expiring_ts")) - System.currentTimeMillis() / 1000) / 86400;
        assertEquals(" Your subscription expires in " + days + " days", text(v, R.id.subText));
    }

    @Test
    public void paymentScreenOfflineShowsNetworkErrorAndEndsAsFailedPayment() {
        signIn("u1");
        StreamActivity stream = home();
        tapDownload(stream, "book02");
        shown(stream, SingleBookSubscription.class).getView().findViewById(R.id.single_book_subscribe).performClick();
        shown(stream, SubscribeTab.class).getView().findViewById(R.id.subscribe_tab_pay_ipayy).performClick();
        Intent pay = shadowOf(stream).getNextStartedActivity();

        // the network drops before the payment page opens
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the activity is built, so its startup already sees a disconnected WiFi
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        // With no network, the activity shows its own error layout in place of the WebView.
        assertEquals("Network Error", ((TextView) page.getChildAt(0)).getText().toString());
        assertFalse(payment.isFinishing());

        // The third child of the error layout is the control that finishes the activity.
        page.getChildAt(2).performClick();
        assertTrue(payment.isFinishing());
        shadowOf(stream).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("Payment failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("/subscribe/add"));
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
    }

    @Test
    public void inviteSharesTheUsersOwnCodeWhichTheUserCannotApplyToThemselves() {
        signIn("u1");
        StreamActivity stream = home();
        tapDownload(stream, "book02");
        shown(stream, SingleBookSubscription.class).getView().findViewById(R.id.single_book_subscribe).performClick();
        View v = shown(stream, SubscribeTab.class).getView();

        v.findViewById(R.id.subscribe_tab_invite).performClick();
        Tests.waitUntil("the share sheet", () -> shadowOf(stream).peekNextStartedActivity() != null);
        // The share sheet is a chooser, and the real share intent rides inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(stream).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read stories with me! Use my promo code INVU1 to get a free subscription.",
                share.getStringExtra(Intent.EXTRA_TEXT));

        ((EditText) v.findViewById(R.id.subscribe_tab_promo_code)).setText("INVU1");
        v.findViewById(R.id.subscribe_tab_apply_code).performClick();
        // Both the apply request for u1's own code and the refusal toast must appear before the
        // assertions below run.
        Tests.waitUntil("the answer", () -> logged("/coupons/apply/INVU1/on/u1")
                && "The promo code could not be applied".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
        assertNull(serverSubscription("u1").get("status"));
    }

    @Test
    public void redeemWhenSignedOutAsksToSignIn() {
        StreamActivity stream = home();
        drawerRow(stream, 3);
        View v = shown(stream, FragmentRedeem.class).getView();
        ((EditText) v.findViewById(R.id.edtPromeCode)).setText("BULBUL30");
        v.findViewById(R.id.btn_readeem).performClick();

        shown(stream, LoginFragment.class);
        // No coupon request may reach the server while signed out.
        assertFalse(logged("/coupons/apply/"));
    }

    @Test
    public void mySubscriptionShowsStatusAndExpiryFromTheCheck() {
        signIn("u2");
        StreamActivity stream = home();
        // Drawer row 0 opens ProfileTab, whose subscription row leads to FragmentSubscription.
        drawerRow(stream, 0);
        shown(stream, ProfileTab.class).getView().findViewById(R.id.rlSubscribe).performClick();
        View v = shown(stream, FragmentSubscription.class).getView();

        long expiry = number(serverSubscription("u2").get("expiring_ts"));
        // Waits until the validity check stores the server's expiry for u2.
        Tests.waitUntil("the check", () -> AppPropertiesUtil.getSubscrionExpiryDate(app) == expiry);
        assertEquals("Your subscription is active.", text(v, R.id.my_subscription_status));
        // The expiry is in seconds, so it is multiplied by 1000 for Date; the expected text uses
        // the default locale's medium date format.
        assertEquals("Valid until " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(expiry * 1000L)),
                text(v, R.id.my_subscription_expiry));
        assertEquals(View.GONE, v.findViewById(R.id.my_subscription_subscribe).getVisibility());
    }

    @Test
    public void expiredSubscriptionIsRevokedByTheExpiryCheck() {
        signIn("u4");
        // stored while it was active; it ran out on 1 Jan 2015
        AppPropertiesUtil.setSubscrionExpiryDateAndStatus(app, 1420070400L, 1);
        assertTrue(AppPropertiesUtil.getIsUserSubscribed(app));

        StreamActivity stream = home();
        // Starting the home screen alone revokes the subscription: the stored status becomes 2
        // before any screen is opened.
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
        assertEquals(2, AppPropertiesUtil.getSubscrionStatusValue(app));

        // and a paid book is not handed out any more
        tapDownload(stream, "book02");
        shown(stream, SingleBookSubscription.class);
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        drawerRow(stream, 0);
        shown(stream, ProfileTab.class).getView().findViewById(R.id.rlSubscribe).performClick();
        View v = shown(stream, FragmentSubscription.class).getView();
        Tests.waitUntil("the check", () -> logged("/subscribe/check/u4/validity")
                && "PT20150101".equals(AppPropertiesUtil.getSubscriptionID(app)));
        assertEquals("Your subscription has expired.", text(v, R.id.my_subscription_status));
        assertEquals("Expired on " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(1420070400000L)),
                text(v, R.id.my_subscription_expiry));
        assertEquals(View.VISIBLE, v.findViewById(R.id.my_subscription_subscribe).getVisibility());
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
    }

    @Test
    public void paytmRenewalOfExpiredSubscriptionStaysUnpaid() {
        signIn("u4");
        AppPropertiesUtil.setSubscrionID(app, "PT20150101");
        // A stored id together with status 2 and expiry 0 makes the home screen try a renewal as
        // soon as it starts.
        AppPropertiesUtil.setSubscrionExpiryDateAndStatus(app, 0L, 2);

        home();
        Tests.waitUntil("the renewal's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment Transaction Failed ", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("/subscribe/add"));
        assertFalse(AppPropertiesUtil.getIsUserSubscribed(app));
        // The server's expiry for u4 is unchanged, so the failed renewal extended nothing.
        assertEquals(1420070400L, number(serverSubscription("u4").get("expiring_ts")));
    }
}
