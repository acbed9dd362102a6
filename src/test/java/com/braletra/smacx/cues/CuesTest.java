/*
 * Robolectric tests that drive StreamActivity's screens with clicks, then read the backend's state
 * back over its HTTP API through Tests.call to confirm that each action was stored. setUp gives
 * every test a fresh server and saves the language, user id u1, a display name and the server's
 * profile picture as app properties, so screens open as u1 against the seeded data. openBook and
 * openSuggestion reach a book page or a poll card, while all, rowWithText, optionRow and cues find
 * views and ids in the hierarchy. Replies arrive asynchronously, so each check first waits with
 * Tests.waitUntil. The stream field is set only when a test builds the activity, and shown() reads
 * it.
 */
package com.braletra.smacx.cues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velbevel.bulbul.Tests.call;
import static com.velbevel.bulbul.Tests.text;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.app.util.staggeredgrid.StaggeredGridView;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.cues.adapters.CardViewPagerAdapter;
import com.braletra.smacx.cues.comments.ShowAllCommentsFragment;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.CuesFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.user.fragments.ProfileFragment;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.Tests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.StubServer;

/**
 * Book details and polls against the stand-in: comments, like, poll vote, flag, the poll grid's
 * paging and the 'you might like' suggestion that opens the card pager. Signed in as u1 (Asha Rao).
 */
@RunWith(RobolectricTestRunner.class)
public class CuesTest {

    /**
     * Created fresh in setUp. Several tests read its requestLog() to confirm that a request went
     * out, even when the server refused it.
     */
    private StubServer server;
    /**
     * Set by openBook or by pollGridPageTwoFollowsPageOne when they build the activity. shown()
     * dereferences it, so it must be set before any helper that calls shown().
     */
    private StreamActivity stream;

    @Before
    public void setUp() {
        server = Tests.freshServer();
        Context app = RuntimeEnvironment.getApplication();
        AppPropertiesUtil.setLanguage(app, "english");
        // This id decides which comments offer delete rather than flag, and which poll offers
        // delete. refusedCommentLikeAndVoteLeaveNoTrace replaces it with u9 before any screen
        // opens.
        AppPropertiesUtil.setUserID(app, "u1");
        // as her sign-in stored them
        AppPropertiesUtil.setUserName(app, "Asha Rao");
        // String.valueOf gives the text "null" instead of throwing when the user has no picture
        // entry.
        AppPropertiesUtil.setProfilePicUrl(app, String.valueOf(server.user("u1").get("profile_picture")));
    }

    // ---- helpers: the screens the app opens -------------------------------------------------

