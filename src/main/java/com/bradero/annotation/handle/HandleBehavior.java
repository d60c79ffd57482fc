package com.bradero.annotation.handle;

import android.view.MotionEvent;

import com.bradero.annotation.drawing.ItemHost;

/**
 * What dragging an {@link ItemHandle} does to the host's current item.
 */
public interface HandleBehavior {

    void onTouchStart(ItemHost host, MotionEvent event);

    void onTouchMove(ItemHost host, MotionEvent event);

    void onTouchEnd(ItemHost host, MotionEvent event);
}
