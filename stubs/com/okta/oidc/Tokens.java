// Stand-in for Okta OIDC Android (com.okta.oidc.Tokens): the tokens of a signed-in session.
package com.okta.oidc;

/**
 * Holds a session's tokens and an expiry instant in epoch milliseconds.
 */
public class Tokens {

    private final String accessToken;
    private final String idToken;
    private final String refreshToken;
    private final long expiresAt;

    Tokens(String accessToken, String idToken, String refreshToken, long expiresAt) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isAccessTokenExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    long getExpiresAt() {
        return expiresAt;
    }
}
