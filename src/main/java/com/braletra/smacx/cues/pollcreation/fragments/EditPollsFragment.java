/*
 * Lays out the answer options of a poll under a banner with the question, lets the user choose an
 * image for each option and for the banner, then uploads everything and creates the poll.
 * onCreateView restores saved state, and initUI and addPolls build the option items. For an
 * auto-selected poll, a background search returns stream assets, and setImagesUsingThread and
 * handleImages load thumbnails first and then snap images into those items. Tapping Next runs
 * sendData, which uploads the banner snapshot and each option and records each result through
 * handleBannerUrl and handlePollAssetId. createPoll proceeds only once both upload flags are set,
 * and handlePollCueBean then returns the created stream to the host activity and finishes it.
 * Bitmaps are shared in imagesHashMap, keyed by option index with the banner under the key equal
 * to the poll count, and they are recycled through recycleBitmaps.
 */
package com.braletra.smacx.cues.pollcreation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.ImageResultsBean;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.customcontrol.OutlineTextView;
import com.braletra.smacx.app.util.customcontrol.SquaredFrameLayout;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.handlers.CreatePollHandler;
import com.braletra.smacx.cues.pollcreation.handlers.GetSearchedImagesHandler;
import com.braletra.smacx.cues.pollcreation.handlers.SendPollBannerHandler;
import com.braletra.smacx.cues.pollcreation.handlers.SendPollImageHandler;
import com.braletra.smacx.cues.pollcreation.handlers.SetImageDataHandler;
import com.braletra.smacx.cues.pollcreation.tasks.CreatePollThread;
import com.braletra.smacx.cues.pollcreation.tasks.GetSearchedImagesThread;
import com.braletra.smacx.cues.pollcreation.tasks.SendPollBannerThread;
import com.braletra.smacx.cues.pollcreation.tasks.SendPollImageThread;
import com.braletra.smacx.cues.pollcreation.tasks.SetImageDataThread;

import java.util.ArrayList;
import java.util.HashMap;

public class EditPollsFragment extends Fragment {

    /**
     * Set in onAttach only when the host is a CreationFragmentActivity; its pollType decides
     * whether addPolls builds image items or full-width text items and whether option bitmaps are
     * captured for upload.
     */
    private CreationFragmentActivity parent;
    /**
     * Created in initUI with setCancelable(false), so it stays on screen until stopProgress
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private TextView mNext;
    /**
     * The host activity, cast in onAttach; it is told which position the user is about to pick an
     * image for, either an option index or TITLE_IMAGE_POSITION for the banner.
     */
    private OnImageSelectedListener mCallback;
    /**
     * Becomes true once updatePollImage stores a user-picked bitmap; from then on addPolls no
     * longer puts the numbered placeholder drawables behind the option images.
     */
    private boolean isUpdating;
    private OutlineTextView titleText;
    /**
     * Edit icon over the banner; sendBannerData hides it before snapshotting titleImageLayout, so
     * the icon is not part of the uploaded banner.
     */
    private ImageView editBannareImageView;
    private ImageView titleImageView;
    private ImageView shadowImage;
    private FrameLayout titleImageLayout;
    /**
     * The three tag values mark the image views inside a poll item so the lookup helpers can find
     * them by walking the view tree; poll items themselves are tagged with their option index
     * instead.
     */
    private int POLL_IMAGE_TAG = 20;
    private int RETRY_IMAGE_TAG = 40;
    private int EDIT_IMAGE_TAG = 60;
    /**
     * Every option image view created by addPolls, in creation order; sendPollData scans it to
     * decide between the IMAGE and TEXT upload types.
     */
    private ArrayList<ImageView> pollImageViews = new ArrayList<ImageView>();
    /**
     * Width of the option image view read in sendPollDataAtPosition and passed to the banner
     * upload thread; sendData starts the banner upload before the option uploads, so on the first
     * attempt the banner thread is built with the value still 0.
     */
    private int pollOptionWidth = 0;
    /**
     * Seconds timestamp taken once per sendData attempt; each option is sent with epochTime minus
     * its position, e.g. 5000, 4999, 4998 and 4997 for four options.
     */
    private long epochTime = 0;
    /**
     * Marker passed to the host when the banner is edited; updatePollImage translates it to the
     * map key equal to the poll count, so with four options the banner bitmap is stored under key
     * 4.
     */
    private int TITLE_IMAGE_POSITION = 100;
    /**
     * Set by handleBannerUrl, or by sendBannerData when there is no banner layout; cleared by
     * handleErrorOfBannerImage, so the next sendData uploads the banner again.
     */
    private boolean isBannerUploaded;
    /**
     * Set only when every option has an asset id; cleared by handleErrorOfPollImage. createPoll
     * needs this flag and isBannerUploaded to both be true.
     */
    private boolean isPollImagesUploaded;
    /**
     * Option position to uploaded asset id; a repeated position overwrites its entry, so the map
     * size counts distinct options. On a retry sendData resends only positions that have no id
     * here.
     */
    private HashMap<Integer, String> pollAssetIdsHashMap;
    /**
     * Bundle key for pollBean; AUTO_SELECTION_FLAG below is the key for isAutoSelected.
     */
    private final String POLL_BEAN = "poll_bean";
    private TextView noInternertTextView;
    private ArrayList<Integer> dirtyImagePositions;
    /**
     * True from sendData until an error handler clears it; while true, Next taps are ignored and
     * stopProgress leaves the dialog showing.
     */
    private boolean isCreateInProgress;
    private PollBean pollBean;
    /**
     * When true, option and banner images come from a search on the option titles and the
     * question, instead of the numbered placeholder drawables.
     */
    private boolean isAutoSelected;
    private final String AUTO_SELECTION_FLAG = "auto_selection_flag";
    private View rootView;
    private int GALLERY_REQUEST_CODE = 1;
    private LinearLayout pollsLayout;
    /**
     * Bitmaps shown in the option views under keys 0 to pollCount - 1, plus the banner under key
     * pollCount; setImages and setBannerImage copy them into the views.
     */
    private HashMap<Integer, Bitmap> imagesHashMap;
    /**
     * Bitmaps created or shown by this fragment that recycleBitmaps frees, apart from those held
     * in imagesHashMap.
     */
    private ArrayList<Bitmap> recycleBitmapList;
    /**
     * The two flags stage auto-selected image loading: the first stored image sets the thumbnail
     * flag, and the snap flag makes sure the larger images are requested in one pass only.
     */
    private boolean areThumnailImagesLoaded;
    private boolean areSnapImagesLoaded;
    /**
     * Search results from handleAutoSelectedSuccess; index i feeds option i and index pollCount
     * feeds the banner. While non-null, onCreateView does not search again.
     */
    private ArrayList<StreamAssetBean> mStreamAssets;
    /**
     * Upload type passed to SendPollImageThread; it starts as IMAGE, and only sendPollData changes
     * it, to TEXT, with no path back to IMAGE.
     */
    private String mType = "IMAGE";

