// Stand-in for Okta OIDC Android (com.okta.oidc.util.AuthorizationException): an error of a
// sign-in or token request.
package com.okta.oidc.util;

public class AuthorizationException extends Exception {

    public static final int TYPE_GENERAL_ERROR = 0;
    public static final int TYPE_OAUTH_AUTHORIZATION_ERROR = 1;
    public static final int TYPE_OAUTH_TOKEN_ERROR = 2;

    public final int type;
    public final int code;
    public final String error;
    public final String errorDescription;

    public AuthorizationException(int type, int code, String error, String errorDescription) {
        super(errorDescription);
        this.type = type;
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
    }
}
