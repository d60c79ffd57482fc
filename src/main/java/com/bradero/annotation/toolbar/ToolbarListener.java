package com.bradero.annotation.toolbar;

/**
 * The annotation screen as the toolbar's dialogs see it.
 */
public interface ToolbarListener {

    /**
     * Applies the line width picked in the {@link SizeSelectionDialog}.
     */
    void applySizeValue(float value);
}
