/*
 * Pages through content items such as photos, videos, audio and notes, whose UUIDs arrive in the
 * launching Intent, showing one fragment per item and letting the user crop, annotate, describe or
 * delete the current one. readIntentExtras fills the list and the patient and folder UUIDs,
 * initLayout inflates the views, and onCreate attaches a ContentPagerAdapter over contentList and
 * jumps to the selected item. The adapter builds fragments by content type and binds each new one
 * through updatePageFragment. The actions in handleAction work on the shared currentObject, which
 * onResume and deleteCurrentItem clear before refreshing the pages. Cropping goes out to UCrop and
 * comes back through onActivityResult into onPhotoEdited.
 */
package com.bradero.connext.review_content;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.MimeType;
import com.bradero.connext.app.model.event.FFTMConfigurationChangedEvent;
import com.bradero.connext.app.model.event.FFTMContentDeletedEvent;
import com.bradero.connext.app.model.event.FFTMContentEditedEvent;
import com.bradero.connext.app.model.event.FFTMCreateContentActivityEvent;
import com.bradero.connext.app.model.event.FFTMViewTappedEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.common.view.FFTMEditText;
import com.bradero.connext.create_content.CreateContentActivity;
import com.bradero.connext.image_annotate.ImageAnnotationActivity;
import com.fujifilmusa.medical.connext.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import app.auth.ContentFactory;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.ui.BaseActivity;

import adapter.PagerAdapterBase;

import app.config.AppConstants;

import app.ui.binding.ContentReviewActivityBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.listener.BarcodeScanListener;
import biometric.BiometricCallback;

import logging.Logger;

import app.overlay.ContentDescriptionView;

import app.review.view.ImageReviewItem;
import app.review.view.NoteReviewItem;

import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.KeyboardVisibilityListener;
import app.util.RealmUtils;
import app.util.StringUtils;
import app.util.UiUtils;

public class ContentReviewActivity extends BaseActivity implements BarcodeScanListener {

	/**
	 * View binding created in initLayout; every access to the header, footer and view pager goes
	 * through it, so it must be set before onCreate continues past super.onCreate.
	 */
	private ContentReviewActivityBinding binding;

	/**
	 * UUID of the item the pager should open on, taken from the Intent; scrollToSelectedItem does
	 * nothing when it is empty.
	 */
	private String selectedContentItem = null;
	private String patientName = null;
	/**
	 * Ordered item UUIDs that back the pager, so list index equals page position;
	 * deleteCurrentItem shrinks it, and it stays null when the Intent lacks the extra, which makes
	 * getCount return 0.
	 */
	private List<String> contentList;
	/**
	 * Item the header, footer and action handlers act on; set through setCurrentObject and reset
	 * to null in onResume and after a deletion.
	 */
	private NDObjectRealm currentObject = null;
	private String patientInstanceUuid = null;
	private String folderUuid = null;
	/**
	 * Filled by cropContent from the cache object's final path, which is also the crop's
	 * destination file.
	 */
	private String finalFileLocation = null;
	/**
	 * Whether header and footer are shown; flipped by each view tap and set directly by
	 * setControlsHidden.
	 */
	private boolean controlsVisible = true;
	private boolean controlsHidden = false;

	/**
	 * Chooses the delete dialog title from the current item's MIME type; a null object or a type
	 * outside the four listed falls back to the generic delete_content string.
	 */
	private int getDeleteMessageResId() {
		if(currentObject == null) {
			return R.string.delete_content;
		}
		ContentType contentType = MimeType.getContentTypeFromMimeType(currentObject.realmGet$mimeType());
		switch(contentType) {
			case CONTENT_TYPE_VIDEO:
				return R.string.delete_video;
			case CONTENT_TYPE_AUDIO:
				return R.string.delete_sound_capture;
			case CONTENT_TYPE_NOTE:
				return R.string.delete_note;
			case CONTENT_TYPE_PHOTO:
				return R.string.delete_image;
		}
		return R.string.delete_content;
	}

