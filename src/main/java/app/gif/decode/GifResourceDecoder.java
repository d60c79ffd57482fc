package app.gif.decode;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link ResourceDecoder} that builds its {@link Resource} from the source's {@link GifDecoder#getNextFrame()} result and the pool
 * it was given.
 */
public final class GifResourceDecoder implements ResourceDecoder
{
    private final BitmapPool bitmapPool;

    public GifResourceDecoder( BitmapPool bitmapPool )
    {
        this.bitmapPool = bitmapPool;
    }

    /**
     * The cast means a source that is not an GifDecoder throws ClassCastException here, before any
     * decoding starts.
     */
    @Override
    public Resource decode( Object o, int width, int height, Options options )
    {
        return decodeResource( (GifDecoder) o, width, height, options );
    }

    @Override
    public boolean handles( Object o, Options options )
    {
        return accept( (GifDecoder) o, options );
    }

    /**
     * Width, height and options are ignored; only the source's getNextFrame() result and the pool are used.
     */
    public Resource decodeResource( GifDecoder source, int width, int height, Options options )
    {
        return BitmapResource.obtain( source.getNextFrame(), bitmapPool );
    }

    /**
     * Every source is accepted, whatever the options.
     */
    public boolean accept( GifDecoder source, Options options )
    {
        return true;
    }
}
