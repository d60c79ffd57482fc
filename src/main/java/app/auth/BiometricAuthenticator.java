/*
 * Encrypts a user's password under a keystore key and recovers it after a biometric check, using
 * AndroidX BiometricPrompt and a KeystoreCipher. isBiometricBlocked reads SecureStorage to decide
 * between strong and weak authenticators, and that choice decides two things: whether the cipher
 * is bound to the prompt through a CryptoObject, or built only after the prompt succeeds.
 * enableBiometrics and storeCredentials first show an opt-in dialog; authenticate runs the decrypt
 * path; reset wipes the stored data and the keystore key. The encrypted password, IV and last user
 * live in SecureStorage and are shared by all these paths.
 */
package app.auth;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.callback.AuthCallback;
import biometric.BiometricCallback;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import logging.Logger;
import app.overlay.FingerprintSkipView;
import app.ui.BaseActivity;
import app.util.PermissionHelper;
import app.util.StringUtils;

import com.bradero.connext.app.model.event.FFTMResetBiometricsEvent;
import com.fujifilmusa.medical.connext.R;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.EventBus;

public class BiometricAuthenticator {

    /**
     * Host activity used for storage, permission checks, prompts and dialogs.
     */
    final BaseActivity activity;
    /**
     * Holds the dialog most recently shown by enableBiometrics or storeCredentials, so
     * dismissDialog can close it; null until one is shown.
     */
    private MaterialDialog dialog = null;
    /**
     * Set to true only when checkAvailability passes every check; nothing shown sets it back to
     * false.
     */
    private boolean available = false;
    /**
     * Set by checkAvailability each time it returns false; getErrorMessage reads it, so it needs a
     * failed check first.
     */
    private ErrorType errorType;
    /**
     * Stays null if the constructor fails to build it. reset checks for null; every other use sits
     * inside a try block that catches Exception or Throwable and turns the failure into an error
     * or negative callback.
     */
    KeystoreCipher cryptor;

    /**
     * explicitly=false makes reset post a reset event; clearPassword=true also blanks the stored
     * last user.
     */
    public void resetBiometrics() {
        reset(false, true);
    }

    /**
     * Failure categories recorded by checkAvailability; toString turns each one into a localized
     * message for display.
     */
    public enum ErrorType {
        BIOMETRIC_ERROR_TYPE_UNKNOWN, BIOMETRIC_ERROR_TYPE_MISSING_HW, BIOMETRIC_ERROR_TYPE_LOCK_SCREEN,
        BIOMETRIC_ERROR_TYPE_PERMISSION, BIOMETRIC_ERROR_TYPE_ENROLLED, BIOMETRIC_ERROR_TYPE_INIT_KEY_STORE;

        @Override
        public String toString() {
            // BIOMETRIC_ERROR_TYPE_UNKNOWN has no case, so it falls through to the literal text
            // below, which is not localized.
            switch (this) {
                case BIOMETRIC_ERROR_TYPE_LOCK_SCREEN:
                    return StringUtils.getString(R.string.lock_screen_not_setup_msg);
                case BIOMETRIC_ERROR_TYPE_PERMISSION:
                    return StringUtils.getString(R.string.permission_required_for_biometric_msg);
                case BIOMETRIC_ERROR_TYPE_MISSING_HW:
                    return StringUtils.getString(R.string.device_incorrect_hw_msg);
                case BIOMETRIC_ERROR_TYPE_ENROLLED:
                    return StringUtils.getString(R.string.no_biometric_enrollment_msg);
                case BIOMETRIC_ERROR_TYPE_INIT_KEY_STORE:
                    return StringUtils.getString(R.string.failed_to_initialized_key_store_msg);
            }
            return "Unknown error";
        }
    }

    /**
     * Keystore setup failures are only logged, which leaves cryptor null for later calls.
     */
    public BiometricAuthenticator(BaseActivity activity) {
        this.activity = activity;
        try {
            cryptor = new KeystoreCipher(activity);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            Logger.debug("Failed to initialize decryptor: %s", e);
        }
    }

    /**
     * Returns true when SecureStorage does not allow class-2 biometrics, which forces the strong
     * authenticator everywhere below.
     */
    public static boolean isBiometricBlocked(Context context) {
        return !SecureStorage.isBiometricClass2Allowed(context);
    }

