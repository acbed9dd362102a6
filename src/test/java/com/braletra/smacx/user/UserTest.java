/*
 * Drives profile, social and settings screens through StreamActivity against a fresh stub server
 * per test, with users signed in by signIn(), which stores the picture URL as a login does.
 * followers() opens a followers list and returns its names sorted, and flaggedCommentsList() walks
 * Settings to the flagged comments tab. layOut() forces a measure and layout so RecyclerView rows
 * exist to be read and clicked. Outcomes are checked on the server through server.user() and its
 * request log, and on the device through AppPropertiesUtil, shared preferences and toasts.
 */
package com.braletra.smacx.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velbevel.bulbul.Tests.current;
import static com.velbevel.bulbul.Tests.drawerRow;
import static com.velbevel.bulbul.Tests.home;
import static com.velbevel.bulbul.Tests.shown;
import static com.velbevel.bulbul.Tests.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment.UserNetwork;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.settings.AboutUsActivity;
import com.braletra.smacx.settings.FlaggedItemsFragment;
import com.braletra.smacx.settings.fragments.FlaggedCommentsFragment;
import com.braletra.smacx.settings.fragments.SettingsFragment;
import com.braletra.smacx.user.fragments.FragmentHelpCenter;
import com.braletra.smacx.user.fragments.MemoryManageFragmentNew;
import com.braletra.smacx.user.fragments.ProfileFragment;
import com.braletra.smacx.user.fragments.ProfileTab;
import com.velbevel.bulbul.InviteStatusPopup;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SplashScreenActivity;
import com.velbevel.bulbul.Tests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import backend.StubServer;