	/**
	 * Calls deleteFromRealm, which Realm only allows inside a write transaction, so this runs
	 * through RealmUtils.executeTransaction; if no object with the current UUID exists, nothing is
	 * deleted.
	 */
	private void deleteRealmObject(final Realm realm) {
		final RealmObject ndObject = NDObjectRealm.getNonDicomObjectRealm(realm, currentObject.realmGet$uuid());
		if(ndObject != null) {
			ndObject.deleteFromRealm();
		}
	}

	/**
	 * Starts UCrop on the raw capture, writing the result over the final file, so the untouched
	 * raw file stays the source for any later crop. It returns silently when the cache entry is
	 * null, the raw file is missing, or either File cannot be resolved; the result comes back
	 * through onActivityResult.
	 */
	private void cropContent(ContentCacheObjectRealm contentCacheObject) {
		if(contentCacheObject == null) {
			return;
		}
		if(!FileUtils.fileExists(contentCacheObject.realmGet$rawFileLocation())) {
			return;
		}
		finalFileLocation = contentCacheObject.realmGet$finalFileLocation();
		final File sourceFile = FileUtils.getContentFile(contentCacheObject.realmGet$rawFileLocation());
		final File destFile = FileUtils.getContentFile(finalFileLocation);
		if(sourceFile == null || destFile == null) {
			return;
		}
		configureCrop(UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(destFile))).start(this);
	}

	/**
	 * Locks the crop to the source aspect ratio and hides the bottom controls, so the user can't
	 * pick another ratio, while scale, rotate and pan stay enabled on every tab; output is JPEG at
	 * maximum quality.
	 */
	private UCrop configureCrop(UCrop crop) {
		crop = crop.useSourceImageAspectRatio();

		final UCrop.Options options = new UCrop.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
		options.setCompressionQuality(100);
		options.setHideBottomControls(true);
		options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
		options.setToolbarColor(ContextCompat.getColor(this, R.color.primaryDark));
		options.setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
		options.setActiveControlsWidgetColor(ContextCompat.getColor(this, R.color.primaryDark));
		options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.fftmWhite));
		options.setToolbarTitle(StringUtils.getString(R.string.crop_image));

		return crop.withOptions(options);
	}

	/**
	 * Writes controlsVisible as well, so the next tap toggle in onMessageEvent starts from the
	 * real state: after setControlsHidden(true), one tap makes controlsVisible true and shows both
	 * bars again.
	 */
	public void setControlsHidden(boolean hide) {
		controlsVisible = !hide;
		if(hide) {
			controlsHidden = true;
			binding.headerView.setVisibility(View.GONE);
			binding.footerView.setVisibility(View.GONE);
		} else {
			controlsHidden = false;
			binding.headerView.setVisibility(View.VISIBLE);
			binding.footerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passing -1 makes updatePageFragment look up the ready fragment instead of an adapter
	 * position, and tells updateContent the call is not a fresh binding.
	 */
	public void reloadCurrentPage() {
		updatePageFragment(-1, null);
	}

	/**
	 * With a position it takes the given fragment or the adapter's cached one and assigns it the
	 * UUID at that index (null past the end of the list); with -1 it keeps the fragment's UUID.
	 * The cast assumes every pager page is a ContentReviewFragment.
	 */
	public void updatePageFragment(final int position, final Fragment fragment) {
		ContentReviewFragment currentFragment;
		if(position != -1) {
			if(fragment != null) {
				currentFragment = (ContentReviewFragment) fragment;
			} else {
				currentFragment = (ContentReviewFragment) pagerAdapter.getExistingFragment(position);
			}
			currentFragment.contentUuid = getItemUuid(position);
		} else {
			currentFragment = (ContentReviewFragment) UiUtils.findReadyFragment(this);
		}

		if(currentFragment != null) {
			currentFragment.updateContent(this, position != -1);
		}
	}

	/**
	 * Linear search for the selected UUID: for [a, b, c] with b selected, i stops at 1. Empty
	 * entries are skipped but still counted so the index stays aligned with pages; with no match,
	 * i ends equal to the list size.
	 */
	public void scrollToSelectedItem() {
		binding.headerView.setPatientName(patientName);
		if(!TextUtils.isEmpty(selectedContentItem)) {
			int i = 0;
			for(final String item : contentList) {
				if(!TextUtils.isEmpty(item)) {
					if(item.equals(selectedContentItem)) {
						break;
					}
				}
				i++;
			}
			binding.viewPager.setCurrentItem(i);
		}
	}

	/**
	 * Ignores null and an object with the same UUID as the current one, so the footer is rebound
	 * only when the item really changes.
	 */
	public void setCurrentObject(final NDObjectRealm object) {
		if(object == null) {
			return;
		}
		if(currentObject != null) {
			if(object.realmGet$uuid().equals(currentObject.realmGet$uuid())) {
				return;
			}
		}
		Logger.debug("Updating non-dicom object: %s", object.realmGet$uuid());
		currentObject = object;
		refreshDetails();
	}

	/**
	 * Reads the cropped output, decodes it and rotates it from the file's orientation data,
	 * keeping the unrotated bitmap if that fails. It then saves a new thumbnail and announces it,
	 * rewrites the cache files, and clears hasAnnotationData so the next edit crops without the
	 * annotation warning. Finally it frees the bitmaps and rebinds the visible page.
	 */
	public void onPhotoEdited(final Uri finalUri) {
		Logger.debug("Updating edited photo");
		final byte[] bytes = FileUtils.readUriBytes(this, finalUri);
		if(bytes == null) {
			Logger.warn("File does not contain any bytes");
			return;
		}

		final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		Bitmap rotated = bitmap;

		try {
			rotated = BitmapUtils.fixOrientation(rotated, finalUri.getPath());
		} catch(IOException e) {
			e.printStackTrace();
		}
		if(currentObject == null) {
			Logger.error("Invalid non-DICOM object, unable to apply edits to photo");
			return;
		}

		final Bitmap thumbnail = ContentFactory.saveThumbnail(currentObject, rotated);
		if(thumbnail != null) {
			Logger.info("Saved updated thumbnail for image");
			EventBus.getDefault().post(new FFTMContentEditedEvent(this, currentObject.realmGet$uuid(), ContentType.CONTENT_TYPE_PHOTO, AppConstants.ContentReadyType.CONTENT_READY_THUMBNAIL, currentObject.realmGet$thumbnail()));
		}
		if(currentObject != null) {
			final ContentCacheObjectRealm contentCacheObject = ContentCacheObjectRealm.getContentCacheObject(currentObject.realmGet$uuid());
			ContentFactory.writeCacheFiles(this, rotated, contentCacheObject);
			currentObject.realmSet$hasAnnotationData(false);
			currentObject.updateRealm();
		}
		// When no rotation was needed, bitmap and rotated are the same object, so only the
		// distinct original is recycled here and the shared one once below.
		if(bitmap != rotated) {
			bitmap.recycle();
		}
		if(rotated != null) {
			rotated.recycle();
		}

		reloadCurrentPage();
	}

	/**
	 * Pushes currentObject into the footer; without a current object the footer keeps what it
	 * showed before.
	 */
	public void refreshDetails() {
		if(currentObject != null) {
			binding.footerView.setRealm(currentObject);
		}
	}

	/**
	 * Each field changes only when its extra is present; any missing one keeps its previous value,
	 * which starts as null.
	 */
	@Override
	protected void readIntentExtras(Intent intent) {
		if(intent == null) {
			return;
		}

		if(intent.hasExtra("fftm_intent_extra_selected_content_item")) {
			selectedContentItem = intent.getStringExtra("fftm_intent_extra_selected_content_item");
		}
		if(intent.hasExtra("fftm_intent_extra_content_list")) {
			contentList = intent.getStringArrayListExtra("fftm_intent_extra_content_list");
		}
		if(intent.hasExtra("fftm_intent_extra_content_patient_name")) {
			patientName = intent.getStringExtra("fftm_intent_extra_content_patient_name");
		}
		if(intent.hasExtra("fftm_intent_extra_patient_instance_uuid")) {
			patientInstanceUuid = intent.getStringExtra("fftm_intent_extra_patient_instance_uuid");
		}

		if(intent.hasExtra("fftm_intent_extra_folder_uuid")) {
			folderUuid = intent.getStringExtra("fftm_intent_extra_folder_uuid");
		}
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * Toolbar listeners are bound only after setContentView, once the binding's views are in
	 * place.
	 */
	@Override
	protected void initLayout() {
		binding = ContentReviewActivityBinding.inflate(getLayoutInflater());
		final View rootView = binding.getRoot();
		setContentView(rootView);
		bindToolbarListeners();
	}

	/**
	 * Create and close both finish this screen; they differ only in whether they post an open or
	 * close event to the content creation screen, and each posts only when that screen's created
	 * state makes the event meaningful.
	 */
	@Override
	public void handleAction(final AppConstants.EncounterAction action) {
		switch(action) {
			case ACTION_CREATE_NEW_CONTENT:
				if(!CreateContentActivity.isCreated()) {
					EventBus.getDefault().post(new FFTMCreateContentActivityEvent(this, AppConstants.ActivityEventType.ACTIVITY_EVENT_OPEN, folderUuid));
				}
				finish();
				break;
			case ACTION_CLOSE_CONTENT_REVIEW:
				if(CreateContentActivity.isCreated()) {
					EventBus.getDefault().post(new FFTMCreateContentActivityEvent(this, AppConstants.ActivityEventType.ACTIVITY_EVENT_CLOSE, folderUuid));
				}
				finish();
				break;
			case ACTION_EDIT_CONTENT_ITEM:
				if(currentObject != null && !TextUtils.isEmpty(currentObject.realmGet$uuid())) {
					// An annotated item gets a warning dialog first; accepting it crops the image,
					// and onPhotoEdited then drops the annotation flag.
					if(currentObject.realmGet$hasAnnotationData()) {
						final MaterialDialog.Builder dialog = DialogFactory.createDialogOptionalCancel(this, R.string.crop_image, R.string.crop_image_msg, R.string.crop_image, true, new BiometricCallback() {
							@Override
							public void onPositive() {
								final ContentCacheObjectRealm contentCacheObject = ContentFactory.getContentCache(currentObject.realmGet$uuid());
								cropContent(contentCacheObject);
							}

							@Override
							public void onNegative() {
							}
						});
						// Not cancelable, so the dialog can only close through its buttons.
						dialog.cancelable(false);
						dialogStack.showDialogDelayed(dialog);
					} else {
						final ContentCacheObjectRealm contentCacheObject = ContentFactory.getContentCache(currentObject.realmGet$uuid());
						cropContent(contentCacheObject);
					}
				}
				break;
			case ACTION_DELETE_CONTENT_ITEM:
				final MaterialDialog.Builder dialog = DialogFactory.createConfirmDialog(this, getDeleteMessageResId(), R.string.delete_content_confirmation_message, R.string.delete, new BiometricCallback() {
					@Override
					public void onPositive() {
						deleteCurrentItem();
					}

					@Override
					public void onNegative() {
					}
				});
				dialogStack.showDialog(dialog);
				break;
			case ACTION_EDIT_CONTENT_ITEM_DESCRIPTION:
				editDescription();
				break;
			case ACTION_ANNOTATE_IMAGE:
				// Sends the current orientation along with the UUID so the annotation screen knows
				// how the device was held at launch.
				if(currentObject != null && EmptyCheck.isNotEmptyString(currentObject.realmGet$uuid())) {
					final int currentOrientation = getResources().getConfiguration().orientation;
					final Intent imageAnnotationIntent = new Intent(this, ImageAnnotationActivity.class);
					imageAnnotationIntent.putExtra("fftm_intent_extra_content_uuid", currentObject.realmGet$uuid());
					imageAnnotationIntent.putExtra("fftm_intent_screen_orientation_on_launch", currentOrientation);
					startActivity(imageAnnotationIntent);
				}
				break;
		}
	}

	/**
	 * Only UCrop's request code is handled, and only RESULT_OK goes on to onPhotoEdited; error and
	 * unknown results are just logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == UCrop.REQUEST_CROP) {
			if(resultCode == Activity.RESULT_OK) {
				Logger.info("onActivityResult: OK");
				final Uri resultUri = UCrop.getOutput(data);
				onPhotoEdited(resultUri);
			} else if(resultCode == UCrop.RESULT_ERROR) {
				Logger.info("onActivityResult: Error result code");
			} else {
				Logger.info("onActivityResult: Unknown result code");
			}
		} else {
			Logger.info("onActivityResult: Unknown request code");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-broadcasts the change on the EventBus so subscribers can adapt to the new
		// configuration.
		EventBus.getDefault().post(new FFTMConfigurationChangedEvent(this));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
		binding.viewPager.setAdapter(pagerAdapter);
		// Keeps two pages alive on each side of the current one, so nearby fragments are not
		// rebuilt while swiping.
		binding.viewPager.setOffscreenPageLimit(2);
		scrollToSelectedItem();

		KeyboardVisibilityListener.attach(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the main thread because it changes view visibility; it flips controlsVisible but
	 * leaves controlsHidden unchanged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FFTMViewTappedEvent event) {
		controlsVisible = !controlsVisible;
		if(controlsVisible) {
			binding.headerView.setVisibility(View.VISIBLE);
			binding.footerView.setVisibility(View.VISIBLE);
		} else {
			binding.headerView.setVisibility(View.GONE);
			binding.footerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Clearing currentObject before refreshPages makes setCurrentObject accept the next object
	 * even if it has the same UUID, so the footer is rebound after returning from cropping or
	 * annotation.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		currentObject = null;
		if(pagerAdapter != null) {
			pagerAdapter.refreshPages();
		}
	}

	/**
	 * Removes the item's content, then its Realm record, then its UUID from contentList, and posts
	 * the deletion event. The screen closes once the list is empty; otherwise it clears the
	 * current object and refreshes the pages so the adapter rebinds.
	 */
	public void deleteCurrentItem() {
		if(currentObject == null) {
			Logger.warn("Invalid non-dicom object");
			return;
		}
		Logger.debug("Deleting the selected content item: %s", currentObject.realmGet$uuid());

		ContentFactory.deleteContent(currentObject.realmGet$uuid());

		// Delete the realm objects.
		RealmUtils.executeTransaction(realm -> deleteRealmObject(realm));

		final int position = binding.viewPager.getCurrentItem();
		Logger.info("Current fragment position: %d of %d", position, pagerAdapter.getCount());

		Logger.info("Size before delete: %d", contentList.size());
		// List.remove(Object) drops only the first entry equal to the UUID, shifting later items
		// down one position.
		contentList.remove(currentObject.realmGet$uuid());
		Logger.info("Size after delete: %d", contentList.size());

		EventBus.getDefault().post(new FFTMContentDeletedEvent(this, currentObject.realmGet$uuid(), MimeType.getContentTypeFromMimeType(currentObject.realmGet$mimeType())));

		if(contentList.isEmpty()) {
			finish();
		} else {
			currentObject = null;
			pagerAdapter.refreshPages();
		}
	}

	/**
	 * Pre-fills the editor with the stored description and puts the caret at its end. Saving hides
	 * the keyboard, persists the text and refreshes the footer; with no dialogStack nothing is
	 * shown.
	 */
	public void editDescription() {
		if(currentObject == null) {
			Logger.warn("Invalid non-dicom object");
			return;
		}
		final ContentDescriptionView contentDescriptionView = new ContentDescriptionView(this, currentObject.realmGet$ndObjectDescription());
		final FFTMEditText editText = contentDescriptionView.getContentDescriptionEditText();
		editText.setSelection(editText.getStringLength());

		final MaterialDialog.Builder dialog = DialogFactory.createViewCancelDialog(this, contentDescriptionView, R.string.edit_content_description, R.string.save, new BiometricCallback() {
			@Override
			public void onPositive() {
				UiUtils.hideKeyboard(ContentReviewActivity.this);
				currentObject.realmSet$ndObjectDescription(editText.getStringValue());
				currentObject.updateRealm();
				refreshDetails();
			}

			@Override
			public void onNegative() {
			}
		});

		if(dialogStack != null) {
			dialogStack.showDialogWithSoftInput(dialog, true);
		}
	}

	/**
	 * The description field is disabled along with the delete button, so one flag blocks both
	 * changes.
	 */
	public void setDeleteEnabled(boolean enabled) {
		binding.footerView.getDeleteContentItemButton().setEnabled(enabled);
		binding.footerView.getContentDescriptionLayout().setEnabled(enabled);
	}

	public NDObjectRealm getCurrentObject() {
		return currentObject;
	}

	/**
	 * Video, audio and note items get their own fragment kinds; a photo, any other type, an empty
	 * UUID or a UUID with no stored object all fall through to the image fragment.
	 */
	public ContentReviewFragment createFragment(String itemUuid) {
		if(!TextUtils.isEmpty(itemUuid)) {
			NDObjectRealm ndObject = NDObjectRealm.getNonDicomObject(itemUuid);
			if(ndObject != null) {
				ContentType contentType = MimeType.getContentTypeFromMimeType(ndObject.realmGet$mimeType());
				if(contentType == ContentType.CONTENT_TYPE_VIDEO) {
					return ContentReviewFragment.newVideoReviewFragment(itemUuid, patientInstanceUuid, folderUuid);
				} else if(contentType == ContentType.CONTENT_TYPE_AUDIO) {
					return ContentReviewFragment.newAudioReviewFragment(itemUuid, patientInstanceUuid, folderUuid);
				} else if(contentType == ContentType.CONTENT_TYPE_NOTE) {
					return ContentReviewFragment.newDocumentReviewFragment(itemUuid, patientInstanceUuid, folderUuid);
				}
			}
		}
		return ContentReviewFragment.newImageReviewFragment(itemUuid, patientInstanceUuid, folderUuid);
	}

	/**
	 * Returns null for a missing list or a position at or past its size, e.g. position 3 of a
	 * three-item list.
	 */
	public String getItemUuid(int position) {
		return (contentList != null && position < contentList.size()) ? contentList.get(position) : null;
	}

	/**
	 * Pager adapter sized by contentList; it builds pages with createFragment and binds each newly
	 * created one through updatePageFragment.
	 */
	private class ContentPagerAdapter extends PagerAdapterBase {

		ContentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return contentList == null ? 0 : contentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Logger.info("Retrieving item at position: %d", position);
			final String itemUuid = getItemUuid(position);
			return createFragment(itemUuid);
		}

		/**
		 * Reports a cached page as stale when its fragment class no longer matches the type at
		 * that position, as when a deletion moves a video into a slot that held an image fragment;
		 * a position with no stored object counts as current.
		 */
		@Override
		public boolean isFragmentOutdated(int position, Fragment fragment) {
			NDObjectRealm ndObject = NDObjectRealm.getNonDicomObject(getItemUuid(position));
			if(ndObject != null) {
				ContentType contentType = MimeType.getContentTypeFromMimeType(ndObject.realmGet$mimeType());
				switch(contentType) {
					case CONTENT_TYPE_VIDEO:
						if(!(fragment instanceof ContentReviewVideoFragment)) {
							return true;
						}
						break;
					case CONTENT_TYPE_AUDIO:
						if(!(fragment instanceof ContentReviewAudioFragment)) {
							return true;
						}
						break;
					case CONTENT_TYPE_NOTE:
						if(!(fragment instanceof NoteReviewItem)) {
							return true;
						}
						break;
					case CONTENT_TYPE_PHOTO:
					default:
						if(!(fragment instanceof ImageReviewItem)) {
							return true;
						}
						break;
				}
			}
			return false;
		}

		@Override
		public void onFragmentInstantiated(int position, Fragment fragment) {
			updatePageFragment(position, fragment);
		}
	}

	/**
	 * Created in onCreate; onResume checks it for null before refreshing.
	 */
	ContentPagerAdapter pagerAdapter;
}
