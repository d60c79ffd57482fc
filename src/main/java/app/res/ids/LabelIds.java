/*
 * Holds one int constant that other code uses as a resource id.
 */
package app.res.ids;

/**
 * Resource id.
 */
public abstract class LabelIds
{
    public static final int labelResId = 2131492971;
}
