/*
 * Keeps a body-map image record in Realm, keyed by its image file name, with gender, instance
 * number, resolution, last-update time, attribute type name, an availability flag and a list of
 * default coordinate points. The converting constructor copies an AttributeImage, stores its type
 * index as an AttributeType name and builds one new coordinate child per source coordinate. A
 * converted record starts marked as not available. getAttributeImage picks one record by
 * normalised gender and body-map instance and returns a detached copy, and findAll returns every
 * record through RealmUtils. updateImageFileAvailableInRealm changes the flag and upserts the
 * record, while cascadingDelete removes the coordinate children before the record.
 */
package com.bradero.connext.app.model.realm;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.config.AppConstants;
import com.bradero.connext.app.model.AttributeImage;
import com.bradero.connext.app.model.AttributeTypeDefaultCoordinate;
import app.util.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

import app.db.RealmOperation;

/***
 * model class to keep {@link AttributeImage} fields till it is being saved in Database. Supports one to many relation
 * with {@link AttributeTypeDefaultCoordinateRealm}
 */
public class AttributeImageRealm extends RealmObject {
    /**
     * The image file name is the primary key, so two images with the same file name end up as one
     * stored row on upsert.
     */
    @PrimaryKey
    public String imageFile;

    public String imageDescription;

    /**
     * Stored as an AttributeType constant string; getEnum converts it back.
     */
    public String attributeConfigType;

    /**
     * Compared with BodyMapInstance.getValue() in getAttributeImage.
     */
    public int instanceNumber;

    /**
     * Child rows owned by this image; cascadingDelete deletes them along with it.
     */
    public RealmList<AttributeTypeDefaultCoordinateRealm> coordinates;

    /**
     * getAttributeImage only ever queries "F" or "M".
     */
    public String gender;

    public int resolutionX;

    public int resolutionY;

    public Date lastUpdated;

    /**
     * False after conversion; changed through updateImageFileAvailableInRealm.
     */
    public boolean imageFileAvailable;

    public AttributeImageRealm() {
    }

    public AttributeImageRealm(AttributeImage attributeImage) {
        this.realmSet$imageFile(attributeImage.getImageFile());
        this.realmSet$imageDescription(attributeImage.getImageDescription());
        // fromIndex resolves the source's numeric type to a constant, which is then stored as a
        // string.
        this.setAttributeConfigType(AppConstants.AttributeType.fromIndex(attributeImage.getAttributeType()));
        this.realmSet$gender(attributeImage.getGender());
        this.realmSet$instanceNumber(attributeImage.getInstanceNumber());
        this.realmSet$resolutionX(attributeImage.getResolutionX());
        this.realmSet$resolutionY(attributeImage.getResolutionY());
        this.realmSet$lastUpdated(attributeImage.getLastUpdated());

        // The list is always created, so it is empty rather than null when the source has no
        // coordinates.
        this.realmSet$coordinates(new RealmList<>());
        if (attributeImage.getCoordinates() != null) {
            for (AttributeTypeDefaultCoordinate coordinate : attributeImage.getCoordinates()) {
                // Each child gets a fresh random uuid, so converting the same source twice
                // produces distinct coordinate rows.
                AttributeTypeDefaultCoordinateRealm coordinateRealm = new AttributeTypeDefaultCoordinateRealm(
                        coordinate);
                this.realmGet$coordinates().add(coordinateRealm);
            }
        }

        this.realmSet$imageFileAvailable(false);
    }

    public static List<AttributeImageRealm> findAll() {
        // Delegates to RealmUtils.queryAll for every stored image record.
        return RealmUtils.queryAll(AttributeImageRealm.class);
    }

    public static AttributeImageRealm getAttributeImage(String gender, AppConstants.BodyMapInstance bodyMapInstance) {
        // A missing gender falls back to "M".
        if (EmptyCheck.isEmptyString(gender)) {
            gender = "M";
        }

        // Any value other than exactly "F" or "M" also becomes "M"; for example, "f" or "Female"
        // get the male image because the comparison is case-sensitive.
        if (!"F".equals(gender) && !"M".equals(gender)) {
            gender = "M";
        }

        AttributeImageRealm item = null;

        // try-with-resources closes this Realm on exit, so the row has to be copied out before
        // then.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Returns only the first record matching both gender and instance number, or null when
            // none does.
            item = realm.where(AttributeImageRealm.class).equalTo("gender", gender)
                    .equalTo("instanceNumber", bodyMapInstance.getValue()).findFirst();

            if (item != null) {
                // copyFromRealm yields an unmanaged copy, coordinate list included, that stays
                // usable after the Realm closes.
                item = realm.copyFromRealm(item);
            }
        }

