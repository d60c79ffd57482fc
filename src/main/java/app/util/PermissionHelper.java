/*
 * Checks and requests Android runtime permissions for the camera, microphone and storage, and
 * reports the results to the rest of the app as FFTMPermissionEvent posts on the default EventBus.
 * The request methods return true when the permission is already held. Otherwise they start an
 * asynchronous system request, or first show a rationale, and return false. Answers arrive through
 * the activity's permission callback, and handlePermissionResult turns each known request code
 * into a granted or denied event. Rationale dialogs from showRequestRationale ask again when
 * dismissed, through RationaleDismissListener and PermissionRetryTask, while the import flow uses
 * ImportPermissionDialog.
 */
package app.util;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.config.AppConstants;
import app.config.AppConstants.PermissionRequestCode;
import com.bradero.connext.app.model.event.FFTMPermissionEvent;
import com.fujifilmusa.medical.connext.R;

public abstract class PermissionHelper {

    /**
     * Only grantResults[0] is read. Camera, storage and mic requests each ask for a single
     * permission, so the first result is their only one.
     */
    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The same enum constant goes into the posted event, so subscribers can tell which request
        // the answer belongs to.
        PermissionRequestCode request = PermissionRequestCode.fromCode(requestCode);
        switch (request) {
            case PERMISSION_REQUEST_CAMERA:
                // An empty grantResults, which Android delivers when the request is interrupted, is
                // treated as a denial, and a false event is still posted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new FFTMPermissionEvent(activity, request, true));
                } else {
                    Timber.d("camera permission denied");
                    EventBus.getDefault().post(new FFTMPermissionEvent(activity, request, false));
                }

