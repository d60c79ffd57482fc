/*
 * Gson model describing an image used for attribute selection: its file, description, type,
 * gender, instance number, resolution, last update time and a list of default coordinates. equals
 * and hashCode both cover the same eight fields and both leave coordinates out. Two images that
 * differ only in their coordinate lists therefore count as equal and hash alike, which suits sets
 * or maps keyed by image identity. equals compares exact runtime classes, so a subclass instance
 * never equals a plain AttributeImage.
 */
package com.bradero.connext.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class AttributeImage
{
    @SerializedName("description")
    String imageDescription;
    @SerializedName("imageFile")
    String imageFile;
    @SerializedName("attributeType")
    int attributeType;
    @SerializedName("gender")
    String gender;
    @SerializedName("instanceNumber")
    int instanceNumber;
    @SerializedName("resolutionX")
    int resolutionX;
    @SerializedName("resolutionY")
    int resolutionY;
    @SerializedName("lastUpdated")
    Date lastUpdated;
    /**
     * Excluded from equals and hashCode.
     */
    @SerializedName("coordinates")
    List<AttributeTypeDefaultCoordinate> coordinates;
    
    /**
     * Each nullable field matches when both sides are null or when equals holds. Int fields
     * compare by value.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
    
        AttributeImage that = (AttributeImage) o;
    
        if (imageFile != null ? !imageFile.equals(that.imageFile) : that.imageFile != null)
        {
            return false;
        }
        if (imageDescription != null ? !imageDescription.equals(that.imageDescription) : that.imageDescription != null)
        {
            return false;
        }
        if (attributeType != that.attributeType) return false;
        if (gender != null ? !gender.equals(that.gender) : that.gender != null) return false;
        if (instanceNumber != that.instanceNumber) return false;
        if (resolutionX != that.resolutionX) return false;
        if (resolutionY != that.resolutionY) return false;
        if (lastUpdated != null ? !lastUpdated.equals(that.lastUpdated) : that.lastUpdated != null)
        {
            return false;
        }
    
        return true;
    }
    
    public int getAttributeType()
    {
        return attributeType;
    }
    
    public List<AttributeTypeDefaultCoordinate> getCoordinates()
    {
        return coordinates;
    }
    
    public String getGender()
    {
        return gender;
    }
    
    public String getImageDescription()
    {
        return imageDescription;
    }
    
    public String getImageFile()
    {
        return imageFile;
    }
    
    public int getInstanceNumber()
    {
        return instanceNumber;
    }
    
    public Date getLastUpdated()
    {
        return lastUpdated;
    }
    
    public int getResolutionX()
    {
        return resolutionX;
    }
    
    public int getResolutionY()
    {
        return resolutionY;
    }
    
    /**
     * Folds the same eight fields as equals with the multiplier 31, starting from 1. Null fields
     * add 0, and Integer.valueOf(n).hashCode() is n itself. The int arithmetic wraps on overflow,
     * which is harmless for a hash.
     */
    @Override
    public int hashCode()
    {
        int result = 1;
    
        result = 31 * result + (imageFile != null ? imageFile.hashCode() : 0);
        result = 31 * result + (imageDescription != null ? imageDescription.hashCode() : 0);
        result = 31 * result + Integer.valueOf(attributeType).hashCode();
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + Integer.valueOf(instanceNumber).hashCode();
        result = 31 * result + Integer.valueOf(resolutionX).hashCode();
        result = 31 * result + Integer.valueOf(resolutionY).hashCode();
        result = 31 * result + (lastUpdated != null ? lastUpdated.hashCode() : 0);
    
        return result;
    }
    
    public void setAttributeType(int attributeType)
    {
        this.attributeType = attributeType;
    }
    
    public void setCoordinates(List<AttributeTypeDefaultCoordinate> coordinates)
    {
        this.coordinates = coordinates;
    }
    
    public void setGender(String gender)
    {
        this.gender = gender;
    }
    
    public void setImageDescription(String imageDescription)
    {
        this.imageDescription = imageDescription;
    }
    
    public void setImageFile(String imageFile)
    {
        this.imageFile = imageFile;
    }
    
    public void setInstanceNumber(int instanceNumber)
    {
        this.instanceNumber = instanceNumber;
    }
    
    public void setLastUpdated(Date lastUpdated)
    {
        this.lastUpdated = lastUpdated;
    }
    
    public void setResolutionX(int resolutionX)
    {
        this.resolutionX = resolutionX;
    }
    
    public void setResolutionY(int resolutionY)
    {
        this.resolutionY = resolutionY;
    }
}
