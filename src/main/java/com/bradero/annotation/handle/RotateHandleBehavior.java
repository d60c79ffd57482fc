package com.bradero.annotation.handle;

import android.view.MotionEvent;

import com.bradero.annotation.drawing.ItemHost;

/**
 * Dragging the handle scales and rotates the item around its center with the finger; the host
 * took the starting distance and angle at touch down and records the result on release.
 */
public class RotateHandleBehavior implements HandleBehavior {

    @Override
    public void onTouchStart(ItemHost host, MotionEvent event) {
    }

    @Override
    public void onTouchMove(ItemHost host, MotionEvent event) {
        host.scaleAndRotateCurrentItem(event);
    }

    @Override
    public void onTouchEnd(ItemHost host, MotionEvent event) {
    }
}
