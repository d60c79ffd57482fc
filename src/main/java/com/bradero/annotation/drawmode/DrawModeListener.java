package com.bradero.annotation.drawmode;

/**
 * Hears the draw mode changes of a {@link DrawModeManager}.
 */
public interface DrawModeListener {

    /**
     * The user picked the mode (stepping through the modes or choosing a shape); it may be the
     * mode already in force.
     */
    void onModeSelected(ModeType mode);

    /**
     * The mode changed, by a pick or by a reset.
     */
    void onModeChanged(ModeType mode);
}
