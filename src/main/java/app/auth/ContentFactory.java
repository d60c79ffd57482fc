/*
 * Builds and saves photo, audio, video and note content records in Realm, writes their image
 * files, and removes them again. Creating an image runs createNonDicomObject to make a named
 * record linked to its folder. It then saves the raw bitmap, a thumbnail and a cache record, and
 * writes the overlaid image to the cache record's final and orig locations. Names and descriptions
 * carry a per-folder counter found by scanning the folder's existing objects, so their format must
 * match the parsing in updateNextNumber. Some methods recycle the bitmap they are given, so
 * callers must not use it afterwards.
 */
package app.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.MimeType;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;

import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.RealmUtils;
import app.util.StringUtils;

import io.realm.Realm;

import java.util.Date;

import com.google.common.io.Files;

import app.db.RealmOperation;

import logging.Logger;

public abstract class ContentFactory {


	/**
	 * Returns null and changes nothing when any argument is missing or the location is empty.
	 * Otherwise it crops the bitmap to a square, stamps the location text with leading time zeros
	 * trimmed, scales it, stores it as JPEG at quality 100 and saves the object. If a step yields
	 * null, the later steps are skipped, and the object is still returned without a new thumbnail.
	 */
	public static NDObjectRealm attachThumbnail( final Context context, final NDObjectRealm ndObject, final Bitmap bitmap, final String finalFileLocation) {
		if( ndObject != null && bitmap != null && context != null && !TextUtils.isEmpty( finalFileLocation ) ) {
			Bitmap thumbnail = BitmapUtils.cropToSquare(bitmap);
			if( thumbnail != null ) {
				thumbnail = BitmapUtils.applyTextOverlay( context, thumbnail, StringUtils.trimTimeLeadingZeros(finalFileLocation) );
			}

			if( thumbnail != null ) {
				thumbnail = BitmapUtils.scaleToThumbnailSize( thumbnail );
			}
			if( thumbnail != null ) {
				final byte[] thumbnailBytes = BitmapUtils.bitmapToBytes( thumbnail, Bitmap.CompressFormat.JPEG, 100 );
				ndObject.realmSet$thumbnail( thumbnailBytes );
				RealmUtils.executeTransaction(new RealmOperation() {
					@Override
					public void doOpWithRealm(Realm realm) {
						realm.copyToRealmOrUpdate(ndObject);
					}
				});
				thumbnail.recycle();
			}
			// The caller's bitmap is recycled on every path that passes the argument check, so it
			// must not be drawn or reused after this call.
			bitmap.recycle();

			return ndObject;
		}
		return null;
	}

	/**
	 * Stamps the overlay info onto the bitmap once and writes that same stamped image to both the
	 * final and the orig location of the cache object. The caller's bitmap is not recycled here;
	 * only the stamped result is.
	 */
	public static void writeCacheFiles(Context context, Bitmap bitmap, ContentCacheObjectRealm contentCacheObjectRealm) {
		if( contentCacheObjectRealm == null ) {
			Logger.warn( "Must have a content cache object" );
			return;
		}
		// Final location first, then orig; both receive identical content.
		String[] fileNames = {contentCacheObjectRealm.realmGet$finalFileLocation(), contentCacheObjectRealm.realmGet$origFileLocation()};

		// create final file
		Bitmap stampedBitmap = overlayBitmap(context,  contentCacheObjectRealm, bitmap);

		for( String fileName: fileNames ) {
			BitmapUtils.saveBitmap( stampedBitmap, fileName );
		}
		stampedBitmap.recycle();

	}

