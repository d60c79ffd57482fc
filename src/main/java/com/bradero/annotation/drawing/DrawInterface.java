package com.bradero.annotation.drawing;

import android.content.Context;

/**
 * The screen hosting a {@link com.bradero.annotation.draw.DrawItemView}: it keeps the chosen
 * color and size and shows the state of the items.
 */
public interface DrawInterface {

    /**
     * Context that text items are created with.
     */
    Context getTextContext();

    int getColor();

    void onColorChanged(int color);

    int getSizeValue();

    void onSizeChanged(int size);

    /**
     * Called when items were added, removed, committed or changed through the history.
     */
    void updateToolbarState();
}
