/*
 * Implements the Okta OIDC SDK's EncryptionManager interface with fixed answers: each status check
 * reports true, and the cipher and key methods do nothing.
 */
package app.auth;

import android.content.Context;

import com.okta.oidc.storage.security.EncryptionManager;

import javax.crypto.Cipher;

// pass-through EncryptionManager: values are returned unchanged and no keys or cipher are kept
public class NoOpEncryptionManager implements EncryptionManager {
    @Override
    public String encrypt(String plainText) {
        return plainText;
    }

    @Override
    public String decrypt(String cipherText) {
        return cipherText;
    }

    @Override
    public String getHashed(String plainText) {
        // Hashing is also the identity, so equal inputs give equal outputs and the stored value
        // equals the input.
        return plainText;
    }

    @Override
    public boolean isHardwareBackedKeyStore() {
        return true;
    }

    @Override
    public boolean isValidKeys() {
        return true;
    }

    @Override
    public boolean isUserAuthenticatedOnDevice() {
        return true;
    }

    @Override
    public void setCipher(Cipher authenticatedCipher) {

    }

    @Override
    public Cipher getCipher() {
        // Always null; setCipher keeps nothing, so a cipher set earlier is never returned here.
        return null;
    }

    @Override
    public void recreateCipher() {

    }

    @Override
    public void recreateKeys(Context mContext) {

    }

    @Override
    public void removeKeys() {

    }
}
