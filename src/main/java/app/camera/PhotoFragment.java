package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.UseCase;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMContentCreatedEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.create_content.CreateContentActivity;

import app.auth.AppUtils;
import app.auth.ContentFactory;
import app.encoding.FileNameEncoder;
import logging.Logger;
import app.util.BitmapUtils;
import app.util.FileUtils;

import device.StandInCamera;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Captures a still photo into a new non-DICOM image object. The content pager stays locked from
 * onCaptureRequested until resetCaptureState runs on the main thread.
 */
public class PhotoFragment extends CameraFragment {
    protected ImageCapture imageCapture = null;

    /**
     * Ui thread code to run after capturing images (unlocks the pager, resets controls)
     */
    private void resetCaptureState() {
        CreateContentActivity activity = (CreateContentActivity)getActivity();
        if (activity == null) {
            return;
        }
        activity.setPagerLocked(false);
        onContentReset();
    }

    /**
     * Runs on the capture executor after the file is written. It decodes the saved file, fixes its
     * orientation from the file at path, stores the thumbnail and cache files, then recycles the
     * bitmaps.
     */
    private void saveCapturedPhoto(Uri savedUri, String path, NDObjectRealm newPhoto) {
        if (newPhoto == null) {
            Logger.warn("No non-DICOM object in realm");
            return;
        }

        // read the saved bitmap file back into a bytes, and recreate bitmap object from it
        byte[] bytes = FileUtils.readUriBytes(getActivity(), savedUri);

        Bitmap savedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        // correct the orientation of the bitmap using the saved file
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = BitmapUtils.fixOrientation(savedBitmap, path);
        }catch (IOException e) {
            e.printStackTrace();
            // just use the original bitmap we were given
            rotatedBitmap = savedBitmap;
        }

        Bitmap bitmap = ContentFactory.saveThumbnail(newPhoto, rotatedBitmap);
        if (bitmap != null) {
            EventBus.getDefault().post(new FFTMContentCreatedEvent(this, newPhoto.realmGet$uuid(), ContentType.CONTENT_TYPE_PHOTO));
        }

        // copy into cache
        ContentCacheObjectRealm contentCacheObject = ContentCacheObjectRealm.getContentCacheObject(newPhoto.realmGet$uuid());
        // Both bitmaps are still needed here, so recycling must stay after this call.
        ContentFactory.writeCacheFiles(getActivity(), rotatedBitmap, contentCacheObject);

        // done with bitmaps
        if (savedBitmap != null && savedBitmap != rotatedBitmap) {
            savedBitmap.recycle();
        }
        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
        }
    }

    /**
     * Takes a photo from the preview and saves it to disk
     */
    @Override
    public void onCaptureRequested() {
        Logger.info("Taking photo!!!!");
        CreateContentActivity activity = (CreateContentActivity)getActivity();
        if (activity == null) {
            return;
        }

        // lock the content pager
        activity.setPagerLocked(true);

        // disable all controls while we take the photo
        disableControls(false /* updateReleaseAlpha */);

        // prepare new photo
        OverlayInfo info = OverlayInfo.createOverlayInfoForEncounter(activity.getEncounter());
        final NDObjectRealm ndObjectRealm = ContentFactory.createImageNonDicom(activity.getFolderUuid(), info);
        String encodedName = FileNameEncoder.encode(ndObjectRealm.realmGet$name());
        final String imageFileName = FileUtils.getRawImageName(encodedName);
        final File imageFile = FileUtils.getContentFile(imageFileName);
        if (imageFile == null) {
            Logger.info("Unable to take photo, filename is invalid");
            resetCaptureState();
            return;
        }
        ImageCapture.OutputFileOptions fileOptions = new ImageCapture.OutputFileOptions.Builder(imageFile).build();
        // imageCapture is null until resetUseCases has run. The callbacks run on executor, not
        // on the main thread.
        StandInCamera.takePicture(imageCapture, fileOptions, executor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(ImageCaptureException exception) {
                Logger.error(exception, "Image Capture error");
                finishPhotoCapture();
            }

            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                Logger.info("Saved to path: %s", outputFileResults.getSavedUri());
                // Must run before saveCapturedPhoto, which looks up this cache entry by the same
                // uuid.
                ContentFactory.createContentCache(ndObjectRealm.realmGet$uuid(), info);
                saveCapturedPhoto(outputFileResults.getSavedUri(), FileUtils.getContentPath(imageFileName), ndObjectRealm);
                // Posts back to the main thread to unlock the pager and reset the controls.
                finishPhotoCapture();
            }
        });

        // release the capture sound
        releaseSoundAsync();
    }

    /**
     * Photos go through the camera provider with the ImageCapture use case, not the camera controller
     */
    @Override
    protected boolean usesCameraController() {
        return false;
    }

    /**
     * Nothing to do when the lens facing changes
     */
    @Override
    protected void setLensFacing(int facing) {
        // do nothing here
    }

    /**
     * Re-enable controls back again after taking photo
     */
    public void finishPhotoCapture() {
        AppUtils.runOnMain(this::resetCaptureState);
    }

    /**
     * Custom setup for enabling image capture on camera
     */
    @Override
    protected void resetUseCases() {

        imageCapture = new ImageCapture.Builder()
                .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build();

        Logger.debug("Setting up camera for image capture, using auto flash, maximizing quality");
    }

    @Override
    public void onPause() {
        Logger.info("Pausing...");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.info("Resuming...");
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("VISIBILITY FOR PHOTO FRAGMENT");
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public UseCase getImageUseCase() {
        return imageCapture;
    }
}
