package app.gif.decode;

import j2.k_2;

import l2.v_2;

/**
 * A {@link k_2} that builds its {@link v_2} from the source's {@link i2.a_2#a()} result and the pool
 * it was given.
 */
public final class GifResourceDecoder implements k_2
{
    private final m2.d_2 bitmapPool;

    public GifResourceDecoder( m2.d_2 bitmapPool )
    {
        this.bitmapPool = bitmapPool;
    }

    /**
     * The cast means a source that is not an i2.a_2 throws ClassCastException here, before any
     * decoding starts.
     */
    @Override
    public v_2 a( Object o, int width, int height, j2.i_2 options )
    {
        return decodeResource( (i2.a_2) o, width, height, options );
    }

    @Override
    public boolean b( Object o, j2.i_2 options )
    {
        return accept( (i2.a_2) o, options );
    }

    /**
     * Width, height and options are ignored; only the source's a() result and the pool are used.
     */
    public v_2 decodeResource( i2.a_2 source, int width, int height, j2.i_2 options )
    {
        return s2.e_2.c( source.a(), bitmapPool );
    }

    /**
     * Every source is accepted, whatever the options.
     */
    public boolean accept( i2.a_2 source, j2.i_2 options )
    {
        return true;
    }
}