        return item;
    }

    /**
     * Must run on a managed object inside a write transaction, as Realm deletions require; the
     * children go first because their list is reached through this object, which is invalid after
     * deleteFromRealm.
     */
    public void cascadingDelete() {
        if (this.realmGet$coordinates() != null) {
            this.realmGet$coordinates().deleteAllFromRealm();
        }

        this.deleteFromRealm();
    }

    /**
     * A null stored name throws NullPointerException and an unknown name throws
     * IllegalArgumentException.
     */
    public AppConstants.AttributeType getEnum() {
        return AppConstants.AttributeType.valueOf(this.realmGet$attributeConfigType());
    }

    public void setAttributeConfigType(AppConstants.AttributeType attributeConfigType) {
        // attributeConfigType must not be null; its toString() is the string getEnum later passes
        // to valueOf.
        this.realmSet$attributeConfigType(attributeConfigType.toString());
    }

    @Override
    public String toString() {
        // Renders the fields, coordinates included, as JSON with the Gson instance that AppUtils
        // provides.
        return AppUtils.getGson().toJson(this);
    }

    /**
     * The flag is set first and the object is then passed to copyToRealmOrUpdate in a
     * transaction, so the new value is on the object that is passed.
     */
    public void updateImageFileAvailableInRealm(boolean imageFileAvailable) {
        this.realmSet$imageFileAvailable(imageFileAvailable);

        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm transactionRealm) {
                // Upserts by imageFile, replacing the stored fields and coordinate list with this
                // object's current values.
                transactionRealm.copyToRealmOrUpdate(AttributeImageRealm.this);
            }
        });
    }

    /**
     * @return ImageFile Name
     */
    public String realmGet$imageFile() {
        // The realmGet$/realmSet$ pairs below are plain field accessors used by the methods above.
        return this.imageFile;
    }

    /**
     * Set Image File
     */
    public void realmSet$imageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * @return Image Description
     */
    public String realmGet$imageDescription() {
        return this.imageDescription;
    }

    /**
     * Set Image Description
     */
    public void realmSet$imageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    public String realmGet$attributeConfigType() {
        return this.attributeConfigType;
    }

    /**
     * set attributeConfigType
     */
    public void realmSet$attributeConfigType(String attributeConfigType) {
        this.attributeConfigType = attributeConfigType;
    }

    /**
     * @return Instance Number
     */
    public int realmGet$instanceNumber() {
        return this.instanceNumber;
    }

    /**
     * Set instance Number
     */
    public void realmSet$instanceNumber(int instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    /**
     * @return pointer coordinates
     */
    public RealmList<AttributeTypeDefaultCoordinateRealm> realmGet$coordinates() {
        return this.coordinates;
    }

    /**
     * Set pointer coordinates
     */
    public void realmSet$coordinates(RealmList<AttributeTypeDefaultCoordinateRealm> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * @return gender
     */
    public String realmGet$gender() {
        return this.gender;
    }

    /**
     * set gender
     */
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    /**
     * @return resolutionX
     */
    public int realmGet$resolutionX() {
        return this.resolutionX;
    }

    /**
     * set resolutionX
     */
    public void realmSet$resolutionX(int resolutionX) {
        this.resolutionX = resolutionX;
    }

    /**
     * @return resolutionY
     */
    public int realmGet$resolutionY() {
        return this.resolutionY;
    }

    /**
     * set resolutionY
     */
    public void realmSet$resolutionY(int resolutionY) {
        this.resolutionY = resolutionY;
    }

    /**
     * @return last Updated
     */
    public Date realmGet$lastUpdated() {
        return this.lastUpdated;
    }

    /**
     * set last Updated Date
     */
    public void realmSet$lastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean realmGet$imageFileAvailable() {
        return this.imageFileAvailable;
    }

    public void realmSet$imageFileAvailable(boolean imageFileAvailable) {
        this.imageFileAvailable = imageFileAvailable;
    }
}
