// Stand-in for aphidmobile's page-flip view com.aphidmobile.flip.FlipViewController (not served by any
// registry). A plain AdapterView with no flip rendering: it shows the adapter's page at the selected
// position and keeps the page before and after it (as the real view buffers them) hidden behind it. A
// swipe (left or up: next page; right or down: previous page) flips one page and then tells the
// ViewFlipListener, unless the view is disabled or flipping by touch is off. setSelection() jumps to a
// page without telling the listener. Children are kept in the real view's order: page after, shown
// page, page before (so child 1 is the shown page while a page follows it).
package com.aphidmobile.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class FlipViewController extends AdapterView<Adapter> {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	/** Pages kept on each side of the shown one. */
	private static final int SIDE_BUFFER = 1;
	/** Pages taken out of the buffer stay detached (not torn down) so a flip back finds them intact. */
	private static final int MAX_RELEASED = 4;

	private Adapter adapter;
	private int selectedPosition = INVALID_POSITION;
	private final Map<Integer, View> bufferedViews = new HashMap<Integer, View>();
	private final LinkedList<View> releasedViews = new LinkedList<View>();
	private ViewFlipListener onViewFlipListener;
	private boolean flipByTouchEnabled = true;

	private final float touchSlop;
	private float downX;
	private float downY;
	private boolean swiping;

	public FlipViewController(Context context) {
		this(context, null);
	}

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		onViewFlipListener = listener;
	}

	public void setFlipByTouchEnabled(boolean enabled) {
		flipByTouchEnabled = enabled;
	}

	// ---- AdapterView

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		releaseAll();
		this.adapter = adapter;
		selectedPosition = INVALID_POSITION;
		if (adapter != null && adapter.getCount() > 0) {
			setSelection(0);
		}
	}

	@Override
	public View getSelectedView() {
		return bufferedViews.get(selectedPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public void setSelection(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		showPosition(position);
	}

	// ---- flipping

	private void flipTo(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount() || position == selectedPosition) {
			return;
		}
		showPosition(position);
		if (onViewFlipListener != null) {
			onViewFlipListener.onViewFlipped(getSelectedView(), selectedPosition);
		}
	}

	private void showPosition(int position) {
		// Drop the pages that leave the buffer.
		for (Iterator<Map.Entry<Integer, View>> it = bufferedViews.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, View> entry = it.next();
			if (Math.abs(entry.getKey() - position) > SIDE_BUFFER) {
				it.remove();
			}
		}
		// Ask the adapter only for the pages that enter it, the shown one first.
		obtainView(position);
		for (int i = 1; i <= SIDE_BUFFER; i++) {
			obtainView(position - i);
			obtainView(position + i);
		}
		selectedPosition = position;

		// Re-order the children: page after, shown page, page before. A child no longer buffered is
		// left detached in releasedViews.
		LinkedList<View> previousChildren = new LinkedList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			previousChildren.add(getChildAt(i));
		}
		detachAllViewsFromParent();
		for (int p = position + SIDE_BUFFER; p >= position - SIDE_BUFFER; p--) {
			View view = bufferedViews.get(p);
			if (view != null) {
				attachViewToParent(view, -1, layoutParamsOf(view));
				view.setVisibility(p == position ? VISIBLE : INVISIBLE);
				previousChildren.remove(view);
			}
		}
		for (View view : previousChildren) {
			release(view);
		}
		requestLayout();
		invalidate();
	}

	private void obtainView(int position) {
		if (position < 0 || position >= adapter.getCount() || bufferedViews.containsKey(position)) {
			return;
		}
		View view = adapter.getView(position, null, this);
		if (view == null) {
			return;
		}
		if (releasedViews.remove(view)) {
			// Still attached to the window; attachViewToParent in showPosition puts it back.
		} else if (view.getParent() == null) {
			addViewInLayout(view, -1, layoutParamsOf(view), true);
		}
		bufferedViews.put(position, view);
	}

	private void release(View view) {
		releasedViews.add(view);
		while (releasedViews.size() > MAX_RELEASED) {
			removeDetachedView(releasedViews.removeFirst(), false);
		}
	}

	private void releaseAll() {
		bufferedViews.clear();
		for (int i = 0; i < getChildCount(); i++) {
			releasedViews.add(getChildAt(i));
		}
		detachAllViewsFromParent();
		while (!releasedViews.isEmpty()) {
			removeDetachedView(releasedViews.removeFirst(), false);
		}
	}

	private ViewGroup.LayoutParams layoutParamsOf(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		return params != null ? params
				: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onDetachedFromWindow() {
		while (!releasedViews.isEmpty()) {
			removeDetachedView(releasedViews.removeFirst(), false);
		}
		super.onDetachedFromWindow();
	}

	// ---- layout: every page fills the view

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	// ---- touch: a swipe flips one page

	private boolean canFlipByTouch() {
		return flipByTouchEnabled && isEnabled() && adapter != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				swiping = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (canFlipByTouch() && Math.max(Math.abs(event.getX() - downX), Math.abs(event.getY() - downY)) > touchSlop) {
					swiping = true;
				}
				return swiping;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				swiping = false;
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				swiping = false;
				if (canFlipByTouch() && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop) {
					// Either axis flips a page here, whichever moved farther, unlike the library's
					// view, which flips only along the one axis of its flip mode.
					boolean forward = Math.abs(dx) >= Math.abs(dy) ? dx < 0 : dy < 0;
					flipTo(selectedPosition + (forward ? 1 : -1));
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				return true;
			default:
				return true;
		}
	}
}
