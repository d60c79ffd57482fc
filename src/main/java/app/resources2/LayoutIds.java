/*
 * Holds one fixed integer constant, layoutId, in an abstract class.
 */
package app.resources2;

public abstract class LayoutIds {
    public static final int layoutId = 2130969663;
}
