/*
 * ViewPager whose swiping can be switched off. While locked it neither intercepts touches from its
 * children nor handles them itself, so children still get touches and the pager never scrolls by
 * dragging. Paging from code is unaffected, because only the touch paths check the flag.
 */
package com.bradero.connext.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TouchControlViewPager extends ViewPager {

    private boolean swipeLocked = false;

    public TouchControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disablePaging()
    {
        swipeLocked = true;
    }

    public void enablePaging()
    {
        swipeLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if(swipeLocked)
            return false;

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(swipeLocked)
            return false;

        return super.onTouchEvent(event);
    }

}
