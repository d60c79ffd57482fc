/*
 * Gson model for the data recorded against one attribute: its uuid and name plus a list of
 * AttributeDataValue entries. Both constructors leave attributeValues null until Gson or
 * setAttributeValues sets it.
 */
package com.bradero.connext.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttributeData
{
    /**
     * Null until set by Gson or the setter, so callers need a null check.
     */
    @SerializedName("attributeValues")
    List<AttributeDataValue> attributeValues;
    @SerializedName("attributeUuid")
    String attributeUuid;
    @SerializedName("attributeName")
    String attributeName;
    
    public AttributeData()
    {
    }
    
    /**
     * Builds an entry with no values yet; values are added by assigning a list through
     * setAttributeValues.
     */
    public AttributeData(String attributeUuid, String attributeName)
    {
        this.attributeUuid = attributeUuid;
        this.attributeName = attributeName;
    }
    
    public String getAttributeName()
    {
        return attributeName;
    }
    
    public String getAttributeUuid()
    {
        return attributeUuid;
    }
    
    public List<AttributeDataValue> getAttributeValues()
    {
        return attributeValues;
    }
    
    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }
    
    public void setAttributeUuid(String attributeUuid)
    {
        this.attributeUuid = attributeUuid;
    }
    
    public void setAttributeValues(List<AttributeDataValue> attributeValues)
    {
        this.attributeValues = attributeValues;
    }
}
