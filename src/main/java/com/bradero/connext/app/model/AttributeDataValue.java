/*
 * Gson model of one recorded attribute value, a uuid paired with its string form, each mapped to
 * the JSON key of the same name.
 */
package com.bradero.connext.app.model;

import com.google.gson.annotations.SerializedName;

public class AttributeDataValue
{
    @SerializedName("valueUuid")
    String valueUuid;
    @SerializedName("valueString")
    String valueString;
    
    /**
     * No-arg form lets Gson create the object and fill both fields from JSON.
     */
    public AttributeDataValue()
    {
    }
    
    public AttributeDataValue(String valueUuid, String valueString)
    {
        this.valueUuid = valueUuid;
        this.valueString = valueString;
    }
    
    public String getValueString()
    {
        return valueString;
    }
    
    public String getValueUuid()
    {
        return valueUuid;
    }
    
    public void setValueString(String valueString)
    {
        this.valueString = valueString;
    }
    
    public void setValueUuid(String valueUuid)
    {
        this.valueUuid = valueUuid;
    }
}
