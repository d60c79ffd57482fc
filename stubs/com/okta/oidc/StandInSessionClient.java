// Part of the Okta OIDC Android stand-in (see Okta): the session of a StandInWebAuthClient. Its
// tokens are generated (random UUIDs; the ID token carries the configured client id), kept as JSON
// in the OktaStorage given to the builder (in memory when none was given), encrypted and keyed by
// the EncryptionManager when one was given.
package com.okta.oidc;

import android.os.Handler;
import android.os.Looper;

import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.storage.OktaStorage;
import com.okta.oidc.storage.security.EncryptionManager;
import com.okta.oidc.util.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class StandInSessionClient implements SessionClient {

    private static final String TOKENS_KEY = "okta_tokens";

    private final OIDCConfig config;
    private final OktaStorage storage;
    private final EncryptionManager encryptionManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    StandInSessionClient(OIDCConfig config, OktaStorage storage, EncryptionManager encryptionManager) {
        this.config = config;
        this.storage = storage != null ? storage : new MemoryStorage();
        this.encryptionManager = encryptionManager;
    }

    /** Stores a new set of tokens, as a successful sign-in does. */
    void signedIn() throws AuthorizationException {
        save(new Tokens(newAccessToken(), newIdToken(), UUID.randomUUID().toString(),
                System.currentTimeMillis() + Okta.getTokenLifetime()));
    }

    @Override
    public Tokens getTokens() throws AuthorizationException {
        final String stored;
        try {
            stored = storage.get(key());
            if (stored == null) {
                return null;
            }
            final JSONObject json = new JSONObject(
                    encryptionManager != null ? encryptionManager.decrypt(stored) : stored);
            return new Tokens(json.getString("access_token"), json.getString("id_token"),
                    json.optString("refresh_token", null), json.getLong("expires_at"));
        } catch (GeneralSecurityException | JSONException e) {
            throw storageError(e);
        }
    }

    /** Signed in while the session holds tokens, expired or not (a refresh renews them). */
    @Override
    public boolean isAuthenticated() {
        try {
            final Tokens tokens = getTokens();
            return tokens != null;
        } catch (AuthorizationException e) {
            return false;
        }
    }

    /** Gives the session a new access and ID token when it has a refresh token. */
    @Override
    public void refreshToken(RequestCallback<Tokens, AuthorizationException> cb) {
        mainHandler.post(() -> {
            try {
                final Tokens tokens = getTokens();
                if (tokens == null || tokens.getRefreshToken() == null) {
                    cb.onError("No refresh token found", new AuthorizationException(
                            AuthorizationException.TYPE_OAUTH_TOKEN_ERROR, 2002,
                            "invalid_grant", "No refresh token found"));
                    return;
                }
                final Tokens refreshed = new Tokens(newAccessToken(), newIdToken(), tokens.getRefreshToken(),
                        System.currentTimeMillis() + Okta.getTokenLifetime());
                save(refreshed);
                cb.onSuccess(refreshed);
            } catch (AuthorizationException e) {
                cb.onError(e.errorDescription, e);
            }
        });
    }

    /**
     * Revoking the refresh token leaves the session without one; revoking the access token ends
     * the session. Any other token is unknown here and revoking it changes nothing.
     */
    @Override
    public void revokeToken(String token, RequestCallback<Boolean, AuthorizationException> cb) {
        mainHandler.post(() -> {
            try {
                final Tokens tokens = getTokens();
                if (tokens != null && token != null) {
                    if (token.equals(tokens.getAccessToken())) {
                        clear();
                    } else if (token.equals(tokens.getRefreshToken())) {
                        save(new Tokens(tokens.getAccessToken(), tokens.getIdToken(), null, tokens.getExpiresAt()));
                    }
                }
                cb.onSuccess(true);
            } catch (AuthorizationException e) {
                cb.onError(e.errorDescription, e);
            }
        });
    }

    @Override
    public void clear() {
        try {
            storage.delete(key());
        } catch (AuthorizationException e) {
            // nothing can be stored under a key that cannot be made
        }
    }

    private String newAccessToken() {
        return UUID.randomUUID().toString();
    }

    private String newIdToken() {
        return config.getClientId() + ":" + UUID.randomUUID();
    }

    private void save(Tokens tokens) throws AuthorizationException {
        try {
            final JSONObject json = new JSONObject()
                    .put("access_token", tokens.getAccessToken())
                    .put("id_token", tokens.getIdToken())
                    .put("expires_at", tokens.getExpiresAt());
            if (tokens.getRefreshToken() != null) {
                json.put("refresh_token", tokens.getRefreshToken());
            }
            final String plain = json.toString();
            storage.save(key(), encryptionManager != null ? encryptionManager.encrypt(plain) : plain);
        } catch (GeneralSecurityException | JSONException e) {
            throw storageError(e);
        }
    }

    private String key() throws AuthorizationException {
        try {
            return encryptionManager != null ? encryptionManager.getHashed(TOKENS_KEY) : TOKENS_KEY;
        } catch (GeneralSecurityException e) {
            throw storageError(e);
        }
    }

    private static AuthorizationException storageError(Exception cause) {
        final AuthorizationException error = new AuthorizationException(
                AuthorizationException.TYPE_GENERAL_ERROR, 9, "storage_error", "Cannot read or write the tokens");
        error.initCause(cause);
        return error;
    }

    private static class MemoryStorage implements OktaStorage {

        private final Map<String, String> values = new HashMap<>();

        @Override
        public void save(String key, String value) {
            values.put(key, value);
        }

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void delete(String key) {
            values.remove(key);
        }
    }
}
