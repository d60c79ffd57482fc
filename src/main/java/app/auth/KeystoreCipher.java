/*
 * Encrypts and decrypts strings with AES-GCM keys held in the Android keystore, one key alias per
 * user name. In encrypt mode, getCipher generates a key and lets the cipher pick an IV. It saves
 * that IV Base64-encoded in SecureStorage and keeps the cipher for encrypt. In decrypt mode, it
 * reads the saved IV back and opens the existing key. The IV slot is not keyed by user, so
 * decryption relies on the IV from the most recent encryption.
 */
package app.auth;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.fujifilmusa.medical.connext.R;

import app.util.StringUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import logging.Logger;

/**
 * Uses GCM, which provides integrity and authenticity in
 * addition to encryption.
 */
public class KeystoreCipher {
	private final Context context;
	/**
	 * Loaded once by the constructor and used for every key lookup and deletion.
	 */
	private KeyStore keyStore;
	/**
	 * Set only by getEncryptCipher and cleared by removeKey; encrypt throws
	 * KeyNotInitializedException while it is null.
	 */
	private Cipher cipher = null;

	/**
	 * When useBiometrics is true, the key requires user authentication and is invalidated when new
	 * biometrics are enrolled. No padding matches the AES/GCM/NoPadding transformation used by the
	 * cipher methods.
	 */
	private SecretKey createKey(String keyName, boolean useBiometrics) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance(
			KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
		);

		KeyGenParameterSpec.Builder keyBuilder = new KeyGenParameterSpec
			.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
			.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
			.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
			.setUserAuthenticationRequired(useBiometrics);
		if (useBiometrics) {
			keyBuilder.setInvalidatedByBiometricEnrollment(true);
		}
		keyGenerator.init(keyBuilder.build());

		return keyGenerator.generateKey();
	}

	KeystoreCipher(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		this.context = context;
		initKeyStore();
	}

	/**
	 * Returns null when no IV has been stored.
	 */
	public static byte[] loadIv(Context context) {
		String iv = SecureStorage.getBiometricIv(context);
		return iv != null ? Base64.decode(iv, Base64.DEFAULT) : null;
	}

	private SecretKey getKey(String keyName) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
		final KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyName, null);
		// A missing entry raises KeyInvalidatedException carrying a localized prompt to re-enter
		// user info.
		if (secretKeyEntry == null)
			throw new KeyInvalidatedException(StringUtils.getString(R.string.please_reenter_user_info));
		return secretKeyEntry.getSecretKey();
	}

	private void initKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		keyStore = KeyStore.getInstance("AndroidKeyStore");
		// The keystore must be loaded before entries can be read; this provider takes no input
		// stream.
		keyStore.load(null);
	}

	private static void saveIv(Context context, byte[] iv) {
		SecureStorage.saveBiometricIv(context, Base64.encodeToString(iv, Base64.DEFAULT));
	}

	public Cipher getCipher(int mode, boolean useBiometrics, String userName) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
		String keyAlias = getKeyAlias(userName);
		if (mode == Cipher.ENCRYPT_MODE)
			return getEncryptCipher(keyAlias, useBiometrics);
		// Uses the IV saved by the last getEncryptCipher call, so that call must be the one that
		// produced the data being decrypted.
		byte[] iv = loadIv(context);
		return getDecryptCipher(keyAlias, iv);
	}

	/**
	 * The bytes go to doFinal as given, with no Base64 decoding here. GCM checks the tag, so a
	 * wrong key, IV or altered data throws BadPaddingException. Uses the cipher passed in, not the
	 * kept one.
	 */
	public String decrypt(byte[] encryptedPassword64, Cipher cipher) throws KeyNotInitializedException, BadPaddingException, IllegalBlockSizeException {
		if (cipher == null) throw new KeyNotInitializedException();
		return new String(cipher.doFinal(encryptedPassword64), StandardCharsets.UTF_8);
	}

	byte[] encrypt(String plainText) throws KeyNotInitializedException, BadPaddingException, IllegalBlockSizeException {
		if (cipher == null) throw new KeyNotInitializedException();
		// Uses the cipher kept by getEncryptCipher; the output is the ciphertext with the GCM tag
		// appended.
		return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
	}

	public String getKeyAlias(String userName) {
		// A fixed prefix followed by the user name, so each user has a separate key entry.
		return "com.fujifilmusa.medical.connext_" + userName;
	}

	public Cipher getDecryptCipher(String keyName, byte[] initializationVector) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		SecretKey secretKey = getKey(keyName);
		// The 128-bit tag length must match the one used when the data was encrypted.
		GCMParameterSpec spec = new GCMParameterSpec(128, initializationVector);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
		return cipher;
	}

	public Cipher getEncryptCipher(String keyName, boolean invalidatedByBiometricEnrollment) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Each call generates a key under this alias instead of loading an existing one.
		SecretKey key = createKey(keyName, invalidatedByBiometricEnrollment);
		// No IV is passed, so the cipher generates one; it is read back and saved because
		// decryption needs it.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] iv = cipher.getIV();
		saveIv(context, iv);
		this.cipher = cipher;
		return cipher;
	}

	/**
	 * Any failure while checking or deleting the entry is logged at info level and not rethrown.
	 */
	public void removeKey(String userName) {
		cipher = null;
		String keyAlias = getKeyAlias(userName);
		try {
			if (keyStore.getEntry(keyAlias, null) != null)
				keyStore.deleteEntry(getKeyAlias(userName));
		} catch (Exception e) {
			Logger.info("Nothing to delete");
		}
	}
}
