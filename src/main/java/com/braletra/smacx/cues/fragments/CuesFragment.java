/*
 * Shows a scrollable staggered grid of cues, filled first from a cached JSON file and then from
 * the server by a GetCuesThread, whose GetCuesHandler reports back through onFetchSuccess or
 * onFetchError. Those callbacks lead to setCues and setCuesFetchError, which stop the spinners,
 * replace, append or merge into mCues, and rebind the PollsHomeAdapter; startIndex decides between
 * replacing (0) and appending a page. On the home screen a toolbar with a category spinner follows
 * the scroll, and onResume plus a one-minute CountDownTimer call refresh, which fetches newer
 * cues, merges them and reveals a new-polls button. Two local broadcasts, registered in
 * onCreateView and unregistered in onDestroy, patch vote and comment counts and request the next
 * page for a card pager, while the hosting StreamActivity receives the current list through
 * setmCues.
 */
package com.braletra.smacx.cues.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.app.model.SortingBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.CuesParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.app.util.DeviceInfoUtil;
import com.braletra.smacx.app.util.GPSTracker;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.customcontrol.ToolbarColorizeHelper;
import com.braletra.smacx.app.util.staggeredgrid.SGScrollListener;
import com.braletra.smacx.app.util.staggeredgrid.StaggeredGridView;
import com.braletra.smacx.cues.CardViewPagerFragment;
import com.braletra.smacx.feed.listeners.NextBatchFetchListener;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.home.adapters.CategorySpinnerAdapter;
import com.braletra.smacx.home.adapters.PollsHomeAdapter;
import com.braletra.smacx.home.adapters.SortingSpinnerAdapter;
import com.braletra.smacx.home.handlers.GetCategoriesHandler;
import com.braletra.smacx.home.handlers.GetCuesHandler;
import com.braletra.smacx.home.parsers.CategoriesParser;
import com.braletra.smacx.home.tasks.GetCategoriesThread;
import com.braletra.smacx.home.tasks.GetCuesThread;
import com.braletra.smacx.listeners.FetchStreamListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Acts as its own next-page listener for the grid's scroll listener, its own item-click listener,
 * and the fetch listener handed to GetCuesHandler.
 */
public class CuesFragment extends Fragment implements NextBatchFetchListener , AdapterView.OnItemClickListener , FetchStreamListener {

    /**
     * Action for updateVotesCommentsReceiver, which reads the POSITION, VOTES_COUNT and
     * COMMENTS_COUNT extras.
     */
    public static String CUES_UPDATE_VOTES_COMMENTS_RECEIVER = "com.braletra.smacx.cues.fragments.CuesFragment.updatevotescomments";

    /**
     * Action for updatePaginationReceiver. Any intent with this action fetches the page that
     * starts at mCues.size() and forwards the result to the card pager.
     */
    public static String CUES_UPDATE_NEXT_PAGE_RECEIVER = "com.braletra.smacx.cues.fragments.CuesFragment.updatenextpage";

    public static boolean loadNextpage = true;

    private Activity parent;
    private ImageView ivNavmenu;
    private Spinner mTrending;
    private StaggeredGridView mGridView;
    private PollsHomeAdapter mPollsHomeAdapter;
    private CategorySpinnerAdapter mCategorySpinnerAdapter;

    private LinearLayout ll_tutorial;
    private View rl_turtorial;

    private Button newPollsButton;
    private RelativeLayout rlMessage;
    private TextView tvNocuesMessage, tvNocuesMessage1;
    private LayoutInflater rl_inflator;
    private CountDownTimer countDownTimer;

    private View view, footerView;

    private ProgressBar footer;

    /**
     * Bundle key under which onSaveInstanceState stores mCues and onCreateView restores it.
     */
    private final String CUES_ARRAY = "cues_array";

    /**
     * Backing list of the grid. The same reference is passed to the adapter and to
     * StreamActivity.setmCues, and setCues clears and refills it in place.
     */
    private ArrayList<StreamBean> mCues;


    /**
     * Offset of the page being fetched. A value of 0 makes setCues replace mCues and makes
     * setAdapter scroll to the top. Any other value appends the page and keeps the scroll
     * position.
     */
    private int startIndex = 0;
    /**
     * On the home screen this is the toolbar height plus the tabs height. It is used for the
     * grid's top padding, the swipe spinner offsets, and the scroll distance above which
     * swipe-to-refresh is enabled. It stays 0 on other screens.
     */
    private int paddingTop;
    /**
     * Sort key sent with every fetch. setCues picks its sort toast from this value.
     */
    private String sort_order = "FRESH";
    /**
     * A value of "NEARBY" makes fetchCuesFromServer send GPS coordinates. The value falls back to
     * "NATIONAL" when no location is available.
     */
    private String location = "NATIONAL";

    private TextView mEmptyListTextView;

    private ArrayList<CategoryBean> categoriesList = new ArrayList<>();
    /**
     * Becomes true once a non-empty category list has come from the local file or the server. Poll
     * creation waits for it, and onResume fetches categories again while it is false.
     */
    private boolean categoriesLoaded;

    private LinearLayout llToolBarContainer;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private String mCategoryName = "All";

    /**
     * Set by updateNearByData. While true, the next setCues shows a sort or filter toast and the
     * next setCuesFetchError shows a failure toast and restores the spinner. Both methods clear
     * it.
     */
    private boolean mShowCuesFetchFeedback;

    private SGScrollListener mHidingScrollListener;

