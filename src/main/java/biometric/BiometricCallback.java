package biometric;

/**
 * Two-way outcome callback: onPositive for the confirming choice or a successful result,
 * onNegative for cancel, dismiss or failure. Used by the confirm dialogs of DialogFactory and by
 * the biometric and Okta sign-in flows.
 */
public interface BiometricCallback {

    void onPositive();

    void onNegative();
}
