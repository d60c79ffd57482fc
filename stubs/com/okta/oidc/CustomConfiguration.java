// Stand-in for Okta OIDC Android (com.okta.oidc.CustomConfiguration): the authorization server's
// endpoints, given instead of a discovery document.
package com.okta.oidc;

/**
 * Holds the authorization server's token, authorization, introspection and end-session endpoints,
 * set through the chained Builder and copied once by create().
 */
public class CustomConfiguration {

    private final String tokenEndpoint;
    private final String authorizationEndpoint;
    private final String introspectionEndpoint;
    private final String endSessionEndpoint;

    private CustomConfiguration(Builder builder) {
        this.tokenEndpoint = builder.tokenEndpoint;
        this.authorizationEndpoint = builder.authorizationEndpoint;
        this.introspectionEndpoint = builder.introspectionEndpoint;
        this.endSessionEndpoint = builder.endSessionEndpoint;
    }

    public static class Builder {

        private String tokenEndpoint;
        private String authorizationEndpoint;
        private String introspectionEndpoint;
        private String endSessionEndpoint;

        public Builder tokenEndpoint(String tokenEndpoint) {
            this.tokenEndpoint = tokenEndpoint;
            return this;
        }

        public Builder authorizationEndpoint(String authorizationEndpoint) {
            this.authorizationEndpoint = authorizationEndpoint;
            return this;
        }

        public Builder introspectionEndpoint(String introspectionEndpoint) {
            this.introspectionEndpoint = introspectionEndpoint;
            return this;
        }

        public Builder endSessionEndpoint(String endSessionEndpoint) {
            this.endSessionEndpoint = endSessionEndpoint;
            return this;
        }

        public CustomConfiguration create() {
            return new CustomConfiguration(this);
        }
    }
}
