package app.gif.decode;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;

/**
 * Options used for GIF decoding.
 */
public abstract class GifOptions
{
    /**
     * The decode format option; defaults to {@link DecodeFormat#DEFAULT}.
     */
    public static final Option
            decodeFormat = Option.memory( "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT );

    /**
     * Disables GIF animation; off by default.
     */
    public static final Option disableAnimation = Option.memory( "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false );

}