    private Fragment shown() {
        // The fragment currently in the main container. Tests compare its type to learn which
        // screen is on top.
        return stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Home (the book list), then a tap on the book's card: its page in the book pager. */
    private StreamDetailsFragment openBook(String bookId) {
        // setup() takes the activity through create, start and resume, so its first fragment is
        // attached before the wait begins.
        stream = Robolectric.buildActivity(StreamActivity.class).setup().get();
        // The list fills from a network reply, so this waits for an AssetsFragment that has a view
        // and a non-empty adapter before any row is read.
        Tests.waitUntil("the book list", () -> {
            Fragment f = shown();
            if (!(f instanceof AssetsFragment) || f.getView() == null) {
                return false;
            }
            ListView list = (ListView) f.getView().findViewById(R.id.lvBooks);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = (ListView) shown().getView().findViewById(R.id.lvBooks);
        ListAdapter adapter = list.getAdapter();
        View card = null;
        // Each position is inflated fresh through getView, and the loop does not stop at a match,
        // so with duplicate ids the last one wins. An id that is absent leaves card null, and the
        // click below then throws a NullPointerException.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (bookId.equals(((StreamBean) adapter.getItem(i)).getCueId())) {
                card = adapter.getView(i, null, list).findViewById(R.id.rlBookParent);
            }
        }
        card.performClick();
        StreamDetailsFragment page = Tests.detailsPage(stream);
        assertEquals(bookId, page.getmCueBean().getCueId());
        // Returning only after the comment list is non-null lets callers use getmCommentBeans()
        // without a null check.
        Tests.waitUntil("the book's comments", () -> page.getmCommentBeans() != null);
        return page;
    }

    /** The 'you might like' row with this title on the book page, tapped: the card pager's page. */
    private CardDetailFragment openSuggestion(StreamDetailsFragment book, String title) {
        ViewGroup suggestions = (ViewGroup) book.getView().findViewById(R.id.suggestions_layout);
        // Suggestions load after the page itself, so the layout may have no rows yet.
        Tests.waitUntil("suggestions", () -> suggestions.getChildCount() > 0);
        View row = rowWithText(suggestions, title);
        row.performClick();
        Tests.idle();
        // A suggestion tap replaces the book page with the card pager. The card returned is the
        // fragment the adapter registered at the pager's current position.
        assertTrue(shown() instanceof CardViewPagerFragment);
        CustomViewPager pager = (CustomViewPager) shown().getView().findViewById(R.id.polls_view_pager);
        return (CardDetailFragment) ((CardViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    /**
     * Pre-order list of v and every descendant, used to search rows whose text sits several levels
     * deep.
     */
    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The direct child of the layout that shows this text, or null. */
    private static View rowWithText(ViewGroup layout, String text) {
        // Returns the top-level child, not the matching TextView, so callers can reach sibling
        // views such as the delete or flag layout in the same row. contentEquals compares the
        // characters of any CharSequence, including styled text.
        for (int i = 0; i < layout.getChildCount(); i++) {
            for (View v : all(layout.getChildAt(i))) {
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                    return layout.getChildAt(i);
                }
            }
        }
        return null;
    }

    // ---- the stand-in's state, read and set over its own API ----------------------------------

    private static JSONArray bookComments(String bookId) throws Exception {
        // Reads the stored comments straight from the server, so assertions check what was kept
        // and not only what the screen shows.
        return call("GET", "https://api.example/api/v1/asset/" + bookId + "/comments/0/20", null).getJSONArray("result");
    }

    private static JSONObject book(String bookId, String viewer) throws Exception {
        // The viewer id is sent so that the reply carries per-viewer fields such as "loved", which
        // the like tests assert.
        return call("GET", "https://api.example/api/v1/asset/" + bookId + "?user_id=" + viewer, null).getJSONObject("result");
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void sentCommentIsListedThenDeleted() throws Exception {
        StreamDetailsFragment page = openBook("book01");
        ViewGroup comments = (ViewGroup) page.getView().findViewById(R.id.comments_layout);
        // Before the send, the seed comment is the only one, which is why the server holds two
        // afterwards.
        Tests.waitUntil("the seed comment", () -> rowWithText(comments, "Lovely story!") != null);

        ((EditText) page.getView().findViewById(R.id.comment_edit_text)).setText("Milo is so brave");
        page.getView().findViewById(R.id.comments_send).performClick();
        // A non-null id shows that the server's reply has been applied, not just the row added
        // locally on send.
        Tests.waitUntil("the comment sent", () -> page.getmCommentBeans().stream()
                .anyMatch(c -> "Milo is so brave".equals(c.getCommentText()) && c.getId() != null));
        View row = rowWithText(comments, "Milo is so brave");
        assertNotNull(row);
        assertEquals("Asha Rao", text(row, R.id.user_name));
        // A hidden retry icon marks a successful send; refusedCommentLikeAndVoteLeaveNoTrace
        // checks the opposite case.
        assertTrue(row.findViewById(R.id.retry_comment).getVisibility() != View.VISIBLE);
        JSONArray stored = bookComments("book01");
        // Two comments are the seed plus the new one. The new text at index 0 shows that the
        // server lists the newest first.
        assertEquals(2, stored.length());
        assertEquals("Milo is so brave", stored.getJSONObject(0).getString("text"));
        // The owner id is read from user_id, falling back to id, so either reply shape passes.
        assertEquals("u1", stored.getJSONObject(0).getJSONObject("owner").optString("user_id",
                stored.getJSONObject(0).getJSONObject("owner").optString("id")));

        // her own comment offers delete; the seed comment by Ravi does not
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_comment_layout).getVisibility());
        // The seed comment belongs to another user, so its row keeps delete hidden.
        assertTrue(rowWithText(comments, "Lovely story!").findViewById(R.id.delete_comment_layout).getVisibility() != View.VISIBLE);
        row.findViewById(R.id.delete_comment_layout).performClick();
        // The row is detached once the delete reply is handled. The server and the page's
        // in-memory list then both hold only the seed comment.
        Tests.waitUntil("the row removed", () -> row.getParent() == null);
        assertNull(rowWithText(comments, "Milo is so brave"));
        assertEquals(1, bookComments("book01").length());
        assertEquals(1, page.getmCommentBeans().size());
    }

    /** All comments: Ravi's offers flag only; two of her own deleted at once both go. */
    @Test
    public void allCommentsScreenDeletesTwoOwnCommentsAtOnce() throws Exception {
        StreamDetailsFragment page = openBook("book01");
        ViewGroup comments = (ViewGroup) page.getView().findViewById(R.id.comments_layout);
        Tests.waitUntil("the seed comment", () -> rowWithText(comments, "Lovely story!") != null);
        // Each send waits for its id before the next one starts, so both comments are stored
        // before the all-comments screen loads.
        for (String comment : new String[] {"First", "Second"}) {
            ((EditText) page.getView().findViewById(R.id.comment_edit_text)).setText(comment);
            page.getView().findViewById(R.id.comments_send).performClick();
            Tests.waitUntil("the comment sent", () -> page.getmCommentBeans().stream()
                    .anyMatch(c -> comment.equals(c.getCommentText()) && c.getId() != null));
        }
        page.getView().findViewById(R.id.view_all).performClick();
        Tests.idle();
        assertTrue(shown() instanceof ShowAllCommentsFragment);
        ViewGroup rows = (ViewGroup) shown().getView().findViewById(R.id.recycler_view);
        // Three rows are the seed plus the two sent comments.
        Tests.waitUntil("three rows", () -> rows.getChildCount() == 3);
        View ravis = rowWithText(rows, "Lovely story!");
        assertEquals(View.VISIBLE, ravis.findViewById(R.id.flag_comment_layout).getVisibility());
        assertNotEquals(View.VISIBLE, ravis.findViewById(R.id.delete_comment_layout).getVisibility());

        // The two deletes are clicked back to back with no wait between them, so both requests are
        // in flight together. The wait below polls the server until only the seed comment is left.
        rowWithText(rows, "First").findViewById(R.id.delete_comment_layout).performClick();
        rowWithText(rows, "Second").findViewById(R.id.delete_comment_layout).performClick();
        Tests.waitUntil("both deleted", () -> {
            try {
                return bookComments("book01").length() == 1;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed HTTP read becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        Tests.waitUntil("one row", () -> rows.getChildCount() == 1);
        assertNotNull(rowWithText(rows, "Lovely story!"));
    }

    /** The poll card (CardDetailFragment) hands the send's result to itself, as the book page does. */
    @Test
    public void commentSentOnPollCardIsListed() throws Exception {
        CardDetailFragment card = openSuggestion(openBook("book01"), "Which pet would you like?");
        ViewGroup comments = (ViewGroup) card.getView().findViewById(R.id.comments_layout);
        Tests.waitUntil("the poll's comments", () -> rowWithText(comments, "Cats are the best") != null);
        ((EditText) card.getView().findViewById(R.id.comment_edit_text)).setText("Fish are calm");
        card.getView().findViewById(R.id.comments_send).performClick();
        Tests.waitUntil("the comment sent", () -> card.getmCommentBeans().stream()
                .anyMatch(c -> "Fish are calm".equals(c.getCommentText())));
        View row = rowWithText(comments, "Fish are calm");
        // A comment sent moments ago shows "now" as its time stamp.
        assertEquals("now", text(row, R.id.time_stamp));
        JSONArray stored = call("GET", "https://api.example/api/v1/cue/comments/get/c1/0/20/TEXT/me/u1", null).getJSONArray("result");
        // Three stored comments on poll c1: the new one at index 0, then the two that were seeded.
        assertEquals(3, stored.length());
        assertEquals("Fish are calm", stored.getJSONObject(0).getString("text"));

        // all of the card's comments, then back to the card
        card.getView().findViewById(R.id.view_all).performClick();
        Tests.idle();
        assertTrue(shown() instanceof ShowAllCommentsFragment);
        // Going back must restore the pager with the same card view attached, which the
        // isAttachedToWindow check on the old view proves.
        stream.onBackPressed();
        Tests.idle();
        assertTrue(shown() instanceof CardViewPagerFragment);
        assertTrue(card.getView().isAttachedToWindow());
    }

    @Test
    public void likeThenUnlikeMovesTheCount() throws Exception {
        // u1 already loves book01 (the seed): one LOVE
        StreamDetailsFragment page = openBook("book01");
        TextView count = (TextView) page.getView().findViewById(R.id.like_count);
        View like = page.getView().findViewById(R.id.like);
        // The seed already counts u1's LOVE, so the first click unlikes the book.
        assertEquals("1", count.getText().toString());

        like.performClick();
        Tests.waitUntil("unliked", () -> !page.getmCueBean().isLoved());
        assertEquals("0", count.getText().toString());
        // The server stores the count as a string, so it is compared as "0".
        assertEquals("0", book("book01", "u1").getString("LOVE"));

        like.performClick();
        Tests.waitUntil("liked again", () -> page.getmCueBean().isLoved());
        assertEquals("1", count.getText().toString());
        JSONObject stored = book("book01", "u1");
        assertEquals("1", stored.getString("LOVE"));
        // "loved" names the viewer's own relationship; it reads LOVE only while u1 likes the book.
        assertEquals("LOVE", stored.getString("loved"));
    }

    /** On her own poll's card (c2) u1 likes and unlikes it, then deletes it; the server keeps each step. */
    @Test
    public void likeUnlikeThenDeleteOwnPollFromItsCard() throws Exception {
        // u1 owns poll c2, so its card offers delete, and it starts with no likes.
        CardDetailFragment card = openSuggestion(openBook("book01"), "Sun or rain?");
        TextView count = (TextView) card.getView().findViewById(R.id.like_count);
        View like = card.getView().findViewById(R.id.like);
        assertEquals("0", count.getText().toString());
        like.performClick();
        Tests.waitUntil("liked", () -> "1".equals(count.getText().toString()));
        assertEquals("LOVE", book("c2", "u1").getString("loved"));
        like.performClick();
        Tests.waitUntil("unliked", () -> "0".equals(count.getText().toString()));
        assertEquals("0", book("c2", "u1").getString("LOVE"));

        View delete = card.getView().findViewById(R.id.delete_poll);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The latest dialog, taken right after the click, is the delete's progress dialog. Its
        // dismissal marks that the reply has been handled.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        Tests.waitUntil("the delete's reply", () -> !progress.isShowing());
        // No toast means no error message was shown for the delete.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Once deleted, the asset's lookup no longer reports success.
        assertFalse(call("GET", "https://api.example/api/v1/asset/c2", null).optBoolean("success"));
    }

    @Test
    public void suggestionOpensTheCardPager() {
        StreamDetailsFragment page = openBook("book01");
        CardDetailFragment card = openSuggestion(page, "Which pet would you like?");
        assertEquals("c1", card.getmCueBean().getCueId());
        CustomViewPager pager = (CustomViewPager) shown().getView().findViewById(R.id.polls_view_pager);
        // the pager runs over the suggestions as the server ranked them: c2 (newer), then c1
        assertEquals(2, pager.getAdapter().getCount());
        // The pager holds both suggestions in server order, c2 then c1, so the tapped c1 sits at
        // index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Which pet would you like?", text(card.getView(), R.id.tv_poll_title));
        // the pager's 'fetching' dialog is only for lists of more than 15
        assertFalse(((CardViewPagerFragment) shown()).dialog.isShowing());

        // the owner's name opens the owner's profile
        card.getView().findViewById(R.id.owner_name).performClick();
        // A tap on the owner's name replaces the pager with a ProfileFragment. The wait also
        // checks that the profile's name field shows the poll owner.
        Tests.waitUntil("Ravi's profile", () -> shown() instanceof ProfileFragment && shown().getView() != null
                && "Ravi Kumar".equals(text(shown().getView(), R.id.name)));
    }

    @Test
    public void pollCardKeepsItsPollWhenTheSystemRecreatesIt() {
        CardDetailFragment card = openSuggestion(openBook("book01"), "Which pet would you like?");
        // as the system brings a fragment back: the empty constructor and the saved state
        CardDetailFragment recreated = new CardDetailFragment();
        recreated.setInitialSavedState(card.getFragmentManager().saveFragmentInstanceState(card));
        stream.replaceFragment(recreated, true);
        Tests.idle();
        ViewGroup options = (ViewGroup) recreated.getView().findViewById(R.id.polls_layout);
        Tests.waitUntil("the poll's options", () -> options.getChildCount() > 0);
        assertEquals("Which pet would you like?", text(recreated.getView(), R.id.tv_poll_title));
        recreated.getView().findViewById(R.id.owner_name).performClick();
        Tests.waitUntil("Ravi's profile", () -> shown() instanceof ProfileFragment);
    }

    @Test
    public void voteOnPollOptionMovesTheCount() throws Exception {
        CardDetailFragment card = openSuggestion(openBook("book01"), "Which pet would you like?");
        ViewGroup options = (ViewGroup) card.getView().findViewById(R.id.polls_layout);
        // Option counts come from the results request, so this waits until the request has gone
        // out before reading the rows.
        Tests.waitUntil("the counts", () -> server.requestLog().stream().anyMatch(r -> r.contains("/poll/results/c1/user/u1")));
        View dog = optionRow(options, "Dog");
        View fish = optionRow(options, "Fish");
        // u1's earlier vote (Dog, from the server) carries the check mark
        Tests.waitUntil("the earlier vote's check mark", () -> dog.findViewById(R.id.poll_check_view).getVisibility() == View.VISIBLE);
        assertEquals("0", text(fish, R.id.poll_count));

        fish.performClick();
        // The vote request's path ends with the option id (o3 for Fish) and the voter.
        Tests.waitUntil("the vote sent", () -> server.requestLog().stream().anyMatch(r -> r.endsWith("/poll/o3/by/u1")));
        Tests.waitUntil("the vote's count", () -> "1".equals(text(fish, R.id.poll_count)));
        assertEquals(View.VISIBLE, fish.findViewById(R.id.poll_check_view).getVisibility());
        JSONObject results = call("GET", "https://backend.example/api/v1/poll/results/c1/user/u1", null).getJSONObject("result");
        // The vote moved off the earlier option: o3 now counts 1, o2 counts 0, and u1's own vote
        // ("me") points to o3.
        assertEquals(1, results.getJSONObject("o3").getInt("count"));
        assertEquals(0, results.getJSONObject("o2").getInt("count"));
        assertEquals("o3", results.getJSONObject("me").getString("asset_id"));
    }

    /** The option view (the clickable one) whose title is this text. */
    private static View optionRow(ViewGroup options, String title) {
        // Finds the title by id and text, then climbs the parents to the first view with a click
        // listener, because the click handler sits on the option container. It throws if no title
        // matches and returns null if no ancestor has a listener.
        for (View v : all(options)) {
            if (v.getId() == R.id.polling_image_title && title.contentEquals(((TextView) v).getText())) {
                View p = v;
                while (p != null && !p.hasOnClickListeners()) {
                    p = (View) p.getParent();
                }
                return p;
            }
        }
        throw new AssertionError("no option " + title);
    }

    @Test
    public void flagThenUnflagTheBook() {
        StreamDetailsFragment page = openBook("book01");
        View flag = page.getView().findViewById(R.id.flag_poll);
        // book01 is not u1's, so the flag control is visible and starts unselected.
        assertEquals(View.VISIBLE, flag.getVisibility());   // book01 is Ravi's
        assertFalse(flag.isSelected());

        flag.performClick();
        // The flag counts as handled only once the control is clickable again, after the request's
        // reply.
        Tests.waitUntil("flagged", () -> page.getmCueBean().isFlagged() && flag.isClickable());
        assertTrue(flag.isSelected());
        // Request log entries read as method, host and path, so an exact match confirms the
        // endpoint.
        assertTrue(server.requestLog().contains("POST api.backend.example /api/v1/cue/flag"));

        flag.performClick();
        Tests.waitUntil("unflagged", () -> !page.getmCueBean().isFlagged() && flag.isClickable());
        assertFalse(flag.isSelected());
        assertTrue(server.requestLog().contains("POST api.backend.example /api/v1/cue/flag/remove"));
    }

    @Test
    public void flagThenUnflagAComment() throws Exception {
        StreamDetailsFragment page = openBook("book01");
        ViewGroup comments = (ViewGroup) page.getView().findViewById(R.id.comments_layout);
        Tests.waitUntil("Ravi's comment", () -> rowWithText(comments, "Lovely story!") != null);
        View row = rowWithText(comments, "Lovely story!");
        View flag = row.findViewById(R.id.flag_comment_layout);
        assertEquals("Flag", text(row, R.id.flag_comment));

        flag.performClick();
        // The wait is on the flag layout being visible again; the label check after it confirms
        // the toggle.
        Tests.waitUntil("flagged", () -> flag.getVisibility() == View.VISIBLE);
        assertEquals("Unflag", text(row, R.id.flag_comment));
        // INAPPROPRIATE is the reason the server records for u1's flag on cm1.
        assertEquals("INAPPROPRIATE", flaggedBy("u1", "cm1"));

        flag.performClick();
        Tests.waitUntil("unflagged", () -> flag.getVisibility() == View.VISIBLE);
        assertEquals("Flag", text(row, R.id.flag_comment));
        assertNull(flaggedBy("u1", "cm1"));
    }

    /** The flag this viewer has put on a comment of book01, as the server lists it. */
    private static String flaggedBy(String viewer, String commentId) throws Exception {
        // Asks as the given viewer so that each comment carries that viewer's flag. Returns the
        // flag's reason, null when the comment is unflagged, and fails if the comment is missing.
        JSONArray result = call("GET", "https://api.example/api/v1/asset/book01/comments/0/20?user_id=" + viewer, null).getJSONArray("result");
        for (int i = 0; i < result.length(); i++) {
            if (commentId.equals(result.getJSONObject(i).getString("id"))) {
                return result.getJSONObject(i).has("flagged") ? result.getJSONObject(i).getString("flagged") : null;
            }
        }
        throw new AssertionError("no comment " + commentId);
    }

    /** An account the server no longer knows: its comment, like and vote are refused and shown as they were. */
    @Test
    public void refusedCommentLikeAndVoteLeaveNoTrace() throws Exception {
        // u9 is set before the activity opens, so every request carries an id the server refuses.
        AppPropertiesUtil.setUserID(RuntimeEnvironment.getApplication(), "u9");
        StreamDetailsFragment page = openBook("book01");
        ViewGroup comments = (ViewGroup) page.getView().findViewById(R.id.comments_layout);
        Tests.waitUntil("the seed comment", () -> rowWithText(comments, "Lovely story!") != null);
        ((EditText) page.getView().findViewById(R.id.comment_edit_text)).setText("Hello");
        page.getView().findViewById(R.id.comments_send).performClick();
        // The row appears right after the click, before any reply, and stays with a retry icon
        // once the send is refused.
        View row = rowWithText(comments, "Hello");
        Tests.waitUntil("the retry icon", () -> row.findViewById(R.id.retry_comment).getVisibility() == View.VISIBLE);
        assertEquals(1, bookComments("book01").length());
        // The refused comment stays off the server and out of the page's list.
        assertEquals(1, page.getmCommentBeans().size());

        TextView likes = (TextView) page.getView().findViewById(R.id.like_count);
        page.getView().findViewById(R.id.like).performClick();
        Tests.waitUntil("the like refused", () -> server.requestLog().stream().anyMatch(r -> r.endsWith("/asset/create/relationship")));
        // Idling after the refusal lets the screen apply its reply before the count is read.
        Tests.idle();
        // The count returns to 1, the like by u1 from the seed, and isLoved stays false, as before
        // the click.
        assertEquals("1", likes.getText().toString());
        assertFalse(page.getmCueBean().isLoved());

        CardDetailFragment card = openSuggestion(page, "Which pet would you like?");
        ViewGroup options = (ViewGroup) card.getView().findViewById(R.id.polls_layout);
        Tests.waitUntil("the counts", () -> server.requestLog().stream().anyMatch(r -> r.contains("/poll/results/c1/user/u9")));
        View cat = optionRow(options, "Cat");
        Tests.waitUntil("Cat's count", () -> "1".equals(text(cat, R.id.poll_count)));
        // Toasts shown so far, taken as a baseline so the wait below can detect the refusal's new
        // toast.
        int toasts = ShadowToast.shownToastCount();
        cat.performClick();
        Tests.waitUntil("the vote refused", () -> server.requestLog().stream().anyMatch(r -> r.endsWith("/poll/o1/by/u9")));
        Tests.waitUntil("the refusal shown", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("1", text(cat, R.id.poll_count));
        assertNotEquals(View.VISIBLE, cat.findViewById(R.id.poll_check_view).getVisibility());
        // Read as u1, the clicked option o1 still counts 1 on the server.
        assertEquals(1, call("GET", "https://backend.example/api/v1/poll/results/c1/user/u1", null)
                .getJSONObject("result").getJSONObject("o1").getInt("count"));
    }

    @Test
    public void pollGridPageTwoFollowsPageOne() throws Exception {
        // 25 polls by u2 plus the seeded c1 and c2 make 27 public polls. A first page of 20
        // therefore leaves 7 for page two.
        for (int i = 1; i <= 25; i++) {  // Ravi publishes 25 more polls: 27 public with the seed's c1, c2
            JSONObject created = call("POST", "https://api.example/api/v1/cue/create2",
                    "{\"user_id\":\"u2\",\"text\":\"Poll " + i + "\",\"descriptions\":\"[\\\"Yes\\\",\\\"No\\\"]\"}");
            assertTrue(created.toString(), created.optBoolean("success"));
        }
        stream = Robolectric.buildActivity(StreamActivity.class).setup().get();
        stream.replaceFragment(new CuesFragment(), false);
        Tests.idle();
        CuesFragment polls = (CuesFragment) shown();
        StaggeredGridView grid = (StaggeredGridView) polls.getView().findViewById(R.id.grid_view);
        // Page one loads exactly 20 polls.
        Tests.waitUntil("page one", () -> cues(grid).size() == 20);
        List<String> pageOne = cues(grid);

        // the user drags the grid up until its end comes to rest on screen
        for (int drags = 0; drags < 40 && cues(grid).size() == 20; drags++) {
            drag(grid);
        }
        Tests.waitUntil("page two", () -> cues(grid).size() > 20);
        List<String> shownNow = cues(grid);
        // 27 ids, all distinct, show that page two appended the remaining 7 without repeating any,
        // while page one kept its order.
        assertEquals(27, shownNow.size());
        assertEquals(pageOne, shownNow.subList(0, 20));
        Set<String> distinct = new HashSet<>(shownNow);
        assertEquals(27, distinct.size());
        assertTrue(shownNow.containsAll(List.of("c1", "c2")));

        // a poll opened from the grid, then back: the grid comes back with its polls
        grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
        Tests.idle();
        assertTrue(shown() instanceof CardViewPagerFragment);
        stream.onBackPressed();
        Tests.idle();
        // assertSame proves the same fragment and grid instances come back, not rebuilt ones.
        assertSame(polls, shown());
        assertSame(grid, polls.getView().findViewById(R.id.grid_view));
        assertTrue(grid.isAttachedToWindow());
    }

    /** A finger drawn slowly up the view and lifted. */
    private static void drag(View v) {
        // The finger goes down at 75% of the height and rises 5% per step over 10 moves spaced 100
        // ms apart. The lift comes at 2000 ms at 25%; for a height of 1000 that is y 750 to 250 in
        // steps of 50.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() * 0.75f;
        float step = v.getHeight() * 0.05f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        Tests.idle();
    }

    /** The cue ids the grid's adapter holds, in order (footer left out). */
    private static List<String> cues(StaggeredGridView grid) {
        // Only StreamBean items count, so the footer and any other rows are skipped. A null
        // adapter gives an empty list.
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof StreamBean) {
                ids.add(((StreamBean) adapter.getItem(i)).getCueId());
            }
        }
        return ids;
    }
}
