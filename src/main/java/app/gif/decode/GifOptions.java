package app.gif.decode;

/**
 * Options used for GIF decoding.
 */
public abstract class GifOptions
{
    /**
     * The decode format option; defaults to {@link j2.b_2#f}.
     */
    public static final j2.h_2
            decodeFormat = j2.h_2.f( "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", j2.b_2.f );

    /**
     * Disables GIF animation; off by default.
     */
    public static final j2.h_2 disableAnimation = j2.h_2.f( "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false );

}
