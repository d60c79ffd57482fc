/*
 * Plain holder pairing thumbnail bytes with the content's type, uuids and patient name. The
 * constructor stores the given array itself, without copying it, and maps the *Id parameters to
 * the *Uuid fields.
 */
package com.bradero.connext.app.model;

public class ContentThumbnailInfo
{
    public ContentType contentType;
    public byte[] thumbnailData;
    public String contentUuid;
    public String contentFolderUuid;
    public String contentPatientUuid;
    public String contentPatientName;
    
    public ContentThumbnailInfo(final ContentType contentType, final byte[] data,
        final String contentId, final String contentFolderId,
        final String contentPatientId, final String contentPatientName)
    {
        this.contentType = contentType;
        this.thumbnailData = data;
        this.contentUuid = contentId;
        this.contentFolderUuid = contentFolderId;
        this.contentPatientUuid = contentPatientId;
        this.contentPatientName = contentPatientName;
    }
}
