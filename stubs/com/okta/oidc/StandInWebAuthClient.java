// Part of the Okta OIDC Android stand-in (see Okta): the WebAuthClient that Okta.WebAuthBuilder
// creates. A sign-in ends as Okta.setSignInResultForTest says; an authorized one stores new tokens
// in the session. Results reach the registered callback on the main thread, as from the browser.
package com.okta.oidc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.storage.OktaStorage;
import com.okta.oidc.storage.security.EncryptionManager;
import com.okta.oidc.util.AuthorizationException;

class StandInWebAuthClient implements WebAuthClient {

    private final StandInSessionClient sessionClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultCallback<AuthorizationStatus, AuthorizationException> resultCallback;

    StandInWebAuthClient(OIDCConfig config, OktaStorage storage, EncryptionManager encryptionManager) {
        this.sessionClient = new StandInSessionClient(config, storage, encryptionManager);
    }

    @Override
    public void registerCallback(ResultCallback<AuthorizationStatus, AuthorizationException> resultCallback, Activity activity) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void signIn(Activity activity, AuthenticationPayload payload) {
        final Okta.SignInResult result = Okta.getSignInResult();
        mainHandler.post(() -> {
            final ResultCallback<AuthorizationStatus, AuthorizationException> callback = resultCallback;
            switch (result) {
                case AUTHORIZED:
                    try {
                        sessionClient.signedIn();
                    } catch (AuthorizationException e) {
                        if (callback != null) {
                            callback.onError(e.errorDescription, e);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(AuthorizationStatus.AUTHORIZED);
                    }
                    break;
                case CANCELED:
                    if (callback != null) {
                        callback.onCancel();
                    }
                    break;
                case PENDING:
                    break;
                default:
                    if (callback != null) {
                        callback.onError("Sign in failed", new AuthorizationException(
                                AuthorizationException.TYPE_OAUTH_AUTHORIZATION_ERROR, 1000,
                                "access_denied", "The sign in was refused"));
                    }
                    break;
            }
        });
    }

    /** Ends the browser session; the stored tokens stay until the session client is cleared. */
    @Override
    public void signOutOfOkta(Activity activity) {
        mainHandler.post(() -> {
            if (resultCallback != null) {
                resultCallback.onSuccess(AuthorizationStatus.SIGNED_OUT);
            }
        });
    }

    /** Sign-in results do not come back through activity results here. */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
