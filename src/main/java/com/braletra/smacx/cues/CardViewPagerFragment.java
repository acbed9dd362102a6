/*
 * Shows a list of stream beans as swipeable CardDetailFragment pages in a CustomViewPager, and
 * asks the owning list for more items when the user reaches the end. The constructor supplies the
 * list and start index, and onCreateView builds the progress dialog, the page listener and the
 * adapter. When the last card of a list longer than 15 is scrolled to, a local broadcast goes to
 * the assets or cues fragment, depending on the application's stream type, and isFetching is set.
 * updateCues later hands the longer list to the adapter and clears the flag. Detail, comment and
 * delete actions are forwarded to the hosting StreamActivity.
 */
package com.braletra.smacx.cues;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.cues.adapters.CardViewPagerAdapter;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.CuesFragment;
import com.braletra.smacx.home.StreamActivity;

import java.util.ArrayList;

public class CardViewPagerFragment extends Fragment {
    public static String CUES_UPDATE_RECEIVER = "cueUpdateReceiver";
    public ProgressDialog dialog;
    public int pos = 0;
    private CustomViewPager pollsViewPager;
    private CardViewPagerAdapter mPagerAdapter;
    private ArrayList<StreamBean> mCues;
    private Context mContext;
    /**
     * Position whose timers were started most recently. It starts at 1000, so the first scroll
     * callback for any lower position counts as a new page.
     */
    private int previousPosition = 1000;
    private RelativeLayout rlBottomClose;
    /**
     * Set when a next-page broadcast is sent and cleared by updateCues. While it is true, further
     * scroll callbacks on the last card send no more broadcasts.
     */
    private boolean isFetching;
    private int position;
    /**
     * Read from the application once in onCreateView. It decides which fragment receives the
     * next-page broadcast.
     */
    private StreamType streamType;

    public CardViewPagerFragment() {
    }

    /**
     * Keeps the caller's list reference as is. The no-argument constructor leaves mCues null, and
     * in that case initUI builds no adapter.
     */
    public CardViewPagerFragment(ArrayList<StreamBean> cues,
                                 int position) {
        this.mCues = cues;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.polling_layout, null);

        // All setup needs an attached activity. Without one, the inflated view is returned with no
        // pager setup.
        if (getActivity() != null) {

            mContext = getActivity();
            AppPropertiesUtil.SetisFirstTime(mContext);
            streamType = SMACxApplication.getStreamType();
            initUI(rootView);
        }
        return rootView;
    }

    private void initUI(View rootView) {

        if (mContext != null && rootView != null) {

            pollsViewPager = (CustomViewPager) rootView
                    .findViewById(R.id.polls_view_pager);

            // Created once and shown while a next page loads. It is cancelable, so the user can
            // dismiss it.
            dialog = new ProgressDialog(mContext,
                    ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(getResources()
                    .getString(R.string.fetch_more_polls));
            dialog.setCancelable(true);


            pollsViewPager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrolled(int position,
                                                   float positionOffset, int positionOffsetPixels) {

                            // onPageScrolled fires many times during a drag. Comparing with
                            // previousPosition means timers start once per newly reached position,
                            // not on every callback.
                            if (previousPosition != position) {

                                previousPosition = position;

                                if (mPagerAdapter != null) {

                                    // Returns only pages the adapter has already created and
                                    // registered, and null otherwise.
                                    Fragment pollDetailsFragment = mPagerAdapter
                                            .getRegisteredFragment(position);

                                    if (pollDetailsFragment != null && pollDetailsFragment instanceof CardDetailFragment) {

                                        ((CardDetailFragment) pollDetailsFragment).startTimers();
                                    }
                                }
                            }

                            // Requests the next page when the list has more than 15 items, the
                            // last index is reached and no fetch is pending. For example, with 20
                            // cues only position 19 triggers it; with 15 or fewer cues it never
                            // triggers.
                            if (mCues != null && mCues.size() > 15 && position == mCues.size() - 1 && !isFetching) {

                                if (dialog != null) {

                                    dialog.show();

                                }

                                if (streamType != null) {
                                    // For stream types other than ASSET and CUE the dialog is
                                    // shown, but no broadcast is sent and isFetching stays false.
                                    if (streamType == StreamType.ASSET) {
                                        // send broadcast to AssetFragment
                                        LocalBroadcastManager.getInstance(mContext)
                                                .sendBroadcast(new Intent(AssetsFragment.ASSETS_UPDATE_NEXT_PAGE_RECEIVER));
                                        isFetching = true;

                                    } else if (streamType == StreamType.CUE) {
                                        // send broadcast to CuesFragment
                                        LocalBroadcastManager.getInstance(mContext).
                                                sendBroadcast(new Intent(CuesFragment.CUES_UPDATE_NEXT_PAGE_RECEIVER));
                                        isFetching = true;

                                    }
                                }

                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

            // The adapter is built only for a non-empty list. Otherwise mPagerAdapter stays null,
            // and the scroll listener skips starting timers.
            if (mCues != null && mCues.size() > 0) {

                pollsViewPager.setOffscreenPageLimit(0);
                mPagerAdapter = new CardViewPagerAdapter(getChildFragmentManager(),
                        mCues, pollsViewPager);
                pollsViewPager.setAdapter(mPagerAdapter);
                pollsViewPager.setCurrentItem(position);


            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets a static flag on CuesFragment each time this fragment resumes, so other code
        // reading that flag sees the change.
        CuesFragment.loadNextpage = true;

    }


    public void showPollDetailsFragment(StreamBean bean) {

        if (getActivity() != null && isAdded()) {

            if (bean != null && getActivity() instanceof StreamActivity) {

                ((StreamActivity) getActivity())
                        .replaceFragment(new CardDetailFragment(bean), true);
            }
        }
    }

    public void showAllCommentsFragment(StreamBean streambean, ArrayList<CommentBean> comments) {

        if (getActivity() != null && isAdded()) {

            if (streambean != null && getActivity() instanceof StreamActivity) {

                ((StreamActivity) getActivity())
                        .showAllCommentsFragment(streambean, comments);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * Null or empty lists are ignored. A non-empty list always replaces mCues and dismisses the
     * dialog, but it reaches the adapter only while a fetch started here is pending.
     */
    public void updateCues(ArrayList<StreamBean> updatedBeans) {

        if (updatedBeans != null && updatedBeans.size() > 0) {

            mCues = updatedBeans;

            if (dialog != null) {

                dialog.dismiss();
            }

            if (mPagerAdapter != null && mCues != null) {

                if (isFetching) {
                    mPagerAdapter.updateCuesAdapter(mCues);
                    Toast.makeText(mContext, "Loading more cues completed!", Toast.LENGTH_SHORT).show();
                    isFetching = false;
                }
            }
        }
    }

    /**
     * Removes the bean only when the index is below the list size and the bean has a non-empty cue
     * ID. It then asks StreamActivity to delete the same index, so the activity's list stays in
     * step.
     */
    public void deleteCue(int deletedCue) {

        if (pollsViewPager != null && pollsViewPager.getAdapter() != null
                && mCues != null && mCues.size() > deletedCue) {

            if (!TextUtils.isEmpty(mCues.get(deletedCue).getCueId())) {

                mCues.remove(deletedCue);

                if (getActivity() != null && getActivity() instanceof StreamActivity) {

                    ((StreamActivity) getActivity()).deleteBean(deletedCue);
                }
            }
        }
    }

    public void showToast(String message) {

        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public void showDidLayout() {

        if (rlBottomClose != null) {
            rlBottomClose.setVisibility(View.VISIBLE);
        }
    }
}
