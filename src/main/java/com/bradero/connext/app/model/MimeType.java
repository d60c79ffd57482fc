/*
 * Known MIME type strings and their mapping to a ContentType. The match is an exact,
 * case-sensitive string comparison against each constant's text.
 */
package com.bradero.connext.app.model;

import android.text.TextUtils;

public enum MimeType
{
    IMAGE_JPEG("image/jpeg"),
    IMAGE_PNG("image/png"),
    IMAGE_GIF("image/gif"),
    AUDIO_M4A("audio/m4a"),
    AUDIO_MPEG3("audio/mpeg3"),
    AUDIO_WAV("audio/wav"),
    VIDEO_MPEG("video/mpeg"),
    VIDEO_MP4("video/mp4"),
    VIDEO_MPEG3("video/mpeg3"),
    VIDEO_AVI("video/avi"),
    OTHER_MP4("mp4"),
    OTHER_M4A("m4a"),
    TEXT_RICHTEXT("text/richtext"),
    TEXT_PLAIN("text/plain");
    
    private String text;
    
    MimeType(String text)
    {
        this.text = text;
    }
    
    /**
     * Null or empty input gives UNKNOWN. Otherwise the constants are scanned in order for one
     * whose text equals the input, and that constant's ContentType is returned. For example,
     * "video/mp4" becomes VIDEO_MP4 and then VIDEO, the bare "m4a" becomes AUDIO, and "image/JPEG"
     * finds no match, giving UNKNOWN.
     */
    public static ContentType getContentTypeFromMimeType(final String mimeType)
    {
        if (TextUtils.isEmpty(mimeType))
        {
            return ContentType.CONTENT_TYPE_UNKNOWN;
        }
        
        boolean found = false;
        MimeType matchedMimeType = null;
        
        for (MimeType mt : MimeType.values())
        {
            if (mt.toString().equals(mimeType))
            {
                found = true;
                matchedMimeType = mt;
                break;
            }
        }
        
        if (!found)
        {
            return ContentType.CONTENT_TYPE_UNKNOWN;
        }
        
        switch (matchedMimeType)
        {
            case IMAGE_JPEG:
            case IMAGE_PNG:
            case IMAGE_GIF:
            {
                return ContentType.CONTENT_TYPE_PHOTO;
            }
            case AUDIO_M4A:
            case AUDIO_MPEG3:
            case AUDIO_WAV:
            case OTHER_M4A:
            {
                return ContentType.CONTENT_TYPE_AUDIO;
            }
            case TEXT_RICHTEXT:
            case TEXT_PLAIN:
            {
                return ContentType.CONTENT_TYPE_NOTE;
            }
            case VIDEO_MPEG:
            case VIDEO_MP4:
            case VIDEO_MPEG3:
            case VIDEO_AVI:
            case OTHER_MP4:
            {
                return ContentType.CONTENT_TYPE_VIDEO;
            }
            // Every current constant has a case, so this branch is reached only by a constant
            // added without one.
            default:
            {
                return ContentType.CONTENT_TYPE_UNKNOWN;
            }
        }
    }
    
    /**
     * The lookup compares against this text, so changing a constant's string changes which input
     * matches it.
     */
    @Override
    public String toString()
    {
        return text;
    }
}
