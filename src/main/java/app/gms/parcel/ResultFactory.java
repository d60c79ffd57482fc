package app.gms.parcel;

import com.google.android.gms.common.api.Status;

/**
 * Wraps a {@link Status}: {@link u5.g_2} when {@code status.f()} holds, otherwise {@link u5.b_2}.
 */
public abstract class ResultFactory
{
    /**
     * status must not be null, since f() is called on it; the result is never null.
     */
    public static u5.b_2 resultFromStatus( Status status )
    {
        return status.f() ? new u5.g_2( status ) : new u5.b_2( status );
    }
}