    /**
     * Handles taps on an option's edit icon: it reads the option index from the icon's tag, tells
     * the host which option is being edited and opens the image source chooser.
     */
    private class EditOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (mCallback == null) {
                return;
            }

            try {
                // The edit icon holds the option index when addPolls found enough titles;
                // otherwise it keeps EDIT_IMAGE_TAG (60), which is also an Integer and is passed
                // on to the host as is.
                if (v.getTag() instanceof Integer) {
                    int tag = (Integer) v.getTag();
                    if (pollBean != null) {
                        if (dirtyImagePositions == null) {
                            dirtyImagePositions = new ArrayList<Integer>();
                        }
                        dirtyImagePositions.add(pollBean.getPollCount());
                        mCallback.OnPollImageSelected(tag);
                        ArrayList<String> pollTitles = pollBean.getPollTitles();
                        if (pollTitles != null && pollTitles.size() >= pollBean.getPollCount()) {
                            String title = pollTitles.get(tag);
                        }
                        // The chooser dialog is built on getActivity(), so it is only shown while
                        // the fragment is attached.
                        if (getActivity() != null && isAdded()) {
                            if (isAutoSelected) {
                                CreateDialog().show();

                            } else {
                                CreateDialog().show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays the bounce_in animation on the Next view, then bounce_out, and starts sendData only
     * when the second animation ends.
     */
    private class NextOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Animation bounceInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_in);
                v.startAnimation(bounceInAnim);
                bounceInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation bounceOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_out_anim);
                        v.startAnimation(bounceOutAnim);
                        bounceOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A tap during a running upload finishes its animation but does
                                // not start a second upload round.
                                if (!isCreateInProgress) {
                                    sendData();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Same flow as EditOnClickListener, but for the banner: the host receives TITLE_IMAGE_POSITION
     * instead of an option index.
     */
    private class EditBannerImage implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }

            if (mCallback == null) {
                return;
            }

            if (pollBean == null || pollBean.getCueBean() == null) {
                return;
            }

            mCallback.OnPollImageSelected(TITLE_IMAGE_POSITION);
            if (getActivity() != null && isAdded()) {
                if (isAutoSelected) {
                    CreateDialog().show();

                } else {
                    CreateDialog().show();
                }
            }
        }
    }

    /*
    ********************************
    *Constructors
    ********************************
     */
    public EditPollsFragment() {

    }

    /**
     * Stores the poll and the selection mode directly; onSaveInstanceState writes both into the
     * bundle so a fragment re-created through the no-argument constructor gets them back in
     * onCreateView.
     */
    public EditPollsFragment(PollBean pollBean, boolean isAutoSelected) {
        this();
        this.pollBean = pollBean;
        this.isAutoSelected = isAutoSelected;
    }

    /*
    ********************************
    *Fragment Life Cycle Methods
    ********************************
     */
    @Override
    public void onAttach(Activity activity) {
        // Keeps a typed reference to the host, used later for its pollType.
        super.onAttach(activity);
        if (activity instanceof CreationFragmentActivity) {
            parent = (CreationFragmentActivity) activity;
        }

        // A host that does not implement OnImageSelectedListener fails here with a
        // ClassCastException, so attaching to such an activity is not possible.
        try {
            mCallback = (OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before the try block, so rootView is returned even if restoring
        // state or building the items fails.
        rootView = inflater.inflate(R.layout.edit_polls, container, false);
        try {

            // Saved values override those passed to the constructor, which matters after a
            // re-creation where the constructor arguments are gone.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(POLL_BEAN)) {
                    pollBean = savedInstanceState.getParcelable(POLL_BEAN);
                }

                if (savedInstanceState.containsKey(AUTO_SELECTION_FLAG)) {
                    isAutoSelected = savedInstanceState.getBoolean(AUTO_SELECTION_FLAG);
                }
            }

            // initUI must run before the search starts, because setImagesUsingThread looks up the
            // option views that it creates.
            initUI();
            // The search runs only for auto-selected polls that have no results yet, so a view
            // re-created while mStreamAssets is still held does not search again.
            if (mStreamAssets == null && isAutoSelected && getActivity() != null) {
                if (Util.isOnline(getActivity())) {
                    disableNoInternetView();
                    // The search needs at least one option title and a non-empty question;
                    // otherwise no request is made and the placeholders stay in place.
                    if (pollBean != null && pollBean.getPollTitles() != null && pollBean.getPollTitles().size() > 0 && !TextUtils.isEmpty(pollBean.getCueBean().getCueMessage())) {
                        showProgress(getResources().getString(R.string.loading));
                        GetSearchedImagesHandler handler = new GetSearchedImagesHandler(this);
                        // The terms are the option titles followed by the question, matching
                        // setImagesUsingThread, which gives asset index pollCount to the banner;
                        // titles A and B give terms A, B, question.
                        ArrayList<String> titles = new ArrayList<String>(pollBean.getPollTitles());
                        titles.add(pollBean.getCueBean().getCueMessage());
                        GetSearchedImagesThread thread = new GetSearchedImagesThread(getActivity(), titles, handler);
                        // The search runs off the main thread, and its outcome comes back through
                        // GetSearchedImagesHandler, which was built with this fragment.
                        Thread t = new Thread(thread);
                        t.start();
                    }

                } else {
                    showNoInternetView();
                }
            }
        } catch (Exception io) {
            // Any failure while restoring state or starting the search is only printed; the
            // inflated view is still returned.
            System.out.println(io.getMessage());
        }
        return rootView;
    }

    /*
    ********************************
    *UI Methods
    ********************************
     */
    private void initUI() {
        // Both guards make initUI a no-op before the view exists or after the fragment is
        // detached, so no listeners or items are set up in those cases.
        if (rootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        // A fresh dialog is made on every view creation, so progress calls always target the
        // current activity.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.setCancelable(false);
        mNext = (TextView) rootView.findViewById(R.id.next_text);
        pollsLayout = (LinearLayout) rootView.findViewById(R.id.polls_layout);
        titleImageLayout = (FrameLayout) rootView.findViewById(R.id.polling_title_layout);
        titleText = (OutlineTextView) rootView.findViewById(R.id.poll_question_text);
        editBannareImageView = (ImageView) rootView.findViewById(R.id.edit_title_image);
        titleImageView = (ImageView) rootView.findViewById(R.id.full_width_image_view);
        shadowImage = (ImageView) rootView.findViewById(R.id.shadow_image);
        noInternertTextView = (TextView) rootView.findViewById(R.id.no_internet_text);
        titleText.setTextColor(Color.WHITE);
        titleText.setStroke(2,
                Color.BLACK);
        // Listeners are attached after all views are looked up; addPolls also relies on titleText
        // being found first.
        editBannareImageView.setOnClickListener(new EditBannerImage());
        // addPolls builds the option items and then reapplies any bitmaps already held in
        // imagesHashMap.
        addPolls();
        mNext.setOnClickListener(new NextOnClickListener());
    }

    @Override
    public void onDestroy() {
        // Bitmaps are recycled before the fragment is torn down; recycleBitmaps itself does
        // nothing unless the fragment is still added.
        recycleBitmaps();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null poll is simply not saved; the flag is always written, so it is restored even
        // without a poll.
        if (pollBean != null) {
            outState.putParcelable(POLL_BEAN, pollBean);
        }
        outState.putBoolean(AUTO_SELECTION_FLAG, isAutoSelected);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the option items in up to two rows of two, fills their titles and tags, then shows
     * any held bitmaps.
     */
    @SuppressWarnings("deprecation")
	private void addPolls() {
        if (rootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        try {
            if (pollBean != null && pollBean.getCueBean() != null) {
                if (titleText != null && !TextUtils.isEmpty(pollBean.getCueBean().getCueMessage())) {
                    titleText.setText(pollBean.getCueBean().getCueMessage());
                }

                // The number of options to lay out; the rows and columns below are derived from
                // it.
                int count = pollBean.getPollCount();

                // The screen width sets the item width: image items get half of it, text items all
                // of it.
                Display display = getActivity().getWindowManager().getDefaultDisplay();  
                Point size = new Point();  
                display.getSize(size);
                int width = size.x;  
                // Image polls show two options side by side, text polls use the full width
                int newWidth = width / 2;    
                
                int rows = 2;
                // Integer division decides how many rows of two are built: 4 options give 2 rows,
                // 2 give 1 row, and 3 also give 1 row, so only two items are built.
                int coulums = count / rows;
                if (coulums >= 1) {

                // Each pass of i builds one row of two items, j = 0 and j = 1.
                for (int i = 0; i < coulums; i++) {

                    if(parent.pollType.equalsIgnoreCase("IMAGE")){
                    
	                    // Image rows go into polls_1 and polls_2; text rows go into polls_text_1
	                    // and polls_text_2.
	                    LinearLayout pollLayout1 = (LinearLayout) rootView.findViewById(R.id.polls_1);
	                    LinearLayout pollLayout2 = (LinearLayout) rootView.findViewById(R.id.polls_2);
	                    for (int j = 0; j < rows; j++) {
	                        LinearLayout layout = new LinearLayout(getActivity());
	                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.MATCH_PARENT);
	                        if (lp != null) {
	                            layout.setLayoutParams(lp);
	                        }
	                        layout.setOrientation(LinearLayout.VERTICAL);
	                        LayoutInflater factory = LayoutInflater.from(getActivity());
	                        View view = factory.inflate(R.layout.new_poll_item, null);
	                        ImageView editImage = (ImageView) view.findViewById(R.id.edit_image);
	                        ImageView retryImageView = (ImageView) view.findViewById(R.id.retry_poll_image);
	                        TextView pollTitle = (TextView) view.findViewById(R.id.poll_title);
	                        editImage.setTag(EDIT_IMAGE_TAG);
	                        retryImageView.setTag(RETRY_IMAGE_TAG);
	                        ImageView pollImageView = (ImageView) view.findViewById(R.id.poll_image);
	                        if (pollImageView != null) {
	                            pollImageViews.add(pollImageView);
	                        }
	                        // POLL_IMAGE_TAG marks the view that getPollImageViewAtPosition
	                        // returns and that gets the option's bitmap.
	                        pollImageView.setTag(POLL_IMAGE_TAG);
	                        // Placeholders appear only for manually filled polls before any image
	                        // was picked; trace: row 0 gets poll_option_1 and poll_option_3, row 1
	                        // gets poll_option_2 and poll_option_4.
	                        if (!isAutoSelected && !isUpdating) {
	                            if ((i + 1) > 0 && (i + 1 + j) <= 4) {
	                                String drawableName =  "";
	                                if (j == 0) {
	                                    drawableName = "poll_option_" + (i + 1);
	                                } else {
	                                    drawableName = "poll_option_" + (i + 1 + 2);
	                                }
	                                // The drawable is looked up by name in the app package at
	                                // runtime, so a missing name yields id 0 rather than a compile
	                                // error.
	                                int drawableId = getResources().getIdentifier(drawableName, "drawable", getActivity().getPackageName());
	                                pollImageView.setBackgroundResource(drawableId);
	
	                            }
	                        }
	                        ArrayList<String> pollTitles = pollBean.getPollTitles();
	                        // Titles are applied only when at least pollCount titles exist;
	                        // otherwise the item and its edit icon keep their untagged or
	                        // EDIT_IMAGE_TAG state and are not found by position.
	                        if (pollTitles != null && pollTitles.size() >= pollBean.getPollCount()) {
	                            if (i == 0) {
	                                pollTitle.setText(pollTitles.get(j));
	                                // Row 0 maps j directly to positions 0 and 1; row 1 maps i + 1
	                                // + j to positions 2 and 3. The item tag is what
	                                // getPollParentLayoutAtPosition matches, and the icon tag is
	                                // what EditOnClickListener reads.
	                                editImage.setTag(j);
	                                view.setTag(j);
	                            } else {
	                                pollTitle.setText(pollTitles.get(i + 1 + j));
	                                editImage.setTag(i + 1 + j);
	                                view.setTag(i + 1 + j);
	                            }
	                        }
	                        editImage.setOnClickListener(new EditOnClickListener());
	
	                        layout.addView(view);
	                        // The first row hides the second row container, and any later row
	                        // shows it, so a two-option poll displays a single row.
	                        if(i==0){
	                        	pollLayout1.addView(layout);
	                        	pollLayout2.setVisibility(View.GONE);
	                        }else{
	                        	pollLayout2.addView(layout);
	                        	pollLayout2.setVisibility(View.VISIBLE);
	                        }
	                    }
                    }else{
	                        LinearLayout pollLayout1 = (LinearLayout) rootView.findViewById(R.id.polls_text_1);
	                        LinearLayout pollLayout2 = (LinearLayout) rootView.findViewById(R.id.polls_text_2);
	                        for (int j = 0; j < rows; j++) {
	                            LinearLayout layout = new LinearLayout(getActivity());
	                            // Text items use the full screen width and carry no edit or image
	                            // views, only the title.
	                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
	                            if (lp != null) {
	                                layout.setLayoutParams(lp);
	                            }
	                            LayoutInflater factory = LayoutInflater.from(getActivity());
	                            View view = factory.inflate(R.layout.new_text_poll_item, null);
	                            TextView pollTitle = (TextView) view.findViewById(R.id.poll_title);
	                            ArrayList<String> pollTitles = pollBean.getPollTitles();
	                            if (pollTitles != null && pollTitles.size() >= pollBean.getPollCount()) {
	                                if (i == 0) {
	                                    pollTitle.setText(pollTitles.get(j));
	                                    view.setTag(j);
	                                } else {
	                                    pollTitle.setText(pollTitles.get(i + 1 + j));
	                                    view.setTag(i + 1 + j);
	                                }
	                            }
	                            layout.addView(view);
	                            if(i==0){
		                        	pollLayout1.addView(layout);
		                        	pollLayout2.setVisibility(View.GONE);
		                        }else{
		                        	pollLayout2.addView(layout);
		                        	pollLayout2.setVisibility(View.VISIBLE);
		                        }
	                        }
                    }
                }
                }
            }

            // Runs after the items exist so bitmaps already in imagesHashMap, e.g. after a view
            // re-creation, are placed in the new views.
            setImages();
            setBannerImage();
        } catch (Exception e) {
            // A failure while laying out leaves the items built so far in place.
            e.printStackTrace();
        }

    }

    /**
     * Called with the search results; it stops the loading dialog, keeps the assets and starts
     * loading their thumbnails into the option and banner views.
     */
    public void handleAutoSelectedSuccess(ArrayList<StreamAssetBean> beans) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }
        stopProgress();
        // Null results leave the placeholders in place and keep mStreamAssets null, so a later
        // view creation searches again.
        if (beans == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        mStreamAssets = beans;
        setImagesUsingThread();
    }

    /**
     * Failure path of the search: the dialog is dismissed and a short toast reports the failure.
     */
    public void handleAutoSelectedError() {

        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }
        stopProgress();
        Toast.makeText(getActivity(), getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts one upload per option, from position 0 to pollCount - 1; a poll with no options sends
     * nothing.
     */
    private void sendPollsData() {
        if (pollBean == null) {
            return;
        }

        if (pollBean.getPollCount() < 1) {
            return;
        }

        for (int i = 0; i < pollBean.getPollCount(); i++) {
            sendPollDataAtPosition(i);
        }
    }

    /**
     * Starts the background upload of one option with its bitmap, which is null for text polls,
     * and its title; an empty title sends nothing.
     */
    private synchronized void sendPollData(Bitmap bitmap, String title, int position) {
        if (getActivity() == null || !isAdded()) {
            Toast.makeText(getActivity(), "All fields required", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            if (TextUtils.isEmpty(title)) {
                return;
            }

            if (Util.isOnline(getActivity())) {
                // A poll without an image in any option is sent as a text poll
                for(ImageView iv : pollImageViews){
                    if(iv.getDrawable() == null){
                        mType = "TEXT";
                    }
                }
                disableNoInternetView();
                // The handler is built with the option position, and handlePollAssetId later
                // receives an asset id together with a position.
                SendPollImageHandler handler = new SendPollImageHandler(this, position);
                SendPollImageThread task = new SendPollImageThread(getActivity(), handler, bitmap, title, epochTime - position, true,mType);
                Thread t = new Thread(task);
                t.start();
            } else {
                showNoInternetView();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records the asset id of one uploaded option; once ids for pollCount distinct positions
     * exist, they are stored in the poll and isPollImagesUploaded is set.
     */
    public synchronized void handlePollAssetId(String assetId, int position) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (pollBean == null) {
            return;
        }

        try {
            if (pollAssetIdsHashMap == null) {
                pollAssetIdsHashMap = new HashMap<Integer, String>();
            }

            if (pollAssetIdsHashMap != null) {
                pollAssetIdsHashMap.put(position, assetId);
                // With four options the first three ids are only stored; the fourth makes the size
                // 4, equal to the count, and marks the images as uploaded.
                if (pollBean.getPollCount() == pollAssetIdsHashMap.size()) {
                    pollBean.setPollAssetIds(pollAssetIdsHashMap);
                    isPollImagesUploaded = true;
                }
                // createPoll is called after every id but returns until both the banner and all
                // option images are uploaded, so only the last result actually starts creation.
                createPoll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Final step after creation: the bitmaps are freed, the returned stream is filled in, sent
     * back to the host as the activity result, and the activity finishes.
     */
    public void handlePollCueBean(StreamBean streamBean) {

        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (streamBean == null || pollBean == null) {
            return;
        }
        recycleBitmaps();
        // Fixed values are set on the returned stream before handing it back; the expression count
        // is the number of options.
        streamBean.setCueState(2);
        streamBean.setExpressionsCount(pollBean.getPollCount());
        // The owner is built locally from the stored user id rather than taken from the server
        // response.
        UserBean bean = new UserBean();
        bean.setUserId(AppPropertiesUtil.getUserID(getActivity()));
        bean.setPosts(111);
        streamBean.setCueOwner(bean);
        Intent resultIntent = new Intent();
        // The caller (StreamActivity) lists the new poll and opens its details.
        resultIntent.putExtra("com.velbevel.bulbul.opendetailscreen", true);
        resultIntent.putExtra("com.velbevel.bulbul.bean.object", streamBean);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }


    /*
	********************************
	*Messaging Misc Methods
	********************************
	 */
    private void showProgress(String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            if (message != null) {
                progressDialog.setMessage(message);
            }

            progressDialog.show();
        }
    }

    /**
     * While isCreateInProgress is true the dialog stays up; the error handlers clear that flag
     * first so their stopProgress call really dismisses it.
     */
    private void stopProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isCreateInProgress) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Puts the stored poll image bitmaps into the image views
     * of the poll items.
     */
    private void setImages() {
        if (pollBean == null) {
            return;
        }

        if (pollBean.getPollCount() < 1) {
            return;
        }

        if (imagesHashMap == null) {
            return;
        }
        try {
            for (int i = 0; i < pollBean.getPollCount(); i++) {
                ImageView imageView = getPollImageViewAtPosition(i);
                if (imageView != null) {
                    Bitmap bitmap = imagesHashMap.get(i);
                    if (imageView != null && bitmap != null) {
                    	imageView.setImageBitmap(bitmap);
                    }

                    // Bitmaps shown here are also listed for recycling, so recycleBitmaps can free
                    // them even after they leave the map.
                    if (bitmap != null) {
	                    if (recycleBitmapList == null) {
	                        recycleBitmapList = new ArrayList<Bitmap>();
	                    }
	                    recycleBitmapList.add(bitmap);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes the image the user picked for a position: a ready bitmap is stored directly, an image
     * search result is downloaded into its view, and both null means the pick was cancelled.
     */
    public void updatePollImage(int position, Bitmap bitmap, ImageResultsBean imageBean) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (pollBean == null) {
            return;
        }

        try {
            // The banner image is stored after the poll option images
            if (position == TITLE_IMAGE_POSITION) {
                position = pollBean.getPollCount();
            }

            if (imagesHashMap == null) {
                imagesHashMap = new HashMap<Integer, Bitmap>();
            }

            // Both arguments null means no image was chosen, so nothing new is stored for the
            // position.
            if (bitmap == null && imageBean == null) {
                if (dirtyImagePositions != null && dirtyImagePositions.contains("" + position)) {
                    dirtyImagePositions.remove("" + position);
                }

            } else if (bitmap != null) {
                // The previous bitmap at this position is recycled before the new one replaces it,
                // so only one bitmap per position is kept in the map.
                isUpdating = true;
                 Bitmap oldBitmap = imagesHashMap.get(position);
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }

                imagesHashMap.put(position, bitmap);
            } else if (imageBean != null) {
                // For a search result, the thumbnail and full URLs are fetched on a background
                // thread and delivered through SetImageDataHandler, which was built with the
                // target view and position.
                showProgress(getResources().getString(R.string.loading));
                if (dirtyImagePositions != null && dirtyImagePositions.contains("" + position)) {
                    dirtyImagePositions.remove("" + position);
                }

                ImageView imageView = null;
                // The key equal to the poll count means the banner, so the download goes into the
                // full-width title image view instead of an option view.
                if (position == pollBean.getPollCount()) {
                    imageView = titleImageView;
                } else {
                    imageView = getPollImageViewAtPosition(position);
                }

                if (imageView != null) {
                    SetImageDataHandler handler = new SetImageDataHandler(this, imageView, position);
                    SetImageDataThread thread = new SetImageDataThread(handler, imageBean.getThumbnailURL(), imageBean.getURL(), true);
                    Thread t = new Thread(thread);
                    t.start();
                }
            }

            // Reapplies all held bitmaps to their views, which makes a bitmap stored just above
            // visible at once.
            setImages();
            setBannerImage();
            stopProgress();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the bitmap stored under the key equal to the poll count in the banner view; if no
     * banner bitmap is held, the view keeps its current image.
     */
    private void setBannerImage() {
        try {
            if (pollBean != null && imagesHashMap != null) {
                if (imagesHashMap.containsKey(pollBean.getPollCount())) {
                    // Both the banner view and the shadow view must exist before the banner is
                    // set.
                    if (titleImageView != null && shadowImage != null) {
                    	titleImageView.setImageBitmap(imagesHashMap.get(pollBean.getPollCount()));
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the uploaded banner URL and tries to create the poll.
     */
    public void handleBannerUrl(String url) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (pollBean == null || pollBean.getCueBean() == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            // The uploaded URL becomes the cue's wide background, which CreatePollThread receives
            // as part of pollBean.
            pollBean.getCueBean().setBackgroundURLWide(url);
            isBannerUploaded = true;
            createPoll();
        } catch (Exception e) {
        }
    }

    /**
     * Banner upload failed: the flag is cleared so the next Next tap uploads the banner again, and
     * the Next label changes to the retry text.
     */
    public void handleErrorOfBannerImage() {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }
        isBannerUploaded = false;
        if (mNext != null) {
            try {
                mNext.setText(getResources().getString(R.string.retry));
                // The in-progress flag is cleared before stopProgress so the dialog is actually
                // dismissed and Next taps are accepted again.
                isCreateInProgress = false;
                stopProgress();
                // A connection check picks the message: the server error toast when online, the
                // no-internet view when offline.
                if (Util.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    showNoInternetView();
                }
            } catch (Exception io) {
            }
        }
    }

    /**
     * Option upload failed: stored asset ids are kept, so the next sendData resends only the
     * positions that still have no id.
     */
    public void handleErrorOfPollImage(int position) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }
        isPollImagesUploaded = false;
        if (mNext != null) {
            try {
                mNext.setText(getResources().getString(R.string.retry));
                isCreateInProgress = false;
                stopProgress();
                if (Util.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    showNoInternetView();
                }
            } catch (Exception io) {
            }
        }
    }

    /**
     * Creation itself failed; the upload flags stay set, so the next Next tap goes straight to
     * createPoll without uploading again.
     */
    public void handleCreatePollError() {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }
        try {
            isCreateInProgress = false;
            stopProgress();
            if (Util.isOnline(getActivity())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            } else {
                showNoInternetView();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Captures titleImageLayout, the banner image with its question text, as a bitmap and uploads
     * it on a background thread.
     */
    private synchronized void sendBannerData() {
        Bitmap bitmap = null;
        try {
            // Without the banner layout there is nothing to snapshot, so the banner counts as
            // uploaded and cannot hold back createPoll.
            if (titleImageLayout == null || editBannareImageView == null) {
                isBannerUploaded = true;
                return;
            }
            // The edit icon is hidden before the snapshot so it does not appear in the uploaded
            // banner.
            editBannareImageView.setVisibility(View.GONE);

            titleImageLayout.setDrawingCacheEnabled(true);
            // createBitmap copies the drawing cache, so the uploaded bitmap does not depend on the
            // cache staying valid after this call.
            bitmap = Bitmap.createBitmap(titleImageLayout.getDrawingCache(true));
            if (bitmap != null) {
                if (recycleBitmapList == null) {
                    recycleBitmapList = new ArrayList<Bitmap>();
                }
                recycleBitmapList.add(bitmap);

            }

            if (getActivity() == null) {
                return;
            }

            if (!isAdded()) {
                return;
            }

            if (bitmap == null) {
                return;
            }

            if (Util.isOnline(getActivity())) {
                disableNoInternetView();
                SendPollBannerHandler handler = new SendPollBannerHandler(this);
                SendPollBannerThread task = new SendPollBannerThread(getActivity(), handler, bitmap, pollOptionWidth, true);
                Thread t = new Thread(task);
                t.start();
            } else {
                showNoInternetView();
            }
        } catch (OutOfMemoryError e) {
            if (isCreateInProgress) {
                handleCreatePollError();
            }
        } catch (Exception e) {
            if (isCreateInProgress) {
                handleCreatePollError();
            }
        }
    }

    /**
     * Starts the poll creation once the banner and all poll images
     * have been uploaded.
     */
    private synchronized void createPoll() {
        if (getActivity() == null) {
            return;
        }

        try {
            // Each success handler calls this, so creation starts from whichever of the banner or
            // the last option finishes last.
            if (!isBannerUploaded || !isPollImagesUploaded) {
                return;
            }

            if (Util.isOnline(getActivity())) {
                disableNoInternetView();
                CreatePollHandler handler = new CreatePollHandler(this);
                // The whole pollBean is sent, including the asset ids and banner URL added by the
                // upload handlers.
                CreatePollThread task = new CreatePollThread(getActivity(), handler, pollBean);
                Thread t = new Thread(task);
                t.start();

            } else {
                showNoInternetView();
            }
        } catch (OutOfMemoryError e) {
            if (isCreateInProgress) {
                handleCreatePollError();
            }
        } catch (Exception e) {
            if (isCreateInProgress) {
                handleCreatePollError();
            }
        }
    }

    /**
     * Finds the poll item tagged with the given option index by walking pollsLayout, then its
     * LinearLayout children, then their LinearLayout children, down to RelativeLayouts; returns
     * the first match or null.
     */
    private RelativeLayout getPollParentLayoutAtPosition(int position) {
        if (pollsLayout != null) {
            try {
                int childcount1 = pollsLayout.getChildCount();
                for (int i = 0; i < childcount1; i++) {
                    View child1 = pollsLayout.getChildAt(i);
                    if (child1 instanceof LinearLayout) {
                        LinearLayout linearLayout = (LinearLayout) child1;
                        int childCount2 = linearLayout.getChildCount();
                        for (int j = 0; j < childCount2; j++) {
                            View child2 = linearLayout.getChildAt(j);
                            if (child2 instanceof LinearLayout) {
                                LinearLayout ll = (LinearLayout) child2;
                                int childCount3 = ll.getChildCount();
                                for (int k = 0; k < childCount3; k++) {
                                    View child3 = ll.getChildAt(k);
                                    if (child3 instanceof RelativeLayout) {
                                        RelativeLayout layout = (RelativeLayout) child3;
                                        // Only Integer tags are compared, so items whose tag was
                                        // never set to an index are never returned.
                                        if (layout.getTag() instanceof Integer) {
                                            int tag = (Integer) layout.getTag();
                                            if (position == tag) {
                                                return layout;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Finds the image view that shows the poll image of the poll
     * item at the given position. Besides that image, a poll item
     * also holds an edit icon and a retry icon.
     */
    private ImageView getPollImageViewAtPosition(int position) {
        try {
            // Inside the item the poll image is sought in a nested RelativeLayout, then a
            // SquaredFrameLayout, as the ImageView tagged POLL_IMAGE_TAG; null if any level is
            // missing.
            RelativeLayout relativeLayout = getPollParentLayoutAtPosition(position);
            if (relativeLayout != null) {
                int childCount1 = relativeLayout.getChildCount();
                for (int i = 0; i < childCount1; i++) {
                    View child1 = relativeLayout.getChildAt(i);
                    if (child1 instanceof RelativeLayout) {
                        RelativeLayout layout = (RelativeLayout) child1;
                        int childCount2 = layout.getChildCount();
                        for (int j = 0; j < childCount2; j++) {
                            View child2 = layout.getChildAt(j);
                            if (child2 instanceof SquaredFrameLayout) {
                                SquaredFrameLayout framelayout = (SquaredFrameLayout) child2;
                                int childCount3 = framelayout.getChildCount();
                                for (int k = 0; k < childCount3; k++) {
                                    View child3 = framelayout.getChildAt(k);
                                    if (child3 instanceof ImageView) {
                                        ImageView view = (ImageView) child3;
                                        if (view.getTag() instanceof Integer) {
                                            int imageTag = (Integer) view.getTag();
                                            if (imageTag == POLL_IMAGE_TAG) {
                                                return view;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns the retry icon, a direct ImageView child of the item tagged RETRY_IMAGE_TAG, or
     * null.
     */
    private ImageView getRetryImageViewAtPosition(int position) {
        try {
            RelativeLayout relativeLayout = getPollParentLayoutAtPosition(position);
            if (relativeLayout != null) {
                int childCount1 = relativeLayout.getChildCount();
                for (int i = 0; i < childCount1; i++) {
                    View child1 = relativeLayout.getChildAt(i);
                    if (child1 instanceof ImageView) {
                        ImageView view = (ImageView) child1;
                        if (view.getTag() instanceof Integer) {
                            int imageTag = (Integer) view.getTag();
                            if (imageTag == RETRY_IMAGE_TAG) {
                                return view;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns the first ImageView inside any nested RelativeLayout of the item without checking
     * its tag, since addPolls may have replaced EDIT_IMAGE_TAG with the option index.
     */
    private ImageView getEditImageViewAtPosition(int position) {
        try {
            RelativeLayout relativeLayout = getPollParentLayoutAtPosition(position);
            if (relativeLayout != null) {
                int childCount1 = relativeLayout.getChildCount();
                for (int i = 0; i < childCount1; i++) {
                    View child1 = relativeLayout.getChildAt(i);
                    if (child1 instanceof RelativeLayout) {
                        RelativeLayout layout = (RelativeLayout) child1;
                        int childCount2 = layout.getChildCount();
                        for (int j = 0; j < childCount2; j++) {
                            View child2 = layout.getChildAt(j);
                            if (child2 instanceof ImageView) {
                                return (ImageView) child2;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Uploads the banner and the poll images that are not uploaded yet,
     * or creates the poll right away when everything is already uploaded.
     */
    private void sendData() {
        try {
            if (getActivity() != null && Util.isOnline(getActivity())) {
                // Marking the round as in progress first makes later Next taps do nothing and
                // keeps the dialog from being dismissed by stray stopProgress calls.
                isCreateInProgress = true;
                makeEditIconsInvisible();
                disableNoInternetView();
                showProgress(getResources().getString(R.string.creating_poll));

                // A retry after a creation error has everything uploaded already and goes straight
                // to creation.
                if (isBannerUploaded && isPollImagesUploaded) {
                    createPoll();
                } else {
                    // Seconds, not milliseconds; the same value is used for every option sent in
                    // this attempt.
                    epochTime = System.currentTimeMillis() / 1000;
                    if (!isBannerUploaded) {
                        // The banner upload is started before the option uploads, so their threads
                        // run at the same time.
                        sendBannerData();
                    }

                    if (!isPollImagesUploaded) {
                        if (pollBean == null) {
                            return;
                        }

                        if (pollBean.getCueBean() == null) {
                            return;
                        }

                        if (pollBean.getPollCount() < 1) {
                            return;
                        }

                        // On a first attempt no ids exist and every option is sent; the map is
                        // only created together with its first entry, so once it exists it holds
                        // at least one id.
                        if (pollAssetIdsHashMap == null) {
                            sendPollsData();
                        } else if (pollAssetIdsHashMap != null && pollAssetIdsHashMap.size() > 0) {
                            for (int i = 0; i < pollBean.getPollCount(); i++) {
                                String assetId = pollAssetIdsHashMap.get(i);
                                if (TextUtils.isEmpty(assetId)) {
                                    sendPollDataAtPosition(i);
                                }
                            }
                        }
                    }
                }
            } else {
                // Offline before starting: only the no-internet view is shown, and
                // isCreateInProgress stays false, so Next can be tapped again.
                showNoInternetView();
            }
        } catch (OutOfMemoryError e) {

            if (isCreateInProgress) {
                handleCreatePollError();
            }

        } catch (Exception e) {

            if (isCreateInProgress) {
                handleCreatePollError();
            }
        }
    }

    /**
     * Prepares one option for upload: for image polls it captures the option image view as a
     * bitmap, then hands bitmap and title to sendPollData.
     */
    private void sendPollDataAtPosition(int position) {

        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        try {

            if (Util.isOnline(getActivity())) {

                Bitmap bitmap = null;
                try {
                    ImageView imageView = getPollImageViewAtPosition(position);

                    // Nothing is sent for an option without a poll or titles.
                    if (pollBean == null || pollBean.getPollTitles() == null || pollBean.getPollTitles().size() < position) {
                        return;
                    }
                    String title = pollBean.getPollTitles().get(position);
                    // In two-option image polls the capture is placed on a tall black canvas by
                    // getprivatePollBitmap; with other counts the capture is sent as is.
                    if (pollBean.getPollCount() == 2) {
                        if (imageView != null && parent.pollType.equalsIgnoreCase("IMAGE")) {
                            imageView.setDrawingCacheEnabled(true);
                            bitmap = getprivatePollBitmap(Bitmap.createBitmap(imageView.getDrawingCache(true)));
                        }
                    } else {
                        if (imageView != null && parent.pollType.equalsIgnoreCase("IMAGE")) {
                            imageView.setDrawingCacheEnabled(true);
                            // The copy taken from the drawing cache is independent of the view,
                            // which keeps showing its own image.
                            bitmap = Bitmap.createBitmap(imageView.getDrawingCache(true));
                        }
                    }

                    // Captured bitmaps are listed for recycling once the fragment is done with
                    // them.
                    if (bitmap != null) {
                        if (recycleBitmapList == null) {
                            recycleBitmapList = new ArrayList<Bitmap>();
                        }
                        recycleBitmapList.add(bitmap);
                    }

                    if (TextUtils.isEmpty(title)) {
                        return;
                    }

                    // Sending happens before the width is read, so pollOptionWidth holds the width
                    // of the most recently sent option.
                    sendPollData(bitmap, title, position);
                    pollOptionWidth = imageView.getWidth();

                } catch (Exception e) {
                    // A failure while capturing or sending one option only shows a retry toast;
                    // the other options continue.
                    Toast.makeText(getActivity(), R.string.please_retry, Toast.LENGTH_SHORT).show();

                }
            } else {
                showNoInternetView();
            }

        } catch (OutOfMemoryError e) {
            // Running out of memory while preparing an option is handled like a creation error
            // during an upload round.
            if (isCreateInProgress) {
                handleCreatePollError();
            }
        } catch (Exception e) {
            if (isCreateInProgress) {
                handleCreatePollError();
            }
        }
    }

    /**
     * Draws the poll image at the top of a black bitmap that is
     * 2.5 times as high as it is wide, and recycles the source.
     */
    private Bitmap getprivatePollBitmap(Bitmap sourceBitmap) {
        if (sourceBitmap == null) {
            return null;
        }

        if (sourceBitmap.isRecycled()) {
            return null;
        }

        try {
            // Trace: a 300 by 300 capture gives a 300 by 750 result, with the capture copied
            // unscaled into the top 300 rows.
            int sourceBitmapWidth = sourceBitmap.getWidth();
            int sourceBitmapHeight = sourceBitmap.getHeight();
            int resultBitmapWidth = sourceBitmapWidth;
            int resultBitmapHeight = (int) (sourceBitmapWidth * 2.5);
            Bitmap bitmap = Bitmap.createBitmap(resultBitmapWidth, resultBitmapHeight, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                Canvas c = new Canvas(bitmap);
                c.drawColor(Color.BLACK);
                Rect sourceRect = new Rect(0, 0, sourceBitmapWidth, sourceBitmapHeight);
                Rect destinationRect = new Rect(0, 0, sourceBitmapWidth, sourceBitmapHeight);
                c.drawBitmap(sourceBitmap, sourceRect, destinationRect, null);
                // The source is recycled after drawing, so callers must use only the returned
                // bitmap; null is returned for a missing or already recycled source.
                sourceBitmap.recycle();
                return bitmap;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the offline notice in front of the other views and stops the dialog; a notice that is
     * already visible is left as it is.
     */
    private void showNoInternetView() {
        if (noInternertTextView == null) {
            return;
        }
        if (noInternertTextView.getVisibility() == View.VISIBLE) {
            return;
        }
        noInternertTextView.setVisibility(View.VISIBLE);
        noInternertTextView.bringToFront();
        // stopProgress still keeps the dialog up while an upload round is in progress.
        stopProgress();

    }

    /**
     * Hides the offline notice only if it is showing; called before each network request.
     */
    private void disableNoInternetView() {
        if (noInternertTextView == null) {
            return;
        }

        if (noInternertTextView.getVisibility() != View.VISIBLE) {
            return;
        }
        noInternertTextView.setVisibility(View.GONE);
    }

    /**
     * Stores a downloaded image for a position, replacing and recycling the old bitmap, then
     * drives the move from thumbnails to snap images.
     */
    public void handleImages(int position, Bitmap bitmap) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        try {
            if (imagesHashMap == null) {
                imagesHashMap = new HashMap<Integer, Bitmap>();
            }
            if ((dirtyImagePositions == null || !dirtyImagePositions.contains("" + position)) && bitmap != null) {
                Bitmap oldBitmap = imagesHashMap.get(position);
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                    // The old entry is removed before the new one is put, so the map never holds a
                    // recycled bitmap for the position.
                    imagesHashMap.remove(position);
                }

                imagesHashMap.put(position, bitmap);
            }

            if (pollBean != null) {
                // The map includes the banner, so with four options the dialog is dismissed once
                // any four images are stored, not necessarily the four option images.
                if (imagesHashMap.size() >= pollBean.getPollCount()) {
                    stopProgress();
                }
                // After the thumbnails, load the larger snap images once
                areThumnailImagesLoaded = true;
                // The first image to arrive sets the thumbnail flag and starts the snap pass, so
                // snap requests begin after the first thumbnail rather than after all of them.
                if (!areSnapImagesLoaded && areThumnailImagesLoaded) {
                    areSnapImagesLoaded = true;
                    setImagesUsingThread();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts one background download per search result into its view: index pollCount goes to the
     * banner, other indices to option views, and results without a view are skipped.
     */
    private void setImagesUsingThread() {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        try {
            if (Util.isOnline(getActivity())) {
                disableNoInternetView();
                if (mStreamAssets != null && mStreamAssets.size() > 0) {
                    for (int i = 0; i < mStreamAssets.size(); i++) {
                        ImageView imageView = null;
                        if (pollBean != null && i == pollBean.getPollCount() && titleImageView != null) {
                            imageView = titleImageView;
                        } else {
                            imageView = getPollImageViewAtPosition(i);
                        }

                        if (imageView != null) {
                            SetImageDataHandler handler = new SetImageDataHandler(this, imageView, i);
                            String url = mStreamAssets.get(i).getAssetThumbnailURL();
                            // The flag chooses the URL: thumbnail URLs before any image has
                            // arrived, snap URLs after.
                            if (areThumnailImagesLoaded) {
                                url = mStreamAssets.get(i).getAssetSnapURL();
                            } else {
                                url = mStreamAssets.get(i).getAssetThumbnailURL();
                            }
                            // No second URL is given here, unlike in updatePollImage, so each
                            // thread loads only the chosen URL.
                            SetImageDataThread thread = new SetImageDataThread(handler, url, null, false);
                            Thread t = new Thread(thread);
                            t.start();
                        }
                    }
                }

            } else {
                showNoInternetView();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Frees the bitmaps in imagesHashMap and recycleBitmapList; it does nothing while the fragment
     * is detached.
     */
    public void recycleBitmaps() {

        if (getActivity() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        try {
            if (imagesHashMap != null && imagesHashMap.size() > 0) {
                // Map entries are read by the Integer keys 0 up to the current size, the option
                // and banner positions.
                for (int i = 0; i < imagesHashMap.size(); i++) {
                    Bitmap bitmap = imagesHashMap.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        imagesHashMap.remove(i);
                    }
                }
            }

            if (recycleBitmapList != null && recycleBitmapList.size() > 0) {
                for (int i = 0; i < recycleBitmapList.size(); i++) {
                    Bitmap bitmap = recycleBitmapList.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        recycleBitmapList.remove(i);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the option edit icons with INVISIBLE, which keeps their space in the layout so the
     * items do not shift during upload.
     */
    private void makeEditIconsInvisible() {
        try {

            if (editBannareImageView != null && editBannareImageView.getVisibility() != View.VISIBLE) {
                editBannareImageView.setVisibility(View.GONE);
            }
            if (pollBean == null) {
                return;
            }

            // Each option's icon is looked up through getEditImageViewAtPosition; options without
            // a tagged item are skipped.
            for (int i = 0; i < pollBean.getPollCount(); i++) {
                ImageView imageView = getEditImageViewAtPosition(i);
                if (imageView != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Offers Gallery or Camera; the choice starts an activity on the host, so the result arrives
     * in the host activity's onActivityResult and not in this fragment.
     */
    public Dialog CreateDialog() {
        final CharSequence[] items = {"Gallery", "Camera"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pick image from")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The gallery uses GALLERY_REQUEST_CODE, which is 1, and the
                                // camera uses request code 2, so the host can tell the two results
                                // apart.
                                getActivity().startActivityForResult(pickPhoto, GALLERY_REQUEST_CODE);
                                break;
                            case 1:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                getActivity().startActivityForResult(cameraIntent, 2);
                                break;
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Implemented by the host activity; it receives an option index, or TITLE_IMAGE_POSITION (100)
     * when the banner is being edited.
     */
    public interface OnImageSelectedListener {
        public void OnPollImageSelected(int position);
    }

}
