// Stand-in for Okta OIDC Android (com.okta.oidc.storage.security.EncryptionManager): encrypts the
// values a WebAuthClient writes to its OktaStorage and hashes their keys.
package com.okta.oidc.storage.security;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public interface EncryptionManager {

    String encrypt(String plainText) throws GeneralSecurityException;

    String decrypt(String cipherText) throws GeneralSecurityException;

    String getHashed(String plainText) throws GeneralSecurityException;

    boolean isHardwareBackedKeyStore();

    boolean isValidKeys();

    boolean isUserAuthenticatedOnDevice();

    void setCipher(Cipher authenticatedCipher);

    Cipher getCipher();

    void recreateCipher();

    void recreateKeys(Context context);

    void removeKeys();
}
