/*
 * Stores the Okta OIDC library's string data in EncryptedSharedPreferences, with keys and values
 * encrypted under a master key kept in the Android keystore; each OktaStorage call is one read or
 * write on that preferences file.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.okta.oidc.storage.OktaStorage;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncryptedPrefsStorage implements OktaStorage {

  private SharedPreferences preferences;

  public EncryptedPrefsStorage(Context context, String name) throws IOException, GeneralSecurityException {
    String keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
    // A null or empty name falls back to this class's canonical name as the preferences file name.
    String realName = TextUtils.isEmpty(name) ? EncryptedPrefsStorage.class.getCanonicalName() : name;
    preferences = EncryptedSharedPreferences.create(realName,keyAlias, context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
  }

  @Override
  public void delete(String key) {
    // commit writes synchronously, so a get made after this call returns sees the change.
    preferences.edit().remove(key).commit();
  }

  @Override
  public String get(String key) {
    // Returns null when the key was never saved or was deleted.
    return preferences.getString(key, null);
  }

  @Override
  public void save(String key, String value) {
    preferences.edit().putString(key, value).commit();
  }
}
