/*
 * Keeps the current ModeType, starting in text mode, and reports to one optional listener. User
 * picks go through select, which always calls onModeSelected, even for the mode already in force.
 * Every path reaches change, which calls onModeChanged only when the mode really differs.
 */
package com.bradero.annotation.drawmode;

/**
 * Holds the draw mode: edit (text), overlay or shape; reset returns to edit mode.
 */
public class DrawModeManager {

    private ModeType mode = ModeType.MODE_TYPE_TEXT;
    private DrawModeListener listener;

    public void setListener(DrawModeListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return mode == ModeType.MODE_TYPE_TEXT;
    }

    public boolean isOverlayMode() {
        return mode == ModeType.MODE_TYPE_OVERLAY;
    }

    public boolean isBrushMode() {
        return mode == ModeType.MODE_TYPE_SHAPE;
    }

    public void setShapeMode() {
        select(ModeType.MODE_TYPE_SHAPE);
    }

    /**
     * Steps to the next mode, after the last back to the first.
     */
    public void nextDrawMode() {
        final ModeType[] modes = ModeType.values();
        // From shape (ordinal 2) this gives (2 + 1) % 3 = 0, back to text.
        select(modes[(mode.ordinal() + 1) % modes.length]);
    }

    public void previousDrawMode() {
        final ModeType[] modes = ModeType.values();
        // Adding modes.length keeps the sum non-negative: from text (ordinal 0) it gives (0 + 3 -
        // 1) % 3 = 2, shape.
        select(modes[(mode.ordinal() + modes.length - 1) % modes.length]);
    }

    /**
     * Goes straight to change, so a reset never fires onModeSelected.
     */
    public void reset() {
        change(ModeType.MODE_TYPE_TEXT);
    }

    public String getModeName() {
        return mode.name();
    }

    private void select(ModeType type) {
        change(type);
        if (listener != null) {
            listener.onModeSelected(type);
        }
    }

    private void change(ModeType type) {
        if (type == mode) {
            return;
        }
        mode = type;
        if (listener != null) {
            listener.onModeChanged(type);
        }
    }
}
