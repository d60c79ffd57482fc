package com.bradero.annotation.drawing;

/**
 * Told what the user does with the items of a {@link com.bradero.annotation.draw.DrawItemView}.
 */
public interface OnItemOperationListener {

    void onItemSelected(DrawItem item);

    void onItemPlaced(DrawItem item);

    void onItemClicked(DrawItem item);

    void onItemDoubleClicked(DrawItem item);

    /**
     * The item was dragged and released.
     */
    void onItemTouchEnd(DrawItem item);

    void onItemRemoved(DrawItem item);

    /**
     * Editing of a text item ended.
     */
    void onItemDeselected(DrawItem item);
}
