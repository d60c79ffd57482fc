package app.callback;

/**
 * Result of a biometric authentication: onSuccess with the decrypted password (null or empty
 * when the prompt was skipped), or onFailure with the error message.
 */
public interface AuthCallback {

    void onSuccess(String password);

    void onFailure(String message);
}
