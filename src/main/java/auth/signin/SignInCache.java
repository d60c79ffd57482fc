/*
 * Lazily creates one process-wide cache and reads a saved Google Sign-In account from a shared
 * preferences file. Lookup takes two steps: a default account id is read first, then the JSON
 * stored under the key built from a fixed prefix and that id. One lock guards singleton creation,
 * and a second serializes preference reads.
 */
package auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Cache for GoogleSignInAccount data stored in shared preferences.
 */
public class SignInCache {
    private static SignInCache instance;
    private final SharedPreferences prefs;

    //prefs lock
    private final Lock prefsLock = new ReentrantLock();
    /**
     * Static lock guarding the creation of the shared instance, separate from the per-instance
     * prefsLock.
     */
    private static final java.util.concurrent.locks.Lock instanceLock = new java.util.concurrent.locks.ReentrantLock();

    SignInCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    private static final String buildKey(String prefix, String suffix) {
        return prefix + ":" + suffix;
    }

    /**
     * Stores the application context, so the singleton does not keep an Activity alive; later
     * calls return the first instance whatever context they pass.
     */
    public static SignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new SignInCache(context.getApplicationContext());
            }
            return instance;
        }
        finally {
            instanceLock.unlock();
        }
    }
    /**
     * Returns null when no default id is stored, when no JSON exists for that id, or when zab
     * throws JSONException.
     */
    public GoogleSignInAccount getSavedSignInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String defaultAccountId = getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(defaultAccountId)) {
            // The per-account key is the prefix, a colon and the id, for example
            // "googleSignInAccount:abc".
            String accountJson = getString(buildKey("googleSignInAccount", defaultAccountId));
            if (accountJson != null) {
                try {
                    googleSignInAccount = GoogleSignInAccount.zab(accountJson);
                }
                catch (JSONException e) {}
            }
        }
        return googleSignInAccount;
    }

    /**
     * Returns null for a missing key, because the default passed to getString is null.
     */
    protected final String getString(String key) {
        this.prefsLock.lock();
        try {
            return this.prefs.getString(key, null);
        }
        finally {
            this.prefsLock.unlock();
        }
    }
}