	/**
	 * setThumbnail skips null inputs, but the object is still handed to the transaction. Returns
	 * the given bitmap.
	 */
	public static Bitmap saveThumbnail(NDObjectRealm ndObject, Bitmap bitmap) {
		setThumbnail(ndObject, bitmap);
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				realm.copyToRealmOrUpdate(ndObject);
			}
		});
		return bitmap;
	}

	/**
	 * Scales the bitmap to thumbnail size and stores it on the object as JPEG bytes at quality
	 * 100, in memory only; nothing is saved to Realm here. A null object or bitmap leaves the
	 * object unchanged.
	 */
	public static void setThumbnail(NDObjectRealm ndObject, Bitmap bitmap) {
		if( ndObject != null && bitmap != null ) {
			Bitmap scaledBitmap = BitmapUtils.scaleToThumbnailSize( bitmap );
			final byte[] thumbnailBytes = BitmapUtils.bitmapToBytes( scaledBitmap, Bitmap.CompressFormat.JPEG, 100 );
			ndObject.realmSet$thumbnail( thumbnailBytes );
		}
	}


	/**
	 * The bitmap must be non-null, since its byte count is logged before any check. Order matters:
	 * the raw file and thumbnail come from the unstamped bitmap, and instanceDate is set on the
	 * overlay info before the cache object is built from it. The bitmap is recycled only after
	 * writeCacheFiles has drawn from it.
	 */
	public static NDObjectRealm createImageObject(final Context context, final Bitmap bitmap, final String folderUuid, final OverlayInfo aOverlayInfo, final String imageUuid, boolean isCamera, final Date creationDate) {
		Logger.debug("Bitmap length: %d", bitmap.getByteCount());
		final NDObjectRealm ndObject = ContentFactory.createImageNonDicom(folderUuid, aOverlayInfo);
		final String uuid = ndObject.realmGet$uuid();
		final String fileName =  ndObject.realmGet$name();
		// The raw copy is named after the record, for example E12-image4.jpg becomes
		// E12-image4-raw.jpg.
		BitmapUtils.saveBitmapWithQuality(bitmap, getRawFileName(ndObject), true);
		ndObject.realmSet$mimeType("image/jpeg");
		// fileName was read from this record just above, so this writes back the same name.
		ndObject.realmSet$name(fileName);
		if(creationDate!=null) {
			ndObject.realmSet$created(creationDate);
		}
		// Set here so that the cache object built next carries this date in its overlay info.
		aOverlayInfo.instanceDate = DateUtils.formatNumericDate(creationDate);
		// overlay with text and write to final location
		final ContentCacheObjectRealm cacheObject = ContentCacheObjectRealm.createContentCacheObject(uuid, aOverlayInfo);
		setThumbnail(ndObject, bitmap);
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				realm.copyToRealmOrUpdate( cacheObject );
				realm.copyToRealmOrUpdate( ndObject );
			}
		} );
		ContentFactory.writeCacheFiles( context, bitmap, cacheObject );
		bitmap.recycle();
		return ndObject;
	}

	/**
	 * An empty uuid yields null without a lookup; otherwise the record is read by primary key
	 * through a new Realm instance.
	 */
	public static ContentCacheObjectRealm getContentCache(String contentUuid) {
		if( TextUtils.isEmpty( contentUuid ) ) return null;


		return RealmUtils.findByPrimaryKeyInNewRealm( ContentCacheObjectRealm.class, contentUuid );
	}

	/**
	 * Create audio content.
	 */
	public static void createAudioContent(final String uuid, final OverlayInfo aOverlayInfo) {
		// The audio overload of createContentCacheObject may return null, in which case a warning
		// is logged and nothing is stored.
		final ContentCacheObjectRealm cacheObject = ContentCacheObjectRealm.createContentCacheObject(uuid, aOverlayInfo, ContentType.CONTENT_TYPE_AUDIO);
		if( cacheObject == null ) {
			Logger.warn("Failed to create audio content for UUID: %s", uuid);
			return;
		}
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				realm.copyToRealmOrUpdate( cacheObject );
			}
		} );
	}

	/**
	 * Generate an empty audio NonDicomObject in the folder with the given folderUuid
	 */

	public static NDObjectRealm createAudioNonDicom(final String folderUuid, final OverlayInfo aOverlayInfo) {
		// Creates, saves and links an empty record with the audio mime type through
		// createNonDicomObject.
		return createNonDicomObject(folderUuid, aOverlayInfo, MimeType.AUDIO_M4A.toString());
	}

	public static NDObjectRealm createImageNonDicom(final String folderUuid, final OverlayInfo aOverlayInfo) {
		return createNonDicomObject(folderUuid, aOverlayInfo, MimeType.IMAGE_JPEG.toString());
	}

	public static NDObjectRealm createTextNonDicom(final String folderUuid, final OverlayInfo aOverlayInfo) {
		return createNonDicomObject(folderUuid, aOverlayInfo, MimeType.TEXT_PLAIN.toString());
	}


	/**
	 * Reads the folder once outside the transaction to work out the counter for the description
	 * and name, builds the record, then saves it and links the saved copy into the folder. The
	 * folder is looked up again inside the transaction so that the folder being changed comes from
	 * the Realm running that transaction. A missing folder makes getNextNumber return 999999999.
	 */
	public static NDObjectRealm createNonDicomObject(final String folderUuid, final OverlayInfo aOverlayInfo, String mimeType) {
		final FolderRealm folder = FolderRealm.getFolder(folderUuid);
		ContentType contentType = MimeType.getContentTypeFromMimeType(mimeType);
		String description = ContentFactory.buildDescription(contentType, folder, aOverlayInfo);
		String fileName = ContentFactory.buildFileName(contentType, folder, aOverlayInfo);

		// Example: a photo in a folder holding E12-image3.jpg gets the description Mobile
		// image4.jpg and the name E12-image4.jpg.
		final NDObjectRealm ndObject = NDObjectRealm.createNonDicomImage(description);
		ndObject.realmSet$mimeType(mimeType);
		ndObject.realmSet$name( ContentFactory.appendExtension(fileName, contentType) );

		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				// store the link.
				NDObjectRealm localNdObject = realm.copyToRealmOrUpdate(ndObject);
				FolderRealm folder = RealmUtils.findByPrimaryKey(realm, FolderRealm.class, folderUuid);
				if (folder != null) {
					// If the folder is not found here, the record is still saved but belongs to no
					// folder.
					folder.realmGet$nonDicomObjects().add(localNdObject);
				}

			}
		});

		// Returns the object built here, not the copy that copyToRealmOrUpdate returned.
		return ndObject;
	}

	public static NDObjectRealm createVideoNonDicom(final String folderUuid, final OverlayInfo aOverlayInfo) {
		return createNonDicomObject(folderUuid, aOverlayInfo, MimeType.VIDEO_MP4.toString());
	}
	/**
	 * Create a note content.
	 */
	public static void createNoteContent(final String uuid, final OverlayInfo aOverlayInfo) {
		// Same flow as createAudioContent, using the note content type.
		final ContentCacheObjectRealm cacheObject = ContentCacheObjectRealm.createContentCacheObject(uuid, aOverlayInfo, ContentType.CONTENT_TYPE_NOTE);
		if( cacheObject == null ) {
			Logger.warn("Failed to create audio content for UUID: %s", uuid);
			return;
		}
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				realm.copyToRealmOrUpdate( cacheObject );
			}
		} );
	}

	/**
	 * Uses the overload without a content type and saves the result without a null check.
	 */
	public static ContentCacheObjectRealm createContentCache(final String uuid, final OverlayInfo aOverlayInfo) {
		final ContentCacheObjectRealm cacheObject = ContentCacheObjectRealm.createContentCacheObject(uuid, aOverlayInfo);
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				realm.copyToRealmOrUpdate( cacheObject );
			}
		} );
		return cacheObject;
	}

	public static ContentCacheObjectRealm createVideoContent(final String uuid, final OverlayInfo aOverlayInfo) {
		// Same flow as createAudioContent for video, but returns the saved record, or null when
		// creation fails.
		final ContentCacheObjectRealm cacheObject = ContentCacheObjectRealm.createContentCacheObject(uuid, aOverlayInfo, ContentType.CONTENT_TYPE_VIDEO);
		if( cacheObject == null ) {
			Logger.warn("Failed to create audio content for UUID: %s", uuid);
			return null;
		}
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				realm.copyToRealmOrUpdate( cacheObject );
			}
		} );
		return cacheObject;
	}

	/**
	 * Returns false for an empty uuid or when no cache record exists. Otherwise it deletes the
	 * record by primary key inside a transaction and returns the result of deleteFiles.
	 */
	public static boolean deleteContent(final String contentUuid ) {

		if( TextUtils.isEmpty( contentUuid ) ) return false;
		ContentCacheObjectRealm contentCacheObject = RealmUtils.findByPrimaryKeyInNewRealm( ContentCacheObjectRealm.class, contentUuid );
		if( contentCacheObject == null ) {
			return false;
		}

		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				ContentCacheObjectRealm cacheRealm = RealmUtils.findByPrimaryKey(realm,ContentCacheObjectRealm.class, contentUuid);
				if( cacheRealm != null ) {
					cacheRealm.deleteFromRealm();
				}
			}
		} );


		return deleteFiles(contentCacheObject);
	}

	/**
	 * Deletes the files of the cache object and returns whether the deletions succeeded.
	 */
	public static boolean deleteFiles(ContentCacheObjectRealm contentCacheObject) {
		if( contentCacheObject == null ) return false;
		// Starts as true, so a record with no file locations counts as deleted.
		boolean deleted = true;
		if( !TextUtils.isEmpty(contentCacheObject.realmGet$origFileLocation()) ) {
			deleted = FileUtils.deleteFile( contentCacheObject.realmGet$origFileLocation() );
		}
		if( !TextUtils.isEmpty(contentCacheObject.realmGet$rawFileLocation()) ) {
			// deleteFile is the left operand, so every present file is still attempted after an
			// earlier failure. The result is true only if all attempted deletions succeeded.
			deleted = FileUtils.deleteFile( contentCacheObject.realmGet$rawFileLocation() ) && deleted;
		}
		if( !TextUtils.isEmpty(contentCacheObject.realmGet$finalFileLocation()) ) {
			deleted = FileUtils.deleteFile( contentCacheObject.realmGet$finalFileLocation() ) && deleted;
		}
		return deleted;
	}

	/**
	 * Joins Mobile, the type name, the next number and the extension, for example Mobile
	 * video2.mp4. With null overlay info it only logs, and the number comes out as 999999999.
	 */
	public static String buildDescription(ContentType type, FolderRealm folder, OverlayInfo overlayInfo) {
		if (overlayInfo == null) Logger.warn("Overlay info is required, need to determine what happened");
		return String.format("Mobile %s%s%s",getTypeName(type),getNextNumber(type, folder, overlayInfo), getExtension(type));
	}

	/**
	 * Photo and any unlisted type both map to .jpg.
	 */
	public static String getExtension(ContentType type) {
		switch (type) {
			case CONTENT_TYPE_VIDEO:
				return ".mp4";
			case CONTENT_TYPE_AUDIO:
				return ".m4a";
			case CONTENT_TYPE_NOTE:
				return ".txt";
			case CONTENT_TYPE_PHOTO:
			default:
				return ".jpg";
		}
	}

	/**
	 * Joins the encounter number, a hyphen, the type name and the next number without an
	 * extension, for example E12-audio2; appendExtension adds the suffix afterwards.
	 */
	public static String buildFileName(ContentType type, FolderRealm folder, OverlayInfo info) {
		if (info == null) Logger.warn("Overlay info is required, need to determine what happened");
		int nextNumber = getNextNumber(type, folder, info);
		return String.format("%s-%s%s", info.encounterNumber, getTypeName(type), nextNumber);
	}

	/**
	 * Same mapping as getExtension, appended to the given name.
	 */
	public static String appendExtension(String fileName, ContentType type) {
		switch (type) {
			case CONTENT_TYPE_VIDEO:
				return fileName + ".mp4";
			case CONTENT_TYPE_AUDIO:
				return fileName + ".m4a";
			case CONTENT_TYPE_NOTE:
				return fileName + ".txt";
			case CONTENT_TYPE_PHOTO:
			default:
				return fileName + ".jpg";
		}
	}

	/**
	 * Returns 999999999 when any argument is null and 1 for an empty folder. Otherwise it folds
	 * over the folder's objects starting at 1, raising the value past every matching number found
	 * in names or descriptions. Example: objects named E12-image2.jpg and E12-image5.jpg give 6
	 * for a photo with encounter E12.
	 */
	static int getNextNumber(ContentType type, FolderRealm parentFolder, OverlayInfo aOverlayInfo) {
		if (type == null  || parentFolder == null || aOverlayInfo == null) {
			Logger.warn("Missing a parameter for getNextNumber call");
			return 999999999;
		}
		if (parentFolder.realmGet$nonDicomObjects().size() <= 0) {
			return 1;
		}
		return parentFolder.realmGet$nonDicomObjects().stream().reduce(1, (next, ndObject) -> updateNextNumber(aOverlayInfo,type, next, ndObject), Integer::sum);
	}

	/**
	 * Inserts -orig before the extension, for example E12-image4.jpg becomes E12-image4-orig.jpg.
	 * A null object or empty name gives null.
	 */
	public static String getOrigFileName(NDObjectRealm ndObject) {
		if( ndObject == null || EmptyCheck.isEmptyString( ndObject.realmGet$name() ) ) {
			return null;
		}
		String originalName = ndObject.realmGet$name();
		return Files.getNameWithoutExtension(originalName) + "-orig." + Files.getFileExtension(originalName);
	}

	public static String getRawFileName(final NDObjectRealm ndObject) {
		if (ndObject == null || EmptyCheck.isEmptyString(ndObject.realmGet$name()))  {
			return null;
		}
		final String originalName = ndObject.realmGet$name();
		return Files.getNameWithoutExtension(originalName) + "-raw." + Files.getFileExtension(originalName);
	}

	/**
	 * This is so the format of the name is always the same whether the type is photo, video, audio, or note.
	 */
	static String getTypeName(ContentType type) {

		// These words appear in both names and descriptions, and updateNextNumber matches on them.
		// Changing one stops existing content of that type from being counted.
		switch (type) {
			case CONTENT_TYPE_VIDEO:
				return "video";
			case CONTENT_TYPE_AUDIO:
				return "audio";
			case CONTENT_TYPE_NOTE:
				return "text";
			case CONTENT_TYPE_PHOTO:
				return "image";
			default:
				return "unknown";
		}
	}

	private static Integer updateNextNumber(OverlayInfo aOverlayInfo, ContentType type, Integer next, NDObjectRealm ndo) {
		String sNameString = String.format("%s-%s", aOverlayInfo.encounterNumber, getTypeName(type));
		// For encounter E12 and a photo the prefix is E12-image. E12-image3.jpg leaves 3 once the
		// prefix and extension are removed, so a next of 1 becomes 4.
		if (ndo.realmGet$name().startsWith(sNameString)) {
			int nameSuffixInt;
			// see if file name ends in a number
			String nameSuffixString = Files.getNameWithoutExtension(ndo.realmGet$name().substring(sNameString.length()));
			// Names such as E12-image3-orig.jpg are skipped, so orig copies do not count. Any
			// other non-numeric remainder only logs an error and leaves next unchanged.
			if (!nameSuffixString.endsWith("-orig")) {
				try {
					nameSuffixInt = Integer.parseInt(nameSuffixString);
					if (nameSuffixInt >= next) next = nameSuffixInt + 1;
				} catch (NumberFormatException x) {
					Logger.error("Name - Number format exception: %s", x.getLocalizedMessage());
				}
			}
		}

		sNameString = String.format("Mobile %s", getTypeName(type));
		// Description Mobile image3.jpg leaves 3 and is handled the same way, so the result
		// exceeds the numbers found in either field.
		if (EmptyCheck.isNotEmptyString(ndo.realmGet$ndObjectDescription()) && ndo.realmGet$ndObjectDescription().startsWith(sNameString)) {
			String descriptionSuffixString = Files.getNameWithoutExtension(ndo.realmGet$ndObjectDescription().substring(sNameString.length()));

			try {
				int descriptionSuffixInt = Integer.parseInt(descriptionSuffixString);
				if (descriptionSuffixInt >= next) next = descriptionSuffixInt + 1;
			} catch (NumberFormatException x) {
				Logger.error("Description - Number format exception: %s", x.getLocalizedMessage());
			}
		}

		return next;
	}

	/**
	 * Returns a content path only when a cache record exists, is marked available on the device
	 * and has a final location; otherwise null.
	 */
	public static String getFinalFilePath(String contentUuid) {
		if (TextUtils.isEmpty(contentUuid)) {
			return null;
		}
		ContentCacheObjectRealm cacheObject = ContentFactory.getContentCache(contentUuid);
		if(cacheObject != null && cacheObject.realmGet$availableOnDevice() && !TextUtils.isEmpty( cacheObject.realmGet$finalFileLocation())) {
			return FileUtils.getContentPath( cacheObject.realmGet$finalFileLocation() );
		}
		return null;
	}

	/**
	 * Creates a new bitmap with the text overlay for saving as a final image.
	 * @return a new Bitmap to save
	 */
	public static Bitmap overlayBitmap(Context context, ContentCacheObjectRealm contentCacheObjectRealm, Bitmap bitmap) {
		// contentCacheObjectRealm must be non-null; writeCacheFiles checks this before calling.
		return BitmapUtils.applyOverlayInfo( context, bitmap, contentCacheObjectRealm.getOverlayInfo() );
	}

	/**
	 * Create an object in Realm with the content for the image downloaded from the server.
	 */
	public static void saveImageFromServer(String contentUuid, byte[] bytes) {
		// An empty uuid or null data logs an error and stores nothing. Otherwise a cache record
		// for the server content is stored first, and the bytes are written to its final location.
		if( TextUtils.isEmpty(contentUuid) || bytes == null ) {
			Logger.error("Did not save image, invalid UUID or data");
			return;
		}
		FileUtils.writeBytesToContent( ContentCacheObjectRealm.storeContentCacheObjectFromServer( contentUuid ).realmGet$finalFileLocation(), bytes );
	}

}