/** Profile, social and settings: My account, a user's profile, followers, picture, flagged comments, help. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Replaced before each test, so follow lists, flags and pictures start from the seed.
        server = Tests.freshServer();
        Tests.tourSeenInEnglish(app);
    }

    /** Stores the user as a login does (StreamActivity.onLoginSuccess). */
    private void signIn(String id) {
        // Both the stored picture URL and the stored picture are set to the server's
        // profile_picture value for the user.
        Map<String, Object> u = Tests.signIn(server, id);
        AppPropertiesUtil.setProfilePicUrl(app, (String) u.get("profile_picture"));
        AppPropertiesUtil.setProfilePic(app, (String) u.get("profile_picture"));
    }

    @Test
    public void myAccountShowsStoredUserInviteStatusAndNoLibraryForNonSubscriber() {
        signIn("u1");
        StreamActivity stream = home();
        // Drawer row 0 opens My account.
        drawerRow(stream, 0);
        View v = shown(stream, ProfileTab.class).getView();

        assertEquals("Asha Rao", text(v, R.id.tvLoggedinAs));
        assertEquals("V 2.3.1", text(v, R.id.txt_appversion));
        // The library row is hidden for u1.
        assertEquals(View.GONE, v.findViewById(R.id.rlMemory).getVisibility());
        // u1's Facebook friends on the server: Kabir joined, Tara not yet
        Tests.waitUntil("the invite status", () -> text(v, R.id.tvFbInviteStatusMsg).length() > 0);
        // Text built from the friends the server has on record for u1.
        assertEquals("2 sent 1 accepted 4 more to go", text(v, R.id.tvFbInviteStatusMsg));

        v.findViewById(R.id.tvFbInviteStatus).performClick();
        // The status tap starts InviteStatusPopup, which is built by hand from the recorded
        // intent.
        Intent popup = shadowOf(stream).getNextStartedActivity();
        assertEquals(InviteStatusPopup.class.getName(), popup.getComponent().getClassName());
        InviteStatusPopup status = Robolectric.buildActivity(InviteStatusPopup.class, popup).setup().get();
        ListView friends = (ListView) status.findViewById(R.id.fbInviteStausList);
        Tests.waitUntil("the invited friends", () -> friends.getAdapter() != null);
        // Two invited friends are listed, with the message for accepted invites.
        assertEquals(2, friends.getAdapter().getCount());
        assertEquals(status.getString(R.string.yippee_you_friends_are_accepting_the_invite_),
                text(status.getWindow().getDecorView(), R.id.invite_result_msg));
    }

    @Test
    public void myAccountShowsLibraryToSubscriberAndOpensIt() {
        signIn("u2");
        // the launch checks u2's subscription on the server (seeded: active) and opens home
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The splash moves on only after its video completes, so the completion listener is called
        // directly.
        shadowOf((VideoView) splash.findViewById(R.id.video_bulbul)).getOnCompletionListener().onCompletion(null);
        Tests.waitUntil("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Home is built from the intent the splash started, after its subscription check for u2.
        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        drawerRow(stream, 0);
        View v = shown(stream, ProfileTab.class).getView();

        // For a subscriber the library row is shown and opens MemoryManageFragmentNew.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlMemory).getVisibility());
        v.findViewById(R.id.rlMemory).performClick();
        shown(stream, MemoryManageFragmentNew.class);
    }

    @Test
    public void myAccountSignedOutGoesToLoginAndWithoutFacebookFriendsShowsNothingSent() {
        // Nobody is signed in here, so My account shows the login screen, matched by simple class
        // name.
        StreamActivity stream = home();
        drawerRow(stream, 0);
        Tests.waitUntil("the login screen", () -> current(stream) != null
                && current(stream).getClass().getSimpleName().equals("LoginFragment"));

        signIn("u3"); // no Facebook account on the server
        drawerRow(stream, 0);
        View v = shown(stream, ProfileTab.class).getView();
        Tests.waitUntil("the invite status", () -> text(v, R.id.tvFbInviteStatusMsg).length() > 0);
        // Without any friends on record the status reads "0 sent".
        assertEquals("0 sent", text(v, R.id.tvFbInviteStatusMsg));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void followThenUnfollowChangesFollowersList() {
        signIn("u1");
        StreamActivity stream = home();
        // Opens u3's profile while u1 is signed in.
        stream.replaceFragment(new ProfileFragment("u3"), true);
        View v = shown(stream, ProfileFragment.class).getView();
        TextView follow = (TextView) v.findViewById(R.id.follow_text);
        // The follow text only becomes visible after the follow check returns.
        Tests.waitUntil("the follow check", () -> follow.getVisibility() == View.VISIBLE);
        assertEquals("Follow", follow.getText().toString());
        Tests.waitUntil("the profile", () -> "Meera Shah".equals(text(v, R.id.name)));
        // her picture loads, though it has the same URL as the signed-in user's stored one
        Tests.waitUntil("her picture", () -> v.findViewById(R.id.profile_pic_progress).getVisibility() == View.GONE);

        follow.performClick();
        Tests.waitUntil("following", () -> "Following".equals(follow.getText().toString()));
        // Following is confirmed on the server in u1's "following" list, then in u3's followers
        // list.
        assertTrue(((List<Object>) server.user("u1").get("following")).contains("u3"));
        assertEquals("Following Meera Shah now", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Asha Rao", "Ravi Kumar"), followers(stream, "u3"));

        // Popping back re-creates the profile's view, which must not add a second set of tabs.
        stream.getSupportFragmentManager().popBackStackImmediate();
        View again = shown(stream, ProfileFragment.class).getView();
        // the re-created view gets the tabs once, not again after the first view's
        android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) again.findViewById(R.id.pager);
        Tests.waitUntil("the tabs", () -> tabs.getAdapter().getCount() > 0);
        assertEquals(2, tabs.getAdapter().getCount()); // a book (ASSET) stream has no poll tabs
        assertEquals("Following", tabs.getAdapter().getPageTitle(0).toString());
        assertEquals("Followers", tabs.getAdapter().getPageTitle(1).toString());
        TextView followAgain = (TextView) again.findViewById(R.id.follow_text);
        // The re-created view reads the follow state again and now shows "Following".
        Tests.waitUntil("the follow check", () -> "Following".equals(followAgain.getText().toString())
                && followAgain.getVisibility() == View.VISIBLE);
        followAgain.performClick();
        Tests.waitUntil("unfollowed", () -> "Follow".equals(followAgain.getText().toString()));
        assertFalse(((List<Object>) server.user("u1").get("following")).contains("u3"));
        // After unfollowing, only the other follower remains in u3's list.
        assertEquals(List.of("Ravi Kumar"), followers(stream, "u3"));

        // a row of her following list unfollows Ravi
        UserNetworkFragment following = new UserNetworkFragment(UserNetwork.FOLLOWING, "u1", false);
        stream.replaceFragment(following, true);
        Tests.waitUntil("her following list", () -> following.getView() != null
                && ((ListView) following.getView().findViewById(R.id.network_friends_list)).getChildCount() == 1);
        ListView followingList = (ListView) following.getView().findViewById(R.id.network_friends_list);
        View row = followingList.getChildAt(0);
        assertEquals("Following", text(row, R.id.follow_unfollow_text));
        row.findViewById(R.id.follow_unfollow_layout).performClick();
        Tests.waitUntil("unfollowed", () -> "Follow".equals(text(row, R.id.follow_unfollow_text)));
        // The row's button unfollows u2 on the server.
        assertFalse(((List<Object>) server.user("u1").get("following")).contains("u2"));

        // his row opens his profile
        followingList.performItemClick(row, 0, 0);
        View ravi = shown(stream, ProfileFragment.class).getView();
        Tests.waitUntil("Ravi's profile", () -> "Ravi Kumar".equals(text(ravi, R.id.name)));
    }

    @Test
    public void anotherUsersProfileStaysHersWhenTheSystemRecreatesIt() {
        signIn("u1");
        StreamActivity stream = home();
        stream.replaceFragment(new ProfileFragment("u3"), true);
        ProfileFragment shownProfile = shown(stream, ProfileFragment.class);
        // as the system brings a fragment back: the empty constructor and the saved state
        ProfileFragment recreated = new ProfileFragment();
        recreated.setInitialSavedState(stream.getSupportFragmentManager().saveFragmentInstanceState(shownProfile));
        stream.replaceFragment(recreated, true);
        View v = shown(stream, ProfileFragment.class).getView();
        // Waits for any name, then checks it is u3's.
        Tests.waitUntil("the profile", () -> !text(v, R.id.name).isEmpty());
        assertEquals("Meera Shah", text(v, R.id.name));
        // she has no picture: the picture's spinner stops
        assertEquals(View.GONE, v.findViewById(R.id.profile_pic_progress).getVisibility());
    }

    @Test
    public void followButtonComesBackWhenTheServerRefusesTheCheckAndTheFollow() {
        signIn("u1");
        // u1 is stored first, then the id is replaced by one the server no longer has, so the
        // check and the follow are both refused.
        AppPropertiesUtil.setUserID(app, "u9"); // an account the server no longer has
        StreamActivity stream = home();
        stream.replaceFragment(new ProfileFragment("u3"), true);
        View v = shown(stream, ProfileFragment.class).getView();
        TextView follow = (TextView) v.findViewById(R.id.follow_text);
        // Ready once the follow check spinner is gone after the refusal.
        Tests.waitUntil("the refused follow check", () -> v.findViewById(R.id.follow_check).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        Tests.waitUntil("the refused follow", () -> v.findViewById(R.id.follow_check).getVisibility() == View.GONE);
        assertEquals("Unable to process the request", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("Follow", follow.getText().toString());
        // After the refused follow the button is visible, reads Follow and is still clickable.
        assertTrue(v.findViewById(R.id.follow).isClickable());
    }

    /** The names in the followers list of a user, as UserNetworkFragment shows them. */
    private static List<String> followers(StreamActivity stream, String userId) {
        // Opens the followers list of userId and waits for at least one entry, so an empty list
        // would time out.
        stream.replaceFragment(new UserNetworkFragment(UserNetwork.FOLLOWERS, userId, false), true);
        View v = shown(stream, UserNetworkFragment.class).getView();
        ListView list = (ListView) v.findViewById(R.id.network_friends_list);
        Tests.waitUntil("the followers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from visible children, so every
            // entry is read whatever the layout.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.friend_name));
        }
        // Sorted, so the server's order does not matter to callers comparing lists.
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void newPhotoFromCameraBecomesProfilePicture() throws Exception {
        signIn("u1");
        String before = (String) server.user("u1").get("profile_picture");
        StreamActivity stream = home();
        // The empty constructor shows the signed-in user's own profile, which offers edit_profile.
        stream.replaceFragment(new ProfileFragment(), true);
        View v = shown(stream, ProfileFragment.class).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.edit_profile).getVisibility());

        v.findViewById(R.id.edit_profile).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Dialog item 0 takes a photo; the camera reply carries an 8 x 8 bitmap in the "data"
        // extra.
        shadowOf(choose).clickOnItem(0); // Take a Photo
        Intent camera = shadowOf(stream).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(stream).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // Waits until the stored URL differs from the one before, then checks the server, the app
        // properties and the "fabula_preferences" entry all hold the same new URL.
        Tests.waitUntil("the new picture URL", () -> !before.equals(AppPropertiesUtil.getProfilePicUrl(app)));
        String now = (String) server.user("u1").get("profile_picture");
        assertNotEquals(before, now);
        assertEquals(now, AppPropertiesUtil.getProfilePicUrl(app));
        assertEquals(now, app.getSharedPreferences("fabula_preferences", 0).getString("user_profile_pic", null));

        // a picture chosen from the gallery, as a file, is uploaded too
        File picked = new File(app.getCacheDir(), "picked.png");
        // The same 8 x 8 photo is written as a PNG file for the gallery path.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        v.findViewById(R.id.edit_profile).performClick();
        // Dialog item 1 picks from the gallery; the reply carries the file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Choose from Gallery
        Intent gallery = shadowOf(stream).getNextStartedActivityForResult().intent;
        shadowOf(stream).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Tests.waitUntil("the gallery picture's URL", () -> !now.equals(AppPropertiesUtil.getProfilePicUrl(app)));
        assertEquals(server.user("u1").get("profile_picture"), AppPropertiesUtil.getProfilePicUrl(app));
    }

    @Test
    public void unflaggedCommentLeavesFlaggedList() throws Exception {
        signIn("u1");
        // Two comments are flagged through the comments service before the app starts, so the list
        // opens with two rows.
        flagAsOtherClient("u1", "cm1");
        flagAsOtherClient("u1", "cm2");
        StreamActivity stream = home();
        RecyclerView list = flaggedCommentsList(stream);
        Tests.waitUntil("the flagged comments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Lays out the list so getChildAt() returns rows.
        layOut(list);

        View row = list.getChildAt(0);
        String text = text(row, R.id.user_comment);
        row.findViewById(R.id.flag_comment_layout).performClick();
        Tests.waitUntil("the row to go", () -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        // The remaining row is the other comment, and its progress bar is hidden.
        assertNotEquals(text, text(list.getChildAt(0), R.id.user_comment));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progress_bar_comment).getVisibility());
        // The unflag went to the server under u1's UNFLAG path.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.contains("/user/u1/UNFLAG/comment/")));

        // the other row opens its poll or book; back shows the flagged list again
        list.getChildAt(0).performClick();
        shown(stream, StreamDetailsFragment.class);
        stream.onBackPressed();
        Tests.idle();
        FlaggedItemsFragment items = shown(stream, FlaggedItemsFragment.class);
        Tests.waitUntil("the comments tab again", () -> comments(items) != null);
        // Coming back from the details, the comments tab is shown again with its view attached.
        assertTrue(comments(items).getView().isAttachedToWindow());
    }

    @Test
    public void unflagRefusedKeepsRowAndToastsOnce() throws Exception {
        signIn("u1");
        flagAsOtherClient("u1", "cm2");
        StreamActivity stream = home();
        RecyclerView list = flaggedCommentsList(stream);
        Tests.waitUntil("the flagged comment", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layOut(list);
        get("https://backend.example/api/v1/cue/comment/delete/cm2/u3"); // its author deletes it meanwhile

        // The toast count is taken before the click, so exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(0).findViewById(R.id.flag_comment_layout).performClick();
        Tests.waitUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        Tests.waitUntil("more toasts", () -> true);
        layOut(list);
        // One refusal toast only, the row stays, its spinner is hidden and the flag control is
        // visible again.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Unable to process the request", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progress_bar_comment).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.flag_comment_layout).getVisibility());
    }

    /** Settings -> Flagged items -> the Comments tab's list. */
    private static RecyclerView flaggedCommentsList(StreamActivity stream) {
        // Settings is opened directly, then Flagged items through its row.
        stream.replaceFragment(new SettingsFragment(), true);
        shown(stream, SettingsFragment.class).getView().findViewById(R.id.rlFlaggedItems).performClick();
        FlaggedItemsFragment items = shown(stream, FlaggedItemsFragment.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) items.getView().findViewById(R.id.pager);
        // Page 1 is the Comments tab; false switches to it without animation.
        pager.setCurrentItem(1, false);
        Tests.waitUntil("the comments tab", () -> comments(items) != null);
        return (RecyclerView) comments(items).getView().findViewById(R.id.recycler_view);
    }

    /**
     * The tabs are child fragments of FlaggedItemsFragment; returns null until the comments
     * fragment has a view.
     */
    private static FlaggedCommentsFragment comments(FlaggedItemsFragment items) {
        for (Fragment f : items.getChildFragmentManager().getFragments()) {
            if (f instanceof FlaggedCommentsFragment && f.getView() != null) {
                return (FlaggedCommentsFragment) f;
            }
        }
        return null;
    }

    /**
     * A fixed 480 x 2000 exact size makes the RecyclerView lay out its rows, so getChildAt()
     * returns them.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    /** A flag another client (the comments screen) sent earlier. */
    private static void flagAsOtherClient(String user, String comment) throws Exception {
        get("https://comments-api.example/api/v1/user/" + user + "/FLAG/comment/" + comment + "/as/inappropriate");
    }

    /**
     * Reads the whole body so the request completes; the response itself is ignored.
     */
    private static void get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void helpCenterAboutUsShowsNameAndVersion() {
        StreamActivity stream = home();
        // Drawer row 4 opens the help centre, whose About us row starts AboutUsActivity.
        drawerRow(stream, 4);
        shown(stream, FragmentHelpCenter.class).getView().findViewById(R.id.rlaboutus).performClick();
        Intent about = shadowOf(stream).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());

        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // About us shows the app name and the version string.
        assertEquals("Bulbul", text(screen.getWindow().getDecorView(), R.id.about_app_name));
        assertEquals("Version 2.3.1", text(screen.getWindow().getDecorView(), R.id.about_app_version));
    }
}
