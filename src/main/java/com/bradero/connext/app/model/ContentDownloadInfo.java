/*
 * Identifies one downloadable content item by patient instance, folder and content uuids. equals
 * and hashCode both cover all three uuids, so instances work as set members or map keys. isValid
 * checks that all three uuids are present.
 */
package com.bradero.connext.app.model;

import android.text.TextUtils;

public class ContentDownloadInfo
{
    public String patientInstanceUuid;
    public String folderUuid;
    public String contentUuid;
    
    public ContentDownloadInfo()
    { }
    
    public ContentDownloadInfo(final String patientInstanceUuid, final String folderUuid, final String contentUuid)
    {
        this.patientInstanceUuid = patientInstanceUuid;
        this.folderUuid = folderUuid;
        this.contentUuid = contentUuid;
    }
    
    @Override
    public boolean equals(final Object other)
    {
        if(other == this)
        {
            return true;
        }
        
        // instanceof means subclass instances can also compare equal.
        if(!(other instanceof ContentDownloadInfo))
        {
            return false;
        }
        
        final ContentDownloadInfo otherInfo = (ContentDownloadInfo) other;
        
        // The other object's uuids are dereferenced, so comparison needs all three set. A null
        // uuid there throws NullPointerException.
        return
            otherInfo.patientInstanceUuid.equals(patientInstanceUuid) &&
                otherInfo.folderUuid.equals(folderUuid) &&
                otherInfo.contentUuid.equals(contentUuid);
    }
    
    @Override
    public int hashCode()
    {
        int result = 17;
        
        // As in equals, a null uuid throws here. For example, hashing with all three uuids null
        // fails at this first step.
        result = 31 * result + patientInstanceUuid.hashCode();
        result = 31 * result + folderUuid.hashCode();
        result = 31 * result + contentUuid.hashCode();
        
        return result;
    }
    
    /**
     * TextUtils.isEmpty is true for null or "". The item is valid only when none of the three
     * uuids is null or empty; for example, ("p", "", "c") is invalid.
     */
    public boolean isValid()
    {
        return (! (TextUtils.isEmpty(patientInstanceUuid) ||
            TextUtils.isEmpty(folderUuid) ||
            TextUtils.isEmpty(contentUuid)));
    }
    
    @Override
    public String toString()
    {
        return String.format("Patient Instance: %s, Folder: %s, Content: %s",
            patientInstanceUuid, folderUuid, contentUuid);
    }
}