                break;
            case PERMISSION_REQUEST_STORAGE:
                if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new FFTMPermissionEvent(activity, request, true));
                } else {
                    Timber.d("storage permission denied");
                    EventBus.getDefault().post(new FFTMPermissionEvent(activity, request, false));
                }

                break;
            case PERMISSION_REQUEST_MIC:
                if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("record audio permission granted");
                    EventBus.getDefault().post(new FFTMPermissionEvent(activity, request, true));
                } else {
                    Timber.d("record audio permission denied");
                    EventBus.getDefault().post(new FFTMPermissionEvent(activity, request, false));
                }
                break;
            // PERMISSION_REQUEST_IMPORT, which requestImportPermission and ImportPermissionDialog
            // use, has no case here, so its results are only logged and post no event.
            default:
                Timber.d("Unknown requestCode %d", requestCode);
                break;
        }
    }

    /**
     * Checks whether all storage permissions have been granted
     * @param activity used for permission check
     * @return true if all permissions have been granted
     */
    public static boolean hasAllPermissions(Activity activity) {
        // Stops at the first permission in STORAGE_PERMISSIONS that is not granted; an empty array
        // yields true.
        for (String permission : AppConstants.STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasBiometricPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        // Only WRITE_EXTERNAL_STORAGE is checked here, unlike hasAllPermissions, which walks the
        // whole STORAGE_PERMISSIONS array.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when the camera permission is already held. A false result means either
     * that nothing was asked (null activity, or the stored flag blocked a non-forced call) or that
     * a system prompt was started whose answer arrives later.
     */
    public static boolean requestCameraPermission(Activity activity, boolean forceRequest) {
        if (null == activity) {
            Timber.e("No activity found");
            return false;
        }
        Timber.d("requestCameraPermission");
        boolean hasPermission = hasCameraPermission(activity);
        if (hasPermission) {
            return true;
        }

        // Without forceRequest, the prompt is shown only when SecureStorage reports the camera
        // flag as true; otherwise the call returns false without asking.
        if (!forceRequest) {
            boolean isCameraPermissionAsked = SecureStorage.isCameraPermissionAsked(activity);
            if (!isCameraPermissionAsked) {
                return false;
            }
        }
        Timber.d("requesting camera permission...");
        // The flag is stored as false before asking, so the next non-forced call returns without
        // prompting unless the flag has been set back to true.
        SecureStorage.saveCameraPermissionAsked(activity, false);
        // The answer comes back asynchronously with the camera request code, which
        // handlePermissionResult maps to a camera event.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PermissionRequestCode.PERMISSION_REQUEST_CAMERA.getCode());
        return false;
    }

    /**
     * Shows the explanatory ImportPermissionDialog when the system says a rationale is due for any
     * storage permission; otherwise asks for the whole STORAGE_PERMISSIONS set directly under the
     * import request code.
     */
    public static void requestImportPermission(Activity activity, FragmentManager fragmentManager) {
        if (shouldShowAnyRationale(activity)) {
            // display rationale to user before requesting permission again (if permission was denied before)
            ImportPermissionDialog.newInstance().show(fragmentManager, "import_permissions_dialog");
        } else {
            // request permission from user
            ActivityCompat.requestPermissions(activity, AppConstants.STORAGE_PERMISSIONS, PermissionRequestCode.PERMISSION_REQUEST_IMPORT.getCode());
        }
    }

    /**
     * Same flow as requestCameraPermission, but for RECORD_AUDIO, with its own SecureStorage flag
     * and the mic request code: true if already held, false otherwise.
     */
    public static boolean requestMicPermission(Activity activity, boolean forceRequest) {
        if (null == activity) {
            Timber.e("No activity found");
            return false;
        }
        Timber.d("requestMicPermission");
        boolean hasPermission = hasRecordAudioPermission(activity);
        if (hasPermission) {
            return true;
        }

        if (!forceRequest) {
            boolean isRecordAudioPermissionAsked = SecureStorage.isMicPermissionAsked(activity);
            if (!isRecordAudioPermissionAsked) {
                return false;
            }
        }
        Timber.d("requesting record audio permission...");
        SecureStorage.saveMicPermissionAsked(activity, false);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PermissionRequestCode.PERMISSION_REQUEST_MIC.getCode());
        return false;
    }

    public static boolean requestStoragePermission(Activity activity) {
        if (null == activity) {
            Timber.e("No activity found");
            return false;
        }
        Timber.d("requestStoragePermission");
        // From Android 11 on, the method reports success without checking or asking for anything.
        if (AppUtils.isAndroid11OrLater()) {
            // Storage permissions are not needed in API 30 and above
            Timber.w("No need to check storage permissions in API level 30 and above");
            return true;
        }
        boolean hasPermission = hasStoragePermission(activity);
        if (hasPermission) {
            return true;
        }
        // check if rational should be display after user declines permission dialog
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The system answers true here after the user has denied an earlier prompt, so the
        // explanation is shown first and the request follows only once that dialog closes.
        if (shouldShowRationale) {
            // display rational to user before requesting permission again
            showRequestRationale(activity, PermissionRequestCode.PERMISSION_REQUEST_STORAGE);
        } else {
            Timber.d("requesting storage permission...");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionRequestCode.PERMISSION_REQUEST_STORAGE.getCode());
        }
        // Both the rationale path and the direct request finish later, so the caller gets false
        // here either way.
        return false;
    }

    /**
     * True as soon as any one permission in STORAGE_PERMISSIONS calls for a rationale; an empty
     * array yields false.
     */
    public static boolean shouldShowAnyRationale(Activity activity) {
        for (String permission : AppConstants.STORAGE_PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the import explanation as a short toast and then finishes the activity; a null
     * activity makes it do nothing.
     */
    public static void showImportRationale(Activity activity) {
        if (null != activity) {
            Toast.makeText(activity, StringUtils.getString(R.string.permission_rationale_import), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    /**
     * Same as showImportRationale, but with the storage explanation text.
     */
    public static void showStorageRationale(Activity activity) {
        if (null != activity) {
            Toast.makeText(activity, StringUtils.getString(R.string.permission_rationale_storage), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    ////////////////////////////////////////// private methods //////////////////////////////////////////

    private static void showRequestRationale(Activity activity, PermissionRequestCode requestCode) {
        // Only the camera, storage and microphone codes build a dialog. Any other code is logged
        // and nothing is shown, so the placeholder message id 0 and the null permissions array are
        // never used.
        Timber.d("showRequestPermissionRational: %d", requestCode.getCode());
        if (null == activity) {
            Timber.e("No activity found");
            return;
        }
        int messageId = 0;
        boolean showRationale = false;
        String[] permissions = null;
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                Timber.d("display rationale for camera permission");
                showRationale = true;
                permissions = new String[] {Manifest.permission.CAMERA};
                messageId = R.string.permission_rationale_camera;
                break;
            case PERMISSION_REQUEST_STORAGE:
                Timber.d("display rationale for storage permission");
                showRationale = true;
                permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                messageId = R.string.permission_rationale_storage;
                break;
            case PERMISSION_REQUEST_MIC:
                Timber.d("display rationale for record audio permission");
                showRationale = true;
                permissions = new String[] {Manifest.permission.RECORD_AUDIO};
                messageId = R.string.permission_rationale_record_audio;
                break;
            default:
                Timber.d("showRequestPermissionRational unknown permission_code: %d", requestCode.getCode());
                break;
        }
        // display permission description ONLY if there is still a reason for the user to do so
        if (showRationale) {
            // The OK button has no listener of its own, so it only closes the dialog. Any close,
            // whether by OK or by cancelling, runs RationaleDismissListener, which asks for the
            // listed permissions again.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.permission_rationale_title)
                    .setMessage(messageId)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(new RationaleDismissListener(activity, permissions, requestCode))
                    .show();
        }
    }

    /**
     * DialogFragment explaining why storage access is needed for import. OK asks for
     * STORAGE_PERMISSIONS under the import request code, and Cancel finishes the hosting activity.
     */
    public static class ImportPermissionDialog extends DialogFragment {

        public static ImportPermissionDialog newInstance() {
            return new ImportPermissionDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstance) {
            // The activity is captured once, when the dialog is built, and both button listeners
            // use that reference.
            Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(StringUtils.getString(R.string.permission_rationale_import))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, AppConstants.STORAGE_PERMISSIONS, PermissionRequestCode.PERMISSION_REQUEST_IMPORT.getCode());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .create();
        }

    }

}
