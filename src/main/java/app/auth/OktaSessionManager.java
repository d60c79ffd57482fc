/*
 * Holds the app's single Okta sign-in state: the web auth client from OktaClientFactory, its
 * session client, and flags for sign-in, sign-out and revocation. initialize must run first,
 * because it fetches the client, caches its session client and registers the caller's result
 * callback. signIn and signOut then hand control to the library, and their results arrive through
 * that callback. Token refresh reports back through a BiometricCallback. A revocation that reaches
 * the library, or that fails while reading tokens, ends in resetSession. The flags are plain
 * fields with no locking and change only through this class's methods.
 */
package app.auth;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

import com.okta.oidc.AuthenticationPayload;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.util.AuthorizationException;

import biometric.BiometricCallback;

import logging.Logger;

import static app.auth.EmptyCheck.isNotEmptyString;

public class OktaSessionManager {
    /**
     * getInstance creates this on the first call without any locking.
     */
    private static OktaSessionManager instance;

    /**
     * Cached in initialize and used by refreshSessionToken and revokeToken; the other methods ask
     * webAuthClient for its session client each time instead.
     */
    private SessionClient sessionClient;
    private WebAuthClient webAuthClient;

    private boolean configured = false;
    /**
     * Set by signIn and cleared only by clearSignInInProgress; while it stays true, every further
     * signIn call is ignored.
     */
    private boolean signInInProgress = false;
    private boolean signingOut = false;
    private boolean sessionRevoked = false;

    private OktaSessionManager() {
        // use the getInstance to access this singleton
    }

