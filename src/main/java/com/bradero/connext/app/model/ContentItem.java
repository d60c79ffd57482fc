/*
 * Gson model of one content entry as listed by the server: its name, description, type, uuid, file
 * name, creation time and an attribute map from key to a list of strings. The JSON key
 * createdDateTime fills createdAt.
 */
package com.bradero.connext.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContentItem
{
    /**
     * Each key maps to a list, so one attribute can carry several values.
     */
    @SerializedName("attributes")
    public Map<String, List<String>> attributes;
    
    @SerializedName("contentDescription")
    public String contentDescription;
    
    @SerializedName("contentName")
    public String contentName;
    
    @SerializedName("contentType")
    public String contentType;
    
    @SerializedName("contentUuid")
    public String contentUuid;
    
    @SerializedName("createdDateTime")
    public Date createdAt;
    
    @SerializedName("filename")
    public String filename;
}
