/*
 * Gson model of an attribute definition, with its name, help text, display order, flags, type,
 * default value and list of AttributeValue choices. The copy constructor deep-copies the value
 * list, so edits to the copy's values leave the source untouched.
 */
package com.bradero.connext.app.model;

import app.auth.EmptyCheck;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Attribute
{
    @SerializedName("attributeUuid")
    String attributeUuid;
    @SerializedName("attributeName")
    String attributeName;
    @SerializedName("attributeDescription")
    String attributeDescription;
    @SerializedName("helpText")
    String helpText;
    @SerializedName("displayOrder")
    int displayOrder;
    @SerializedName("required")
    boolean required;
    @SerializedName("allowMultipleValues")
    boolean allowMultipleValues;
    @SerializedName("attributeType")
    int attributeType;
    @SerializedName("defaultValue")
    String defaultValue;
    /**
     * Null after the no-arg or seven-argument constructor until Gson or setValues fills it. The
     * copy constructor always sets a list.
     */
    @SerializedName("values")
    List<AttributeValue> values;
    
    /**
     * Lets Gson build instances before filling fields from JSON.
     */
    public Attribute() {
    
    }
    
    /**
     * attributeType stays 0 and values stays null; only the listed fields and a null default are
     * set.
     */
    public Attribute(String attributeUuid, String attributeName, String attributeDescription, String helpText, int displayOrder, boolean required, boolean allowMultipleValues)
    {
        this.attributeUuid = attributeUuid;
        this.attributeName = attributeName;
        this.attributeDescription = attributeDescription;
        this.helpText = helpText;
        this.displayOrder = displayOrder;
        this.required = required;
        this.allowMultipleValues = allowMultipleValues;
        this.defaultValue = null;
    }
    
    /**
     * Field-by-field copy. Values are rebuilt with AttributeValue's copy constructor, giving new
     * objects in a new list. A null or empty source list yields an empty list, not null.
     */
    public Attribute(Attribute attribute)
    {
        this.attributeUuid = attribute.attributeUuid;
        this.attributeName = attribute.attributeName;
        this.attributeDescription = attribute.attributeDescription;
        this.helpText = attribute.helpText;
        this.displayOrder = attribute.displayOrder;
        this.required = attribute.required;
        this.allowMultipleValues = attribute.allowMultipleValues;
        this.attributeType = attribute.attributeType;
        this.defaultValue = attribute.defaultValue;
    
        this.values = new ArrayList<>();
    
        // EmptyCheck guards against a null source list before iterating.
        if (EmptyCheck.isNotEmptyCollection(attribute.values))
        {
            for (AttributeValue value : attribute.values)
            {
                values.add(new AttributeValue(value));
            }
        }
    }
    
    public boolean getAllowMultipleValues()
    {
        return allowMultipleValues;
    }
    
    public String getAttributeDescription()
    {
        return attributeDescription;
    }
    
    public String getAttributeName()
    {
        return attributeName;
    }
    
    public int getAttributeType()
    {
        return attributeType;
    }
    
    public String getAttributeUuid()
    {
        return attributeUuid;
    }
    
    public String getDefaultValue()
    {
        return defaultValue;
    }
    
    public int getDisplayOrder()
    {
        return displayOrder;
    }
    
    public String getHelpText()
    {
        return helpText;
    }
    
    public boolean getRequired()
    {
        return required;
    }
    
    /**
     * Returns the live list, so changes through it affect this attribute.
     */
    public List<AttributeValue> getValues()
    {
        return values;
    }
    
    public void setAllowMultipleValues(boolean allowMultipleValues)
    {
        this.allowMultipleValues = allowMultipleValues;
    }
    
    public void setAttributeDescription(String attributeDescription)
    {
        this.attributeDescription = attributeDescription;
    }
    
    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }
    
    public void setAttributeType(int attributeType)
    {
        this.attributeType = attributeType;
    }
    
    public void setAttributeUuid(String attributeUuid)
    {
        this.attributeUuid = attributeUuid;
    }
    
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }
    
    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }
    
    public void setHelpText(String helpText)
    {
        this.helpText = helpText;
    }
    
    public void setRequired(boolean required)
    {
        this.required = required;
    }
    
    /**
     * Stores the given list without copying it.
     */
    public void setValues(List<AttributeValue> values)
    {
        this.values = values;
    }
}
