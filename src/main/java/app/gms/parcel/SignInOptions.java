/*
 * Holds the fourteen values of a sign-in request and carries them through a Parcel. writeToParcel
 * hands the whole object to SignInOptionsCreator.writeOptions, and CREATOR, an instance of that
 * same class, rebuilds objects when reading, so the field order and encoding are kept in one
 * class.
 */
package app.gms.parcel;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

/**
 * Options of a sign-in service request, sent as a safe parcel. SignInOptionsCreator reads and
 * writes the fields; fields absent from a parcel take the defaults below.
 */
public class SignInOptions implements Parcelable
{
    /**
     * Declared as a raw Creator, so createFromParcel returns Object at compile time and callers
     * must cast the result to SignInOptions.
     */
    public static final Parcelable.Creator CREATOR = new SignInOptionsCreator();

    /**
     * Zero-length arrays can be shared by every instance, because an empty array has no elements
     * that could be changed.
     */
    static final Scope[] DEFAULT_SCOPES = new Scope[0];
    static final Feature[] DEFAULT_CLIENT_IDS = new Feature[0];

    final int versionCode;
    final int modeFlags;
    final int sessionFlags;
    String accountName;
    IBinder callbackBinder;
    Scope[] scopes;
    Bundle extras;
    Account account;
    Feature[] clientIds;
    Feature[] extraClientIds;
    final boolean forceRefresh;
    final int flags;
    boolean allowSilent;
    /**
     * This is the only private field and is read through getServerClientId; SignInOptionsCreator,
     * in the same package, reads the package-private fields directly.
     */
    private final String serverClientId;

    SignInOptions( int versionCode, int modeFlags, int sessionFlags, String accountName, IBinder callbackBinder,
                   Scope[] scopes, Bundle extras, Account account, Feature[] clientIds, Feature[] extraClientIds,
                   boolean forceRefresh, int flags, boolean allowSilent, String serverClientId )
    {
        this.versionCode = versionCode;
        this.modeFlags = modeFlags;
        this.sessionFlags = sessionFlags;
        this.accountName = accountName;
        this.callbackBinder = callbackBinder;
        this.scopes = scopes;
        this.extras = extras;
        this.account = account;
        this.clientIds = clientIds;
        this.extraClientIds = extraClientIds;
        this.forceRefresh = forceRefresh;
        this.flags = flags;
        this.allowSilent = allowSilent;
        this.serverClientId = serverClientId;
    }

    public String getServerClientId()
    {
        return serverClientId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int flags )
    {
        SignInOptionsCreator.writeOptions( this, parcel, flags );
    }
}
