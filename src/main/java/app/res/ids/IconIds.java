/*
 * Holds two int constants that other code uses as resource ids.
 */
package app.res.ids;

/**
 * Resource ids.
 */
public abstract class IconIds
{
    public static final int iconResId = 2131230856;
    public static final int iconAltResId = 2131230857;
}
