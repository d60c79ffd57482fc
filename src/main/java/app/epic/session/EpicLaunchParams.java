/*
 * Turns a launch intent into a bag of named string fields. fromIntent hands the intent to
 * AppUtils.parseIntentUrl and returns null when there is no intent or the resulting map is null or
 * empty. Otherwise the private constructor logs every pair and copies the values of eight
 * recognised keys. isComplete then decides whether seven of those fields are usable, and
 * getFormattedDob converts the date of birth through DateUtils. equals and hashCode both cover all
 * eight fields, so two instances built from the same values compare equal.
 */
package app.epic.session;

import android.content.Intent;
import android.text.TextUtils;

import app.auth.AppUtils;

import java.util.Map;

import logging.Logger;

import app.util.DateUtils;

/**
 * Launch parameters taken from the launch intent. Each known key of the parsed parameter map is
 * copied into its field.
 */
public class EpicLaunchParams
{
    /**
     * Every field stays null unless its key was present in the parsed map, and then holds that raw
     * value unchanged.
     */
    public String epicUserId = null;
    public String epicCsn = null;
    public String patientId = null;
    public String firstName = null;
    public String lastName = null;
    public String dob = null;
    public String epicReturnUrl = null;
    public String stmo = null;

    /**
     * Reached only from fromIntent, which has already rejected null and empty maps, so the null
     * check here only guards direct use.
     */
    private EpicLaunchParams( Map<String, String> queryParams )
    {
        if( queryParams == null )
        {
            return;
        }

        // Keys are matched exactly and are case-sensitive, and keys not listed below are ignored;
        // a null key would throw NullPointerException at the first equals call.
        for( Map.Entry<String, String> entry : queryParams.entrySet() )
        {
            Logger.log( "%s = %s", entry.getKey(), entry.getValue() );
            if( entry.getKey().equals( "epicUserId" ) )
            {
                epicUserId = entry.getValue();
            }
            else if( entry.getKey().equals( "epicCSN" ) )
            {
                epicCsn = entry.getValue();
            }
            else if( entry.getKey().equals( "patientId" ) )
            {
                patientId = entry.getValue();
            }
            else if( entry.getKey().equals( "firstName" ) )
            {
                firstName = entry.getValue();
            }
            else if( entry.getKey().equals( "lastName" ) )
            {
                lastName = entry.getValue();
            }
            else if( entry.getKey().equals( "dob" ) )
            {
                dob = entry.getValue();
            }
            else if( entry.getKey().equals( "epicReturnURL" ) )
            {
                epicReturnUrl = entry.getValue();
            }
            else if( entry.getKey().equals( "stmo" ) )
            {
                stmo = entry.getValue();
            }
        }
    }

    public static EpicLaunchParams fromIntent( Intent intent )
    {
        if( intent == null )
        {
            return null;
        }

        Map<String, String> queryParams = AppUtils.parseIntentUrl( intent );

        // An empty map yields null rather than an object with all fields null, so callers must
        // check for null before calling isComplete.
        if( queryParams == null || queryParams.size() == 0 )
        {
            return null;
        }
        else
        {
            return new EpicLaunchParams( queryParams );
        }
    }

    /**
     * Checks if all required fields of this {@link EpicLaunchParams} have values.
     * <p/>
     * Returns {@code true} if all the values are not null, and not empty; {@code false} otherwise
     */
    public static boolean isComplete( EpicLaunchParams params )
    {
        // params must not be null. stmo is not checked, so an instance with all seven other fields
        // non-empty and stmo null counts as complete.
        return !(
                TextUtils.isEmpty( params.epicUserId ) ||
                TextUtils.isEmpty( params.epicReturnUrl ) ||
                TextUtils.isEmpty( params.patientId ) ||
                TextUtils.isEmpty( params.firstName ) ||
                TextUtils.isEmpty( params.lastName ) ||
                TextUtils.isEmpty( params.dob ) ||
                TextUtils.isEmpty( params.epicCsn )
        );
    }

    public String getFormattedDob()
    {
        // Null or empty dob returns null without calling the converter; any other value returns
        // whatever DateUtils produces.
        if( TextUtils.isEmpty( this.dob ) )
        {
            return null;
        }

        return DateUtils.convertEpicDateToIso( this.dob );
    }


    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        else if( obj == null )
        {
            return false;
        }
        else if( getClass() != obj.getClass() )
        {
            // Comparing getClass() rather than using instanceof means an instance of a subclass
            // never equals an instance of this class.
            return false;
        }

        EpicLaunchParams that = (EpicLaunchParams) obj;
        // Each field is compared null-safely, so two nulls match and a null against a value does
        // not.
        return
                (this.epicUserId != null ? this.epicUserId.equals( that.epicUserId ) : that.epicUserId == null) &&
                (this.epicCsn != null ? this.epicCsn.equals( that.epicCsn ) : that.epicCsn == null) &&
                (this.patientId != null ? this.patientId.equals( that.patientId ) : that.patientId == null) &&
                (this.firstName != null ? this.firstName.equals( that.firstName ) : that.firstName == null) &&
                (this.lastName != null ? this.lastName.equals( that.lastName ) : that.lastName == null) &&
                (this.dob != null ? this.dob.equals( that.dob ) : that.dob == null) &&
                (this.epicReturnUrl != null ? this.epicReturnUrl.equals( that.epicReturnUrl ) : that.epicReturnUrl == null) &&
                (this.stmo != null ? this.stmo.equals( that.stmo ) : that.stmo == null);
    }

    @Override
    public int hashCode()
    {
        // Folds the fields in the same order as equals, with null counting as 0; int overflow
        // simply wraps, so all-null fields give 31 multiplied by 31 eight times, truncated to 32
        // bits.
        int hash = 31;
        hash = 31 * hash + (this.epicUserId != null ? this.epicUserId.hashCode() : 0);
        hash = 31 * hash + (this.epicCsn != null ? this.epicCsn.hashCode() : 0);
        hash = 31 * hash + (this.patientId != null ? this.patientId.hashCode() : 0);
        hash = 31 * hash + (this.firstName != null ? this.firstName.hashCode() : 0);
        hash = 31 * hash + (this.lastName != null ? this.lastName.hashCode() : 0);
        hash = 31 * hash + (this.dob != null ? this.dob.hashCode() : 0);
        hash = 31 * hash + (this.epicReturnUrl != null ? this.epicReturnUrl.hashCode() : 0);
        hash = 31 * hash + (this.stmo != null ? this.stmo.hashCode() : 0);

        return hash;
    }
}