    /**
     * cardminheight is half the screen width, computed in onAttach and passed to the adapter.
     */
    private int mToolbarHeight, cardminheight;
    /**
     * homeScreen is false only when the three-argument constructor passes false. Such a fragment
     * hides the toolbar, skips categories and auto refresh, and reads per-user cache files.
     * isFromViewPagerFragment is set by the pagination broadcast so that the next successful load
     * is forwarded to the card pager.
     */
    private boolean homeScreen = true, isFromViewPagerFragment;


    /**
     * Seconds since the epoch when the last home fetch started. It is stored through
     * AppPropertiesUtil and read back by refresh.
     */
    private long lastupdatedTime;
    /**
     * shouldRefresh is true while a background refresh is pending. It keeps startIndex unchanged
     * and makes setCues merge new cues instead of replacing the list. isFetchedfromCache starts
     * false when the cache had cues, so the first server load uses a lowered swipe spinner. The
     * first result or error resets the spinner offset and sets the flag to true. adapterUpdated
     * makes the next scroll movement snap the toolbar back after the new-polls button rebinds the
     * adapter.
     */
    private boolean shouldRefresh, isFetchedfromCache = false, adapterUpdated;

    /**
     * Spinner positions of the current selection. setCuesFetchError and the offline branch of
     * fetchCuesFromServer reset them to the previous ones.
     */
    private int mLastSpinnerPosition = 0, mLastSortingPosition = 0;
    /**
     * Previous positions restored after a failed or offline fetch. The category value 2 is the row
     * that SetCategoriesAdapter selects, after Following and Categories.
     */
    private int mSortPreviousSelection = 0, mCatePreviousSelection = 2;
    /**
     * Compared with "SORTING", "FILTER" and "CATEGORY" to decide which toast to show or which
     * selection to restore. The empty string matches none of them.
     */
    private String mRecentSelection = "";

    private GPSTracker mGPSTracker;
    private GetCuesThread mGetCuesthread;
    private GetCuesHandler mGetCuesHandler;

    private Toolbar toolbar;
    private ProgressBar mProgressBar;
    private SortingSpinnerAdapter mSortingAdapter;

