/*
 * One selectable value of an attribute: its string, a node path, a type default uuid and three
 * flags. The same class is read by Gson and passed between Android components as a Parcelable. The
 * Parcel layout is three strings followed by three bytes. writeToParcel, the Parcel constructor
 * and readFromParcel must all keep that exact order, or fields are read into the wrong members.
 * equals and hashCode cover all six fields, so values can be compared or used as keys after
 * copying or unparcelling.
 */
package com.bradero.connext.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AttributeValue implements Parcelable
{
    @SerializedName("stringValue")
    String stringValue;
    @SerializedName("nodePath")
    String nodePath;
    @SerializedName("typeDefaultUuid")
    String typeDefaultUuid;
    @SerializedName("hasChildren")
    boolean hasChildren;
    @SerializedName("isParent")
    boolean isParent;
    @SerializedName("isDefault")
    boolean isDefault;
    
    /**
     * Used by Gson, which then fills the fields from JSON.
     */
    public AttributeValue()
    {
    
    }
    
    /**
     * Builds a plain leaf value: all flags false and no type default uuid.
     */
    public AttributeValue(String stringValue, String nodePath)
    {
        this.stringValue = stringValue;
        this.nodePath = nodePath;
        this.isDefault = false;
        this.hasChildren = false;
        this.isParent = false;
        this.typeDefaultUuid = null;
    }
    
    /**
     * Copies every field. Strings are immutable, so the copy shares nothing mutable with the
     * source.
     */
    public AttributeValue(AttributeValue value)
    {
        this.stringValue = value.stringValue;
        this.nodePath = value.nodePath;
        this.typeDefaultUuid = value.typeDefaultUuid;
        this.hasChildren = value.hasChildren;
        this.isParent = value.isParent;
        this.isDefault = value.isDefault;
    }
    
    /**
     * Reads fields in the order writeToParcel writes them; reordering either side corrupts the
     * result.
     */
    protected AttributeValue(Parcel in)
    {
        stringValue = in.readString();
        nodePath = in.readString();
        typeDefaultUuid = in.readString();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        hasChildren = in.readByte() != 0;
        isParent = in.readByte() != 0;
        isDefault = in.readByte() != 0;
    }
    
    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AttributeValue> CREATOR = new Creator<AttributeValue>()
    {
        @Override
        public AttributeValue createFromParcel(Parcel in)
        {
            return new AttributeValue(in);
        }
        
        @Override
        public AttributeValue[] newArray(int size)
        {
            return new AttributeValue[size];
        }
    };
    
    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Each string matches when both are null or equal, and all three flags must match. Comparing
     * exact runtime classes keeps subclasses unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
    
        AttributeValue that = (AttributeValue) o;
    
        if (stringValue != null ? !stringValue.equals(that.stringValue) : that.stringValue != null)
        {
            return false;
        }
        if (nodePath != null ? !nodePath.equals(that.nodePath) : that.nodePath != null)
        {
            return false;
        }
        if (typeDefaultUuid != null ? !typeDefaultUuid.equals(that.typeDefaultUuid) : that.typeDefaultUuid != null)
        {
            return false;
        }
        if (hasChildren != that.hasChildren) return false;
        if (isParent != that.isParent) return false;
        return isDefault == that.isDefault;
    }
    
    public String getNodePath()
    {
        return nodePath;
    }
    
    public String getStringValue()
    {
        return stringValue;
    }
    
    public String getTypeDefaultUuid()
    {
        return typeDefaultUuid;
    }
    
    public boolean hasChildren()
    {
        return hasChildren;
    }
    
    /**
     * Starts at 31 and folds each field with multiplier 31. Boolean.hashCode gives 1231 for true
     * and 1237 for false, and null strings add 0.
     */
    @Override
    public int hashCode()
    {
        int result = 31;
    
        result = 31 * result + (stringValue != null ? stringValue.hashCode() : 0);
        result = 31 * result + (nodePath != null ? nodePath.hashCode() : 0);
        result = 31 * result + (typeDefaultUuid != null ? typeDefaultUuid.hashCode() : 0);
        result = 31 * result + Boolean.valueOf(hasChildren).hashCode();
        result = 31 * result + Boolean.valueOf(isParent).hashCode();
        result = 31 * result + Boolean.valueOf(isDefault).hashCode();
    
        return result;
    }
    
    public boolean isDefault()
    {
        return isDefault;
    }
    
    public boolean isParent()
    {
        return isParent;
    }
    
    /**
     * Refills an existing instance in the same field order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in)
    {
        stringValue = in.readString();
        nodePath = in.readString();
        typeDefaultUuid = in.readString();
        hasChildren = in.readByte() != 0;
        isParent = in.readByte() != 0;
        isDefault = in.readByte() != 0;
    }
    
    public void setDefault(boolean aDefault)
    {
        isDefault = aDefault;
    }
    
    public void setHasChildren(boolean hasChildren)
    {
        this.hasChildren = hasChildren;
    }
    
    public void setNodePath(String nodePath)
    {
        this.nodePath = nodePath;
    }
    
    public void setParent(boolean parent)
    {
        isParent = parent;
    }
    
    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }
    
    public void setTypeDefaultUuid(String typeDefaultUuid)
    {
        this.typeDefaultUuid = typeDefaultUuid;
    }
    
    /**
     * Order here sets the Parcel layout: stringValue, nodePath, typeDefaultUuid, then hasChildren,
     * isParent and isDefault as bytes 1 or 0. flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(stringValue);
        dest.writeString(nodePath);
        dest.writeString(typeDefaultUuid);
        dest.writeByte((byte) (hasChildren ? 1 : 0));
        dest.writeByte((byte) (isParent ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }
}
