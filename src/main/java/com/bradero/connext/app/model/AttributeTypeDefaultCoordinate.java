/*
 * Gson model of a point (x, y) tagged with the uuid of a type default, read from the JSON keys
 * attributeTypeDefaultUUID, x and y. The class has getters and setters only, with no validation.
 */
package com.bradero.connext.app.model;

import com.google.gson.annotations.SerializedName;

public class AttributeTypeDefaultCoordinate
{
    /**
     * The JSON key is spelled with upper-case UUID, unlike the other models.
     */
    @SerializedName("attributeTypeDefaultUUID")
    String attributeTypeDefaultUUID;
    
    @SerializedName("x")
    int x;
    
    @SerializedName("y")
    int y;
    
    public String getAttributeTypeDefaultUUID()
    {
        return attributeTypeDefaultUUID;
    }
    
    public int getX()
    {
        return x;
    }
    
    public int getY()
    {
        return y;
    }
    
    public void setAttributeTypeDefaultUUID(String attributeTypeDefaultUUID)
    {
        this.attributeTypeDefaultUUID = attributeTypeDefaultUUID;
    }
    
    public void setX(int x)
    {
        this.x = x;
    }
    
    public void setY(int y)
    {
        this.y = y;
    }
}
