/*
 * Fills a ViewPager with help pages, each a help_screens_layout frame with an image and two texts.
 * instantiateItem inflates a page, loads the image for its position through Glide, sets the
 * matching content string and adds the page to the pager. destroyItem removes that frame, and
 * isViewFromObject matches pages by identity because the frame itself is the key. The page count
 * and both typefaces are set once in the constructor from the fragment's activity.
 */
package com.braletra.smacx.home.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.braletra.smacx.app.util.AppPropertiesUtil;

public class HelpScreensViewPagerAdapter extends PagerAdapter {

    /**
     * Holds only the image of the most recently built page; each page loads into its own image
     * before this field is overwritten.
     */
    private ImageView updateImage;
    private Context mActivity;
    private Fragment mFragment;
    private int mCount;
    private Typeface normalTypeface;
    private Typeface typefacePacifico;

    /**
     * The fragment must be attached, because its activity is used at once to load the typefaces,
     * including "Pacifico.ttf" from the app assets.
     */
    public HelpScreensViewPagerAdapter(Fragment fragment, int count) {
        mActivity = fragment.getActivity();
        mFragment = fragment;
        mCount = count;
        normalTypeface = AppPropertiesUtil.getNormalTTF(mActivity);
        typefacePacifico = Typeface.createFromAsset(mActivity.getAssets(), "Pacifico.ttf");
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // The key returned by instantiateItem is the page frame itself, so a page matches only its
        // own view.
        return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        FrameLayout updateScreen = null;
        // With no activity no page is built, and null is returned as the key.
        if (mActivity != null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            updateScreen = (FrameLayout) inflater.inflate(R.layout.help_screens_layout, null);
            updateImage = (ImageView) updateScreen.findViewById(R.id.update_screens_imageview);
            TextView headerText = (TextView) updateScreen.findViewById(R.id.help_screens_headerText);
            TextView contentText = (TextView) updateScreen.findViewById(R.id.help_screens_contentText);
            contentText.setTypeface(normalTypeface);
            headerText.setTypeface(typefacePacifico);
            // Positions 0 to 2 get the first three screens; any higher position, such as 3 or 7
            // when the count is above four, gets the fourth screen.
            if (position == 0) {
                Glide.with(mActivity)
                        .load(R.drawable.help_screen_1)
                        .into(updateImage);
                contentText.setText(mActivity.getResources().getString(R.string.help_screens_1_content));
                ((ViewPager) container).addView(updateScreen, 0);
            } else if (position == 1) {
                Glide.with(mActivity)
                        .load(R.drawable.help_screen_2)
                        .into(updateImage);
                contentText.setText(mActivity.getResources().getString(R.string.help_screens_2_content));
                ((ViewPager) container).addView(updateScreen, 0);
            } else if (position == 2) {
                Glide.with(mActivity)
                        .load(R.drawable.help_screen_3)
                        .into(updateImage);
                contentText.setText(mActivity.getResources().getString(R.string.help_screens_3_content));
                ((ViewPager) container).addView(updateScreen, 0);
            } else {
                Glide.with(mActivity)
                        .load(R.drawable.help_screen_4)
                        .into(updateImage);
                contentText.setText(mActivity.getResources().getString(R.string.help_screens_4_content));
                ((ViewPager) container).addView(updateScreen, 0);
            }


        }
        return updateScreen;
    }

    /**
     * Removes the frame returned by instantiateItem, so the object must be that FrameLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((FrameLayout) object);
    }


}
