/*
 * Holds three fixed integer constants named for small, medium and large spacing.
 */
package app.resources2;

public abstract class DimenIds {

    public static final int smallSpacing = 2131165348;
    public static final int mediumSpacing = 2131165349;
    public static final int largeSpacing = 2131165350;
}
