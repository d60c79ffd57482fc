package app.auth;

import java.security.KeyStoreException;

/**
 * Thrown by KeystoreCipher when it is asked to encrypt or decrypt before a cipher was
 * initialised for its key.
 */
public class KeyNotInitializedException extends KeyStoreException {
    public KeyNotInitializedException() {
        super("The keystore cipher has not been initialized");
    }
}
