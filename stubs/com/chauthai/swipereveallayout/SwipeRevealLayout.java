// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout.SwipeRevealLayout), which is not
// served: a row whose main view (the second child) is dragged to the left to reveal the secondary
// view (the first child, e.g. a delete button) lying behind its right edge. A drag that ends past
// half of the secondary view's width opens the row, otherwise it closes again.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {

    /** Told when the row settles open or closed; ViewBinderHelper keeps the state by it. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final ViewDragHelper dragHelper;
    private View mainView;
    private View secondaryView;
    private boolean lockDrag;
    private boolean opened;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are only handed to ViewGroup. The library's layout reads its own, such as
        // its drag edge and mode, but this one ignores them and always reveals the secondary view
        // at the right edge.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            secondaryView = null;
            mainView = getChildAt(0);
        } else {
            secondaryView = null;
            mainView = null;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findChildren();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        findChildren();
    }

    /** With true the row cannot be dragged open or closed by touch. */
    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    private int revealWidth() {
        return secondaryView != null ? secondaryView.getWidth() : 0;
    }

    private void moveTo(boolean open, boolean animation) {
        if (mainView == null) {
            return;
        }
        final int left = getPaddingLeft() - (open ? revealWidth() : 0);
        if (animation && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            mainView.offsetLeftAndRight(left - mainView.getLeft());
        }
        setOpened(open);
    }

    private void setOpened(boolean open) {
        if (opened != open) {
            opened = open;
            if (stateListener != null) {
                stateListener.onStateChanged(this, open);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        height = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // The main view covers the whole row, whatever its own layout params say.
        if (mainView != null) {
            final int innerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            final int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            mainView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int right = r - l - getPaddingRight();
        final int top = getPaddingTop();
        if (secondaryView != null) {
            final int secondaryHeight = Math.min(secondaryView.getMeasuredHeight(), b - t - top - getPaddingBottom());
            secondaryView.layout(right - secondaryView.getMeasuredWidth(), top, right, top + secondaryHeight);
        }
        if (mainView != null) {
            final int left = getPaddingLeft() + (opened ? -revealWidth() : 0);
            mainView.layout(left, top, left + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || secondaryView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag || secondaryView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !lockDrag && child == mainView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(getPaddingLeft() - revealWidth(), Math.min(left, getPaddingLeft()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            final int shown = getPaddingLeft() - releasedChild.getLeft();
            // Any leftward release speed opens the row and any rightward one closes it, however
            // slow the release. The library's layout lets a release decide only above a minimum
            // fling velocity, and otherwise goes by how far the row was dragged.
            final boolean open = xvel < 0 || (xvel == 0 && shown > revealWidth() / 2);
            if (dragHelper.settleCapturedViewAt(open ? getPaddingLeft() - revealWidth() : getPaddingLeft(),
                    releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
            setOpened(open);
        }
    }
}
