/*
 * Shows a daily digest screen with three horizontal cue lists, numbered 1 to 3 and fetched with
 * the sort keys PARTICIPATED, LATEST and ACTIVITY. onCreateView inflates the layout once and
 * starts all three background fetches through fetchDailyDigest. Each fetch's handler gets a
 * listener from forType, which writes its list number into the shared field type before passing
 * the result to setDailyDigestCues or setError. Those methods use type to choose which list or
 * empty label to update, and they count answers in resCount so the progress bar hides after the
 * third. The inflated view is kept, so a later onCreateView only detaches it from its old parent
 * and fetches nothing new.
 */
package com.braletra.smacx.dailydigest.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.listeners.BackOnClickListener;
import com.braletra.smacx.dailydigest.adapters.DailyDigestVPAdapater;
import com.braletra.smacx.feed.listeners.NextBatchFetchListener;
import com.braletra.smacx.feed.listeners.RecyclerViewScrollListener;
import com.braletra.smacx.home.handlers.GetCuesHandler;
import com.braletra.smacx.home.tasks.GetCuesThread;
import com.braletra.smacx.listeners.FetchStreamListener;

import java.util.ArrayList;

public class DailyActivityFragment extends Fragment implements NextBatchFetchListener,FetchStreamListener {

    /**
     * The root view is inflated once and reused each time the fragment's view is recreated.
     */
    private View view;
    private int startIndex;
    private Context mContext;
    private LinearLayoutManager mLLMRecentlyAdded;
    private LinearLayoutManager mLLMYourPolls;
    private LinearLayoutManager mLLMPollsofInterest;
    private RecyclerViewScrollListener mRecyclerViewScrollListener;
    private TextView tvRecentlyAdded;
    private TextView tvYourPolls;
    private TextView tvPollsOfInterest;
    private RecyclerView rvRecentlyAdded;
    private RecyclerView rvYourPolls;
    private RecyclerView rvPollsofInterest;
    private ProgressBar mProgressBar;
    private ImageView backButton;
    /**
     * This coverage value and the category "All" are sent with every fetch.
     */
    private Coverage mCueType = Coverage.DAILYDIGEST;
    private String mCategoryName = "All";
    /**
     * Counts answers, successes and errors alike; the progress bar hides when it reaches 3.
     */
    private int resCount;
    /**
     * List numbers that serve both as the fetch type and as the switch cases in setDailyDigestCues
     * and setAdapter.
     */
    private static int PARTICIPATED = 1;
    private static int RECENTLY_ADDED = 2;
    private static int YOUR_POLLS = 3;
    /**
     * Number of the list whose answer is being handled. The forType listener writes it just before
     * the handling call, and setDailyDigestCues and setAdapter read it.
     */
    private int type;
    private Typeface robotoLight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The typeface is loaded from assets once here and handed to every adapter the fragment
        // creates.
        robotoLight = Typeface.createFromAsset(activity.getAssets(), "Roboto-Light.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dailydigest, null);
            tvPollsOfInterest = (TextView) view.findViewById(R.id.tv_no_1);
            tvRecentlyAdded = (TextView) view.findViewById(R.id.tv_no_2);
            tvYourPolls = (TextView) view.findViewById(R.id.tv_no_3);
            rvPollsofInterest = (RecyclerView) view.findViewById(R.id.rv_polls_of_interest);
            rvRecentlyAdded = (RecyclerView) view.findViewById(R.id.rv_recently_added);
            rvYourPolls = (RecyclerView) view.findViewById(R.id.rv_your_polls);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mLLMRecentlyAdded = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvRecentlyAdded.setLayoutManager(mLLMRecentlyAdded);
            mLLMYourPolls = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvYourPolls.setLayoutManager(mLLMYourPolls);
            mLLMPollsofInterest = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvPollsofInterest.setLayoutManager(mLLMPollsofInterest);
            backButton = (ImageView) view.findViewById(R.id.poll_details_back);
            backButton.setOnClickListener(new BackOnClickListener(this));
            // Only the recently-added list gets the scroll listener.
            mRecyclerViewScrollListener = new RecyclerViewScrollListener(this, mLLMRecentlyAdded);
            rvRecentlyAdded.setOnScrollListener(mRecyclerViewScrollListener);

            // When offline, only a toast appears and no fetch starts, so the progress bar is never
            // shown.
            if (Util.isOnline(getActivity())) {
                fetchDailyDigest(0, "PARTICIPATED", PARTICIPATED);
                fetchDailyDigest(0, "LATEST", RECENTLY_ADDED);
                fetchDailyDigest(0, "ACTIVITY", YOUR_POLLS);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.NoNetworkmsg),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Shows the progress bar, then starts a GetCuesThread for one list with the given sort key and
     * start index. The result comes back through the handler built for that list number.
     */
    public void fetchDailyDigest(int startIndex, String sort, int type) {
        showProgressBar();
        this.startIndex = startIndex;
        String userID = null;
        if (userID == null || TextUtils.isEmpty(userID)) {
            // The stored user id is read here and sent with the request.
            userID = AppPropertiesUtil.getUserID(getActivity());
        }
        GetCuesHandler getCuesHandler = null;

        // Any type outside 1–3 leaves the handler null. Each handler sets the field type to its own
        // list before handing on its response, so the three answers reach their own lists.
        switch (type){
            case 1: type = PARTICIPATED;
                getCuesHandler = new GetCuesHandler(forType(type));
                break;
            case 2 : type = RECENTLY_ADDED;
                getCuesHandler = new GetCuesHandler(forType(type));
                break;
            case 3 : type = YOUR_POLLS;
                getCuesHandler = new GetCuesHandler(forType(type));
                break;
            default:
                getCuesHandler = null;
                break;
        }

        GetCuesThread getCuesThread = new GetCuesThread(getActivity(), getCuesHandler, mCueType, startIndex, mCategoryName,null, sort,userID);
        getCuesThread.start();
    }


    /**
     * A listener that sets the field type to the given list's type before this fragment handles
     * the response.
     */
    private FetchStreamListener forType(final int listType) {
        // listType is captured in the closure, so each list's answer carries its own number even
        // though all three fetches share one type field. Writing type and then calling the handler
        // back to back lets the handling code see that number.
        return new FetchStreamListener() {
            @Override
            public void onFetchSuccess(ArrayList<StreamBean> assets) {
                type = listType;
                DailyActivityFragment.this.onFetchSuccess(assets);
            }

            @Override
            public void onFetchError(String reason) {
                type = listType;
                DailyActivityFragment.this.onFetchError(reason);
            }
        };
    }

    private void setDailyDigestCues(ArrayList<StreamBean> dailyDigestCues) {
        // Counts the answer, then fills the list when cues arrived or shows that list's empty
        // label otherwise. For example, if list 2 returns no cues, tv_no_2 becomes visible, and if
        // that was the third answer, resCount is 3 and the bar hides.
        if (type > 0) {
            resCount++;
            if(dailyDigestCues != null && dailyDigestCues.size() > 0){
                setAdapter(dailyDigestCues);
            } else {
                switch (type){
                    case 1: tvPollsOfInterest.setVisibility(View.VISIBLE);
                        break;
                    case 2 : tvRecentlyAdded.setVisibility(View.VISIBLE);
                        break;
                    case 3: tvYourPolls.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // The empty path checks the count itself because it never reaches setAdapter,
                // which does the same check on the success path.
                if(resCount == 3){
                    dismissProgressBar();
                }
            }
        }

    }

    private void setError(String reason) {
        // An error counts toward the three answers like a success, so a failed fetch cannot keep
        // the progress bar showing once the other two have arrived.
        resCount++;
        if(resCount == 3){
            dismissProgressBar();
        }
        showToast(getString(R.string.unable_process));
        // Sets the recently-added list's load-more flag to false after any error.
        if (mRecyclerViewScrollListener != null) {
            mRecyclerViewScrollListener.setShouldLoadMoreFlag(false);
        }
    }

    private void setAdapter(ArrayList<StreamBean> dailyDigestCues) {
        // A new adapter is built for each answer and replaces any adapter that list had before.
        // Note that list 1 in this fragment goes to rvPollsofInterest.
        if (type > 0) {
            switch (type){
                case 1 :
                    rvPollsofInterest.setVisibility(View.VISIBLE);
                    DailyDigestVPAdapater rvAdapter = new DailyDigestVPAdapater(dailyDigestCues, robotoLight, mContext, type);
                    rvPollsofInterest.setAdapter(rvAdapter);
                    break;
                case 2 :
                    rvRecentlyAdded.setVisibility(View.VISIBLE);
                    DailyDigestVPAdapater adapter = new DailyDigestVPAdapater(dailyDigestCues, robotoLight, mContext, type);
                    rvRecentlyAdded.setAdapter(adapter);
                    break;
                case 3:
                    rvYourPolls.setVisibility(View.VISIBLE);
                    DailyDigestVPAdapater rvYourPollsAdapter = new DailyDigestVPAdapater(dailyDigestCues, robotoLight, mContext, type);
                    rvYourPolls.setAdapter(rvYourPollsAdapter);
                    break;
                default:
                    break;
            }
            // For example, if answers arrive as empty, then error, then success, resCount goes 1,
            // 2, 3; the success comes third, so the bar hides here.
            if(resCount == 3){
                dismissProgressBar();
            }
        }
    }

    private void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressBar() {
        if (mProgressBar != null) {
            // INVISIBLE hides the bar but keeps its space in the layout.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void fetchNextBatch(int startIndex, int limit, boolean refreshUI) {
        this.startIndex = startIndex;
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFetchSuccess(ArrayList<StreamBean> streamBeans) {
        setDailyDigestCues(streamBeans);
    }

    @Override
    public void onFetchError(String reason) {
        setError(reason);
    }

}
