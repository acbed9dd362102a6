/*
 * Checks what happens between the launcher icon and the home screen: the splash video, the
 * first-run tour and language choice, the subscription check online and offline, the rating prompt
 * and the drawer's rows. launch builds the splash activity from the icon's MAIN/LAUNCHER intent,
 * and endVideo fires the video's completion listener and returns the intent the splash started.
 * Callers build that activity themselves, since Robolectric starts none. BooksTest also uses
 * launchAndEndVideo. Each test begins with a fresh stub server, whose request log shows which
 * endpoints a launch called.
 */
package com.velbevel.bulbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.feed.fragments.MyFeedFragment;
import com.braletra.smacx.user.fragments.FragmentHelpCenter;
import com.braletra.smacx.user.fragments.FragmentRedeem;
import com.braletra.smacx.user.fragments.LaunguagesFragment;
import com.braletra.smacx.user.fragments.ProfileTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Tests.freshServer();
    }

    /** Starts the launcher activity as the icon does and ends its video; returns the screen it opens. */
    static Intent launchAndEndVideo() {
        return endVideo(launch());
    }

    static SplashScreenActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    }

    static Intent endVideo(SplashScreenActivity splash) {
        VideoView video = (VideoView) splash.findViewById(R.id.video_bulbul);
        // Calls the completion listener directly, with null for the player, as if the video had
        // reached its end; the splash then picks its next screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The next screen may be started later, so peek polls without taking the intent, and
        // getNext then takes it.
        Tests.waitUntil("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTourThenLanguagesFromServer() {
        // With no tour flag stored, the first launch goes to the tour.
        Intent next = launchAndEndVideo();
        assertEquals(TakeATour.class.getName(), next.getComponent().getClassName());

        TakeATour tour = Robolectric.buildActivity(TakeATour.class, next).setup().get();
        android.support.v4.view.TCViewPager pager = (android.support.v4.view.TCViewPager) tour.findViewById(R.id.pager);
        // Jumps to item 4 without animation, then polls until the got-it button is found.
        pager.setCurrentItem(4, false);
        Tests.waitUntil("the last tour page", () -> tour.findViewById(R.id.imgGotIt) != null);
        tour.findViewById(R.id.imgGotIt).performClick();
        Intent home = shadowOf(tour).getNextStartedActivity();
        assertEquals(StreamActivity.class.getName(), home.getComponent().getClassName());

        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, home).setup().get();
        Tests.waitUntil("the language list", () -> {
            Fragment f = stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (!(f instanceof LaunguagesFragment) || f.getView() == null) {
                return false;
            }
            ListView list = (ListView) f.getView().findViewById(R.id.lang_list);
            // The stub serves three languages.
            return list.getAdapter() != null && list.getAdapter().getCount() == 3;
        });
        assertTrue(server.requestLog().stream().anyMatch(r -> r.endsWith("/languages")));
        Fragment languagesScreen = stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView languages = (ListView) languagesScreen.getView().findViewById(R.id.lang_list);
        // Picks row 1, which the test then expects to be stored as hindi.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        // a row bound again, as after a scroll, shows the new choice
        View hindi = languages.getAdapter().getView(1, null, languages);
        assertEquals(View.VISIBLE, hindi.findViewById(R.id.img_launguage_adapter).getVisibility());
        // Done stores the choice and opens the book list.
        languagesScreen.getView().findViewById(R.id.nav_done).performClick();
        assertEquals("hindi", AppPropertiesUtil.getLangauge(stream));
        Tests.waitUntil("the book list", () -> stream.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof AssetsFragment);

        // a second launch goes straight home
        assertEquals(StreamActivity.class.getName(), launchAndEndVideo().getComponent().getClassName());
    }

    @Test
    public void offlineLaunchOfSignedInUserGoesHomeWithoutSubscriptionCall() {
        Context app = RuntimeEnvironment.getApplication();
        // The tour flag is set so these launches go straight home.
        app.getSharedPreferences("takeAtourSharedPreferences", 0).edit().putBoolean("is_user_watch_take_tour", true).commit();
        AppPropertiesUtil.setUserID(app, "u1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected network makes the launch skip the subscription check; the log must hold
        // no /subscribe/check/ request.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        assertEquals(StreamActivity.class.getName(), launchAndEndVideo().getComponent().getClassName());
        assertFalse(server.requestLog().stream().anyMatch(r -> r.contains("/subscribe/check/")));
    }

    @Test
    public void onlineLaunchOfSignedInUserChecksSubscription() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("takeAtourSharedPreferences", 0).edit().putBoolean("is_user_watch_take_tour", true).commit();
        AppPropertiesUtil.setUserID(app, "u1");

        assertEquals(StreamActivity.class.getName(), launchAndEndVideo().getComponent().getClassName());
        // On the default network, unlike the offline test, the launch asks for u1's subscription
        // validity.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.contains("/subscribe/check/u1/validity")));
    }

    @Test
    public void everyFifthHomeLaunchAsksForRatingUntilRated() {
        Context app = RuntimeEnvironment.getApplication();
        AppPropertiesUtil.setLanguage(app, "english");
        ResolveInfo store = new ResolveInfo();  // the device has an app store
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "Store";
        // Registers an activity for the market intent, so the app finds a store that the rating
        // button can open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        // Launches 1 to 4 must show no dialog; the 5th shows the rating prompt.
        for (int launch = 1; launch <= 4; launch++) {
            Robolectric.buildActivity(StreamActivity.class).setup();
        }
        assertNull(ShadowDialog.getLatestDialog());
        StreamActivity fifth = Robolectric.buildActivity(StreamActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rateusongoogleplay).performClick();
        // Tapping rate starts the store view and dismisses the dialog.
        assertEquals(Intent.ACTION_VIEW, shadowOf(fifth).getNextStartedActivity().getAction());
        assertFalse(rate.isShowing());

        // Clears the recorded dialogs, so getLatestDialog reflects only the launches after it.
        ShadowDialog.reset();
        // Launches 6 to 10, which include the next fifth launch, must show nothing once the user
        // has rated.
        for (int launch = 6; launch <= 10; launch++) {
            Robolectric.buildActivity(StreamActivity.class).setup();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        AppPropertiesUtil.setLanguage(RuntimeEnvironment.getApplication(), "english");
        AppPropertiesUtil.setUserID(RuntimeEnvironment.getApplication(), "u1");
        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class).setup().get();
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        // Drawer rows 0 to 4 in order; each click must put exactly this class into the fragment
        // container.
        Class<?>[] screens = {ProfileTab.class, LaunguagesFragment.class, MyFeedFragment.class,
                FragmentRedeem.class, FragmentHelpCenter.class};
        for (int row = 0; row < screens.length; row++) {
            drawer.performItemClick(drawer.getChildAt(row), row, row);
            // Lets the fragment transaction run before the container is read.
            Tests.idle();
            assertEquals(screens[row], stream.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container).getClass());
        }
    }
}
