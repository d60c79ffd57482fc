/*
 * A KeyStoreException subtype that BiometricAuthenticator catches in order to post a biometric
 * reset event.
 */
package app.auth;

import java.security.KeyStoreException;

public class KeyInvalidatedException extends KeyStoreException {
    public KeyInvalidatedException(String message) {
        super(message);
    }
}
