package com.bradero.annotation.drawmode;

/**
 * The draw modes in the order {@link DrawModeManager} steps through them.
 */
public enum ModeType {
    /**
     * Edit mode: a touch on free space starts a text item.
     */
    MODE_TYPE_TEXT,
    /**
     * Overlay mode: items are selected, moved, scaled and rotated.
     */
    MODE_TYPE_OVERLAY,
    /**
     * Shape (brush) mode: touches draw shapes.
     */
    MODE_TYPE_SHAPE
}