    /**
     * True when the keyguard is secured by a PIN, pattern or password; isReadyForBiometricLogin
     * requires this.
     */
    private boolean isDeviceSecure(Activity activity) {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * Needs both the biometric setting, which reads as true when never saved, and a stored last
     * user; getLastUser returns an empty string when none is stored.
     */
    public static boolean canUseBiometricAuth(Context context) {
        return SecureStorage.isBiometricAuthEnabled(context) &&
                isNotEmptyString(SecureStorage.getLastUser(context));
    }

    public static OktaSessionManager getInstance() {
        if (instance == null) {
            instance = new OktaSessionManager();
        }
        return instance;
    }

    /**
     * Does nothing until initialize has set a client.
     */
    public void clearSession() {
        final SessionClient activeSessionClient = getActiveSessionClient();
        if (activeSessionClient != null) {
            Logger.info("Session was cleared for okta");
            activeSessionClient.clear();
        }
    }

    /**
     * Clears the library session, stores null as the last user (the value canUseBiometricAuth
     * checks), then runs the sign-out hook.
     */
    public void resetSession(final Activity activity) {
        clearSession();
        SecureStorage.saveLastUser(activity, null);
        onSignedOut(activity);
    }

    public SessionClient getActiveSessionClient() {
        return webAuthClient != null ? webAuthClient.getSessionClient() :
                null;
    }

    public WebAuthClient getWebAuthClient() {
        return webAuthClient;
    }

    public void initialize(final Activity activity, ResultCallback callback) {
        // TODO: Need to handle errors... if we can't config then we can't use the session client
        this.webAuthClient = OktaClientFactory.getWebAuthClient(activity);
        // Requires saved Okta settings, because the factory returns null without them and its
        // result is used directly here.
        this.sessionClient = webAuthClient.getSessionClient();

        // The library delivers sign-in and sign-out results to this callback, so it must be
        // registered before signIn or signOut is called.
        webAuthClient.registerCallback(callback, activity);
    }

    public boolean isTokenExpired() throws AuthorizationException {
        SessionClient sessionClient = getActiveSessionClient();
        // Without a client the token counts as expired; an AuthorizationException from getTokens
        // goes to the caller.
        return sessionClient != null ? sessionClient.getTokens().isAccessTokenExpired() : true;
    }

    public boolean isSignInInProgress() {
        return signInInProgress;
    }

    public boolean isAuthenticated() {
        return webAuthClient != null && webAuthClient.getSessionClient().isAuthenticated();
    }

    public boolean hasActiveSession() {
        SessionClient sessionClient = getActiveSessionClient();
        if (sessionClient != null) {
            return sessionClient.isAuthenticated();
        }

        return false;
    }

    public boolean isSigningOut() {
        return signingOut;
    }

    public boolean isSessionRevoked() {
        return sessionRevoked;
    }

    public void onBeforeSignIn(Activity activity) {

    }

    public void onSignedOut(final Activity activity) {

    }

    public void refreshSessionToken(final BiometricCallback callback) {
        // Runs asynchronously on the session client cached by initialize. Success calls onPositive
        // and any error calls onNegative; with a null callback the result is only logged.
        sessionClient.refreshToken(new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshed((Tokens) result);
            }

            public void refreshed(Tokens token) {
                Logger.debug("Okta Token refreshed successfully");

                if (callback != null) {
                    callback.onPositive();
                }
            }

            @Override
            public void onError(String error, Exception exception) {
                failed(error, (AuthorizationException) exception);
            }

            public void failed(String error, AuthorizationException exception) {
                Logger.error("Okta Failed to refresh token");

                if (callback != null) {
                    callback.onNegative();
                }
            }
        });
    }

    public void revokeToken(final Activity activity) {
        if (sessionClient == null) {
            Logger.debug("Unable to revoke okta token, we don't have a valid session");
            return;
        }

        try {
            Tokens tokens = sessionClient.getTokens();
            // Only a refresh token is revoked. When there is none, nothing is sent and the local
            // session is left as it is.
            if (tokens != null && tokens.getRefreshToken() != null) {
                sessionClient.revokeToken(tokens.getRefreshToken(), new RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        revoked((Boolean) result);
                    }

                    public void revoked(Boolean result) {
                        Logger.debug("Successfully revoked Okta token");
                        resetSession(activity);
                    }

                    @Override
                    public void onError(String error, Exception exception) {
                        failed(error, (AuthorizationException) exception);
                    }

                    // Failure resets the session just as success does, so the local sign-out
                    // happens even when the server rejects the revocation.
                    public void failed(String error, AuthorizationException exception) {
                        Logger.exception(exception, "Error on attempt to revoke Okta token");
                        resetSession(activity);
                    }
                });
            } else {
                Logger.debug("We don't have a valid refresh token to revoke for Okta");
            }
        } catch (AuthorizationException ex) {
            Logger.exception(ex, "Authorization error on attempt to revoke Okta token");
            // Reading the tokens threw, so the local session is reset in the same way as after a
            // failed revocation.
            resetSession(activity);
        }
    }

    public void clearSignInInProgress() {
        this.signInInProgress = false;
    }

    public void clearSigningOut() {
        this.signingOut = false;
    }

    public void markSessionRevoked() {
        this.sessionRevoked = true;
    }

    /**
     * Clears both sign-out flags together; signInInProgress has its own clear method.
     */
    public void clearRevocationFlags() {
        this.sessionRevoked = false;
        this.signingOut = false;
    }

    public boolean isReadyForBiometricLogin(Activity activity) {
        // ready for biometric login if the session is authenticated and the device is secure
        return isAuthenticated() &&
                isDeviceSecure(activity);
    }

    public void signIn(final Activity activity) {
        // A call made while a sign-in is running, or before initialize, is only logged. The flag
        // is raised before webAuthClient.signIn and stays set until clearSignInInProgress is
        // called.
        if (webAuthClient != null && !signInInProgress) {
            onBeforeSignIn(activity);

            signInInProgress = true;
            Logger.debug("Attempting to sign in to Okta");
            AuthenticationPayload payload = new AuthenticationPayload.Builder().build();

            // this will be captured by the callback when registered above
            // and is key to the sign in process
            webAuthClient.signIn(activity, payload);
        } else {
            Logger.debug("Okta sign in already in progress, or cannot be accessed");
        }
    }

    public void signOut(final Activity activity) {
        // signingOut is raised only when a session client exists. Without one, the library
        // sign-out still runs if a client is present, but the flag stays false.
        if (getActiveSessionClient() != null) {

            Logger.debug("Signing out of okta session");
            signingOut = true;

            webAuthClient.signOutOfOkta(activity);
        } else {
            Logger.debug("No need to sign out of okta we don't have a session");

            if (webAuthClient != null) {
                webAuthClient.signOutOfOkta(activity);
            }
        }
    }
}
