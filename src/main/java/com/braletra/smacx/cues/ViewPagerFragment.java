/*
 * Shows stream beans as swipeable StreamDetailsFragment pages in a CustomViewPager, starting at a
 * chosen index. newInstance stores the bean list and start index in the fragment arguments, and
 * onCreate reads them back. onCreateView then builds the progress dialog, the page listener and
 * the adapter. Scrolling to a new page starts that page's timers, and detail, comment and delete
 * actions go through the hosting StreamActivity.
 */
package com.braletra.smacx.cues;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.braletra.smacx.cues.adapters.ViewPageAdapter;
import com.braletra.smacx.cues.fragments.CuesFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.home.StreamActivity;

import java.util.ArrayList;

public class ViewPagerFragment extends Fragment {

    public static final String TAG = "ViewPagerFragment";

    public static String CUES_UPDATE_RECEIVER = "cueUpdateReceiver";
    public ProgressDialog dialog;
    public int pos = 0;
    private CustomViewPager pollsViewPager;
    private ViewPageAdapter mPagerAdapter;
    private ArrayList<StreamBean> mCues;
    private Context mContext;
    /**
     * Position whose timers were started most recently. It starts at 1000, so the first scroll
     * callback for any lower position counts as a new page.
     */
    private int previousPosition = 1000;
    private RelativeLayout rlBottomClose;
    /**
     * updateCues passes a new list to the adapter only while this is true.
     */
    private boolean isFetching;
    private int position;
    private StreamType streamType;

    public ViewPagerFragment() {
    }

    /**
     * Passing the data as arguments lets a recreated fragment restore its list and position.
     * putParcelableArrayList requires StreamBean to be Parcelable.
     */
    public static ViewPagerFragment newInstance(ArrayList<StreamBean> beans, int position) {
        ViewPagerFragment viewPagerFragment = new ViewPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", beans);
        bundle.putInt("position", position);
        viewPagerFragment.setArguments(bundle);

        return viewPagerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mCues stays null and position stays 0, so initUI builds no adapter.
        if (getArguments() != null) {
            mCues = getArguments().getParcelableArrayList("data");
            // getInt returns 0 when the "position" key is absent.
            position = getArguments().getInt("position");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.polling_layout, null);

        // Setup needs an attached activity. Without one, the view is returned with no pager setup.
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
            pollsViewPager = (CustomViewPager) rootView.findViewById(R.id.polls_view_pager);

            // Created once and cancelable. updateCues dismisses it when new beans arrive.
            dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(getResources().getString(R.string.fetch_more_polls));
            dialog.setCancelable(true);

            pollsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position,
                                           float positionOffset, int positionOffsetPixels) {
                    // onPageScrolled fires repeatedly during a drag, and this check starts timers
                    // only once per newly reached position.
                    if (previousPosition != position) {
                        previousPosition = position;
                        if (mPagerAdapter != null) {
                            Fragment pollDetailsFragment = mPagerAdapter.getRegisteredFragment(position);
                            // Timers are started only on StreamDetailsFragment pages the adapter
                            // has already registered.
                            if (pollDetailsFragment != null && pollDetailsFragment instanceof StreamDetailsFragment) {
                                ((StreamDetailsFragment) pollDetailsFragment).startTimers();
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The adapter is created only for a non-empty list. Otherwise mPagerAdapter stays null
            // and the listener does nothing.
            if (mCues != null && mCues.size() > 0) {
                pollsViewPager.setOffscreenPageLimit(0);
                mPagerAdapter = new ViewPageAdapter(getChildFragmentManager(), mCues, pollsViewPager);
                pollsViewPager.setAdapter(mPagerAdapter);
                // Opens the pager at the index read from the arguments.
                pollsViewPager.setCurrentItem(position);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets a static flag on CuesFragment each time this fragment resumes.
        CuesFragment.loadNextpage = true;
    }

    public void showPollDetailsFragment(StreamBean bean) {
        if (getActivity() != null && isAdded()) {
            if (bean != null && getActivity() instanceof StreamActivity) {
                ((StreamActivity) getActivity())
                        .replaceFragment(new StreamDetailsFragment(bean), true);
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
     * Null or empty lists are ignored. A non-empty list replaces mCues and dismisses the dialog,
     * and it reaches the adapter only while isFetching is true.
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
     * ID. It then asks StreamActivity to delete the same index so both lists match.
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
