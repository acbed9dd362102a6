/*
 * Drives the poll and asset creation flow end to end under Robolectric, against a stub backend
 * that each test gets fresh. openCreation() builds StreamActivity, takes the request-500 intent it
 * starts and builds CreationFragmentActivity from that intent. The tests then click through the
 * screens that top() and waitFor() find at R.id.root. Outcomes are checked on the server through
 * ownPoll() and the request log, and on the device by handing the flow's result back to
 * StreamActivity with returnToStream(). The fields stream, started, creation and
 * creationController are all filled by openCreation(), so it must run before any other helper that
 * reads them.
 */
package com.braletra.smacx.cues.pollcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velbevel.bulbul.Tests.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.assets.creation.ImageChooserFragment;
import com.braletra.smacx.assets.creation.fragments.AssetPreviewFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.AddPollsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.AddTextOptionsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.EditPollsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.GoogleImagesFragment;
import com.braletra.smacx.cues.pollcreation.fragments.LocationSelectionFragment;
import com.braletra.smacx.cues.pollcreation.fragments.PollCreationFragment;
import com.braletra.smacx.home.StreamActivity;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.Tests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/**
 * Poll creation and assets, from the create flow StreamActivity opens (request 500): a text poll,
 * an image poll with searched option images, an asset from the camera, Back on each screen, and
 * the refusals the screens make. Signed in as u1 (Asha Rao).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationTest {

    /**
     * Endpoint that ownPolls() posts its filter to in order to list the signed-in user's polls.
     */
    private static final String STREAM = "https://app-backend.example/api/v1/stream";

    /**
     * Replaced before each test, so stored polls and request counts start from the seed every
     * time.
     */
    private StubServer server;
    private StreamActivity stream;
    /**
     * The result request StreamActivity made; returnToStream() delivers the flow's result against
     * this same intent.
     */
    private ShadowActivity.IntentForResult started;
    private CreationFragmentActivity creation;
    /**
     * Kept so tests can call recreate(); each recreate yields a new activity instance, so creation
     * must be reassigned from its get().
     */
    private ActivityController<CreationFragmentActivity> creationController;

    /**
     * Language and user id go into the app properties before any activity is built, so
     * StreamActivity starts with u1 signed in; external storage is also reported as mounted before
     * any screen starts.
     */
    @Before
    public void setUp() {
        server = Tests.freshServer();
        Context app = RuntimeEnvironment.getApplication();
        AppPropertiesUtil.setLanguage(app, "english");
        AppPropertiesUtil.setUserID(app, "u1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ---- the screens the app opens --------------------------------------------------------------

    /** Home (which fetches the poll categories), then the create flow as StreamActivity opens it. */
    private void openCreation() {
        stream = Robolectric.buildActivity(StreamActivity.class).setup().get();
        File categories = new File(RuntimeEnvironment.getApplication().getFilesDir(), "categories_list.txt");
        // The categories screen data is only ready once this file exists; without the wait, the
        // question screen's category spinner could be empty and questionScreen() would never match
        // a name.
        Tests.waitUntil("the poll categories", categories::exists);
        // Robolectric only records the activity started for result, so the next lines take that
        // intent and build the creation activity from it by hand.
        stream.OpenCreationActivity();
        started = shadowOf(stream).getNextStartedActivityForResult();
        assertEquals(500, started.requestCode);
        // setup() runs the activity through create, start and resume, so its first fragment is
        // attached and has a view.
        creationController = Robolectric.buildActivity(CreationFragmentActivity.class, started.intent).setup();
        creation = creationController.get();
        assertTrue(top() instanceof ImageChooserFragment);
    }

    /**
     * Tests.idle() runs queued work first, so fragment transactions committed asynchronously are
     * applied; otherwise the lookup could still return the previous screen.
     */
    private Fragment top() {
        Tests.idle();
        return creation.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /**
     * The cast is checked by isInstance inside the wait, which also requires a view, because a
     * fragment can be attached before its view is created.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitFor(Class<T> screen) {
        Tests.waitUntil(screen.getSimpleName(), () -> screen.isInstance(top()) && top().getView() != null);
        return (T) top();
    }

    /**
     * Throws NullPointerException when the fragment has no view yet, so it is only used on
     * fragments returned by top() or waitFor() once they are shown.
     */
    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Chooser -> poll kind -> audience (national) -> question screen with question and category. */
    private PollCreationFragment questionScreen(int pollKind, String question, String category) {
        // pollKind is a view id on the chooser, such as R.id.chooser_text_poll or
        // R.id.chooser_image_poll.
        view(top(), pollKind).performClick();
        LocationSelectionFragment location = waitFor(LocationSelectionFragment.class);
        view(location, R.id.national_layout).performClick();
        PollCreationFragment pc = waitFor(PollCreationFragment.class);
        ((EditText) view(pc, R.id.poll_question)).setText(question);
        Spinner spinner = (Spinner) view(pc, R.id.categories_spinner);
        // Selects by category name; if several entries share the name the last wins, and if none
        // matches the selection is unchanged and the wait below times out.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (category.equals(((CategoryBean) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
            }
        }
        // The screen is ready only once the chosen category is applied and the progress bar that
        // covers its background loading is hidden.
        Tests.waitUntil("the category and its background", () -> pc.getSelectedCategory() != null
                && category.equals(pc.getSelectedCategory().getName()) && pc.getProgressBar().getVisibility() != View.VISIBLE);
        return pc;
    }

    /** The option pictures of the image poll screen (tagged as EditPollsFragment tags them). */
    private static void pictures(View v, List<ImageView> out) {
        // Depth-first walk that collects image views tagged with Integer 20, in child order, so
        // the first match belongs to the first option.
        if (v instanceof ImageView && Integer.valueOf(20).equals(v.getTag())) {
            out.add((ImageView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                pictures(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void typeOptions(ViewGroup options, String... titles) {
        // Fails fast when the screen shows a different number of rows than the titles given; for
        // example, two default rows plus one added through add_button expect three titles.
        assertEquals(titles.length, options.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.poll_option)).setText(titles[i]);
        }
    }

    /** A picture in the device's gallery: plain blue, 24 x 16. */
    private static File bluePicture() throws Exception {
        // Always the same cache file, overwritten on each call; a plain 24 x 16 fill means any
        // pixel, for example the centre (12, 8), reads Color.BLUE after an upload that keeps the
        // size.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap blue = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (OutputStream out = new java.io.FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The gallery the app asked for (request 1) gives back this picture. */
    private void pickFromGallery(File picture) {
        // The gallery request must be request code 1 with ACTION_GET_CONTENT; the reply carries
        // the file's URI as its data, as a picker would return it.
        ShadowActivity.IntentForResult gallery = shadowOf(creation).getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(creation).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
    }

    private List<JSONObject> ownPolls() throws Exception {
        // Filter of label Expression, type GENERAL, coverage PRIVATE and my_id u1; the polls come
        // back in the response's "result" array.
        JSONObject page = call("POST", STREAM, new JSONObject().put("label", "Expression").put("type", "GENERAL")
                .put("coverage", "PRIVATE").put("my_id", "u1").toString());
        JSONArray result = page.getJSONArray("result");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            out.add(result.getJSONObject(i));
        }
        return out;
    }

    /**
     * Returns the first poll whose text equals the given question, or null when none does; callers
     * assert non-null where a poll must exist.
     */
    private JSONObject ownPoll(String text) throws Exception {
        for (JSONObject p : ownPolls()) {
            if (text.equals(p.getString("text"))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Fetches the image from the stub server; decodeStream yields null if the body is not an
     * image, so a later getPixel would fail.
     */
    private static Bitmap image(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Counts only POST entries in the request log ending with pathEnd, such as "/cue/create2"; a
     * count of 0 proves nothing was sent to that endpoint.
     */
    private long requests(String pathEnd) {
        return server.requestLog().stream().filter(r -> r.startsWith("POST ") && r.endsWith(pathEnd)).count();
    }

    /** Hands the creation flow's result to StreamActivity, as the system does when the flow finishes. */
    private void returnToStream() {
        // Precondition: the flow has finished. Its result code and intent are replayed into
        // StreamActivity as onActivityResult would receive them, and idle() lets StreamActivity
        // react.
        assertTrue(creation.isFinishing());
        ShadowActivity flow = shadowOf(creation);
        shadowOf(stream).receiveResult(started.intent, flow.getResultCode(), flow.getResultIntent());
        Tests.idle();
    }

    /**
     * StreamActivity hosts its screens in R.id.fragment_container, not in the flow's R.id.root.
     */
    private Fragment streamScreen() {
        return stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    // ---- the jobs -------------------------------------------------------------------------------

    @Test
    public void textPollIsCreatedListedAndShown() throws Exception {
        // Text poll path: chooser, national audience, question with category, three typed options,
        // then creation and the poll's details.
        openCreation();
        questionScreen(R.id.chooser_text_poll, "Which animal is the fastest?", "Animals");
        view(top(), R.id.next_button).performClick();
        AddTextOptionsFragment options = waitFor(AddTextOptionsFragment.class);
        // Adds a third row to the two rows the options screen starts with, so three titles are
        // typed.
        view(options, R.id.add_button).performClick();
        typeOptions((ViewGroup) view(options, R.id.options_layout), "Cheetah", "Falcon", "Horse");
        view(options, R.id.next_button).performClick();

        // After creation the details screen opens inside the creation activity itself, before
        // anything is handed back to StreamActivity.
        StreamDetailsFragment details = waitFor(StreamDetailsFragment.class);
        JSONObject poll = ownPoll("Which animal is the fastest?");
        assertNotNull(poll);
        assertEquals("Animals", poll.getJSONArray("categories").getString(0));
        assertEquals(1, poll.getInt("state"));  // national: published
        JSONArray results = poll.getJSONArray("poll_results");
        assertEquals(3, results.length());
        assertEquals("Cheetah", results.getJSONObject(0).getString("description"));
        assertEquals("Horse", results.getJSONObject(2).getString("description"));
        // the category's picture is the poll's background
        assertEquals("https://media-node.example/api/v1/files/images/tree.png", poll.getString("background_url_wide"));
        // The details screen holds the created poll, matched by the server's id.
        assertEquals(poll.getString("id"), details.getmCueBean().getCueId());
        assertEquals("Which animal is the fastest?", ((TextView) view(details, R.id.tv_poll_title)).getText().toString());

        // shared from its details through the share dialog, to a messaging app the device has
        ResolveInfo messenger = new ResolveInfo();
        // Registering a resolver for ACTION_SEND with text/plain gives the share dialog one app to
        // list; the started intent must then carry that app's package.
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.whatsapp";
        messenger.activityInfo.name = "Share";
        shadowOf(creation.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        view(details, R.id.poll_share).performClick();
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_image_apps_list);
        // The adapter builds row 0 and the click is sent through the list, as a tap on the first
        // app would be.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent shared = shadowOf(creation).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        // Expected share text: the question, a newline, a space and a newline, the options
        // numbered from 1 on their own lines, a blank line, then "vote here:" with two spaces
        // before the poll's url.
        assertEquals("Which animal is the fastest?\n \n1. Cheetah\n2. Falcon\n3. Horse\n\nvote here:  " + poll.getString("url"),
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // Back leaves the flow; StreamActivity lists the new poll and opens its details
        creation.onBackPressed();
        returnToStream();
        // The flow finished with RESULT_OK, which StreamActivity needs in order to open the poll.
        assertEquals(Activity.RESULT_OK, shadowOf(creation).getResultCode());
        Tests.waitUntil("the poll's details at home", () -> streamScreen() instanceof StreamDetailsFragment);
        assertEquals(poll.getString("id"), ((StreamDetailsFragment) streamScreen()).getmCueBean().getCueId());
    }

    @Test
    public void imagePollWithTwoSearchedImages() throws Exception {
        // Image poll path: the question screen, then the image options screen, then the edit
        // screen that fills each option with a searched picture.
        openCreation();
        questionScreen(R.id.chooser_image_poll, "Which pet?", "Animals");
        view(top(), R.id.next_button).performClick();
        AddPollsFragment options = waitFor(AddPollsFragment.class);
        // Automatic picture selection starts checked; the rest of this test relies on it to get
        // searched images without picking any by hand.
        assertTrue(((android.widget.CheckBox) view(options, R.id.auto_selection_check)).isChecked());
        // a third option typed, then the middle one deleted
        view(options, R.id.add_button).performClick();
        ViewGroup rows = (ViewGroup) view(options, R.id.options_layout);
        typeOptions(rows, "cat", "fish", "dog");
        // Deleting the middle row ("fish") from three rows leaves "cat" and "dog" in that order.
        rows.getChildAt(1).findViewById(R.id.delete_view).performClick();
        assertEquals(2, rows.getChildCount());
        view(options, R.id.next_text).performClick();

        EditPollsFragment edit = waitFor(EditPollsFragment.class);
        Tests.waitUntil("the searched images in both options", () -> {
            List<ImageView> pictures = new ArrayList<>();
            pictures(edit.getView(), pictures);
            return pictures.size() == 2 && pictures.stream().allMatch(p -> p.getDrawable() != null);
        });
        // Both options' pictures arrive through a single image search request.
        assertEquals(1, requests("/image/search"));
        view(edit, R.id.next_text).performClick();
        Tests.waitUntil("the poll to be created", creation::isFinishing);

        // The server traffic is pinned: exactly one file upload and two asset writes for the two
        // options.
        assertEquals(1, requests("/file/upload"));
        assertEquals(2, requests("/asset/put"));
        JSONObject poll = ownPoll("Which pet?");
        assertNotNull(poll);
        JSONArray results = poll.getJSONArray("poll_results");
        assertEquals(2, results.length());  // the question is no option
        for (int i = 0; i < 2; i++) {
            JSONObject option = results.getJSONObject(i);
            assertEquals(i == 0 ? "cat" : "dog", option.getString("description"));
            assertEquals("IMAGE", option.getString("type"));
            // the option's uploaded picture (a two-option poll pads it below) is the one searched for its title
            Bitmap searched = image("https://media-node.example/api/v1/files/images/" + option.getString("description") + ".png");
            Bitmap uploaded = image(option.getString("thumbnail_url"));
            // The searched image is sampled at (32, 32) and the uploaded thumbnail at its
            // horizontal centre, two pixels from the top, which is inside the picture because the
            // padding is added below it.
            assertEquals(searched.getPixel(32, 32), uploaded.getPixel(uploaded.getWidth() / 2, 2));
        }
        // With no background chosen, the image poll's background is an uploaded file rather than a
        // category picture.
        assertTrue(poll.getString("background_url").contains("/uploads/"));

        returnToStream();
        Tests.waitUntil("the poll's details at home", () -> streamScreen() instanceof StreamDetailsFragment);
        assertEquals(poll.getString("id"), ((StreamDetailsFragment) streamScreen()).getmCueBean().getCueId());
    }

    @Test
    public void cameraPictureIsUploadedAsAsset() throws Exception {
        // Camera path: the chooser starts an image capture, and the reply carries a bitmap in the
        // "data" extra, as a thumbnail capture returns it.
        openCreation();
        view(top(), R.id.chooser_camera).performClick();
        Intent camera = shadowOf(creation).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 x 30 red bitmap, so the width and the centre pixel (20, 15) show after upload
        // whether the picture was kept as taken.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(creation).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        AssetPreviewFragment preview = waitFor(AssetPreviewFragment.class);
        view(preview, R.id.next_view).performClick();
        Tests.waitUntil("the upload", creation::isFinishing);

        // The flow returns the created asset as a StreamBean under this extra key; its id is used
        // to read the stored asset back.
        StreamBean asset = (StreamBean) shadowOf(creation).getResultIntent().getParcelableExtra("com.velbevel.bulbul.bean.object");
        JSONObject stored = call("GET", "https://api.example/api/v1/asset/" + asset.getCueId(), null).getJSONObject("result");
        assertEquals("u1", stored.getString("created_by"));
        // The asset is stored under the Expression category and created by the signed-in user.
        assertEquals("Expression", stored.getJSONArray("categories").getString(0));
        Bitmap uploaded = image(stored.getString("thumbnail_url"));
        assertEquals(40, uploaded.getWidth());
        assertEquals(Color.RED, uploaded.getPixel(20, 15));

        returnToStream();
        Tests.waitUntil("the asset's details at home", () -> streamScreen() instanceof StreamDetailsFragment);
        assertEquals(asset.getCueId(), ((StreamDetailsFragment) streamScreen()).getmCueBean().getCueId());
    }

    @Test
    public void turningTheDeviceKeepsTheScreenShown() {
        // recreate() stands in for a configuration change such as rotation; the same screen must
        // come back on top.
        openCreation();
        creation = creationController.recreate().get();
        assertTrue(top() instanceof ImageChooserFragment);

        view(top(), R.id.chooser_camera).performClick();
        Intent camera = shadowOf(creation).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap is left unpainted because only the screen shown after the reply matters here.
        shadowOf(creation).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(AssetPreviewFragment.class);
        creation = creationController.recreate().get();
        assertTrue(top() instanceof AssetPreviewFragment);
    }

    @Test
    public void turningTheDeviceKeepsThePollOnEachStep() throws Exception {
        // The flow is recreated on each step, and the entered poll must survive every recreate.
        openCreation();
        questionScreen(R.id.chooser_image_poll, "Which pet?", "Animals");
        creation = creationController.recreate().get();
        view(waitFor(PollCreationFragment.class), R.id.next_button).performClick();
        waitFor(AddPollsFragment.class);
        creation = creationController.recreate().get();
        // After recreation the image options screen still shows its two starting rows.
        assertEquals(2, ((ViewGroup) view(waitFor(AddPollsFragment.class), R.id.options_layout)).getChildCount());

        // A second flow in the same test: openCreation() builds a new StreamActivity and
        // overwrites every flow field.
        openCreation();
        questionScreen(R.id.chooser_text_poll, "Which animal is the fastest?", "Animals");
        view(top(), R.id.next_button).performClick();
        waitFor(AddTextOptionsFragment.class);
        creation = creationController.recreate().get();
        AddTextOptionsFragment options = waitFor(AddTextOptionsFragment.class);
        typeOptions((ViewGroup) view(options, R.id.options_layout), "Cheetah", "Falcon");
        view(options, R.id.next_button).performClick();
        waitFor(StreamDetailsFragment.class);
        // Typing and submitting after a recreate still creates the poll on the server.
        assertNotNull(ownPoll("Which animal is the fastest?"));
    }

    @Test
    public void galleryPictureIsUploadedAsAsset() throws Exception {
        // Gallery path: the chooser's gallery button leads to the same preview and upload as the
        // camera path.
        openCreation();
        File picture = bluePicture();
        view(top(), R.id.chooser_gallery).performClick();
        pickFromGallery(picture);

        view(waitFor(AssetPreviewFragment.class), R.id.next_view).performClick();
        Tests.waitUntil("the upload", creation::isFinishing);
        StreamBean asset = (StreamBean) shadowOf(creation).getResultIntent().getParcelableExtra("com.velbevel.bulbul.bean.object");
        Bitmap uploaded = image(call("GET", "https://api.example/api/v1/asset/" + asset.getCueId(), null)
                .getJSONObject("result").getString("thumbnail_url"));
        // Width 24 and a blue centre pixel at (12, 8) show the picked picture was uploaded at its
        // own size and colour.
        assertEquals(24, uploaded.getWidth());
        assertEquals(Color.BLUE, uploaded.getPixel(12, 8));
    }

    @Test
    public void galleryBackgroundIsSentAsBannerAndThePhotoKept() throws Exception {
        // The background is picked from the gallery on the question screen and must end up as the
        // poll's banner image.
        openCreation();
        File picture = bluePicture();
        PollCreationFragment pc = questionScreen(R.id.chooser_text_poll, "Which animal is the fastest?", "Animals");
        view(pc, R.id.gallery_view).performClick();
        pickFromGallery(picture);
        // Ready once the fragment holds the picked file's path and has hidden its progress bar.
        Tests.waitUntil("the picture", () -> picture.getAbsolutePath().equals(pc.getSelectedImagePath())
                && pc.getProgressBar().getVisibility() != View.VISIBLE);
        view(pc, R.id.next_button).performClick();
        AddTextOptionsFragment options = waitFor(AddTextOptionsFragment.class);
        typeOptions((ViewGroup) view(options, R.id.options_layout), "Cheetah", "Falcon");
        view(options, R.id.next_button).performClick();
        waitFor(StreamDetailsFragment.class);

        // The stored background_url serves the blue picture, sampled at its centre.
        Bitmap banner = image(ownPoll("Which animal is the fastest?").getString("background_url"));
        assertEquals(Color.BLUE, banner.getPixel(12, 8));
        assertTrue(picture.exists());  // the user's own photo stays
    }

    @Test
    public void backPopsOneScreenAtATime() {
        // Each Back pops exactly one screen; only Back on the audience screen finishes the flow.
        openCreation();
        view(top(), R.id.chooser_search).performClick();
        waitFor(GoogleImagesFragment.class);
        creation.onBackPressed();
        assertTrue(top() instanceof ImageChooserFragment);
        // From the image search screen opened on the chooser, Back returns to the chooser and the
        // flow stays open.
        assertFalse(creation.isFinishing());

        questionScreen(R.id.chooser_image_poll, "Which pet?", "Animals");
        // The image search screen opened from the question screen also returns to the question
        // screen on Back.
        view(top(), R.id.google_view).performClick();
        waitFor(GoogleImagesFragment.class);
        creation.onBackPressed();
        assertTrue(top() instanceof PollCreationFragment);

        view(top(), R.id.next_button).performClick();
        AddPollsFragment options = waitFor(AddPollsFragment.class);
        typeOptions((ViewGroup) view(options, R.id.options_layout), "cat", "dog");
        view(options, R.id.next_text).performClick();
        waitFor(EditPollsFragment.class);
        // From the edit screen, Back walks edit, options, question and audience in reverse order
        // of opening.
        creation.onBackPressed();
        assertTrue(top() instanceof AddPollsFragment);
        creation.onBackPressed();
        assertTrue(top() instanceof PollCreationFragment);
        creation.onBackPressed();
        assertTrue(top() instanceof LocationSelectionFragment);
        assertFalse(creation.isFinishing());
        creation.onBackPressed();  // the audience screen leaves the flow
        assertTrue(creation.isFinishing());
        // Leaving by Back sets no result intent, so StreamActivity receives nothing to open.
        assertNull(shadowOf(creation).getResultIntent());
        // indoors, no location fix came: the audience screen's location requests end with it
        creationController.pause().stop().destroy();
        // The shadow LocationManager is read after destroy; an empty listener list shows the
        // audience screen removed its updates.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void searchedPictureBecomesTheBackground() throws Exception {
        // The search screen first runs a search for the category; a typed query then replaces the
        // results.
        openCreation();
        PollCreationFragment pc = questionScreen(R.id.chooser_text_poll, "Which pet?", "Animals");
        view(pc, R.id.google_view).performClick();
        GoogleImagesFragment search = waitFor(GoogleImagesFragment.class);
        GridView grid = (GridView) view(search, R.id.grid_view);
        // The grid's adapter is set only once the category's first search has returned.
        Tests.waitUntil("the category's search", () -> grid.getAdapter() != null);
        EditText bar = (EditText) view(search, R.id.search_bar);
        bar.setText("\u0915\u0941\u0924\u094d\u0924\u093e"); // "dog" in Hindi, one of the dog picture's tags
        // onEditorAction with IME_ACTION_SEARCH sends the query as the keyboard's search key
        // would.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the first result is the dog picture, so the click below picks that one.
        Tests.waitUntil("the search results", () -> grid.getAdapter().getCount() > 0 && ((StreamAssetBean) grid.getAdapter()
                .getItem(0)).getAssetThumbnailURL().endsWith("/dog.png"));
        // The row for item 0 is built by the adapter and clicked directly, as a tap on the first
        // picture.
        grid.getAdapter().getView(0, null, grid).performClick();

        // Picking a picture returns to the question screen, which loads it before Next is pressed.
        PollCreationFragment back = waitFor(PollCreationFragment.class);
        Tests.waitUntil("the picture", () -> back.getProgressBar().getVisibility() != View.VISIBLE);
        view(back, R.id.next_button).performClick();
        AddTextOptionsFragment options = waitFor(AddTextOptionsFragment.class);
        typeOptions((ViewGroup) view(options, R.id.options_layout), "Yes", "No");
        view(options, R.id.next_button).performClick();
        waitFor(StreamDetailsFragment.class);
        // The picked search result, not the category's picture, becomes the poll's wide
        // background.
        assertEquals("https://media-node.example/api/v1/files/images/dog.png",
                ownPoll("Which pet?").getString("background_url_wide"));
    }

    // ---- the rules the jobs rest on -------------------------------------------------------------

    @Test
    public void incompletePollsAreRefusedBeforeAnythingIsSent() {
        // An empty question is refused on the question screen with add_question_error, and the
        // screen stays.
        openCreation();
        PollCreationFragment pc = questionScreen(R.id.chooser_text_poll, "", "Animals");
        view(pc, R.id.next_button).performClick();
        Tests.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(creation.getString(R.string.add_question_error), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof PollCreationFragment);

        ((EditText) view(pc, R.id.poll_question)).setText("Which animal is the fastest?");
        view(pc, R.id.next_button).performClick();
        AddTextOptionsFragment options = waitFor(AddTextOptionsFragment.class);
        ViewGroup rows = (ViewGroup) view(options, R.id.options_layout);
        // two options at least: the delete icon does nothing at two rows
        rows.getChildAt(0).findViewById(R.id.delete_view).performClick();
        assertEquals(2, rows.getChildCount());
        // An option made only of a space counts as unfilled.
        typeOptions(rows, "Cheetah", " ");
        // Clears earlier toasts, so the wait below sees this refusal and not the question refusal.
        ShadowToast.reset();
        view(options, R.id.next_button).performClick();
        Tests.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent a create request.
        assertEquals(0, requests("/cue/create2"));
        assertTrue(top() instanceof AddTextOptionsFragment);
    }

    @Test
    public void pollRefusedByServerKeepsTheOptionsScreen() {
        // A user id the server does not know makes the create request fail on the server side.
        AppPropertiesUtil.setUserID(RuntimeEnvironment.getApplication(), "nobody");  // unknown to the server
        openCreation();
        questionScreen(R.id.chooser_text_poll, "Which animal is the fastest?", "Animals");
        view(top(), R.id.next_button).performClick();
        AddTextOptionsFragment options = waitFor(AddTextOptionsFragment.class);
        typeOptions((ViewGroup) view(options, R.id.options_layout), "Cheetah", "Falcon");
        ShadowToast.reset();
        view(options, R.id.next_button).performClick();
        Tests.waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(creation.getString(R.string.unable_process), ShadowToast.getTextOfLatestToast());
        // Exactly one create request is sent and refused; the options screen stays and the flow
        // remains open for another try.
        assertEquals(1, requests("/cue/create2"));
        assertTrue(top() instanceof AddTextOptionsFragment);
        assertFalse(creation.isFinishing());
    }
}
