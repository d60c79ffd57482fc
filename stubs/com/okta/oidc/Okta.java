// Stand-in for Okta OIDC Android (com.okta.oidc.Okta): builds the WebAuthClient. There is no
// browser or authorization server here: a sign-in ends as setSignInResultForTest says (AUTHORIZED
// by default), an authorized sign-in minting new tokens for the configured client.
package com.okta.oidc;

import android.content.Context;

import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.storage.OktaStorage;
import com.okta.oidc.storage.security.EncryptionManager;

public class Okta {

    /** How the stand-in's sign-ins end. */
    public enum SignInResult {
        AUTHORIZED,
        CANCELED,
        ERROR,
        /** the sign-in page never returns: no result reaches the app */
        PENDING
    }

    private static volatile SignInResult signInResult = SignInResult.AUTHORIZED;
    private static volatile long tokenLifetimeMs = 60 * 60 * 1000L;

    private Okta() {
    }

    /** Test hook: the outcome of every later sign-in, until set again. */
    public static void setSignInResultForTest(SignInResult result) {
        signInResult = result;
    }

    static SignInResult getSignInResult() {
        return signInResult;
    }

    /**
     * Test hook: how long the access tokens of later sign-ins and refreshes stay valid (one hour
     * unless set; 0: expired at once).
     */
    public static void setTokenLifetimeForTest(long millis) {
        tokenLifetimeMs = millis;
    }

    static long getTokenLifetime() {
        return tokenLifetimeMs;
    }

    public static class WebAuthBuilder {

        private OIDCConfig config;
        private Context context;
        private OktaStorage storage;
        private EncryptionManager encryptionManager;
        private boolean requireHardwareBackedKeyStore = true;

        public WebAuthBuilder withConfig(OIDCConfig config) {
            this.config = config;
            return this;
        }

        public WebAuthBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        public WebAuthBuilder withStorage(OktaStorage storage) {
            this.storage = storage;
            return this;
        }

        /** The colour of the browser tab's toolbar; there is no browser tab here. */
        public WebAuthBuilder withTabColor(int tabColor) {
            return this;
        }

        /** Whether the browser caches the sign-in page; there is no browser here. */
        public WebAuthBuilder setCacheMode(boolean cacheMode) {
            return this;
        }

        public WebAuthBuilder setRequireHardwareBackedKeyStore(boolean require) {
            this.requireHardwareBackedKeyStore = require;
            return this;
        }

        public WebAuthBuilder withEncryptionManager(EncryptionManager encryptionManager) {
            this.encryptionManager = encryptionManager;
            return this;
        }

        public WebAuthClient create() {
            if (config == null || context == null) {
                throw new IllegalStateException("WebAuthBuilder needs withConfig() and withContext()");
            }
            if (requireHardwareBackedKeyStore && encryptionManager != null
                    && !encryptionManager.isHardwareBackedKeyStore()) {
                throw new IllegalStateException("The encryption manager has no hardware-backed key store");
            }
            return new StandInWebAuthClient(config, storage, encryptionManager);
        }
    }
}
