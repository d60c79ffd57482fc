package app.gms.parcel;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Parcel creator for SignInOptions. Field ids 1 to 8 and 10 to 15 are used; id 9 is neither
 * written nor read.
 */
public final class SignInOptionsCreator implements Parcelable.Creator
{
    /**
     * Each id written here must match its case label in createFromParcel. The position from a() is
     * passed to b() after the last field, so those two calls must bracket all writes.
     */
    static void writeOptions( SignInOptions options, Parcel parcel, int flags )
    {
        int headerPosition = x5.c_2.a( parcel );
        x5.c_2.h( parcel, 1, options.versionCode );
        x5.c_2.h( parcel, 2, options.modeFlags );
        x5.c_2.h( parcel, 3, options.sessionFlags );
        x5.c_2.l( parcel, 4, options.accountName, false );
        x5.c_2.g( parcel, 5, options.callbackBinder, false );
        x5.c_2.o( parcel, 6, options.scopes, flags, false );
        x5.c_2.d( parcel, 7, options.extras, false );
        x5.c_2.k( parcel, 8, options.account, flags, false );
        x5.c_2.o( parcel, 10, options.clientIds, flags, false );
        x5.c_2.o( parcel, 11, options.extraClientIds, flags, false );
        x5.c_2.c( parcel, 12, options.forceRefresh );
        x5.c_2.h( parcel, 13, options.flags );
        x5.c_2.c( parcel, 14, options.allowSilent );
        x5.c_2.l( parcel, 15, options.getServerClientId(), false );
        x5.c_2.b( parcel, headerPosition );
    }

    @Override
    public final Object createFromParcel( Parcel parcel )
    {

        int end = x5.b_2.t( parcel );
        // Defaults hold when a field is absent from the parcel: the default scopes and client ids,
        // an empty Bundle, zero or false primitives, and null references.
        Scope[] scopes = SignInOptions.DEFAULT_SCOPES;
        Bundle extras = new Bundle();

        t5.c_2[] clientIds = SignInOptions.DEFAULT_CLIENT_IDS;
        // Starts as the same array instance as clientIds, so when both fields are absent they
        // share one array.
        t5.c_2[] extraClientIds = clientIds;

        int versionCode = 0;
        int modeFlags = 0;
        int sessionFlags = 0;
        boolean allowSilent = false;
        int flags = 0;
        boolean forceRefresh = false;
        String serverClientId = null;
        IBinder callbackBinder = null;

        Account account = null;
        String accountName = null;
        // Read each field by its id; unknown ids are skipped.
        while( parcel.dataPosition() < end )
        {
            int header = x5.b_2.n( parcel );
            // The id from k(header) selects the field. Reading continues until the position
            // reaches end.
            switch( x5.b_2.k( header ) )
            {
                case 1:
                {
                    versionCode = x5.b_2.p( parcel, header );
                    break;
                }
                case 2:
                {
                    modeFlags = x5.b_2.p( parcel, header );
                    break;
                }
                case 3:
                {
                    sessionFlags = x5.b_2.p( parcel, header );
                    break;
                }
                case 4:
                {
                    accountName = x5.b_2.e( parcel, header );
                    break;
                }
                case 5:
                {
                    callbackBinder = x5.b_2.o( parcel, header );
                    break;
                }
                case 6:
                {
                    Parcelable.Creator scopeCreator = Scope.CREATOR;
                    scopes = (Scope[]) x5.b_2.h( parcel, header, scopeCreator );
                    break;
                }
                case 7:
                {
                    extras = x5.b_2.a( parcel, header );
                    break;
                }
                case 8:
                {
                    Parcelable.Creator accountCreator = Account.CREATOR;
                    account = (Account) x5.b_2.d( parcel, header, accountCreator );
                    break;
                }
                case 10:
                {
                    Parcelable.Creator clientIdCreator = t5.c_2.CREATOR;
                    clientIds = (t5.c_2[]) x5.b_2.h( parcel, header, clientIdCreator );
                    break;
                }
                case 11:
                {
                    Parcelable.Creator extraClientIdCreator = t5.c_2.CREATOR;
                    extraClientIds = (t5.c_2[]) x5.b_2.h( parcel, header, extraClientIdCreator );
                    break;
                }
                case 12:
                {
                    forceRefresh = x5.b_2.l( parcel, header );
                    break;
                }
                case 13:
                {
                    flags = x5.b_2.p( parcel, header );
                    break;
                }
                case 14:
                {
                    allowSilent = x5.b_2.l( parcel, header );
                    break;
                }
                case 15:
                {
                    serverClientId = x5.b_2.e( parcel, header );
                    break;
                }
                default:
                {
                    x5.b_2.s( parcel, header );
                    break;
                }
            }

        }

        // Called with the same end position that bounded the loop.
        x5.b_2.j( parcel, end );
        // Argument order must follow the constructor's parameters. Several adjacent ints and
        // booleans mean a swap would still compile.
        return new SignInOptions( versionCode, modeFlags, sessionFlags, accountName, callbackBinder, scopes, extras, account, clientIds, extraClientIds, forceRefresh, flags, allowSilent, serverClientId );
    }

    @Override
    public final Object[] newArray( int size )
    {
        return new SignInOptions[size];

    }
}
