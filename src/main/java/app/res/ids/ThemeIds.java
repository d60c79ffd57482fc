/*
 * Holds one int constant that other code uses as a resource id.
 */
package app.res.ids;

/**
 * Resource id.
 */
public abstract class ThemeIds
{
    public static final int themeResId = 2131296985;
}
