package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.auth.AppUtils;
import app.config.AppConstants;
import com.bradero.connext.app.model.Attribute;
import app.util.RealmUtils;
import app.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm Object class for AttributeConfig
 */
@SuppressWarnings("unused")
public class AttributeConfigRealm extends RealmObject implements Parcelable {
    /**
     * Parcelable requires this CREATOR. It rebuilds instances through the Parcel constructor,
     * which reads fields in writeToParcel order.
     */
    public static final Creator<AttributeConfigRealm> CREATOR = new Creator<AttributeConfigRealm>() {
        @Override
        public AttributeConfigRealm createFromParcel(Parcel in) {
            return new AttributeConfigRealm(in);
        }

        @Override
        public AttributeConfigRealm[] newArray(int size) {
            return new AttributeConfigRealm[size];
        }
    };
    @PrimaryKey
    public String uuid;
    public String attributeUuid;
    public String attributeName;
    public String attributeDescription;
    public String helpText;
    public int displayOrder;
    public boolean required;
    public boolean allowMultipleValues;
    public String defaultValue;
    private String attributeConfigType;

    public AttributeConfigRealm() {
    }

    /**
     * Each config built from an Attribute gets a newly generated uuid. Two configs made from the
     * same Attribute therefore share attributeUuid but never uuid.
     */
    public AttributeConfigRealm(Attribute attribute) {
        this.realmSet$uuid(StringUtils.generateUuid());
        this.realmSet$attributeUuid(attribute.getAttributeUuid());
        this.realmSet$attributeName(attribute.getAttributeName());
        this.realmSet$attributeDescription(attribute.getAttributeDescription());
        this.realmSet$helpText(attribute.getHelpText());
        this.realmSet$displayOrder(attribute.getDisplayOrder());
        this.realmSet$required(attribute.getRequired());
        this.realmSet$allowMultipleValues(attribute.getAllowMultipleValues());
        this.realmSet$defaultValue(attribute.getDefaultValue());

        // The numeric attribute type is mapped to an AttributeType and stored as that type's
        // string, so getAttributeConfigType can read it back.
        this.setAttributeConfigType(AppConstants.AttributeType.fromIndex(attribute.getAttributeType()));
    }

