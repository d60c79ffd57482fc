/*
 * LinearLayout that lets an optional GestureDetector observe every touch event reaching it before
 * normal dispatch to its children.
 */
package com.bradero.connext.worklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class WorklistLayout extends LinearLayout {
    private GestureDetector gestureDetector = null;

    public WorklistLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.gestureDetector != null) {
            // The detector's return value is ignored, so gestures never consume events; super
            // still dispatches each one to the children.
            this.gestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public GestureDetector getGestureDetector() {
        return this.gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
