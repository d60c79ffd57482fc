/*
 * Stores one cached content item in Realm: where its raw, original and final files live, whether
 * it came from this device, whether its uploads succeeded, and the overlay text tied to it.
 * createContentCacheObject builds an unsaved entry for device-captured content, choosing file
 * names from the linked NDObjectRealm by content type. storeContentCacheObjectFromServer builds
 * and saves an entry for downloaded content. The overlay fields are private and are only reached
 * through setOverlayInfo and getOverlayInfo. Changes made through the setters stay on the Java
 * object until updateRealm copies it into Realm.
 */
package com.bradero.connext.app.model.realm;

import android.text.TextUtils;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.MimeType;
import com.bradero.connext.app.model.OverlayInfo;

import app.auth.ContentFactory;

import app.db.RealmOperation;

import app.util.RealmUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model whose accessors in this class read and write the plain fields directly.
 */
public class ContentCacheObjectRealm extends RealmObject {
	@PrimaryKey
	public String uuid; // identifier for this object.
	public boolean availableOnDevice; // is the content available on the device
	public boolean originatedFromDevice; // did it originate on this device or was it received from the server
	public boolean needsProcessing; // flag for when we add new content for background processing of fields
	public String rawFileLocation; // Location of the raw content file on the device.
	public String origFileLocation; // Location of the content file with original un-overlayed image
	public String finalFileLocation; // the final location of the content
	public boolean uploadSuccessOriginal; // whether the upload of the original was successful
	public boolean uploadSuccessFinal; // whether the upload of the final was successful
	/**
	 * The five overlay fields are written together by setOverlayInfo and read back together by
	 * getOverlayInfo.
	 */
	private String _overlayName;
	private String _overlayMRN;
	private String _overlayCSN;
	private String _overlayDate;
	private String _overlayEncounterNumber;

	/**
	 * Treats content as a photo when no type is given, so raw, original and final file names are
	 * all filled.
	 */
	public static ContentCacheObjectRealm createContentCacheObject(String objUuid, OverlayInfo overlayInfo) {
		return createContentCacheObject(objUuid, overlayInfo, ContentType.CONTENT_TYPE_PHOTO);
	}

	/**
	 * Returns null when no NDObjectRealm exists for objUuid; the flags set before that lookup
	 * belong to an object that is then thrown away. The result is not saved, so the caller must
	 * call updateRealm.
	 */
	public static ContentCacheObjectRealm createContentCacheObject(String objUuid, OverlayInfo overlayInfo, ContentType contentType) {
		ContentCacheObjectRealm contentCacheObject = new ContentCacheObjectRealm();
		contentCacheObject.realmSet$uuid(objUuid);
		contentCacheObject.realmSet$availableOnDevice(true);
		contentCacheObject.realmSet$originatedFromDevice(true);
		contentCacheObject.realmSet$needsProcessing(false);
		contentCacheObject.realmSet$uploadSuccessFinal(false);
		contentCacheObject.realmSet$uploadSuccessOriginal(false);
		NDObjectRealm ndObject = NDObjectRealm.getNonDicomObject(objUuid);
		if (ndObject == null) {
			return null;
		}

		// Only photos keep raw and original files, because overlays are drawn onto an original
		// image; video, audio and notes just use the object's name as the final file, and unknown
		// types get no file locations at all.
		switch (contentType) {
			case CONTENT_TYPE_PHOTO:
				contentCacheObject.realmSet$rawFileLocation(ContentFactory.getRawFileName(ndObject));
				contentCacheObject.realmSet$origFileLocation(ContentFactory.getOrigFileName(ndObject));
				contentCacheObject.realmSet$finalFileLocation(ndObject.realmGet$name());
				break;
			case CONTENT_TYPE_VIDEO:
			case CONTENT_TYPE_AUDIO:
			case CONTENT_TYPE_NOTE:
				contentCacheObject.realmSet$finalFileLocation(ndObject.realmGet$name());
				contentCacheObject.realmSet$origFileLocation(null);
				contentCacheObject.realmSet$rawFileLocation(null);
				break;
			case CONTENT_TYPE_UNKNOWN:
			default:
				contentCacheObject.realmSet$finalFileLocation(null);
				contentCacheObject.realmSet$origFileLocation(null);
				contentCacheObject.realmSet$rawFileLocation(null);
				break;
		}
		// overlayInfo must not be null, since setOverlayInfo reads its fields directly.
		contentCacheObject.setOverlayInfo(overlayInfo);
		return contentCacheObject;
	}