    public static int getAuthenticators(Context context) {
        // In AndroidX, BIOMETRIC_WEAK also accepts strong sensors, so the weak setting is the
        // wider one.
        return isBiometricBlocked(context) ? BiometricManager.Authenticators.BIOMETRIC_STRONG : BiometricManager.Authenticators.BIOMETRIC_WEAK;
    }

    /**
     * Saves the password encrypted and reports the result. A null cipher ends with onNegative and
     * leaves storage untouched; otherwise cryptor.encrypt produces the bytes.
     */
    final void storeEncryptedPassword(Cipher cipher, String userName, String password, BiometricCallback callback) {
        byte[] encrypted;
        try {
            if (cipher == null) {
                if (callback != null) {
                    callback.onNegative();
                }
                return;
            }
            encrypted = cryptor.encrypt(password);
        } catch (Exception e) {
            encrypted = null;
        }
        if (encrypted != null && encrypted.length > 0) {
            SecureStorage.saveEncryptedPassword(activity, encrypted);
            if (callback != null) {
                callback.onPositive();
            }
        } else {
            Logger.error("Encryption failed, password not encrypted");
            // Overwrites any earlier ciphertext with null, so a failed attempt does not leave an
            // old password behind.
            SecureStorage.saveEncryptedPassword(activity, null);
            if (callback != null) {
                callback.onNegative();
            }
        }
    }

    /**
     * Shows a prompt whose CryptoObject wraps an encrypt-mode cipher; the outcome arrives in the
     * callback's authentication overrides. Failures before the prompt go through
     * callback.getCallback(), so that method must return a non-null DecryptCallback.
     */
    final void encryptWithPrompt(PromptCallback callback) {
        try {
            if (!PermissionHelper.hasBiometricPermission(activity)) {
                callback.getCallback().onError((StringUtils.getString(R.string.user_has_not_granted_permission_biometrics_msg)), null);
                return;
            }
            String userName = SecureStorage.getLastUser(activity);
            // The key is looked up by the last stored user name.
            Cipher cipher = cryptor.getCipher(Cipher.ENCRYPT_MODE, isBiometricBlocked(activity), userName);
            if (cipher == null) {
                callback.getCallback().onError(("Cipher has not been initialized"), null);
                return;
            }
            BiometricPrompt biometricPrompt = createPrompt(activity, callback);
            biometricPrompt.authenticate(createPromptInfo(activity), new BiometricPrompt.CryptoObject(cipher));
        } catch (Throwable e) {
            callback.getCallback().onError(StringUtils.getString(R.string.an_error_occurred) + ": " + e.getMessage(), e);
        }
    }

    /**
     * Stateless check that logs the reason for failure and returns true only for
     * BIOMETRIC_SUCCESS; any status not listed also returns false. Unlike checkAvailability, it
     * does not check the lock screen or the permission, and it records no error type.
     */
    public static boolean isBiometricAvailable(Context context) {
        int status = BiometricManager.from(context).canAuthenticate(getAuthenticators(context));
        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Logger.debug("App can authenticate using biometrics.");
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Logger.error("No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Logger.error("Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Logger.error("User has not enrolled in biometric authentication.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                Logger.error("Biometric error security update is required before proceeding.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                Logger.error("Biometric features are not supported.");
                break;
        }
        return false;
    }

    /**
     * clearPassword only decides whether the last user name is blanked; the IV and the encrypted
     * password are cleared on every call.
     */
    public static void clearStoredCredentials(Context context, boolean clearPassword) {
        if (clearPassword) {
            SecureStorage.saveLastUser(context, "");
        }
        SecureStorage.saveBiometricIv(context, null);
        SecureStorage.saveEncryptedPassword(context, null);
    }

    private BiometricPrompt createPrompt(BaseActivity activity, PromptCallback callback) {
        // The main executor makes prompt callbacks run on the UI thread.
        return new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback);
    }

