/*
 * Supplies a book's pages to a PageActivity's paging view: one Page per JSON object, then a
 * closing page with a Kidoz flexi view, a banner and a button that calls onBackPressed. Built
 * pages are cached by position, and building a new page tears down the cached pages three
 * positions behind and ahead. getView first stores the requested position in Constants, and the
 * Page is then built from the JSON at that stored current page, so the setCurrentPage call must
 * come first.
 */
package com.braletra.smacx.assets;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.velbevel.bulbul.PageActivity;
import com.velbevel.bulbul.R;
import com.kidoz.sdk.api.FlexiView;
import com.kidoz.sdk.api.KidozBanner;
import com.kidoz.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.factory.Page;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PagesAdapter extends BaseAdapter {

    private PageActivity pagesActivity;
    private List<JSONObject> mPageJsonObjects;
    private String bookId;
    /**
     * Maps position to a built Page view. Only regular pages are cached; the closing page is
     * inflated again each time.
     */
    private HashMap<Integer, View> mPageLayoutsHashMap;

    public PagesAdapter(PageActivity pagesActivity, List<JSONObject> mPageJsonObjects, String bookId) {
        this.pagesActivity = pagesActivity;
        this.mPageJsonObjects = mPageJsonObjects;
        this.bookId = bookId;
        mPageLayoutsHashMap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        // One extra item is added for the closing page. For example, 10 JSON pages give 11 items:
        // positions 0 to 9 are pages and 10 is the closing page.
        return mPageJsonObjects.size() + 1;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * True only for position getCount() - 1, which is position 10 in the 11-item example.
     */
    public boolean isLastPage(final int position) {
        return position == getCount() - 1;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The position is stored globally before either branch. The Page constructor call below
        // reads it back through getCurrentPage.
        Constants.setCurrentPage(position);
        View view;
        if(isLastPage(position))
        {
            // place last page
            view = LayoutInflater.from(pagesActivity).inflate(R.layout.layout_book_last_position_reached,
                    null);
            FlexiView mFlexiView = (FlexiView) view.findViewById(R.id.kidozFlexi_view);
            mFlexiView.setAutoShow(true);
            // The flexi view starts at the top end, shows automatically, and cannot be dragged or
            // closed.
            mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.TOP_END);//set initial start position
            mFlexiView.setDraggable(false);
            mFlexiView.setClosable(false);
            Button yes_button = (Button) view.findViewById(R.id.yes_button);
            yes_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagesActivity.onBackPressed();
                }
            });
            final KidozBanner mKidozBanner = (KidozBanner) view.findViewById(R.id.kidozBanner_view);
            // The banner is shown only after its listener reports that it is ready.
            mKidozBanner.setKidozBannerListener(new KidozBannerListener() {
                @Override
                public void onBannerReady() {
                    super.onBannerReady();
                    mKidozBanner.showBanner();

                }
            });

        }
        else
        {
            // A cached page is returned as it is, so revisiting a page does not run the cleanup.
            if (mPageLayoutsHashMap != null) {
                view = mPageLayoutsHashMap.get(position);
                if (view != null) {
                    return view;
                }
            }
            Page page = new Page(pagesActivity, mPageJsonObjects.get(Constants.getCurrentPage()), bookId, position);

            if (mPageLayoutsHashMap != null) {
                mPageLayoutsHashMap.put(position, page);
            }
            // Cleanup runs after the new page is cached. For example, building position 5 tears
            // down positions 2 and 8 and leaves 3, 4, 6 and 7 cached.
            performCleanup(position);
            view = page;

        }
        return view;
    }

    private void performCleanup(final int currentPosition) {
        // Tears down the page views three positions before and after the current one
        if (mPageLayoutsHashMap != null) {

            // Previous page view tear-down
            final int backwardOldPosition = currentPosition - 3;
            final int forwardOldPosition = currentPosition + 3;
            // For each neighbour, the page's elements are cleared, its children removed and it is
            // hidden. The key is removed from the map even when nothing was cached there, and
            // negative positions simply find nothing.
            View view = mPageLayoutsHashMap.get(backwardOldPosition);
            if (view instanceof Page) {
                Page page = (Page) view;

                if (page != null) {
                    page.clearElements();
                    page.removeAllViews();
                    page.setVisibility(View.GONE);

                }
            }
            mPageLayoutsHashMap.remove(backwardOldPosition);
            Log.i("PAGE", "Page FrameLayout -cleaned-" + backwardOldPosition);

            // Next page view tear-down
            view = mPageLayoutsHashMap.get(forwardOldPosition);
            if (view instanceof Page) {
                Page page = (Page) view;

                if (page != null) {
                    page.clearElements();
                    page.removeAllViews();
                    page.setVisibility(View.GONE);

                }
            }
            mPageLayoutsHashMap.remove(forwardOldPosition);
            Log.i("PAGE", "Page FrameLayout -cleaned-" + forwardOldPosition);
        }
    }

}
