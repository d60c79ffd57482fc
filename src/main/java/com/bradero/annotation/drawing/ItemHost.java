package com.bradero.annotation.drawing;

import android.view.MotionEvent;

import com.bradero.annotation.shape.ShapeItem;

/**
 * The view holding the items, as the item list, the shape controller, the handles and the items
 * see it.
 */
public interface ItemHost {

    DrawItem getCurrentItem();

    boolean removeCurrentItem();

    OnItemOperationListener getOnItemOperationListener();

    /**
     * Scales and rotates the current item around its center after the touch.
     */
    void scaleAndRotateCurrentItem(MotionEvent event);

    void addShape(ShapeItem item);

    void removeShape(ShapeItem item);

    /**
     * The item came back into the list (redo or undo).
     */
    void onItemAdded(DrawItem item);

    void onItemRemoved(DrawItem item);

    /**
     * The item list changed.
     */
    void onItemChanged(DrawItem item);

    /**
     * The item's placement or text was set back or forth by the history.
     */
    void onItemUpdated(DrawItem item);

    /**
     * The item looks different and has to be drawn again.
     */
    void onItemInvalidated(DrawItem item);
}
