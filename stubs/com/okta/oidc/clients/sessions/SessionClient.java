// Stand-in for Okta OIDC Android (com.okta.oidc.clients.sessions.SessionClient): the signed-in
// session of a WebAuthClient and its tokens.
package com.okta.oidc.clients.sessions;

import com.okta.oidc.RequestCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.util.AuthorizationException;

public interface SessionClient {

    /** The session's tokens, or null when nobody is signed in. */
    Tokens getTokens() throws AuthorizationException;

    /** True while tokens are stored and the access token has not expired. */
    boolean isAuthenticated();

    void refreshToken(RequestCallback<Tokens, AuthorizationException> cb);

    void revokeToken(String token, RequestCallback<Boolean, AuthorizationException> cb);

    /** Forgets the session's tokens. */
    void clear();
}
