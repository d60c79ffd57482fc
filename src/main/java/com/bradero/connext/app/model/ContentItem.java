package com.bradero.connext.app.model;

import h8.c_2;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One content entry. Nothing is defaulted, so any field can be null.
 */
public class ContentItem
{
    /**
     * Maps each attribute key to its list of string values.
     */
    @c_2("attributes")
    public Map<String, List<String>> attributes;
    
    @c_2("contentDescription")
    public String contentDescription;
    
    @c_2("contentName")
    public String contentName;
    
    @c_2("contentType")
    public String contentType;
    
    @c_2("contentUuid")
    public String contentUuid;
    
    @c_2("createdDateTime")
    public Date createdAt;
    
    @c_2("filename")
    public String filename;
}
