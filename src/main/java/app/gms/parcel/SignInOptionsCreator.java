/*
 * Writes SignInOptions into the SafeParcel field layout and reads it back. writeOptions puts each
 * field under a numeric id between a begin and a finish header call. createFromParcel reads the
 * region the header marks, dispatching on each field id and keeping a default for any id that
 * never appears. Both methods use ids 1 to 8 and 10 to 15, so the two must change together.
 */
package app.gms.parcel;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Implements the raw Parcelable.Creator, so createFromParcel returns Object and callers must cast
 * the result to SignInOptions.
 */
public final class SignInOptionsCreator implements Parcelable.Creator
{
    /**
     * Each id written here must match its case label in createFromParcel. The position from beginObjectHeader() is
     * passed to finishObjectHeader() after the last field, so those two calls must bracket all writes.
     */
    static void writeOptions( SignInOptions options, Parcel parcel, int flags )
    {
        // The returned position is where the object's total size is patched in once
        // finishObjectHeader runs, which lets a reader find the end of the object.
        int headerPosition = SafeParcelWriter.beginObjectHeader( parcel );
        SafeParcelWriter.writeInt( parcel, 1, options.versionCode );
        SafeParcelWriter.writeInt( parcel, 2, options.modeFlags );
        SafeParcelWriter.writeInt( parcel, 3, options.sessionFlags );
        // With the final argument false, a null value is left out of the parcel rather than
        // written as a null, so the reader sees the field as absent and keeps its default.
        SafeParcelWriter.writeString( parcel, 4, options.accountName, false );
        SafeParcelWriter.writeIBinder( parcel, 5, options.callbackBinder, false );
        // A null scopes array is therefore read back as DEFAULT_SCOPES, not as null.
        SafeParcelWriter.writeTypedArray( parcel, 6, options.scopes, flags, false );
        SafeParcelWriter.writeBundle( parcel, 7, options.extras, false );
        SafeParcelWriter.writeParcelable( parcel, 8, options.account, flags, false );
        // Id 9 is not used here or in createFromParcel.
        SafeParcelWriter.writeTypedArray( parcel, 10, options.clientIds, flags, false );
        SafeParcelWriter.writeTypedArray( parcel, 11, options.extraClientIds, flags, false );
        SafeParcelWriter.writeBoolean( parcel, 12, options.forceRefresh );
        SafeParcelWriter.writeInt( parcel, 13, options.flags );
        SafeParcelWriter.writeBoolean( parcel, 14, options.allowSilent );
        // Written through getServerClientId() rather than a field, so the parcel carries whatever
        // that method returns.
        SafeParcelWriter.writeString( parcel, 15, options.getServerClientId(), false );
        SafeParcelWriter.finishObjectHeader( parcel, headerPosition );
    }

    @Override
    public final Object createFromParcel( Parcel parcel )
    {

        // Returns the parcel position where this object's fields end, which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader( parcel );
        // The defaults below are what the constructor receives for any id missing from the parcel,
        // including fields that were null when written.
        Scope[] scopes = SignInOptions.DEFAULT_SCOPES;
        Bundle extras = new Bundle();

        Feature[] clientIds = SignInOptions.DEFAULT_CLIENT_IDS;
        // When neither id 10 nor id 11 is present, both arrays refer to the same
        // DEFAULT_CLIENT_IDS object.
        Feature[] extraClientIds = clientIds;

        // Scalar and reference fields default to 0, false or null when their ids are absent.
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
            // Each header carries both the field id and the field's size, which the read calls use
            // to consume exactly that field's bytes.
            int header = SafeParcelReader.readHeader( parcel );
            // The id from getFieldId(header) selects the field. Reading continues until the position
            // reaches end.
            switch( SafeParcelReader.getFieldId( header ) )
            {
                case 1:
                {
                    versionCode = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 2:
                {
                    modeFlags = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 3:
                {
                    sessionFlags = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 4:
                {
                    accountName = SafeParcelReader.createString( parcel, header );
                    break;
                }
                case 5:
                {
                    callbackBinder = SafeParcelReader.readIBinder( parcel, header );
                    break;
                }
                case 6:
                {
                    Parcelable.Creator scopeCreator = Scope.CREATOR;
                    // The typed-array read builds each element with Scope.CREATOR, and its result
                    // is cast to Scope[].
                    scopes = (Scope[]) SafeParcelReader.createTypedArray( parcel, header, scopeCreator );
                    break;
                }
                case 7:
                {
                    extras = SafeParcelReader.createBundle( parcel, header );
                    break;
                }
                case 8:
                {
                    Parcelable.Creator accountCreator = Account.CREATOR;
                    account = (Account) SafeParcelReader.createParcelable( parcel, header, accountCreator );
                    break;
                }
                case 10:
                {
                    Parcelable.Creator clientIdCreator = Feature.CREATOR;
                    clientIds = (Feature[]) SafeParcelReader.createTypedArray( parcel, header, clientIdCreator );
                    break;
                }
                case 11:
                {
                    Parcelable.Creator extraClientIdCreator = Feature.CREATOR;
                    extraClientIds = (Feature[]) SafeParcelReader.createTypedArray( parcel, header, extraClientIdCreator );
                    break;
                }
                case 12:
                {
                    forceRefresh = SafeParcelReader.readBoolean( parcel, header );
                    break;
                }
                case 13:
                {
                    flags = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 14:
                {
                    allowSilent = SafeParcelReader.readBoolean( parcel, header );
                    break;
                }
                case 15:
                {
                    serverClientId = SafeParcelReader.createString( parcel, header );
                    break;
                }
                default:
                {
                    // Skips the field using the size in its header, so the fields after an
                    // unrecognised id are still read at the right offsets.
                    SafeParcelReader.skipUnknownField( parcel, header );
                    break;
                }
            }

        }

        // Checks that reading stopped exactly at end, so a field that overran the object's size is
        // reported instead of being accepted silently.
        SafeParcelReader.ensureAtEnd( parcel, end );
        // Arguments follow the id order of writeOptions from 1 to 15, so forceRefresh (12) comes
        // before flags (13).
        return new SignInOptions( versionCode, modeFlags, sessionFlags, accountName, callbackBinder, scopes, extras, account, clientIds, extraClientIds, forceRefresh, flags, allowSilent, serverClientId );
    }

    @Override
    public final Object[] newArray( int size )
    {
        // Returns a typed SignInOptions array of the requested size with every slot null.
        return new SignInOptions[size];

    }
}
