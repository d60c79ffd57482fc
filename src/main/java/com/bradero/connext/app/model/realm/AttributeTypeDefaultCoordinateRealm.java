/*
 * Stores one default point as integer x and y plus the UUID of the attribute type default it
 * belongs to. AttributeImageRealm builds these points in its converting constructor and keeps them
 * in its coordinate list.
 */
package com.bradero.connext.app.model.realm;

import app.auth.AppUtils;
import com.bradero.connext.app.model.AttributeTypeDefaultCoordinate;
import app.util.StringUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings("unused")
public class AttributeTypeDefaultCoordinateRealm extends RealmObject {

    /**
     * Generated anew in the converting constructor rather than taken from the source coordinate.
     */
    @PrimaryKey
    public String uuid;

    /**
     * Copied unchanged from the source coordinate.
     */
    public String attributeTypeDefaultUUID;

    /**
     * Copied as is; nothing here checks x or y against the owning image's resolution.
     */
    public int x;

    public int y;

    /**
     * Default Constructor
     */
    public AttributeTypeDefaultCoordinateRealm() {
    }

    /**
     * Copies the source's fields but generates a new uuid, so two conversions of one coordinate
     * give two rows with different keys.
     */
    public AttributeTypeDefaultCoordinateRealm(AttributeTypeDefaultCoordinate coordinate) {
        this.realmSet$uuid(StringUtils.generateUuid());
        this.realmSet$attributeTypeDefaultUUID(coordinate.getAttributeTypeDefaultUUID());
        this.realmSet$x(coordinate.getX());
        this.realmSet$y(coordinate.getY());
    }

    /**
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
     * @return attribute type default UUID
     */
    public String realmGet$attributeTypeDefaultUUID() {
        return this.attributeTypeDefaultUUID;
    }

    /**
     * Set attribute type default UUID
     */
    public void realmSet$attributeTypeDefaultUUID(String attributeTypeDefaultUUID) {
        this.attributeTypeDefaultUUID = attributeTypeDefaultUUID;
    }

    /**
     * @return X
     */
    public int realmGet$x() {
        return this.x;
    }

    /**
     * Set X
     */
    public void realmSet$x(int x) {
        this.x = x;
    }

    /**
     * @return Y
     */
    public int realmGet$y() {
        return this.y;
    }

    /**
     * Set Y
     */
    public void realmSet$y(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        // Renders the fields as JSON with the Gson instance that AppUtils provides.
        return AppUtils.getGson().toJson(this);
    }
}
