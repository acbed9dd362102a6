/*
 * GridView whose setAdapter wraps any adapter in a FooterAdapter, which appends the views from
 * addFooterView after the real items. The wrapper observes the wrapped adapter and passes on its
 * change and invalidate events, so the grid refreshes when either the data or the footer list
 * changes. Setting a new adapter first unregisters the old wrapper. All wrappers read the one
 * footerViews list, so footers added before or after setAdapter appear under whatever adapter is
 * set. Each footer takes one grid cell, not a full row.
 */
package com.braletra.smacx.app.util.staggeredgrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Scrolling grid of cards in columns (two unless android:numColumns says otherwise) that can
 * also hold footer views after the last item, like a ListView. Positions given to the scroll and
 * item-click listeners, setSelection and getFirstVisiblePosition are the adapter's own; footers
 * come after the items and are counted in the total item count.
 */
public class StaggeredGridView extends GridView {

    /**
     * Namespace of the framework attributes; it is used only to see whether the layout set
     * numColumns itself.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_COLUMN_COUNT = 2;

    private final ArrayList<View> footerViews = new ArrayList<View>();
    private FooterAdapter footerAdapter;

    public StaggeredGridView(Context context) {
        super(context);
        setNumColumns(DEFAULT_COLUMN_COUNT);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super has applied the attributes, so an explicit numColumns is kept and
        // only an unset one becomes 2.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "numColumns") == null) {
            setNumColumns(DEFAULT_COLUMN_COUNT);
        }
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "numColumns") == null) {
            setNumColumns(DEFAULT_COLUMN_COUNT);
        }
    }

    /**
     * Adds a view shown after the last item. A null view is ignored.
     */
    public void addFooterView(View view) {
        if (view == null) {
            return;
        }
        footerViews.add(view);
        if (footerAdapter != null) {
            // Without a current adapter the footer is only stored, and it shows once setAdapter
            // wraps an adapter.
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (footerAdapter != null) {
            // The old wrapper is unregistered so the previous adapter stops notifying a grid that
            // no longer shows it.
            footerAdapter.release();
        }
        // A null adapter empties the grid, and footers stay hidden until a non-null adapter is set
        // again.
        footerAdapter = adapter != null ? new FooterAdapter(adapter) : null;
        super.setAdapter(footerAdapter);
    }

    /**
     * Serves the wrapped adapter's items, then one cell per footer view. getAdapter returns this
     * wrapper, as ListView returns its header/footer wrapper.
     */
    private class FooterAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter wrapped;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // For example 10 items and 2 footers give 12; positions 10 and 11 map to footerViews 0
            // and 1.
            return wrapped.getCount() + footerViews.size();
        }

        @Override
        public Object getItem(int position) {
            int count = wrapped.getCount();
            return position < count ? wrapped.getItem(position) : footerViews.get(position - count);
        }

        @Override
        public long getItemId(int position) {
            int count = wrapped.getCount();
            // Footer positions report the id -1.
            return position < count ? wrapped.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Footers add no view type of their own, because they report IGNORE_ITEM_VIEW_TYPE.
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int count = wrapped.getCount();
            if (position < count) {
                return wrapped.getItemViewType(position);
            }
            // Footers are never recycled as item views.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any footer makes this false, which matches isEnabled returning false for every
            // position past the items.
            return footerViews.isEmpty() && wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int count = wrapped.getCount();
            return position < count && wrapped.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = wrapped.getCount();
            if (position < count) {
                return wrapped.getView(position, convertView, parent);
            }
            // The same footer View instance is returned every time, and convertView is ignored.
            return footerViews.get(position - count);
        }
    }
}