    /**
     * Both parts must be present: a non-empty last user and a ciphertext of at least one byte.
     */
    public static boolean hasStoredCredentials(Context context) {
        String lastUser = SecureStorage.getLastUser(context);
        byte[] password = SecureStorage.getEncryptedPassword(context);
        return EmptyCheck.isNotEmptyString(lastUser) && (password != null) && password.length > 0;
    }

    /**
     * Wraps the caller's callback so that a successful prompt leads on to the actual decryption.
     */
    private void decrypt(DecryptCallback callback) {
        decryptWithPrompt(new DecryptPromptCallback(callback));
    }

    private void decryptWithPrompt(PromptCallback callback) {
        try {
            if (!PermissionHelper.hasBiometricPermission(activity)) {
                callback.getCallback().onError(StringUtils.getString(R.string.user_has_not_granted_permission_biometrics_msg), null);
                return;
            }
            BiometricPrompt biometricPrompt = createPrompt(activity, callback);
            // A CryptoObject is bound only when BIOMETRIC_STRONG is required, because AndroidX
            // rejects crypto-based authentication with BIOMETRIC_WEAK; on the weak path,
            // DecryptPromptCallback builds the cipher after success.
            if(isBiometricBlocked(activity)) {
                String userName = SecureStorage.getLastUser(activity);
                Cipher cipher = cryptor.getCipher(Cipher.DECRYPT_MODE, isBiometricBlocked(activity), userName);
                if (cipher == null) {
                    callback.getCallback().onError(("Cipher has not been initialized"), null);
                    return;
                }
                biometricPrompt.authenticate(createPromptInfo(activity), new BiometricPrompt.CryptoObject(cipher));
            } else{
                biometricPrompt.authenticate(createPromptInfo(activity));
            }
        } catch (KeyInvalidatedException e) {
            EventBus.getDefault().post(new FFTMResetBiometricsEvent(this, true));
        } catch (KeyPermanentlyInvalidatedException e) {
            Logger.debug("Key was permanently invalidated, clearing user registration");
            resetBiometrics();
            callback.getCallback().onError(StringUtils.getString(R.string.an_error_occurred) + ": " + e.getMessage(), e);
        } catch (Throwable e) {
            callback.getCallback().onError(StringUtils.getString(R.string.an_error_occurred) + ": " + e.getMessage(), e);
        }
    }

