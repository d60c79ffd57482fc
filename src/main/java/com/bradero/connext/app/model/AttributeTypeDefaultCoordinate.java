package com.bradero.connext.app.model;

import h8.c_2;

/**
 * One x, y point tied to an attribute type default UUID, listed in AttributeImage.coordinates. It
 * plays no part in AttributeImage equality.
 */
public class AttributeTypeDefaultCoordinate
{
    @c_2("attributeTypeDefaultUUID")
    String attributeTypeDefaultUUID;
    
    @c_2("x")
    int x;
    
    @c_2("y")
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
