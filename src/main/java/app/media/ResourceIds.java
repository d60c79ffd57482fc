/*
 * Exposes two fixed integer resource ids as public static constants.
 */
package app.media;

public abstract class ResourceIds {
    public static final int resIdOne = 2131099795;
    public static final int resIdTwo = 2131099796;
}