    /**
     * All four dialog handlers ignore their dialog and result and only forward to onNegative().
     */
    private static void onDialogCancel(BiometricCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onNegative();
        }
    }

    private static void onDialogDismiss(BiometricCallback callback, MaterialDialog dialog, DialogAction result) {
        if (callback != null) {
            callback.onNegative();
        }
    }

    private static void onDialogNegative(BiometricCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onNegative();
        }
    }

    private static void onDialogButton(BiometricCallback callback, MaterialDialog dialog, DialogAction result) {
        if (callback != null) {
            callback.onNegative();
        }
    }

    /**
     * onSuccess receives the decrypted password, except through CallbackPromptAdapter, which
     * always passes null.
     */
    public interface DecryptCallback {
        void onError(String error, Throwable e);

        void onSuccess(String password);
    }

    /**
     * Maps prompt errors to a DecryptCallback. onAuthenticationFailed fires for each
     * unrecognised attempt while the prompt stays open, so it only logs.
     */
    abstract static class PromptCallback extends BiometricPrompt.AuthenticationCallback {

        /**
         * Left null by the no-argument constructor; subclasses built that way override getCallback
         * instead.
         */
        protected DecryptCallback callback;

        PromptCallback(DecryptCallback callback) {
            this.callback = callback;
        }

        /**
         * Used by the anonymous encryption callback in enableBiometrics, which overrides
         * getCallback and every authentication method.
         */
        public PromptCallback() {
        }

        public DecryptCallback getCallback() {
            return callback;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Example: error code 5 with the text "Canceled." becomes the localized prefix, then "
            // [5] Canceled.".
            callback.onError(StringUtils.getString(R.string.authentication_error) + " [" + errorCode + "] " + errString, null);
        }

        @Override
        public void onAuthenticationFailed() {
            Logger.warn("Authentication failed");
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
        }
    }

    /**
     * Non-static so it can reach activity and cryptor once authentication succeeds.
     */
    protected class DecryptPromptCallback extends PromptCallback {

        DecryptPromptCallback(DecryptCallback callback) {
            super(callback);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            try {
                final String password;
                // The strong path decrypts with the cipher unlocked by the prompt; the weak path
                // had no CryptoObject, so it builds a fresh decrypt cipher for the last user.
                if(isBiometricBlocked(activity)){
                    if (result.getCryptoObject() == null) {
                        callback.onError(("Failed to get crypto object on biometric auth"), null);
                        return;
                    }
                    password = cryptor.decrypt(SecureStorage.getEncryptedPassword(activity), result.getCryptoObject().getCipher());
                }else {
                    String userName = SecureStorage.getLastUser(activity);
                    Cipher cipher = cryptor.getCipher(Cipher.DECRYPT_MODE, isBiometricBlocked(activity), userName);
                    if (cipher == null) {
                        callback.onError(("Cipher has not been initialized"), null);
                        return;
                    }
                    password = cryptor.decrypt(SecureStorage.getEncryptedPassword(activity), cipher);
                }
                // A null or empty result counts as failure, not as a password.
                if (EmptyCheck.isNotEmptyString(password)) {
                    callback.onSuccess(password);
                } else {
                    callback.onError("Failed deciphering", null);
                }
            } catch (KeyInvalidatedException e) {
                EventBus.getDefault().post(new FFTMResetBiometricsEvent(BiometricAuthenticator.this, true));
            } catch (Exception e) {
                // Only the message is forwarded; the exception object is dropped.
                callback.onError("Decryption failed: " + e.getMessage(), null);
            }
        }

    }

    /**
     * explicitly=true suppresses the reset event, for callers that start the reset themselves.
     */
    public void reset(boolean explicitly, boolean clearPassword) {
        Logger.debug("Resetting biometric auth");
        // Read before clearing, because clearStoredCredentials may blank the user name that
        // removeKey needs.
        String userName = SecureStorage.getLastUser(activity);
        clearStoredCredentials(activity, clearPassword);
        if (cryptor != null) {
            cryptor.removeKey(userName);
        }
        if (!explicitly) {
            EventBus.getDefault().post(new FFTMResetBiometricsEvent(this));
        }
    }

    public void authenticate(final BaseActivity activity, final String userName, final AuthCallback callback) {
        // When biometrics are disabled, returns onSuccess(null) without prompting.
        if (!SecureStorage.isBiometricAuthEnabled(activity)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        // A prompt error becomes onFailure with its message; success passes on the decrypted
        // password.
        decrypt(new DecryptCallback() {
            @Override
            public void onError(String error, Throwable e) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String password) {
                callback.onSuccess(password);
            }
        });
    }

    /**
     * Reports onPositive() without a dialog when biometrics are disabled or credentials already exist.
     * Otherwise shows the opt-in dialog, which drives internal.
     */
    public void enableBiometrics(final BaseActivity activity, final String userName, final String password, BiometricCallback callback) {
        if (!SecureStorage.isBiometricAuthEnabled(activity)) {
            if (callback != null) {
                callback.onPositive();
            }
            return;
        }
        if (hasStoredCredentials(activity)) {
            if (callback != null) {
                callback.onPositive();
            }
            return;
        }
        // Chosen when the user accepts the dialog: it marks biometrics as enabled, then encrypts
        // the password on one of two paths.
        BiometricCallback internal = new BiometricCallback() {
            @Override
            public void onPositive() {
                SecureStorage.saveBiometricAuthEnabled(activity, true);
                final BiometricCallback biometricCallback = callback;
                // The strong path needs a prompt to unlock the encrypt cipher; the weak path
                // encrypts at once, without a prompt.
                if (isBiometricBlocked(activity)) {
                    encryptWithPrompt(new PromptCallback() {
                        @Override
                        public DecryptCallback getCallback() {
                            return new DecryptCallback() {
                                @Override
                                public void onError(String error, Throwable e) {
                                    Logger.error("Encryption prompt error: %s", error);
                                    if (biometricCallback != null) {
                                        biometricCallback.onNegative();
                                    }
                                }

                                @Override
                                public void onSuccess(String password) {
                                }
                            };
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            Logger.error("Authentication error: %s with code: %d", errString, errorCode);
                            biometricCallback.onNegative();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            Logger.warn("Authentication failed");
                        }

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            // Without a CryptoObject there is no unlocked cipher to encrypt with,
                            // so the attempt counts as declined.
                            if (result.getCryptoObject() == null) {
                                biometricCallback.onNegative();
                                return;
                            }

                            // storeEncryptedPassword reports to the caller's callback: onPositive
                            // once the ciphertext is saved, onNegative otherwise.
                            storeEncryptedPassword(result.getCryptoObject().getCipher(), userName, password, biometricCallback);
                        }
                    });
                } else {
                    try {
                        // Same key name as encryptWithPrompt: the stored last user, not the
                        // userName argument.
                        String lastUser = SecureStorage.getLastUser(BiometricAuthenticator.this.activity);
                        Cipher cipher = cryptor.getCipher(Cipher.ENCRYPT_MODE, isBiometricBlocked(activity), lastUser);
                        // A null cipher here ends in onNegative from storeEncryptedPassword;
                        // exceptions thrown while building the cipher go to the catch below.
                        storeEncryptedPassword(cipher, userName, password, callback);
                    } catch (Throwable e) {
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }
                }
            }

            @Override
            public void onNegative() {
                if (callback != null) {
                    callback.onNegative();
                }
            }
        };

        MaterialDialog.Builder builder =
                DialogFactory.createViewDialog(activity, new FingerprintSkipView(activity), 0, R.string.use_biometrics, R.string.not_now,
                        internal);
        // Cancelling the dialog and pressing its negative button both end in the caller's
        // onNegative.
        builder.cancelListener(dialog -> onDialogCancel(callback, dialog));
        builder.onNegative((dialog, result) -> onDialogDismiss(callback, dialog, result));
        // Kept in the field so that dismissDialog can close it later.
        dialog = builder.show();
    }

    /**
     * Confirms identity with a plain prompt and no cipher, then records the user; no password is
     * encrypted or saved on this path.
     */
    public void storeCredentials(final BaseActivity activity, final String userName, final String password, BiometricCallback callback) {
        if (!SecureStorage.isBiometricAuthEnabled(activity)) {
            if (callback != null) {
                callback.onPositive();
            }
            return;
        }
        BiometricCallback internal = new BiometricCallback() {
            @Override
            public void onPositive() {
                SecureStorage.saveBiometricAuthEnabled(activity, true);
                // A null cipher makes showPrompt authenticate without a CryptoObject; the adapter
                // then reports success with a null password.
                showPrompt(activity, null, new DecryptCallback() {

                    @Override
                    public void onError(String error, Throwable e) {
                        Logger.error("Failed to authenticate with biometrics");
                        callback.onNegative();
                    }

                    @Override
                    public void onSuccess(String password) {
                        Logger.debug("Authenticated with biometrics for Okta");
                        // Runs the session manager's pre-sign-in step before the user name is
                        // stored.
                        OktaSessionManager.getInstance().onBeforeSignIn(activity);
                        // The last user is saved only after the prompt succeeds.
                        SecureStorage.saveLastUser(activity, userName);
                        callback.onPositive();
                    }
                });
            }

            @Override
            public void onNegative() {
                if (callback != null) {
                    callback.onNegative();
                }
            }
        };

        MaterialDialog.Builder builder =
                DialogFactory.createViewDialog(activity, new FingerprintSkipView(activity), 0, R.string.use_biometrics, R.string.not_now,
                        internal);
        builder.cancelListener(dialog -> onDialogNegative(callback, dialog));
        builder.onNegative((dialog, result) -> onDialogButton(callback, dialog, result));
        dialog = builder.show();
    }

    /**
     * The prompt is hosted on this.activity; the activity argument is used only to look up the
     * last user for the subtitle.
     */
    public void showPrompt(Activity activity, Cipher cipher, DecryptCallback callback) {
        BiometricPrompt biometricPrompt = createPrompt(this.activity, new CallbackPromptAdapter(callback));
        String message = String.format(StringUtils.getString(R.string.scan_for_user_message), SecureStorage.getLastUser(activity));
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(StringUtils.getString(R.string.biometric_authentication))
                .setSubtitle(message)
                .setNegativeButtonText(StringUtils.getString(R.string.cancel)).setAllowedAuthenticators(getAuthenticators(this.activity)).build();
        // A null cipher gives a prompt that only checks identity, with nothing unlocked.
        if (cipher == null) {
            biometricPrompt.authenticate(promptInfo);
        } else {
            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
        }
    }

    /**
     * Closes only the most recent dialog; earlier ones are no longer referenced.
     */
    public void dismissDialog() {
        if (this.dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns the localized text for the last failed checkAvailability.
     */
    public String getErrorMessage() {
        return errorType.toString();
    }

    /**
     * Builds the same prompt settings as showPrompt: the subtitle fills scan_for_user_message with
     * the last user name, and the authenticators come from getAuthenticators.
     */
    public BiometricPrompt.PromptInfo createPromptInfo(BaseActivity activity) {
        String message = String.format(StringUtils.getString(R.string.scan_for_user_message), SecureStorage.getLastUser(activity));
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(StringUtils.getString(R.string.biometric_authentication))
                .setSubtitle(message)
                .setNegativeButtonText(StringUtils.getString(R.string.cancel)).setAllowedAuthenticators(getAuthenticators(this.activity)).build();
    }


    /**
     * Keeps its own decryptCallback and leaves the inherited field null, so getCallback is overridden to
     * return decryptCallback.
     */
    public static class CallbackPromptAdapter extends PromptCallback {

        protected DecryptCallback decryptCallback;

        CallbackPromptAdapter(DecryptCallback callback) {
            this.decryptCallback = callback;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            decryptCallback.onError(StringUtils.getString(R.string.authentication_error) + " [" + errorCode + "] " + errString, null);
        }

        @Override
        public void onAuthenticationFailed() {
            Logger.warn("Authentication failed");
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            // Success always reports a null password, because this prompt only confirms identity.
            decryptCallback.onSuccess(null);
        }

        @Override
        public DecryptCallback getCallback() {
            return decryptCallback;
        }
    }

    /**
     * Returns the cached result, which is false until checkAvailability succeeds.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Checks run in a fixed order: a secure lock screen, then the biometric permission, then
     * canAuthenticate. The first check that fails sets errorType and returns false.
     */
    public boolean checkAvailability() {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        BiometricManager biometricMgr = BiometricManager.from(activity);
        if (!keyguardManager.isKeyguardSecure()) {
            Logger.warn("User has not enabled the lock screen");
            errorType = ErrorType.BIOMETRIC_ERROR_TYPE_LOCK_SCREEN;
            return false;
        }

        if (!PermissionHelper.hasBiometricPermission(activity)) {
            Logger.warn("User has not granted permission to use Biometrics");
            errorType = ErrorType.BIOMETRIC_ERROR_TYPE_PERMISSION;
            return false;
        }

        switch (biometricMgr.canAuthenticate(
                getAuthenticators(activity))) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Logger.debug("App can authenticate using biometrics.");
                break;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                Logger.error("Biometric error, unknown status.");
                errorType = ErrorType.BIOMETRIC_ERROR_TYPE_UNKNOWN;
                return false;
            // A required security update, unsupported biometrics, unavailable hardware and missing
            // hardware all map to BIOMETRIC_ERROR_TYPE_MISSING_HW.
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                Logger.error("Biometric error, security update required.");
                errorType = ErrorType.BIOMETRIC_ERROR_TYPE_MISSING_HW;
                return false;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                Logger.error("Biometrics are not supported on this device.");
                errorType = ErrorType.BIOMETRIC_ERROR_TYPE_MISSING_HW;
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Logger.error("Biometric features are currently unavailable.");
                errorType = ErrorType.BIOMETRIC_ERROR_TYPE_MISSING_HW;
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Logger.error("No enrollment in available biometrics.");
                errorType = ErrorType.BIOMETRIC_ERROR_TYPE_ENROLLED;
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Logger.error("No biometric features available on this device.");
                errorType = ErrorType.BIOMETRIC_ERROR_TYPE_MISSING_HW;
                return false;
        }
        // Reached on BIOMETRIC_SUCCESS, and also for any status code the switch does not list.
        available = true;
        return true;
    }
}