	/**
	 * Starts every instance with no overlay text and both upload flags false, so the factory
	 * methods only set what differs.
	 */
	public ContentCacheObjectRealm() {
		this.realmSet$_overlayName(null);
		this.realmSet$_overlayMRN(null);
		this.realmSet$_overlayCSN(null);
		this.realmSet$_overlayDate(null);
		this.realmSet$_overlayEncounterNumber(null);
		this.realmSet$uploadSuccessOriginal(false);
		this.realmSet$uploadSuccessFinal(false);
	}

	/**
	 * A null or empty uuid returns null without touching Realm; otherwise the object is found by
	 * its primary key.
	 */
	public static ContentCacheObjectRealm getContentCacheObject (String uuid) {
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}

		return RealmUtils.findByPrimaryKeyInNewRealm(ContentCacheObjectRealm.class, uuid);
	}

	/**
	 * Unlike createContentCacheObject, this does not need the NDObjectRealm to exist; without it,
	 * or when its mime type is empty, the type stays CONTENT_TYPE_UNKNOWN and only the extension
	 * chosen for that type is appended to the uuid.
	 */
	public static ContentCacheObjectRealm storeContentCacheObjectFromServer(String objUuid) {
		NDObjectRealm ndObjectRealm = NDObjectRealm.getNonDicomObject(objUuid);
		ContentType contentType = ContentType.CONTENT_TYPE_UNKNOWN;
		if (ndObjectRealm != null && !TextUtils.isEmpty(ndObjectRealm.realmGet$mimeType())) {
			contentType = MimeType.getContentTypeFromMimeType(ndObjectRealm.realmGet$mimeType());
		}

		ContentCacheObjectRealm contentCacheObject = new ContentCacheObjectRealm();
		contentCacheObject.realmSet$uuid(objUuid);
		contentCacheObject.realmSet$availableOnDevice(true);
		contentCacheObject.realmSet$originatedFromDevice(false);
		contentCacheObject.realmSet$needsProcessing(false);
		contentCacheObject.realmSet$rawFileLocation(null);
		contentCacheObject.realmSet$origFileLocation(null);
		contentCacheObject.realmSet$finalFileLocation(ContentFactory.appendExtension(objUuid, contentType));

		// Not uploading from here so this set to true.
		contentCacheObject.realmSet$uploadSuccessOriginal(true);
		contentCacheObject.realmSet$uploadSuccessFinal(true);

		// Persist new object to realm.
		contentCacheObject.updateRealm();

		return contentCacheObject;
	}

	/**
	 * True only when both uploads succeeded; entries stored from the server start with both flags
	 * true and pass at once.
	 */
	public boolean allUploadsCompleted() {
		return (this.realmGet$uploadSuccessFinal() && this.realmGet$uploadSuccessOriginal());
	}

	/**
	 * Passes the overlay fields in the order name, MRN, CSN, date, encounter number, which must
	 * match the parameter order of createOverlayInfo.
	 */
	public OverlayInfo getOverlayInfo() {
		return OverlayInfo.createOverlayInfo(this.realmGet$_overlayName(), this.realmGet$_overlayMRN(), this.realmGet$_overlayCSN(), this.realmGet$_overlayDate(), this.realmGet$_overlayEncounterNumber());
	}

	public String realmGet$_overlayCSN() {
		return this._overlayCSN;
	}

	public String realmGet$_overlayDate() {
		return this._overlayDate;
	}

	public String realmGet$_overlayEncounterNumber() {
		return this._overlayEncounterNumber;
	}

	public String realmGet$_overlayMRN() {
		return this._overlayMRN;
	}

	public String realmGet$_overlayName() {
		return this._overlayName;
	}

	public boolean realmGet$availableOnDevice() {
		return this.availableOnDevice;
	}

	public String realmGet$finalFileLocation() {
		return this.finalFileLocation;
	}

	public boolean realmGet$needsProcessing() {
		return this.needsProcessing;
	}

	public String realmGet$origFileLocation() {
		return this.origFileLocation;
	}

	public boolean realmGet$originatedFromDevice() {
		return this.originatedFromDevice;
	}

	public String realmGet$rawFileLocation() {
		return this.rawFileLocation;
	}

	public boolean realmGet$uploadSuccessFinal() {
		return this.uploadSuccessFinal;
	}

	public boolean realmGet$uploadSuccessOriginal() {
		return this.uploadSuccessOriginal;
	}

	public String realmGet$uuid() {
		return this.uuid;
	}

	public void realmSet$_overlayCSN(String value) {
		this._overlayCSN = value;
	}

	public void realmSet$_overlayDate(String value) {
		this._overlayDate = value;
	}

	public void realmSet$_overlayEncounterNumber(String value) {
		this._overlayEncounterNumber = value;
	}

	public void realmSet$_overlayMRN(String value) {
		this._overlayMRN = value;
	}

	public void realmSet$_overlayName(String value) {
		this._overlayName = value;
	}

	public void realmSet$availableOnDevice(boolean value) {
		this.availableOnDevice = value;
	}

	public void realmSet$finalFileLocation(String value) {
		this.finalFileLocation = value;
	}

	public void realmSet$needsProcessing(boolean value) {
		this.needsProcessing = value;
	}

	public void realmSet$origFileLocation(String value) {
		this.origFileLocation = value;
	}

	public void realmSet$originatedFromDevice(boolean value) {
		this.originatedFromDevice = value;
	}

	public void realmSet$rawFileLocation(String value) {
		this.rawFileLocation = value;
	}

	public void realmSet$uploadSuccessFinal(boolean value) {
		this.uploadSuccessFinal = value;
	}

	public void realmSet$uploadSuccessOriginal(boolean value) {
		this.uploadSuccessOriginal = value;
	}

	public void realmSet$uuid(String value) {
		this.uuid = value;
	}

	// ************************************************************************
	// 							Mutators.
	// ************************************************************************

	public void setOverlayInfo(OverlayInfo overlayInfo) {
		this.realmSet$_overlayName(overlayInfo.patientName);
		this.realmSet$_overlayMRN(overlayInfo.patientMRN);
		this.realmSet$_overlayCSN(overlayInfo.encounterCSN);
		this.realmSet$_overlayDate(overlayInfo.instanceDate);
		this.realmSet$_overlayEncounterNumber(overlayInfo.encounterNumber);
	}

	/**
	 * Changes only the in-memory flag; call updateRealm afterwards to save it.
	 */
	public void setUploadSuccessFinal(boolean success) {
		this.realmSet$uploadSuccessFinal(success);
	}

	public void setUploadSuccessOriginal(boolean success) {
		this.realmSet$uploadSuccessOriginal(success);
	}

	/**
	 * Saves inside a transaction run by RealmUtils; copyToRealmOrUpdate inserts a new row, or
	 * overwrites the row that already has this uuid.
	 */
	public void updateRealm() {
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				// ContentCacheObjectRealm.this is needed because a bare this here would be the
				// anonymous RealmOperation.
				realm.copyToRealmOrUpdate(ContentCacheObjectRealm.this);
			}
		});
	}
}
