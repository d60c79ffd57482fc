package app.gms.parcel;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

import com.google.android.gms.common.api.Status;

/**
 * Wraps a {@link Status}: {@link ResolvableApiException} when {@code status.f()} holds, otherwise {@link ApiException}.
 */
public abstract class ResultFactory
{
    /**
     * status must not be null, since f() is called on it; the result is never null.
     */
    public static ApiException resultFromStatus( Status status )
    {
        return status.f() ? new ResolvableApiException( status ) : new ApiException( status );
    }
}