    /**
     * Used only by CREATOR. The order of reads must stay in step with writeToParcel.
     */
    protected AttributeConfigRealm(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * @param configUuid Attribute Config UUID
     *
     * @return AttributeConfigRealm Object
     */
    public static AttributeConfigRealm getAttributeConfig(String configUuid) {
        // A null or empty key returns null without opening a Realm.
        if (TextUtils.isEmpty(configUuid)) {
            return null;
        }

        // Looks the config up by primary key through RealmUtils.
        return RealmUtils.findByPrimaryKeyInNewRealm(AttributeConfigRealm.class, configUuid);
    }

    /**
     * @param uuid Attribute Config Uuid
     *
     * @return AttributeConfigRealm Object
     */
    public static AttributeConfigRealm getWithAttributeConfigUuid(String uuid) {
        // A null or empty uuid returns null before any Realm is opened.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        AttributeConfigRealm item = null;

        // try-with-resources closes the Realm on exit. A match is copied before that, because a
        // managed object cannot be read once its Realm is closed.
        try (Realm realm = Realm.getDefaultInstance()) {
            item = realm.where(AttributeConfigRealm.class).equalTo("uuid", uuid).findFirst();

            if (item != null) {
                item = realm.copyFromRealm(item);
            }
        }

        return item;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Throws NullPointerException when no type was stored, as with the no-arg constructor. Throws
     * IllegalArgumentException for a string that names no AttributeType constant.
     */
    public AppConstants.AttributeType getAttributeConfigType() {
        return AppConstants.AttributeType.valueOf(this.realmGet$attributeConfigType());
    }

    public void setAttributeConfigType(AppConstants.AttributeType type) {
        // Stored via toString(). It reads back through valueOf only while AttributeType's toString
        // returns the constant name.
        this.realmSet$attributeConfigType(type.toString());
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match readFromParcel exactly. attributeConfigType goes fourth, not in
        // field declaration order, so moving a line on one side only shifts every later value.
        dest.writeString(this.realmGet$uuid());
        dest.writeString(this.realmGet$attributeUuid());
        dest.writeString(this.realmGet$attributeName());
        dest.writeString(this.realmGet$attributeConfigType());
        dest.writeString(this.realmGet$attributeDescription());
        dest.writeString(this.realmGet$helpText());
        dest.writeInt(this.realmGet$displayOrder());
        // Each boolean is written as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.realmGet$required() ? (byte) 1 : (byte) 0);
        dest.writeByte(this.realmGet$allowMultipleValues() ? (byte) 1 : (byte) 0);
        dest.writeString(this.realmGet$defaultValue());
    }

    /**
     * Read Parcel
     *
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        // Reads mirror writeToParcel one for one. Adding a field means adding it at the same
        // position in both methods.
        this.realmSet$uuid(in.readString());
        this.realmSet$attributeUuid(in.readString());
        this.realmSet$attributeName(in.readString());
        this.realmSet$attributeConfigType(in.readString());
        this.realmSet$attributeDescription(in.readString());
        this.realmSet$helpText(in.readString());
        this.realmSet$displayOrder(in.readInt());
        // Any nonzero byte reads as true, not only 1.
        this.realmSet$required(in.readByte() != 0);
        this.realmSet$allowMultipleValues(in.readByte() != 0);
        this.realmSet$defaultValue(in.readString());
    }

    @Override
    public String toString() {
        // Gson serialises the fields. For a managed object the plain fields may not hold the
        // stored values.
        return AppUtils.getGson().toJson(this);
    }

    /**
     * Get Attribute Name
     *
     * @return Attribute Name
     */
    public String realmGet$attributeName() {
        return this.attributeName;
    }

    /**
     * Set Attribute Name
     */
    public void realmSet$attributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * Get Attribute Description
     *
     * @return Attribute Description
     */
    public String realmGet$attributeDescription() {
        return this.attributeDescription;
    }

    /**
     * Set Attribute Description
     */
    public void realmSet$attributeDescription(String attributeDescription) {
        this.attributeDescription = attributeDescription;
    }

    /**
     * Get Help Text
     *
     * @return Help Text
     */
    public String realmGet$helpText() {
        return this.helpText;
    }

    /**
     * Set Help Text
     */
    public void realmSet$helpText(String helpText) {
        this.helpText = helpText;
    }

    /**
     * Get Display Order
     *
     * @return Display Order
     */
    public int realmGet$displayOrder() {
        return this.displayOrder;
    }

    /**
     * Set Display Order
     */
    public void realmSet$displayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Is Field Required ?
     *
     * @return Field Required
     */
    public boolean realmGet$required() {
        return this.required;
    }

    /**
     * Set Field Required
     */
    public void realmSet$required(boolean required) {
        this.required = required;
    }

    /**
     * Is Multiple Values allow ?
     *
     * @return Multiple Values
     */
    public boolean realmGet$allowMultipleValues() {
        return this.allowMultipleValues;
    }

    /**
     * Set Multiple Values
     */
    public void realmSet$allowMultipleValues(boolean allowMultipleValues) {
        this.allowMultipleValues = allowMultipleValues;
    }

    /**
     * Default Value
     *
     * @return Default Value
     */
    public String realmGet$defaultValue() {
        return this.defaultValue;
    }

    /**
     * Default Value
     */
    public void realmSet$defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Get Uuid
     *
     * @return Uuid
     */
    public String realmGet$uuid() {
        return this.uuid;
    }

    /**
     * Set Uuid
     */
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Get Attribute Uuid
     *
     * @return Attribute Uuid
     */
    public String realmGet$attributeUuid() {
        return this.attributeUuid;
    }

    /**
     * Set Attribute Uuid
     */
    public void realmSet$attributeUuid(String uuid) {
        this.attributeUuid = uuid;
    }

    public String realmGet$attributeConfigType() {
        return this.attributeConfigType;
    }

    public void realmSet$attributeConfigType(String attributeConfigType) {
        this.attributeConfigType = attributeConfigType;
    }
}
