package app.gms.parcel;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

import com.google.android.gms.common.api.Status;

/**
 * Wraps a {@link Status}: {@link ResolvableApiException} when {@code status.hasResolution()} holds, otherwise {@link ApiException}.
 */
public abstract class ResultFactory
{
    /**
     * status must not be null, since hasResolution() is called on it; the result is never null.
     */
    public static ApiException resultFromStatus( Status status )
    {
        return status.hasResolution() ? new ResolvableApiException( status ) : new ApiException( status );
    }
}