    /**
     * Pull-to-refresh reloads from offset 0 without the progress bar. When offline no fetch runs
     * and no callback will arrive, so the spinner is stopped here.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (getActivity() != null && Util.isOnline(getActivity())) {
                startIndex = 0;
                fetchCuesFromServer(startIndex, false);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.NoNetworkmsg), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };


    /**
     * Shared handler for the nav menu icon and the new-polls button, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.nav_menu:

                    if (parent != null && parent instanceof StreamActivity) {
                        ((StreamActivity) parent).openDrawer();
                    }
                    break;


                case R.id.create_poll:

                    if (Util.isOnline(getActivity())) {
                        // Poll creation waits until categories have loaded.
                        if (categoriesLoaded) {
                            OpenCreationActivity();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.categories_loading), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.NoNetworkmsg), Toast.LENGTH_SHORT).show();
                    }
                    break;


                // Slides the toolbar back and sets the adapter on the grid again so that it
                // rebinds to the list setCues has already merged. adapterUpdated then makes the
                // next onMoved animate the toolbar in instead of letting it follow the scroll.
                case R.id.new_posts_view:
                    llToolBarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    if (mPollsHomeAdapter != null) {
                        mGridView.setAdapter(mPollsHomeAdapter);
                        adapterUpdated = true;
                    }
                    hideNewPollsView();
                    break;


                default:
                    break;
            }

        }

    };


    /**
     * Category listener attached to mTrending. Choosing a row changes nothing here, and losing the
     * selection resets the category to "All".
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            mCategoryName = "All";
        }
    };



    /**
     * Sorting listener. When nothing is selected, the sort order becomes "LATEST".
     */
    private AdapterView.OnItemSelectedListener mOnSortingItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            sort_order = "LATEST";
        }
    };

    /**
     * Reads categories_list.txt and parses it with CategoriesParser. It returns null when there is
     * no activity, when the file is empty, or when parsing throws, and setCatogoriesListFromBean
     * treats null like an empty list.
     */
    private ArrayList<CategoryBean> getCatogoriesFromLocalFile() {

        ArrayList<CategoryBean> list = null;

        if (getActivity() != null) {
            String jsonArrayString = Util.getJsonStringFromFile(getActivity(), "categories_list.txt", false);
            if (!TextUtils.isEmpty(jsonArrayString)) {
                try {
                    CategoriesParser parser = new CategoriesParser(jsonArrayString);
                    list = parser.parse();
                } catch (Exception e) {

                }
            }

        }
        return list;

    }

    /**
     * Delegates to StreamActivity and does nothing under any other host.
     */
    public void OpenCreationActivity() {

        if (getActivity() != null && getActivity() instanceof StreamActivity) {
            ((StreamActivity) getActivity()).OpenCreationActivity();
        }

    }

    /**
     * Starts with an empty mCues, so the first onCreateView finds no cues and loads from the cache
     * and then the server.
     */
    public CuesFragment() {

        mCues = new ArrayList<>();

    }

    /**
     * Per-user list. For example, (MY_PRIVATE, "u1", false) reads my_private_cues_list_u1.txt from
     * the cache and sends "u1" with every fetch instead of the logged-in user's id.
     */
    public CuesFragment(Coverage cueType, String userId, boolean isHomeScreen) {
        this(cueType);
        mUserId = userId;
        homeScreen = isHomeScreen;
    }



    /**
     * Null for the home list. When it is non-empty on a non-home fragment, it chooses the per-user
     * cache file and the user id sent to the server.
     */
    private String mUserId;
    private Coverage mCueType = Coverage.PUBLIC;
    public CuesFragment(Coverage loaderType) {
        this();
        mCueType = loaderType;
    }


    /**
     * Keeps the activity for later calls that may run before getActivity is usable. It also
     * measures the toolbar height for the hide animation and the card height; for example, a 1080
     * px wide screen gives cardminheight 540.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = activity;
        mToolbarHeight = Util.getToolbarHeight(parent);
        cardminheight = DeviceInfoUtil.getScreenSize(parent, false).x*(50)/100;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once per fragment instance. Later calls only detach it from its old
        // parent, so views, receivers and the loaded list are set up just once.
        if (view == null) {
            view = inflater.inflate(R.layout.assets_fragment_layout, null);
            view.setBackground(null);
            footerView = inflater.inflate(R.layout.home_grid_footer, null);
            // Restores the list saved in onSaveInstanceState. If reading it fails, the empty list
            // from the constructor is kept.
            if (savedInstanceState != null && savedInstanceState.containsKey(CUES_ARRAY)) {
                try {
                    mCues = savedInstanceState.getParcelableArrayList(CUES_ARRAY);
                } catch (Exception e) {

                }
            }

            // initUI must run before the fetch below, because setAdapter and the spinner handling
            // use the grid and the SwipeRefreshLayout it finds.
            initUI(view);
            // Receivers are registered on the application context's LocalBroadcastManager, and
            // onDestroy removes them.
            IntentFilter updateVotesCommnetsintentFilter = new IntentFilter(CUES_UPDATE_VOTES_COMMENTS_RECEIVER);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(updateVotesCommentsReceiver,
                    updateVotesCommnetsintentFilter);

            IntentFilter intentFilter_updatePaging = new IntentFilter(CUES_UPDATE_NEXT_PAGE_RECEIVER);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(updatePaginationReceiver,
                    intentFilter_updatePaging);

            changeStatusBarColor(getResources().getColor(R.color.status_bar_color));

            // A restored list is bound directly without any network call. Otherwise the cached
            // file is tried first and the server is asked in either case.
            if (mCues != null && mCues.size() > 0)
                setAdapter();
            else {
                fetchCuesFromLocallyStoredFile();
                // With an empty cache the server fetch shows the progress bar and the swipe
                // spinner keeps its normal offset. With cached cues the fetch runs quietly and,
                // when online, the swipe spinner is shown lower, between paddingTop+300 and
                // paddingTop+500.
                if (mCues == null || mCues.size() < 1)
                    isFetchedfromCache = true;
                fetchCuesFromServer(0, isFetchedfromCache);
                if (!isFetchedfromCache){
                    if (Util.isOnline(getActivity())){
                        mSwipeRefreshLayout.setProgressViewOffset(true, paddingTop+300, paddingTop + 500);
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
                else{
                    mSwipeRefreshLayout.setProgressViewOffset(true, paddingTop, paddingTop + 100);
                }
            }


        } else {
            // A View can have only one parent, so the reused view is removed from the old
            // container before the new one adds it.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }


    /**
     * Binds the views and listeners. On the home screen it also pads the grid, installs the
     * toolbar as the action bar, starts the category fetch and resets the sorting position; on
     * other screens it hides the toolbar container.
     */
    public void initUI(View view) {

        if (view == null)
            return;

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        llToolBarContainer = (LinearLayout) view.findViewById(R.id.toolbarContainer);

        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
        mGridView.addFooterView(footerView);
        footer = (ProgressBar) view.findViewById(R.id.footer_progress);

        mTrending = (Spinner) view.findViewById(R.id.tvTrending);
        ivNavmenu = (ImageView) view.findViewById(R.id.nav_menu);
        rlMessage = (RelativeLayout) view.findViewById(R.id.rl_message);

        tvNocuesMessage = (TextView) view.findViewById(R.id.tv_message);
        tvNocuesMessage1 = (TextView) view.findViewById(R.id.tv_message_1);


        // setDropDownWidth needs API 16. The drop-down is made as wide as the screen.
        if (Build.VERSION.SDK_INT >= 16) {
            Point size = DeviceInfoUtil.getScreenSize(getActivity(), false);
            if (size != null) {

                mTrending.setDropDownWidth(size.x);
            }

        }


        newPollsButton = (Button) view.findViewById(R.id.new_posts_view);
        newPollsButton.setOnClickListener(clickListener);
        ivNavmenu.setOnClickListener(clickListener);
        rlMessage = (RelativeLayout) view.findViewById(R.id.rl_message);

        tvNocuesMessage = (TextView) view.findViewById(R.id.tv_message);
        tvNocuesMessage1 = (TextView) view.findViewById(R.id.tv_message_1);


        // Local categories fill the spinner before the server answers. setCatogoriesListFromBean
        // puts "All" at index 0, and SetCategoriesAdapter then inserts its own rows and selects
        // position 2, which is an "All" row.
        setCatogoriesListFromBean(getCatogoriesFromLocalFile());
        if (categoriesList != null)
            SetCategoriesAdapter();
        mTrending.setOnItemSelectedListener(mOnItemSelectedListener);

        mEmptyListTextView = (TextView) view.findViewById(R.id.empty_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Typeface.createFromAsset throws if the font asset is missing. The catch leaves every
        // text view on its default font.
        try {
            TextView headerTextView = (TextView) view.findViewById(R.id.toolbar_header_textview);
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Pacifico.ttf");
            if (getActivity() != null) {
                Typeface italicstf = AppPropertiesUtil.getItalicTTF(getActivity());
                if (italicstf != null) {

                    tvNocuesMessage.setTypeface(italicstf);
                    tvNocuesMessage1.setTypeface(italicstf);
                    mEmptyListTextView.setTypeface(italicstf);
                }

            }
            headerTextView.setTypeface(tf);

        } catch (Exception e) {

        }

        // Receives this fragment as its NextBatchFetchListener. setCues sets its load-more flag to
        // true and setCuesFetchError sets it to false.
        mHidingScrollListener = new SGScrollListener(parent, this) {

            @Override
            public void onMoved(int distance) {

                // Moves the toolbar up by the scrolled distance, so a distance of 40 gives
                // translationY -40.
                llToolBarContainer.setTranslationY(-distance);

                if (adapterUpdated) {
                    llToolBarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    adapterUpdated = false;
                }
            }

            @Override
            public void onShow() {
                llToolBarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onHide() {
                llToolBarContainer.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void distanceFromTop(int distanceFromTop) {
                // Swipe-to-refresh works only while the reported distance is greater than
                // paddingTop.
                if (distanceFromTop > paddingTop) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        };

        mGridView.setOnScrollListener(mHidingScrollListener);
        if (homeScreen) {

            setHasOptionsMenu(false);
            // For example, a 168 px toolbar and 144 px tabs give paddingTop 312, which pushes the
            // first grid row below both.
            paddingTop = Util.getToolbarHeight(getActivity()) + Util.getTabsHeight(getActivity());
            mGridView.setPadding(mGridView.getPaddingLeft(), paddingTop, mGridView.getPaddingRight(), mGridView.getPaddingBottom());

            if (toolbar != null && parent instanceof StreamActivity) {
                StreamActivity mActivity = (StreamActivity) parent;
                mActivity.setSupportActionBar(toolbar);
                mActivity.getSupportActionBar().setShowHideAnimationEnabled(true);
                mActivity.getSupportActionBar().setTitle("");
            }

            // Runs asynchronously. The result comes back through GetCategoriesHandler to
            // onSuccessCategoriesFetch.
            fetchCueCategories();
            // Resets mLastSortingPosition to 0, the "Fresh" row.
            setSortingAdapter();
        } else {


            llToolBarContainer.setVisibility(View.GONE);
        }

        if (mGridView != null)
            mGridView.setOnItemClickListener(this);

    }


    /**
     * Loads cached cues. The home list and lists without a user read cues_list.txt. Other lists
     * pick a file by mCueType and mUserId, and a type outside the six listed, such as PUBLIC,
     * reads nothing. MY_PRIVATE and MY_PUBLIC are parsed as PRIVATE. A parse error keeps the
     * previous mCues, and only a non-empty result is bound.
     */
    private void fetchCuesFromLocallyStoredFile() {

        String jsonArrayString = null;

        boolean isLoadForOtherUser = !homeScreen && !TextUtils.isEmpty(mUserId);

        if (!isLoadForOtherUser) {
            jsonArrayString = Util.getJsonStringFromFile(parent, "cues_list.txt", false);
        } else {
            if (mCueType != null && mCueType == Coverage.MY_PRIVATE) {
                jsonArrayString = Util.getJsonStringFromFile(parent, "my_private_cues_list_" + mUserId + ".txt", false);
            } else if (mCueType != null && mCueType == Coverage.MY_PUBLIC) {
                jsonArrayString = Util.getJsonStringFromFile(parent, "privatecues_list_" + mUserId + ".txt", false);
            } else if (mCueType != null && mCueType == Coverage.FLAGGED_CUES) {
                jsonArrayString = Util.getJsonStringFromFile(parent, "my_flagged_cues_list_" + mUserId + ".txt", false);
            } else if (mCueType != null && mCueType == Coverage.SEARCHED_CUES) {
                jsonArrayString = Util.getJsonStringFromFile(parent, "searched_cues_list_" + mUserId + ".txt", false);
            } else if (mCueType != null && mCueType == Coverage.DRAFT_POLLS) {
                jsonArrayString = Util.getJsonStringFromFile(parent, "draft_polls_list_" + mUserId + ".txt", false);
            } else if (mCueType != null && mCueType == Coverage.REJECTED_POLLS) {
                jsonArrayString = Util.getJsonStringFromFile(parent, "rejected_polls_list_" + mUserId + ".txt", false);
            }
        }
            if (!TextUtils.isEmpty(jsonArrayString)) {
                try {
                    JSONArray cuesJsonArray = new JSONArray(jsonArrayString);
                    System.out.println("cuesJsonArray " + cuesJsonArray.length());
                    if (mCueType == Coverage.MY_PRIVATE || mCueType == Coverage.MY_PUBLIC)
                        mCues = CuesParser.parseCuesJSONArray(cuesJsonArray, Coverage.PRIVATE);
                    else
                        mCues = CuesParser.parseCuesJSONArray(cuesJsonArray, mCueType);

                    if (mCues != null && mCues.size() > 0)
                        setAdapter();
                } catch (Exception e) {

                }
            }



    }

    /**
     * Success path for a fetch. It releases the finished thread and handler, stops every spinner,
     * shows any requested toast, then merges, replaces or appends the beans and updates the grid
     * and the activity.
     */
    private void setCues(ArrayList<StreamBean> beans) {
        if (mCues == null)
            mCues = new ArrayList<StreamBean>();

        mGetCuesHandler = null;
        mGetCuesthread = null;
        // Only the first quiet load, with its lowered spinner, gets here. The offset goes back to
        // normal and the flag stops this from running again.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing() && !isFetchedfromCache){
            mSwipeRefreshLayout.setProgressViewOffset(true, paddingTop, paddingTop + 100);
            mSwipeRefreshLayout.setRefreshing(false);
            isFetchedfromCache = true;
        }
        dismissProgressBar();
        // A toast appears only when feedback was requested and the latest selection matches. For
        // example, sort_order "Rank" after a sorting change shows the RANK message.
        if (!TextUtils.isEmpty(sort_order) && mShowCuesFetchFeedback && mRecentSelection.equalsIgnoreCase("SORTING")) {
            if (sort_order.equalsIgnoreCase("Fresh")) {
                Toast.makeText(getActivity(), "Sorted by FRESH (latest, not voted)", Toast.LENGTH_SHORT).show();
            } else if (sort_order.equalsIgnoreCase("Rank")) {
                Toast.makeText(getActivity(), "Sorted by RANK (based on up votes)", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Sorted by " + sort_order.toUpperCase(), Toast.LENGTH_SHORT).show();
            }
        }
        if (!TextUtils.isEmpty(location) && mShowCuesFetchFeedback && mRecentSelection.equalsIgnoreCase("FILTER")) {
            Toast.makeText(getActivity(), "Filtered by " + location.toUpperCase(), Toast.LENGTH_SHORT).show();
        }
        mShowCuesFetchFeedback = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (footer != null)
        if (footer.getVisibility() == View.VISIBLE)
            footer.setVisibility(View.INVISIBLE);

        if (beans != null) {
            // Background refresh. For example, if the current top cue is A and the first fetched
            // cue is B, handleUpdatedList returns [B], the button appears and B is inserted at
            // index 0. If the first fetched cue is A, nothing changes.
            if (shouldRefresh && homeScreen) {

                ArrayList<StreamBean> updatedBeans = handleUpdatedList(beans);

                if (updatedBeans != null && updatedBeans.size() > 0) {

                    showNewPollsView();
                    if (updatedBeans.size() >= 20) {
                        startIndex = 0;
                        mCues.clear();
                        mCues.addAll(updatedBeans);
                    } else {
                        mCues.addAll(0, updatedBeans);
                    }


                    if (mPollsHomeAdapter != null) {
                        mPollsHomeAdapter.updateAdapter(mCues);
                    }
                }

                // Cleared whether or not anything new arrived, so the next result is handled as a
                // normal page.
                shouldRefresh = false;
            } else {
                // Normal path. Offset 0 replaces the list; otherwise the page is appended. For
                // example, with 20 cues loaded, a fetch from 20 that returns 20 more leaves 40.
                if (startIndex == 0) {
                    mCues.clear();
                }
                mCues.addAll(beans);

                if (isAdded() && getActivity() != null)
                    setAdapter();
            }

            // The no-cues message is shown only on the home screen; setAdapter handles the empty
            // text for other screens.
            if (mCues.isEmpty() && homeScreen) {
                rlMessage.setVisibility(View.VISIBLE);
            } else {
                rlMessage.setVisibility(View.INVISIBLE);
            }

        }
        if (mHidingScrollListener != null)
            mHidingScrollListener.setShouldLoadMoreFlag(true);
        // With fewer than 8 cues the toolbar is brought back into view.
        if (llToolBarContainer != null && mCues.size() < 8)
            llToolBarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();

        if (getActivity() != null && getActivity() instanceof StreamActivity)
            ((StreamActivity) getActivity()).setmCues(mCues);

        // Forwards this result once, only when the pagination broadcast asked for it, and then
        // clears the flag.
        if (isFromViewPagerFragment){
            isFromViewPagerFragment = false;
            updateCuesInPollingFragment();
        }

    }


    /**
     * Asks StreamActivity to refresh its pager and also passes mCues directly to a
     * CardViewPagerFragment if one is in fragment_container.
     */
    private void updateCuesInPollingFragment() {

        if (getActivity() != null && getActivity() instanceof StreamActivity)
            ((StreamActivity) getActivity()).updateViewPagerFragment();
        // The activity updates only a ViewPagerFragment; the card pager that asked gets the list here.
        Fragment shown = getActivity() != null ? getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container) : null;
        if (shown instanceof CardViewPagerFragment)
            ((CardViewPagerFragment) shown).updateCues(mCues);


    }

    /**
     * Shows or hides the empty text for non-home lists. It creates the adapter once and afterwards
     * only updates it, then scrolls to the top for offset 0 or stays at the first visible item.
     */
    public void setAdapter() {
        if (!homeScreen) {
            if (mEmptyListTextView != null) {
                if (mCues == null || mCues.size() < 1) {
                    mEmptyListTextView.setVisibility(View.VISIBLE);
                    if (mCueType != null && mCueType == Coverage.FLAGGED_CUES) {
                        mEmptyListTextView.setText(getString(R.string.no_flagged_polls));
                    } else if (mCueType != null && mCueType == Coverage.SEARCHED_CUES) {
                        mEmptyListTextView.setText(getString(R.string.no_searched_polls));
                    }
                } else {
                    mEmptyListTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (mPollsHomeAdapter == null) {

            mPollsHomeAdapter = new PollsHomeAdapter(parent, mCues,cardminheight );
            mGridView.setAdapter(mPollsHomeAdapter);
        } else {
            mPollsHomeAdapter.updateAdapter(mCues);
        }
        if (parent instanceof StreamActivity) {
            ((StreamActivity) parent).setmCues(mCues);
        }
        int index = mGridView.getFirstVisiblePosition();
        if (startIndex == 0) {
            mGridView.setSelection(startIndex);
        } else {
            mGridView.setSelection(index);
        }

    }

    /**
     * Error path. It always releases the thread and handler and clears shouldRefresh, but stops
     * before touching any view when the fragment is detached.
     */
    private void setCuesFetchError(String response) {
        mGetCuesHandler = null;
        mGetCuesthread = null;
        shouldRefresh = false;
        if (!isAdded() || (isAdded() && getActivity() == null)) {
            return;
        }
        // Restores the previous category selection only when this fetch was asked for with
        // feedback.
        if (homeScreen && mShowCuesFetchFeedback) {
            Toast.makeText(getActivity(), R.string.failed_to_load, Toast.LENGTH_SHORT).show();
            mLastSortingPosition = mSortPreviousSelection;
            mLastSpinnerPosition = mCatePreviousSelection;
            mTrending.setSelection(mLastSpinnerPosition);
        }
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing() && !isFetchedfromCache){
            mSwipeRefreshLayout.setProgressViewOffset(true, paddingTop, paddingTop + 100);
            mSwipeRefreshLayout.setRefreshing(false);
            isFetchedfromCache = true;
        }
        dismissProgressBar();
        mShowCuesFetchFeedback = false;
        if (!homeScreen) {
            if (mEmptyListTextView != null) {
                if (mCues == null || mCues.size() < 1) {
                    mEmptyListTextView.setVisibility(View.VISIBLE);
                    if (mCueType != null && mCueType == Coverage.FLAGGED_CUES) {
                        mEmptyListTextView.setText(getString(R.string.no_flagged_polls));
                    } else if (mCueType != null && mCueType == Coverage.SEARCHED_CUES) {
                        mEmptyListTextView.setText(getString(R.string.no_searched_polls));
                    }
                } else {
                    mEmptyListTextView.setVisibility(View.INVISIBLE);
                }


            }
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (footer != null)
        if (footer.getVisibility() == View.VISIBLE)
            footer.setVisibility(View.INVISIBLE);

        // Turns off load-more after a failure.
        if (mHidingScrollListener != null)
            mHidingScrollListener.setShouldLoadMoreFlag(false);
    }

    /**
     * Starts one background fetch for the current category, sort order and location. The result or
     * error returns through GetCuesHandler to onFetchSuccess or onFetchError.
     */
    public void fetchCuesFromServer(int start_index, boolean aShowProgress) {

        // During a background refresh startIndex is left alone, so fetching from 0 does not reset
        // the paging offset already reached.
        if (!shouldRefresh)
            startIndex = start_index;
        boolean isOnline = Util.isOnline(getActivity());

        if (isOnline) {

            mGetCuesHandler = new GetCuesHandler(this);
            mGetCuesthread = null;

            // The previous GPS tracker is stopped before a new one is made. Without a location the
            // mode falls back to NATIONAL, a settings alert is shown, and no thread is created, so
            // nothing is fetched for this call.
            if (location.equalsIgnoreCase("NEARBY")) {
                if (mGPSTracker != null) mGPSTracker.stopUsingGPS();
                mGPSTracker = new GPSTracker(parent);
                if (mGPSTracker.canGetLocation()) {

                    AppPropertiesUtil.setUserGeoLocation(getActivity());
                    String userId = mUserId;
                    if (userId == null || TextUtils.isEmpty(userId)) {
                        userId = AppPropertiesUtil.getUserID(getActivity());
                    }
                    mGetCuesthread = new GetCuesThread(getActivity(), mGetCuesHandler, mCueType, start_index, mCategoryName, sort_order, mGPSTracker.getLatitude(), mGPSTracker.getLongitude(), userId);
                } else {
                    location = "NATIONAL";
                    mGPSTracker.showSettingsAlert(null);

                }
            } else if (!homeScreen && !TextUtils.isEmpty(mUserId)) {
                mGetCuesthread = new GetCuesThread(getActivity(), mGetCuesHandler, mCueType, start_index, mCategoryName, null, sort_order, mUserId);
            } else {

                mGetCuesthread = new GetCuesThread(getActivity(), mGetCuesHandler, mCueType, start_index, mCategoryName, null, sort_order, AppPropertiesUtil.getUserID(getActivity()));
            }
            if (mGetCuesthread != null) {
                // The progress bar is shown only when it was requested and the swipe spinner is
                // not already visible.
                if (aShowProgress && !mSwipeRefreshLayout.isRefreshing()) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
                if (homeScreen) {
                    // The start time of a home fetch is saved in seconds as the last update time,
                    // so each fetch postpones the next automatic refresh in refresh.
                    lastupdatedTime = System.currentTimeMillis() / 1000;
                    if (getActivity() != null && lastupdatedTime > 0) {
                        AppPropertiesUtil.setLastUpdateTime(getActivity(), lastupdatedTime);
                    }
                }
                mGetCuesthread.start();
            }

        } else {
            // Offline, no callback will come, so the cleanup is done here: stop the spinner, show
            // a toast and restore the previous selection.
            shouldRefresh = false;
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getResources().getString(R.string.NoNetworkmsg), Toast.LENGTH_SHORT).show();
            if (mRecentSelection.equalsIgnoreCase("SORTING")) {
                mLastSortingPosition = mSortPreviousSelection;
            } else if (mRecentSelection.equalsIgnoreCase("CATEGORY")) {
                mLastSpinnerPosition = mCatePreviousSelection;
                mTrending.setSelection(mLastSpinnerPosition);
            }
            mShowCuesFetchFeedback = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list so onCreateView can rebind it without fetching.
        if (outState != null && mCues != null) {
            outState.putParcelableArrayList(CUES_ARRAY, mCues);
        }

        super.onSaveInstanceState(outState);
    }

    private void showProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);

    }

    private void dismissProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
    }


    public void onSuccessCategoriesFetch(ArrayList<CategoryBean> list) {

        // The OR assignment keeps categoriesLoaded true once it is set. A null or empty result
        // keeps the previous list.
        categoriesLoaded |= list != null && list.size() > 0;
        if (list != null && list.size() > 0)
            categoriesList = list;

        SetCategoriesAdapter();

    }

    /**
     * Rebuilds the list so that it starts with "All". Null or empty input gives just ["All"] and
     * sets categoriesLoaded to false.
     */
    private void setCatogoriesListFromBean(ArrayList<CategoryBean> catList) {
        categoriesList = new ArrayList<CategoryBean>();
        categoriesLoaded = catList != null && catList.size() > 0;
        if (categoriesLoaded)
            categoriesList = catList;
        CategoryBean allCategories = new CategoryBean();
        allCategories.setName("All");
        categoriesList.add(0, allCategories);

    }

    /**
     * Runs only when online. onResume calls it again while no categories have loaded.
     */
    public void fetchCueCategories() {
        boolean isOnline = Util.isOnline(getActivity());
        if (isOnline) {
            GetCategoriesHandler mGetCategoriesHandler = new GetCategoriesHandler(this);
            GetCategoriesThread mGetCategoriesThread = new GetCategoriesThread(getActivity().getApplicationContext(), mGetCategoriesHandler);
            Thread getCategoriesThread = new Thread(mGetCategoriesThread);
            getCategoriesThread.start();
        }
    }

    /**
     * The requested range is not used. For example, with 20 cues loaded the next fetch starts at
     * 20.
     */
    @Override
    public void fetchNextBatch(int from, int to, boolean showProgress) {
        // The next page starts right after the cues already loaded, as in updatePaginationReceiver.
        fetchCuesFromServer(mCues.size(), showProgress);
    }

    /**
     * Opens the polls view on the list held by StreamActivity, which setAdapter and setCues keep
     * equal to mCues, at the clicked position.
     */
    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

        if (parent instanceof StreamActivity) {
            ((StreamActivity) parent).showPollsFragment(((StreamActivity) parent).getmCues(), position);
        }

    }


    private void changeStatusBarColor(int color) {
        // setStatusBarColor needs Lollipop. The color shows only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Patches one cue in place. A missing POSITION gives index 0, an index outside the list is
     * ignored, and missing count extras keep the cue's current values.
     */
    public BroadcastReceiver updateVotesCommentsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int position = intent.getIntExtra("POSITION", 0);
                if (mCues != null && mCues.size() > position) {
                    StreamBean bean = mCues.get(position);

                    int totalVotes = intent.getIntExtra("VOTES_COUNT", bean.getmTotalVotes());
                    int totalComments = intent.getIntExtra("COMMENTS_COUNT",
                            bean.getmCommentsCount());

                    bean.setmCommentsCount(totalComments);
                    bean.setmTotalVotes(totalVotes);
                    bean.setmPoll_ts(totalVotes);

                    if (mPollsHomeAdapter != null)
                        mPollsHomeAdapter.notifyDataSetChanged();

                }
            }
        }

    };

    /**
     * Fetches the page after the loaded cues and marks the result to be forwarded to the card
     * pager by setCues.
     */
    public BroadcastReceiver updatePaginationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCues != null){
                isFromViewPagerFragment = true;
                fetchCuesFromServer(mCues.size(), false);
            }


        }

    };

    /**
     * Applies vote and comment updates collected by StreamActivity, matching cue ids without
     * regard to case. It then redraws the grid, retries categories if they have not loaded,
     * restarts the home timer and checks whether a refresh is due.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof StreamActivity) {

            StreamActivity streamActivity = (StreamActivity) getActivity();
            ArrayList<StreamBean> beans = streamActivity.getmCues();
            HashMap<String, StreamBean> updatedCues = streamActivity.getUpdatedCues();
            if (beans != null && beans.size() > 0 && updatedCues != null && updatedCues.size() > 0){

                for (String str: updatedCues.keySet()){
                    for (int idx=0;idx<beans.size();idx++){
                        StreamBean cue = beans.get(idx);
                        if (cue.getCueId().equalsIgnoreCase(updatedCues.get(str).getCueId())){
                            cue.setmCommentsCount(updatedCues.get(str).getmCommentsCount());
                            cue.setmTotalVotes(updatedCues.get(str).getmTotalVotes());
                            // poll_ts is copied only when the updated cue has more than one vote.
                            if (updatedCues.get(str).getmTotalVotes() > 1)
                                cue.setmPoll_ts(updatedCues.get(str).getmPoll_ts());
                            System.out.println("Cue updated" + updatedCues.get(str).getmCommentsCount());
                        }
                    }
                }
                // Both the returned map and the activity's store are cleared, so the same updates
                // are not applied again on the next resume.
                updatedCues.clear();
                streamActivity.clearUpdatedCues();
            }

        }


        if (mPollsHomeAdapter != null){
            mPollsHomeAdapter.notifyDataSetChanged();
        }
        if (toolbar != null) {
            ToolbarColorizeHelper.colorizeToolbar(toolbar, getResources().getColor(R.color.white), getActivity());
        }
        if (!categoriesLoaded)
            fetchCueCategories();

        if (homeScreen){
            // Cancelled before it is started, so the one-minute countdown begins again from each
            // resume.
            stopTimer();
            startTimer();
        }

        // The threshold is 10 here and 5 from the timer, and its meaning is decided by
        // AppPropertiesUtil.isTimeCompleted.
        refresh(10);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Inserts "All", then "Following" at 0 and "Categories" at 1, which places the "All" row at
     * position 2, and selects that row. The adapter is created on the first call and only updated
     * afterwards.
     */
    public void SetCategoriesAdapter() {
        if (categoriesList != null) {

            CategoryBean cat = new CategoryBean();
            cat.setName("All");
            categoriesList.add(0, cat);

            CategoryBean follow = new CategoryBean();
            follow.setName("Following");
            CategoryBean categories = new CategoryBean();
            categories.setName("Categories");
            categoriesList.add(0, follow);
            categoriesList.add(1, categories);

            if (mCategorySpinnerAdapter == null) {
                mCategorySpinnerAdapter = new CategorySpinnerAdapter(categoriesList, mTrending, this);
                mTrending.setAdapter(mCategorySpinnerAdapter);
            } else {
                mCategorySpinnerAdapter.updateAdapter(categoriesList);
            }
            mTrending.setSelection(2);
            mLastSpinnerPosition = 2;

        }

    }


    public void setSortingAdapter() {
        ArrayList<SortingBean> sortingList = new ArrayList<>();
        SortingBean bean = new SortingBean();
        bean.setName("Fresh");
        SortingBean bean1 = new SortingBean();
        bean1.setName("Latest");
        SortingBean bean2 = new SortingBean();
        bean2.setName("Trending");
        SortingBean bean3 = new SortingBean();
        bean3.setName("Rank");

        sortingList.add(bean);
        sortingList.add(bean1);
        sortingList.add(bean2);
        sortingList.add(bean3);


        // Only the starting sorting position is recorded here.
        mLastSortingPosition = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer and GPS and unregisters the receivers that onCreateView registered.
        stopTimer();
        if (mGPSTracker != null) mGPSTracker.stopUsingGPS();
        if (updateVotesCommentsReceiver != null)
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(updateVotesCommentsReceiver);
        if (updatePaginationReceiver != null)
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(updatePaginationReceiver);
    }

    /**
     * Switches to the nearby list when a fresh tracker can get a location. mShowCuesFetchFeedback
     * is read when the result reaches setCues or setCuesFetchError.
     */
    public void updateNearByData() {
        if (mGPSTracker != null) mGPSTracker.stopUsingGPS();
        mGPSTracker = null;
        if (parent != null)
            mGPSTracker = new GPSTracker(parent);

        if (mGPSTracker != null && mGPSTracker.canGetLocation()) {
            location = "NEARBY";
            fetchCuesFromServer(0, true);
            mShowCuesFetchFeedback = true;
        }
    }

    /**
     * Works only on the home screen. If a stored update time exists and isTimeCompleted accepts it
     * with checkValue, shouldRefresh is set and a quiet fetch from 0 starts. A stored time of 0
     * never triggers a fetch.
     */
    private void refresh(long checkValue) {
        if (homeScreen){

            if (getActivity() != null)
                lastupdatedTime = AppPropertiesUtil.getLastUpdateTime(getActivity());

            if (lastupdatedTime > 0) {

                shouldRefresh = AppPropertiesUtil.isTimeCompleted(lastupdatedTime, checkValue);
                if (shouldRefresh) {
                    fetchCuesFromServer(0, false);
                }

            }
        }
    }

    /**
     * Created once and reused. It runs 60 seconds, ignores its one-second ticks and calls
     * refresh(5) once at the end; it starts again only on the next onResume.
     */
    private void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(1000 * 60, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    refresh(5);
                }
            };
        }

        if (countDownTimer != null)
            countDownTimer.start();
    }


    private void showNewPollsView() {
        // Brought to front so that it draws above the grid and the toolbar.
        if (newPollsButton != null && newPollsButton.getVisibility() != View.VISIBLE) {
            newPollsButton.setVisibility(View.VISIBLE);
            newPollsButton.bringToFront();
        }
    }


    public void hideNewPollsView() {
        if (newPollsButton != null && newPollsButton.getVisibility() == View.VISIBLE) {
            newPollsButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares only the first fetched cue with the current top cue. It returns null for null or
     * empty input, an empty list when the two ids are equal, and otherwise a one-element list.
     * With mCues empty, the top id is null, so the first fetched cue counts as new.
     */
    private ArrayList<StreamBean> handleUpdatedList(ArrayList<StreamBean> beans) {
        ArrayList<StreamBean> updatedBeans = null;
        if (beans != null && beans.size() > 0) {
            String topPostId = null;
            if (mCues != null && mCues.size() > 0 && mCues.get(0) != null) {
                topPostId = mCues.get(0).getCueId();
            }
            // Only the first fetched cue is compared with the current top cue
            int count = 1;
            for (int idx = 0; idx < count; idx++) {
                if (updatedBeans == null) {
                    updatedBeans = new ArrayList<>();
                }
                if (beans.get(idx).getCueId().equals(topPostId)) {
                    break;
                } else {
                    updatedBeans.add(beans.get(idx));
                }

            }
        }
        return updatedBeans;

    }


    private void stopTimer() {
        // Cancels the countdown, so refresh(5) does not run until startTimer is called again.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onFetchSuccess(ArrayList<StreamBean> beans) {
        setCues(beans);
    }

    @Override
    public void onFetchError(String from) {
        setCuesFetchError(from);
    }

    /**
     * Shows a toast only while attached, and uses the generic unable_process text when the message
     * is empty or null.
     */
    public void onError(String errorMsg) {

        if (getActivity() != null && isAdded()) {
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
            }

        }

    }



}
