package app.config;

import android.Manifest;

/**
 * Application-wide constants and the enums shared by screens, events, realm models and the web
 * layer. Enums stored in realm (WorkflowStatus, AttributeType) are kept by their constant names,
 * so those names must not change.
 */
public final class AppConstants {

    /**
     * Permissions needed to import photos from the device before Android 11.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private AppConstants() {
    }

    /**
     * Workflow state of an encounter, stored by name() in ApplicationStateRealm.
     */
    public enum WorkflowStatus {
        STATUS_NOT_STARTED,
        STATUS_ACTIVE,
        STATUS_ON_HOLD,
        STATUS_FINISH_LATER,
        STATUS_NEEDS_UPLOAD,
        STATUS_UPLOAD_FAILED,
        STATUS_COMPLETED
    }

    /**
     * Outcome of a web request.
     */
    public enum RequestResult {
        SUCCESS,
        UNAUTHORIZED,
        ERROR
    }

    /**
     * Request codes handed to ActivityCompat.requestPermissions and read back in
     * onRequestPermissionsResult.
     */
    public enum PermissionRequestCode {
        PERMISSION_UNKNOWN(0),
        PERMISSION_REQUEST_CAMERA(1),
        PERMISSION_REQUEST_STORAGE(2),
        PERMISSION_REQUEST_MIC(3),
        PERMISSION_REQUEST_IMPORT(4);

        private final int code;

        PermissionRequestCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Any code that is not one of the request codes gives PERMISSION_UNKNOWN.
         */
        public static PermissionRequestCode fromCode(int code) {
            for (PermissionRequestCode requestCode : values()) {
                if (requestCode.code == code) {
                    return requestCode;
                }
            }
            return PERMISSION_UNKNOWN;
        }
    }

    /**
     * Actions raised by the encounter, content review, body map and patient search screens.
     */
    public enum EncounterAction {
        ACTION_ADD_FOLDER_TO_ENCOUNTER,
        ACTION_ANNOTATE_IMAGE,
        ACTION_BODY_MAP_CANCEL,
        ACTION_CANCEL_ENCOUNTER,
        ACTION_CLOSE_CONTENT_REVIEW,
        ACTION_CREATE_NEW_CONTENT,
        ACTION_DELETE_CONTENT_ITEM,
        ACTION_EDIT_CONTENT_ITEM,
        ACTION_EDIT_CONTENT_ITEM_DESCRIPTION,
        ACTION_LAUNCH_BARCODE_SCAN,
        ACTION_UPLOAD_ENCOUNTER
    }

    /**
     * Actions of the folder details header.
     */
    public enum FolderAction {
        ACTION_FOLDER_CANCEL,
        ACTION_FOLDER_IMPORT_CONTENT,
        ACTION_FOLDER_NEW_CONTENT,
        ACTION_FOLDER_SAVE_DETAILS
    }

    /**
     * Type of an attribute configuration. The server sends it as an index (the constant's
     * ordinal); realm stores the constant name.
     */
    public enum AttributeType {
        ATTRIBUTE_TYPE_FREEFORM,
        ATTRIBUTE_TYPE_LIST,
        ATTRIBUTE_TYPE_PROCEDURE,
        ATTRIBUTE_TYPE_BODY_MAP;

        public static AttributeType fromIndex(int index) {
            return values()[index];
        }
    }

    /**
     * Side of the body map image; the value is the image's instance number.
     */
    public enum BodyMapInstance {
        BODY_MAP_INSTANCE_FRONT(0),
        BODY_MAP_INSTANCE_BACK(1);

        private final int value;

        BodyMapInstance(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static BodyMapInstance fromValue(int value) {
            for (BodyMapInstance instance : values()) {
                if (instance.value == value) {
                    return instance;
                }
            }
            return BODY_MAP_INSTANCE_FRONT;
        }
    }

    public enum ActivityEventType {
        ACTIVITY_EVENT_OPEN,
        ACTIVITY_EVENT_CLOSE
    }

    public enum ContentReadyType {
        CONTENT_READY_IMAGE,
        CONTENT_READY_THUMBNAIL
    }

    public enum ProgressEventType {
        EVENT_TYPE_UPDATED,
        EVENT_TYPE_CANCELED
    }

    public enum ValueIntentType {
        VALUE_INTENT_ATTRIBUTE,
        VALUE_INTENT_BODY_MAP
    }

    public enum SelectionEventType {
    }

    public enum UpdateEventType {
    }
}
