/*
 * Keeps the app's settings, stored credentials and Okta configuration in a preferences file,
 * exposed through static save and get methods. The file is encrypted through the AndroidX security
 * library when that file can be created, and a plain private file is used otherwise. Every
 * accessor goes through getPreferences, which creates the singleton on first use and caches the
 * open preferences on it. Creating the singleton first copies values from the platform's default
 * preferences file and then empties that file. Okta settings are stored as Gson JSON and the
 * encrypted password as Base64 text. Writes use apply and so reach disk asynchronously; the
 * migration is the exception and commits.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.model.OktaSettings;
import com.fujifilmusa.medical.connext.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import logging.Logger;
import androidx.security.crypto.MasterKeys;
import androidx.security.crypto.EncryptedSharedPreferences;

import static app.auth.EmptyCheck.isEmptyString;
import static app.auth.EmptyCheck.isNotEmptyString;

public class SecureStorage {
    /**
     * Created by getInstance without locking; the instance is then reused for the life of the
     * process.
     */
    private static SecureStorage instance;
    /**
     * A single Gson instance is used both to write and to read the Okta settings JSON.
     */
    private static final Gson gson = new GsonBuilder().create();
    /**
     * Null until getPreferences first runs; after that it holds either the encrypted file or the
     * fallback file for the rest of the process.
     */
    private SharedPreferences preferences = null;

    private SecureStorage() {
        // we are using the getInstance member to access this singleton
    }

    public static void saveOktaSettings(final Context context, final OktaSettings settings) {
        Logger.debug("Updating okta settings in preferences");
        // The whole settings object is stored as one JSON string. OktaClientFactory reads it only
        // while it has no cached client, so settings saved after the client is built do not reach
        // that client.
        putOktaSettingsJson(context, gson.toJson(settings));
    }

    private static void putOktaSettingsJson(Context context, String json) {
        // All Okta settings share one key, so each save replaces the previous settings entirely.
        getPreferences(context).edit().putString("fftm_settings_okta", json).apply();
    }

    public static void saveServerAddress(Context context, String address) {
        getPreferences(context).edit().putString("fftm_server_address", address).apply();
    }

    public static void saveServerPort(Context context, String port) {
        getPreferences(context).edit().putString("fftm_server_port", port).apply();
    }

    public static void saveSecureAccess(final Context context, boolean allowSecureAccess) {
        getPreferences(context).edit().putBoolean("fftm_server_use_secure_access", allowSecureAccess).apply();
    }

    public static void saveBiometricAuthEnabled(final Context context, boolean biometricAuthEnabled) {
        getPreferences(context).edit().putBoolean("fftm_settings_biometric_auth_enabled", biometricAuthEnabled).apply();
    }

    public static void saveBiometricAllowClass2(final Context context, boolean allowClass2Auth) {
        getPreferences(context).edit().putBoolean("fftm_settings_biometric_allow_class2_auth", allowClass2Auth).apply();
    }

    /**
     * Stores the negation under the enabled key, so passing disabled=true saves enabled=false.
     */
    public static void setBiometricAuthDisabled(Context context, boolean biometricAuthDisabled) {
        SecureStorage.saveBiometricAuthEnabled(context, !biometricAuthDisabled);
    }

    public static void saveEncounterWorkflow(Context context, boolean useEncounterWorkflow) {
        getPreferences(context).edit().putBoolean("fftm_use_encounter_workflow", useEncounterWorkflow).apply();
    }

    public static void saveExoPlayer(Context context, boolean useExoPlayer) {
        getPreferences(context).edit().putBoolean("fftm_use_exo_player", useExoPlayer).apply();
    }

    public static void saveWorklistSearchLimit(Context context, int worklistSearchLimit) {
        getPreferences(context).edit().putInt("fftm_worklist_search_limit", worklistSearchLimit).apply();
    }

    /**
     * instance is assigned before initialize runs because initialize calls getInstance again, and
     * migration calls getPreferences, which does too. If the assignment came after, that nested
     * call would see null and recurse without end.
     */
    public static SecureStorage getInstance() {
        if (instance == null) {
            instance = new SecureStorage();
            instance.initialize();
        }

        return instance;
    }

    public static boolean isAddHeaderToImage(final Context context) {
        return getPreferences(context).getBoolean("fftm_add_header_to_image", false);
    }

    public static boolean isBiometricAuthEnabled(final Context context) {
        // Reads as true until a value is saved, so biometric login counts as enabled unless the
        // user has turned it off.
        return getPreferences(context).getBoolean("fftm_settings_biometric_auth_enabled", true);
    }

    public static boolean isBiometricClass2Allowed(final Context context) {
        return getPreferences(context).getBoolean("fftm_settings_biometric_allow_class2_auth", false);
    }

    public static boolean isPhotoLibraryAllowed(final Context context) {
        return getPreferences(context).getBoolean("fftm_settings_allow_photo_library", true);
    }

    public static boolean isCameraPermissionAsked(final Context context) {
        return getPreferences(context).getBoolean("fftm_settings_ask_perm_camera", true);
    }

    public static boolean isMicPermissionAsked(final Context context) {
        return getPreferences(context).getBoolean("fftm_settings_ask_perm_mic", true);
    }

    public static boolean isSecureAccessEnabled(final Context context) {
        // Reads as true when never saved, so secure access is the default.
        return getPreferences(context).getBoolean("fftm_server_use_secure_access", true);
    }

    public static boolean isBiometricAuthDisabled(Context context) {
        return !isBiometricAuthEnabled(context);
    }

    public static boolean isEncounterWorkflowEnabled(Context context) {
        return getPreferences(context).getBoolean("fftm_use_encounter_workflow", true);
    }

    public static boolean isExoPlayerEnabled(Context context) {
        return getPreferences(context).getBoolean("fftm_use_exo_player", false);
    }

    public static void clearOktaSettings(final Context context) {
        // Writes an empty string instead of removing the key; getOktaSettings treats empty as no
        // settings and returns null.
        putOktaSettingsJson(context, "");
    }

    public static void saveHeaderOnImage(final Context context, final boolean addHeaderToImage) {
        getPreferences(context).edit().putBoolean("fftm_add_header_to_image", addHeaderToImage).apply();
    }

    public static void savePhotoLibraryAllowed(final Context context, final boolean allowAccess) {
        getPreferences(context).edit().putBoolean("fftm_settings_allow_photo_library", allowAccess).apply();
    }

    public static void saveAnnotationColor(final Context context, int color) {
        getPreferences(context).edit().putInt("fftm_settings_annotation_color", color).apply();
    }

    public static void saveAnnotationSize(final Context context, int size) {
        getPreferences(context).edit().putInt("fftm_settings_annotation_size", size).apply();
    }

    public static void saveCameraPermissionAsked(Context context, boolean askCameraPermission) {
        getPreferences(context).edit().putBoolean("fftm_settings_ask_perm_camera", askCameraPermission).apply();
    }

    public static void saveMicPermissionAsked(Context context, boolean askMicPermission) {
        getPreferences(context).edit().putBoolean("fftm_settings_ask_perm_mic", askMicPermission).apply();
    }

    public static void saveStoragePermissionAsked(Context context, boolean askStoragePermission) {
        getPreferences(context).edit().putBoolean("fftm_settings_ask_perm_storage", askStoragePermission).apply();
    }

    public static void saveEncryptedPassword(final Context context, final byte[] encryptedPass) {
        SharedPreferences prefs = getPreferences(context);
        // Null or zero-length input stores null, which SharedPreferences treats as removing the
        // key; any other input is stored as Base64 text.
        String val = encryptedPass != null && encryptedPass.length > 0 ? Base64.encodeToString(encryptedPass, Base64.DEFAULT) : null;
        prefs.edit().putString("fftm_settings_encrypted_pass", val).apply();
    }

    public static void saveBiometricIv(final Context context, String iv) {
        getPreferences(context).edit().putString("fftm_settings_iv_biometric", iv).apply();
    }

    public static void saveLastUser(Context context, String username) {
        getPreferences(context).edit().putString("fftm_settings_last_user", username).apply();
    }

    public static int getAnnotationColor(Context context) {
        // When no colour was saved, the colour resource named black is returned.
        return getPreferences(context).getInt("fftm_settings_annotation_color", AppUtils.getColor(R.color.black));
    }

    public static int getAnnotationSize(Context context) {
        return getPreferences(context).getInt("fftm_settings_annotation_size", 10);
    }

    public static byte[] getEncryptedPassword(final Context context) {
        String encryptedPassStr = getPreferences(context).getString("fftm_settings_encrypted_pass", null);
        // Decodes with the same DEFAULT flags used when saving. Missing or empty stored text gives
        // null, not an empty array.
        return isNotEmptyString(encryptedPassStr) ? Base64.decode(encryptedPassStr, Base64.DEFAULT) : null;
    }

    public static String getBiometricIv(final Context context) {
        return getPreferences(context).getString("fftm_settings_iv_biometric", null);
    }

    public static String getLastUser(final Context context) {
        // Returns an empty string, not null, when no user is stored, including after
        // saveLastUser(null).
        return getPreferences(context).getString("fftm_settings_last_user", "");
    }

    private static String getOktaSettingsJson(Context context) {
        return getPreferences(context).getString("fftm_settings_okta", "");
    }

    public static OktaSettings getOktaSettings(final Context context) {
        String oktaSettingsStr = getOktaSettingsJson(context);
        // Returns null when nothing or an empty string is stored, as after clearOktaSettings;
        // otherwise Gson parses the JSON written by saveOktaSettings.
        return isEmptyString(oktaSettingsStr) ? null : gson.fromJson(oktaSettingsStr, OktaSettings.class);
    }

    public static String getServerAddress(final Context context) {
        return getPreferences(context).getString("fftm_server_address", "");
    }

    public static String getServerPort(final Context context) {
        return getPreferences(context).getString("fftm_server_port", "");
    }

    public static int getWorklistSearchLimit(Context context) {
        // Returns -1 when no limit was ever saved.
        return getPreferences(context).getInt("fftm_worklist_search_limit", -1);
    }

    public static boolean isServerConfigured(final Context context) {
        String serverAddress = SecureStorage.getServerAddress(context);
        String port = SecureStorage.getServerPort(context);

        // The port must be non-empty and contain only digits: "8443" passes, while "84a" and ""
        // fail. The address is checked only for being non-empty.
        return !TextUtils.isEmpty(serverAddress) && !TextUtils.isEmpty(port) && TextUtils.isDigitsOnly(port);
    }

    private void initialize() {
        Logger.debug("Initializing shared preferences");

        // Legacy values are read from the default preferences of the application context; any
        // entry at all triggers migration.
        SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(FFTMApplication.getAppContext());
        if (!oldPreferences.getAll().isEmpty()) {
            // This nested getInstance returns this same object, because instance is set before
            // initialize is called.
            SecureStorage.getInstance().migrateLegacyPreferences(oldPreferences);

            // we've migrated, clear old preferences
            oldPreferences.edit().clear().commit();
        } else {
            Logger.debug("Old preferences are empty we've already migrated them, or they don't need it");
        }
    }

    private void migrateLegacyPreferences(final SharedPreferences oldPreferences) {
        Logger.debug("Migrating shared preferences");

        String serverAddress = oldPreferences != null ? oldPreferences.getString("fftm_server_address", "") : null;
        // Values are copied only when the old file has a server address; otherwise nothing is
        // copied, and initialize still clears the old file.
        if (oldPreferences != null && !isEmptyString(serverAddress)) {

            SharedPreferences preferences = SecureStorage.getPreferences(FFTMApplication.getAppContext());
            SharedPreferences.Editor editor = preferences.edit();

            String currentServerAddress = preferences.getString("fftm_server_address", "");
            // A server address already in the new file means an earlier run migrated, so old
            // values never overwrite newer settings.
            if (isNotEmptyString(currentServerAddress)) {
                Logger.debug("Skipping migration, looks like we've already migrated");
                return;
            }

            String port = oldPreferences.getString("fftm_server_port", "");
            boolean useSecureAccess = oldPreferences.getBoolean("fftm_server_use_secure_access", true);

            editor.putString("fftm_server_address", serverAddress);
            editor.putString("fftm_server_port", port);
            editor.putBoolean("fftm_server_use_secure_access", useSecureAccess);
            // This key is not read from the old file and is always written as false.
            editor.putBoolean("fftm_settings_use_camera2_api", false);
            editor.putBoolean("fftm_settings_ask_perm_camera", oldPreferences.getBoolean("fftm_settings_ask_perm_camera", true));
            editor.putBoolean("fftm_settings_ask_perm_mic", oldPreferences.getBoolean("fftm_settings_ask_perm_mic", true));
            editor.putBoolean("fftm_settings_ask_perm_storage", oldPreferences.getBoolean("fftm_settings_ask_perm_storage", true));
            editor.putBoolean("fftm_settings_allow_photo_library", oldPreferences.getBoolean("fftm_settings_allow_photo_library", true));
            editor.putBoolean("fftm_add_header_to_image", oldPreferences.getBoolean("fftm_add_header_to_image", false));
            editor.putString("fftm_settings_last_user", oldPreferences.getString("fftm_settings_last_user", ""));

            // commit writes synchronously, so the migrated values are on disk before initialize
            // clears the old file.
            editor.commit();
        } else {
            Logger.debug("Nothing to migrate here, server address was empty");
        }
    }

    /**
     * The result is cached on the singleton. If creation throws, the error is logged with its cause
     * and a plain private preferences file is used for the rest of the process, so callers, which
     * use the result without a null check, keep working.
     */
    private static SharedPreferences getPreferences(Context context) {
        // When there are legacy values, this first getInstance call runs the migration, which
        // calls back into this method with the application context. That nested call creates and
        // caches the preferences, so the outer call then returns at the check below.
        SecureStorage instance = SecureStorage.getInstance();
        if (instance.preferences != null) {
            return instance.preferences;
        }

        try {
            // The file name is fixed, so every run opens the same file. Keys are encrypted with
            // AES-256 SIV and values with AES-256 GCM, under a master key that MasterKeys keeps in
            // the Android keystore.
            instance.preferences = EncryptedSharedPreferences.create(
                    "com.fujifilmusa.medical.connext_prefs",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Throwable t) {
            Logger.error(t, "Failed to create encrypted preferences or master key");
            // The fallback is a separate file, so values saved earlier in the encrypted file are
            // not visible through it.
            instance.preferences = context.getSharedPreferences("unencrypted_prefs", Context.MODE_PRIVATE);
        }

        return instance.preferences;
    }

    /**
     * Reads each key directly with its own default instead of going through the getters, and
     * formats the values as labelled lines with booleans shown as YES or NO.
     */
    public static String getDebugSummary() {
        Context context = FFTMApplication.getAppContext();
        SharedPreferences prefs = SecureStorage.getPreferences(context);

        return new StringBuilder()
                .append("\n\nCurrent Shared Preferences:\n")
                .append("---------------------------\n")
                .append("SERVER ADDRESS: ").append(prefs.getString("fftm_server_address", ""))
                .append(", SERVER PORT: ").append(prefs.getString("fftm_server_port", "")).append(", SERVER SECURE: ")
                .append(prefs.getBoolean("fftm_server_use_secure_access", false) ? "YES" : "NO")
                .append("\n").append("ALLOW PHOTO LIBRARY: ").append(prefs.getBoolean("fftm_settings_allow_photo_library", false) ? "YES" : "NO").append(", ASK CAMERA PERMISSIONS: ")
                .append(prefs.getBoolean("fftm_settings_ask_perm_camera", false) ? "YES" : "NO").append(", ASK MIC PERMISSIONS: ").append(prefs.getBoolean("fftm_settings_ask_perm_mic", false) ? "YES" : "NO").append(", ASK STORAGE PERMISSIONS: ")
                .append(prefs.getBoolean("fftm_settings_ask_perm_storage", false) ? "YES" : "NO").append("\n").append("ADD HEADER TO IMAGE: ").append(prefs.getBoolean("fftm_add_header_to_image", false) ? "YES" : "NO")
                .append("\n").append("LAST USER: ").append(prefs.getString("fftm_settings_last_user", ""))
                .append("\n").append("BIOMETRIC AUTH ENABLED: ").append(prefs.getBoolean("fftm_settings_biometric_auth_enabled", false) ? "YES" : "NO")
                .append(", BIOMETRIC CLASS 2 AUTH ALLOWED: ").append(prefs.getBoolean("fftm_settings_biometric_allow_class2_auth", false) ? "YES" : "NO")
                .append("\n").append("OKTA SETTINGS: ").append(prefs.getString("fftm_settings_okta", ""))
                .append("\n").append("ANNOTATION_COLOR: ").append(prefs.getInt("fftm_settings_annotation_color", Color.WHITE))
                .append(", ANNOTATION_SIZE: ").append(prefs.getInt("fftm_settings_annotation_size", Color.WHITE))
                .append("\n").append("WORKLIST SEARCH LIMIT: ").append(prefs.getInt("fftm_worklist_search_limit", 100))
                .append("\n")
                .toString();
    }
}
