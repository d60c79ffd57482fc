// Stand-in for Okta OIDC Android (com.okta.oidc.OIDCConfig): the app's OpenID Connect client
// settings.
package com.okta.oidc;

/**
 * Holds the client id, redirect URIs, scopes and optional CustomConfiguration, gathered by the
 * chained Builder; only the client id can be read back.
 */
public class OIDCConfig {

    private final String clientId;
    private final String redirectUri;
    private final String endSessionRedirectUri;
    private final String[] scopes;
    private final CustomConfiguration customConfiguration;

    private OIDCConfig(Builder builder) {
        this.clientId = builder.clientId;
        this.redirectUri = builder.redirectUri;
        this.endSessionRedirectUri = builder.endSessionRedirectUri;
        this.scopes = builder.scopes;
        this.customConfiguration = builder.customConfiguration;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {

        private String clientId;
        private String redirectUri;
        private String endSessionRedirectUri;
        private String[] scopes;
        private CustomConfiguration customConfiguration;

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder redirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder endSessionRedirectUri(String endSessionRedirectUri) {
            this.endSessionRedirectUri = endSessionRedirectUri;
            return this;
        }

        public Builder scopes(String... scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder customConfiguration(CustomConfiguration customConfiguration) {
            this.customConfiguration = customConfiguration;
            return this;
        }

        public OIDCConfig create() {
            return new OIDCConfig(this);
        }
    }
}
