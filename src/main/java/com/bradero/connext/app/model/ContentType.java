/*
 * Content categories whose display text comes from string resources through StringUtils. The text
 * is resolved once, when the enum is first initialised. UNKNOWN uses a fixed literal instead.
 */
package com.bradero.connext.app.model;

import com.fujifilmusa.medical.connext.R;

import app.util.StringUtils;

public enum ContentType
{
    CONTENT_TYPE_AUDIO(StringUtils.getString(R.string.AUDIO)),
    CONTENT_TYPE_PHOTO(StringUtils.getString(R.string.PHOTO)),
    CONTENT_TYPE_NOTE(StringUtils.getString(R.string.NOTE)),
    CONTENT_TYPE_VIDEO(StringUtils.getString(R.string.VIDEO)),
    /**
     * The literal text means this constant needs no resource lookup.
     */
    CONTENT_TYPE_UNKNOWN("UNKNOWN");
    
    private String text;
    
    ContentType(String text)
    {
        this.text = text;
    }
    
    @Override
    public String toString()
    {
        return text;
    }
}
