// Stand-in for Okta OIDC Android (com.okta.oidc.AuthenticationPayload): extra parameters of a
// sign-in request; the app sends none.
package com.okta.oidc;

public class AuthenticationPayload {

    private AuthenticationPayload() {
    }

    public static class Builder {

        public AuthenticationPayload build() {
            return new AuthenticationPayload();
        }
    }
}
