/*
 * Drives the swipe with a ViewDragHelper. Touches pass through onInterceptTouchEvent and
 * onTouchEvent to the helper, and DragCallback captures only the surface, keeps it between closed
 * and dragDistance to the left, and records its offset. Each move goes through updateStatus, which
 * turns the offset into CLOSE, MIDDLE or OPEN and notifies the listeners. On release the callback
 * picks open or closed and starts a settle that computeScroll advances frame by frame, while
 * onLayout recomputes dragDistance from the bottom views and puts the surface back at its stored
 * offset.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row layout with a surface that can be swiped to the left to reveal the views behind it.
 * The last child is the surface; every other child is a bottom view, laid out against the right
 * edge. The surface slides left by the width of the widest bottom view and, when let go, snaps
 * open or closed.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Told about every stage of a swipe: start of opening or closing, each move of the surface
     * (its left and top), the finger lifting (with its speed) and the end state.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {
        OPEN, CLOSE, MIDDLE
    }

    /**
     * Listeners are only added, never removed, and each callback reaches them in the order they
     * were added.
     */
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private ViewDragHelper dragHelper;
    /**
     * Current horizontal offset of the surface: 0 when closed, -dragDistance when open.
     */
    private int surfaceOffset = 0;
    /**
     * Width of the widest visible bottom view, set in every onLayout; while it is 0 the layout
     * does not swipe at all.
     */
    private int dragDistance = 0;
    private Status status = Status.CLOSE;
    /**
     * Whether the current gesture has moved the surface.
     */
    private boolean dragged = false;
    /**
     * Where the current gesture went down, used to measure how far it has moved.
     */
    private float downX;
    private float downY;

    public SwipeLayout(Context context) {
        super(context);
        init();
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sensitivity 1.0 keeps the helper's normal touch slop, which the tap and drag tests below
        // also use.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            swipeListeners.add(listener);
        }
    }

    private View getSurfaceView() {
        int count = getChildCount();
        return count > 0 ? getChildAt(count - 1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout pass puts every child back at its plain position, the surface included,
        // so the steps below redo the right-edge placement and the surface offset each time.
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        int rightEdge = getWidth() - getPaddingRight();
        int distance = 0;
        for (int i = 0; i < count - 1; i++) {
            View bottomView = getChildAt(i);
            if (bottomView.getVisibility() == GONE) {
                continue;
            }
            int width = bottomView.getMeasuredWidth();
            bottomView.layout(rightEdge - width, bottomView.getTop(), rightEdge, bottomView.getBottom());
            // Visible bottom views 120 and 200 px wide, for example, give a dragDistance of 200.
            distance = Math.max(distance, width);
        }
        dragDistance = distance;
        // When bottom views get narrower, an open surface is pulled back to the new limit, e.g.
        // from -240 to -200.
        if (surfaceOffset < -dragDistance) {
            surfaceOffset = -dragDistance;
        }
        View surface = getSurfaceView();
        if (surface != null && surfaceOffset != 0) {
            // Reapplying the stored offset keeps an open row open across layout passes.
            surface.offsetLeftAndRight(surfaceOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With nothing behind the surface there is nothing to reveal, so touches go to the
        // children as in a plain FrameLayout.
        if (!isEnabled() || dragDistance <= 0) {
            return false;
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (intercept) {
            // Only a sideways move past the touch slop is intercepted, so this is a drag.
            dragged = true;
            requestParentDisallowIntercept();
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || dragDistance <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Each new gesture starts out as a possible tap.
        if (action == MotionEvent.ACTION_DOWN) {
            dragged = false;
            downX = event.getX();
            downY = event.getY();
        }
        // The helper captures the surface on the down event and moves it on the moves that follow.
        dragHelper.processTouchEvent(event);
        if (action == MotionEvent.ACTION_MOVE && !dragged) {
            float dx = Math.abs(event.getX() - downX);
            float dy = Math.abs(event.getY() - downY);
            // With a slop of 8 px, dx 12 and dy 5 is a swipe; dx 5 and dy 12 only marks the
            // gesture as dragged, so it is no tap, but a parent may still take it as a vertical
            // scroll.
            if (dx > dragHelper.getTouchSlop() && dx > dy) {
                // A sideways move is this layout's; a parent must not take it for a scroll.
                dragged = true;
                requestParentDisallowIntercept();
            } else if (dy > dragHelper.getTouchSlop()) {
                dragged = true;
            }
        }
        if (action == MotionEvent.ACTION_UP && !dragged) {
            performTap();
        }
        // Every gesture is taken from its down event on, so that a drag can start later.
        return true;
    }

    /**
     * A touch that never became a drag is a tap. This layout takes the gesture, so the tap goes
     * to its own click listener or, without one, to the nearest clickable parent (a row's root).
     */
    private void performTap() {
        // A click listener on this layout takes precedence over any parent.
        if (hasOnClickListeners()) {
            performClick();
            return;
        }
        ViewParent parent = getParent();
        // Walks up until a clickable ancestor is found; when none is, the tap is dropped.
        while (parent instanceof View) {
            View view = (View) parent;
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            parent = view.getParent();
        }
    }

    private void requestParentDisallowIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling moves the surface one step of the settle started in onViewReleased and
        // returns true while it is still moving, so another frame is requested until it stops.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * left is the offset relative to the left padding. Start callbacks fire first, then onUpdate,
     * then onOpen or onClose once an end state is reached: dragging a closed row to -50 gives
     * onStartOpen and onUpdate, and its settle to -200 with a dragDistance of 200 ends with
     * onUpdate and onOpen.
     */
    private void updateStatus(int left, int top) {
        Status oldStatus = status;
        Status newStatus;
        if (left == 0) {
            newStatus = Status.CLOSE;
        } else if (left == -dragDistance) {
            newStatus = Status.OPEN;
        } else {
            newStatus = Status.MIDDLE;
        }

        // Start callbacks fire only when leaving an end state, so a gesture that reverses in
        // MIDDLE sends none, and a move straight from CLOSE to OPEN sends onStartOpen and then
        // onOpen.
        if (oldStatus == Status.CLOSE && newStatus != Status.CLOSE) {
            for (SwipeListener listener : swipeListeners) {
                listener.onStartOpen(this);
            }
        } else if (oldStatus == Status.OPEN && newStatus != Status.OPEN) {
            for (SwipeListener listener : swipeListeners) {
                listener.onStartClose(this);
            }
        }

        for (SwipeListener listener : swipeListeners) {
            listener.onUpdate(this, left, top);
        }

        status = newStatus;
        if (newStatus != oldStatus) {
            if (newStatus == Status.CLOSE) {
                for (SwipeListener listener : swipeListeners) {
                    listener.onClose(this);
                }
            } else if (newStatus == Status.OPEN) {
                for (SwipeListener listener : swipeListeners) {
                    listener.onOpen(this);
                }
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * Only the surface is captured; the bottom views never move under a drag.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range above zero lets the helper treat horizontal moves past the touch slop as a
            // drag.
            return dragDistance;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int min = getPaddingLeft() - dragDistance;
            int max = getPaddingLeft();
            // Keeps the surface between open and closed: with no padding and a dragDistance of
            // 200, left -250 becomes -200 and left 30 becomes 0.
            return Math.max(min, Math.min(left, max));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top pins the surface vertically.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Stored relative to the padding so that onLayout can reapply it and updateStatus can
            // compare it with 0 and -dragDistance.
            surfaceOffset = left - getPaddingLeft();
            updateStatus(surfaceOffset, top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : swipeListeners) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            boolean open;
            float minVelocity = dragHelper.getMinVelocity();
            // A fast flick decides by direction, and negative means leftward, which opens. A slow
            // release snaps to the nearer end: with a dragDistance of 200, an offset of -120 is
            // past -100 and opens, while -80 closes.
            if (xvel < -minVelocity) {
                open = true;
            } else if (xvel > minVelocity) {
                open = false;
            } else {
                open = surfaceOffset < -dragDistance / 2;
            }
            int finalLeft = getPaddingLeft() - (open ? dragDistance : 0);
            // settleCapturedViewAt only starts the animation; computeScroll carries it on, and
            // each step reaches updateStatus through onViewPositionChanged.
            if (dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    }
}
