package com.bradero.connext.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.BiometricAuthenticator;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;
import app.auth.OktaSessionManager;
import biometric.BiometricCallback;
import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.model.event.FFTMResetBiometricsEvent;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.LoginResponse;
import com.bradero.connext.app.model.web.PingResponse;
import com.bradero.connext.web.WebServiceClient;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.util.AuthorizationException;
import app.ui.binding.OktaLoginBinding;
import logging.Logger;
import app.overlay.NotificationOverlayView;
import app.session.ApplicationStateManager;
import app.util.UiUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller for Okta code
 */
public class OktaLoginActivity extends BaseLoginActivity {

    // return codes for checks of biometric login prompt
    enum LoginResult {
        LOGIN_RESULT_SKIP,      // biometric auth is not allowed by the user
        LOGIN_RESULT_MANUAL,    // biometrics unavailable, manual login needed
        LOGIN_RESULT_RETRY,     // no known user for biometric login
        LOGIN_RESULT_SUCCESS    // expectation of a successful login
    }

    /*
     * Data members and constants
     */

    private OktaLoginBinding binding;
    private SessionRealm session = null;                    // saved session realm
    private BiometricAuthenticator biometricAuth;           // biometric helper
    private boolean wasBiometricEnabled;                    // current biometric state (before any update)
    private boolean serverAvailable = false;                // server ping state
    private boolean skipTimeoutCheck = true;                // always skip on startup

    /*
     * Web Client Events
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginResponse response) {
        // A null or unsuccessful response takes the failure branch, which clears the last user and
        // routes back.
        if (response != null && response.isSuccessful) {
            // save the response, store the session, attempt biometric setup
            loginResponse = response;
            session = WebSessionManager.getInstance().createSession(response);

            // update biometric prefs from server
            Boolean oktaClass2 = response.allowClass2Biometrics;
            // Only a value sent by the server overwrites the stored class 2 preference.
            if (oktaClass2 != null) {
                SecureStorage.saveBiometricAllowClass2(this, oktaClass2);
            }

            // check for changed server
            final OktaSettings oktaSettings = response.oktaSettings;
            if (oktaSettings != null) {
                // capture the settings and update later if the server has changed
                if (OktaSettings.oktaSettingsHaveChanged(this, oktaSettings)) {
                    // When the Okta settings changed, stored sessions and biometrics are dropped
                    // and the app routes again after 500 ms. The steps below still run for this
                    // response.
                    ApplicationStateManager.getInstance().clearSessions();
                    hideProgress(OktaLoginActivity.class);

                    Logger.debug("Clearing out user info and biometrics, since Okta settings have changed");

                    if (biometricAuth != null) {
                        biometricAuth.resetBiometrics();
                    }

                    // run on a delay
                    AppUtils.runOnMainDelayed(500, new AppUtils.UiTask() {
                        @Override
                        public void run() {
                            AppUtils.navigateToRouter(OktaLoginActivity.this);
                            // The new settings are saved only inside the delayed task, after the
                            // navigation call.
                            SecureStorage.saveOktaSettings(OktaLoginActivity.this, response.oktaSettings);
                        }
                    });
                }
            }

            // check whether we should continue or store credentials for bio auth
            if (!BiometricAuthenticator.isBiometricAvailable(this)) {
                // no biometric support
                createLoginResult(session);
            }
            else if (SecureStorage.isBiometricAuthDisabled(this)) {
                // user has disabled the flag
                createLoginResult(session);
            }
            else {
                // The forced init re-checks availability. On failure it turns the preference off
                // and clears stored credentials.
                if (initBiometrics(true)) {
                    // An empty last user means the user has not been asked yet, and
                    // storeCredentials asks that question.
                    if (EmptyCheck.isEmptyString(SecureStorage.getLastUser(getApplicationContext()))) {
                        // no stored user, so we first need to ask the user if they want the prompt
                        Logger.info("Attempt to check if user wants biometrics for okta");

                        hideProgress(OktaLoginActivity.class);
                        biometricAuth.storeCredentials(this, response.userId, "", new BiometricCallback() {
                            @Override
                            public void onPositive() {
                                Logger.info("User has chosen to use biometrics for okta");
                                // Every branch, including a declined prompt, ends in
                                // createLoginResult with the new session.
                                createLoginResult(session);
                            }

                            @Override
                            public void onNegative() {
                                // Clearing the last user means the next successful login asks
                                // again.
                                SecureStorage.saveLastUser(OktaLoginActivity.this, null);
                                hideProgress(OktaLoginActivity.class);
                                Logger.info("Okta attempt to ask user to utilize biometrics failed or cancelled");
                                createLoginResult(session);
                            }
                        });
                    }
                    else {
                        // the user is already stored and knows about the prompt
                        Logger.info("Last user is already set for okta, just finish login");
                        hideProgress(OktaLoginActivity.class);
                        createLoginResult(session);
                    }
                }
                else {
                    // biometrics could not be initialized
                    createLoginResult(session);
                }
            }
        }
        else {
            // clear out the last user since login failed
            SecureStorage.saveLastUser(this, null);

            // With no last user, checkBiometricLogin returns LOGIN_RESULT_RETRY until a later
            // login stores one.
            hideProgress(OktaLoginActivity.class);

            // login failed
            dialogManager.showDialog(DialogFactory.createOkDialog(this, R.string.login_error, R.string.login_error_msg_server));

            AppUtils.navigateToRouter(this);
        }
    }

    /**
     * Catch ping to server. Either it is successful or we assume it's off.
     * @param response the response of the ping event.
     */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent (PingResponse response) {

            // Pings can arrive before the layout is ready. The updates below use binding, so such
            // events are dropped and serverAvailable keeps its value.
            if (!isUiReady())
                return;

            // set login state on ping event
            handleOktaState();

            // handleOktaState runs on every ping, whatever the result, so the Okta sign-out and
            // timeout handling also follow a failed ping.
            if (response.isSuccessful) {
                // server available, enable login
                binding.loginWithOktaButton.setEnabled(true);
                binding.loginWithOktaButton.setFocusable(true);
                binding.loginWithOktaButton.getBackground().setTint(getColor(R.color.fftmDarkGreen));
                // promptBiometricAuth returns early while this is false. It starts false, so no
                // prompt appears before the first successful ping.
                serverAvailable = true;
            } else {
                // no server available (or mis-configured), disable login
                binding.loginWithOktaButton.setEnabled(false);
                binding.loginWithOktaButton.setFocusable(false);
                binding.loginWithOktaButton.getBackground().setTint(getColor(R.color.fftmLightGray));
                serverAvailable = false;
                NotificationOverlayView.showMessage(this, "Server unavailable or misconfigured");
            }
        }

    /**
     * Handle a biometric reset request.
     * @param event the reset event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent (FFTMResetBiometricsEvent event) {

        final String lastUser = SecureStorage.getLastUser(this);
        // This is a reference comparison. The branch only affects logging; the reset below depends
        // on the event alone.
        if (event != null && event.originatedFrom == biometricAuth && EmptyCheck.isEmptyString(lastUser)) {
            Logger.info("Biometric Auth Helper originated here");
        }
        else {
            Logger.info("Biometric Auth Helper did NOT originate here");
        }

        // perform the reset here if it was not handled in the Biometric Auth Helper
        if (event != null && event.shouldPerformReset()) {
            // biometricAuth is still null if biometrics were never initialized in this activity.
            if (biometricAuth != null) {
                biometricAuth.reset(true, false);
            }
        }

        binding.getRoot().invalidate();
        binding.getRoot().requestLayout();
    }

    /*
     * Helper Methods
     */

    /**
     * Checks whether a biometric login can be done and prompts for it if so.
     * @param isResume send true to force biometric re-initialization
     * @param isLogin true when started from the login click
     * @return the state or result from the check.
     */
    private LoginResult checkBiometricLogin(boolean isResume, boolean isLogin) {

        // don't bother if bio auth pref is not enabled
        if (!SecureStorage.isBiometricAuthEnabled(this)) {
            Logger.info("User has chosen to not allow biometric auth for okta");
            return LoginResult.LOGIN_RESULT_SKIP;
        }

        // check biometric hardware availability
        if (!BiometricAuthenticator.isBiometricAvailable(this)) {
            Logger.info("No biometric hardware on device available for okta biometric auth");
            // Turning the preference off makes later checks return LOGIN_RESULT_SKIP at the first
            // step instead of repeating the hardware check.
            SecureStorage.saveBiometricAuthEnabled(this, false);
            return LoginResult.LOGIN_RESULT_MANUAL;
        }

        // biometric status check, is the user authenticated and is the keyguard secure
        if (!OktaSessionManager.getInstance().isReadyForBiometricLogin(this)) {
            Logger.info("User not authenticated or keyguard is not secure for biometric auth for okta");
            return LoginResult.LOGIN_RESULT_MANUAL;
        }

        // init the auth helper
        if (!initBiometrics(isResume)) {
            Logger.info("Failed to init biometric auth for okta");
            return LoginResult.LOGIN_RESULT_MANUAL;
        }

        // if we have no active user, we can not authenticate yet
        if (EmptyCheck.isEmptyString(SecureStorage.getLastUser(this))) {
            Logger.info("No known user for biometric auth with Okta");
            // In signIn this result clears all sessions.
            return LoginResult.LOGIN_RESULT_RETRY;
        }

        // after a logout the prompt is skipped once, unless started from the login click
        if (!isLogin && loginForcedByLogout) {
            // loginForcedByLogout is set by the SIGNED_OUT callback. A check from
            // onBiometricResume consumes it once without prompting, while a login click prompts
            // and leaves it set.
            loginForcedByLogout = false;
        }
        else {
            promptBiometricAuth();
        }

        // LOGIN_RESULT_SUCCESS is returned whether the prompt was shown, skipped for the logout
        // flag, or refused by promptBiometricAuth while the server is unavailable.
        return LoginResult.LOGIN_RESULT_SUCCESS;
    }

    /**
     * Handle okta state while we still support our custom biometric auth.
     */
    private void handleOktaState() {

        // Runs on every ping. Branch order matters: a valid web session wins over the Okta flags,
        // and a sign-in in progress wins over signing out.
        if (WebSessionManager.getInstance().isSessionValid()) {
            Logger.notice("Not sure why we are here, the okta user is already authenticated");
            if (!OktaSessionManager.canUseBiometricAuth(OktaLoginActivity.this) && OktaSessionManager.getInstance().isSessionRevoked()) {
                OktaSessionManager.getInstance().signOut(this);
            }
            else {
                Logger.info("Using biometrics for okta or user not signed in");
            }
        }
        else if (OktaSessionManager.getInstance().isSignInInProgress()) {
            Logger.info("Okta callback should be handling sign IN, don't do anything");

            // check later whether the sign in has completed
            scheduleOktaTimeout();
        }
        else if (OktaSessionManager.getInstance().isSigningOut()) {
            Logger.info("Okta callback should be handling sign OUT, don't do anything");

            hideProgress(OktaLoginActivity.class);
        }
        else if (!OktaSessionManager.canUseBiometricAuth(OktaLoginActivity.this) && OktaSessionManager.getInstance().isSessionRevoked()) {
            OktaSessionManager.getInstance().signOut(this);
        }
        else {
            Logger.info("User not authenticated, and not in progress, and not using biometrics for okta");

            // An active Okta session is signed out only when biometrics cannot be used. Otherwise
            // it is kept, and only the revocation and sign-out flags are cleared.
            if (OktaSessionManager.getInstance().hasActiveSession() && !OktaSessionManager.canUseBiometricAuth(OktaLoginActivity.this)) {
                OktaSessionManager.getInstance().signOut(this);
            }
            else {
                Logger.info("User not authenticated or using biometrics, just set to signed out for okta");

                // clear revocation / sign out flags
                OktaSessionManager.getInstance().clearRevocationFlags();
            }
        }
    }

    /**
     * While signing IN, check back later to see if we really actually have a session. If no session and still flagged
     * as signin, then we can assume we've got a real issue.
     */
    private void scheduleOktaTimeout() {
        // ensure state before scheduling the timeout
        if (isDestroyed() || !isUiReady() || !OktaSessionManager.getInstance().isSignInInProgress())
            return;

        // call after 30 seconds to see what's going on
        // Each ping that finds a sign-in in progress schedules another check 30000 ms (30 s)
        // later, so several checks may be pending at once.
        AppUtils.runOnMainDelayed(30000, () -> checkOktaLoginTimeout());
    }

    /**
     * Make a full reset / logout call to clear all sessions.
     */
    private void clearAllSessions() {

        Logger.info("Clearing all session, biometric and okta information");

        // clear the realm DB
        ApplicationStateManager.getInstance().clearSessions();

        // sign out of okta
        if (OktaSessionManager.getInstance().hasActiveSession()) {
            OktaSessionManager.getInstance().signOut(this);
        }
        else {
            OktaSessionManager.getInstance().revokeToken(this);
        }

        // reset all keys
        if (biometricAuth != null) {
            biometricAuth.resetBiometrics();
        }
    }

    /**
     * Helper method to get biometrics up and running.
     * @param force true to force init if needed
     * @return true if initialized and available
     */
    private boolean initBiometrics(boolean force) {
        boolean isInit = false;
        // The helper is created lazily, and a new helper always goes through checkAvailability
        // below.
        if (biometricAuth == null) {
            biometricAuth = new BiometricAuthenticator(this);
            isInit = true;
        }

        // Availability is re-checked when forced, when the helper was just created, or when it
        // last reported unavailable. Example: a second call with force false and an available
        // helper returns true without calling checkAvailability.
        if (force || isInit || !biometricAuth.isAvailable()) {
            Logger.info("Biometric authentication: initializing");
            boolean initialized = biometricAuth.checkAvailability();
            if (!initialized) {
                Logger.info("Biometric authentication: Initialization error: %s", biometricAuth.getErrorMessage());

                // skip biometrics for app cycle
                SecureStorage.saveBiometricAuthEnabled(this, false);
                // With the preference now off, later checkBiometricLogin calls stop at their first
                // check and return LOGIN_RESULT_SKIP.
                BiometricAuthenticator.clearStoredCredentials(this, false);
                return false;
            }
            // return true if biometric is available
            return biometricAuth.isAvailable();
        }

        Logger.info("Biometric authentication: Skipping re-initialization");
        return true;
    }

    private void checkOktaLoginTimeout() {

        // Only startOktaSignIn sets this to false, and every ResultCallback outcome sets it back
        // to true, so the check acts only on a sign-in started here that got no callback in time.
        if (skipTimeoutCheck) {
            Logger.info("Ignoring login check for okta");
            return;
        }

        Logger.info("Checking to see if we had timeout on Okta login");

        // Progress is hidden on every check that gets past the skip flag, even when the user is
        // authenticated.
        hideProgress(OktaLoginActivity.class);
        if (!OktaSessionManager.getInstance().isAuthenticated()) {
            if (OktaSessionManager.getInstance().isSignInInProgress()) {
                NotificationOverlayView.showMessage(this, "Okta login failed");
                // Clearing the in-progress flag stops later pings from scheduling more timeout
                // checks through handleOktaState.
                OktaSessionManager.getInstance().clearSignInInProgress();
            }

            Logger.warn("Okta login failed, never received callback from okta");
        }
    }

    /*
    Click handlers
    */

    private void onToggleClick(View view) {
        toggleBiometrics();
    }

    private void onLoginClick(View view) {
        signIn();
    }


    /*
     * Biometric Events
     */

    /**
     * Runs the biometric check, pings the server and signs out or in again if the biometric setting changed.
     */
    public void toggleBiometrics() {

        // check the state
        wasBiometricEnabled = SecureStorage.isBiometricAuthEnabled(this);

        // ensure biometrics
        runBiometricCheck(new BiometricCallback() {
            @Override
            public void onPositive() {
                // force a ping to get update on state
                WebServiceClient.getInstance().pingServer(true);

                // runBiometricCheck may change the preference, so it is compared with the value
                // captured before the check. Nothing happens when the two match.
                boolean isEnabled = SecureStorage.isBiometricAuthEnabled(OktaLoginActivity.this);
                if (isEnabled != wasBiometricEnabled) {
                    // Disabling signs out of Okta. Enabling calls onSignedOut rather than starting
                    // a sign-in.
                    if (!isEnabled) {
                        // user wants to disable, so sign out
                        OktaSessionManager.getInstance().signOut(OktaLoginActivity.this);
                    }
                    else {
                        // tell okta stuff that it is activated again
                        OktaSessionManager.getInstance().onSignedOut(OktaLoginActivity.this);
                    }
                }
            }

            // A failed check does nothing: no ping and no change to the sign-in state.
            @Override
            public void onNegative() {
            }
        });

    }

    /**
     * Attempts to sign in. An authenticated okta user goes through the biometric login, refreshing
     * an expired token first; otherwise the okta sign in flow is started.
     */
    public void signIn() {

        if (OktaSessionManager.getInstance().isAuthenticated()) {
            // if we are authed, we have an access token. If we have an expired token, we should refresh.
            // once we have a fresh token, we can make a registration call to exchange for a VNA token

            if (!BiometricAuthenticator.isBiometricAvailable(this)) {
                // An authenticated Okta user goes through biometrics only. Without hardware the
                // attempt stops with a message, and the Okta sign-in flow is not started.
                Logger.notice("Unable to sign in, assuming sign out has not completed for Okta (no hardware for biometrics)");

                NotificationOverlayView.showMessageWithDetail(this, "Error attempting to login", "Biometrics currently unavailable. Try again later.");
                return;
            }
            try {
                if (OktaSessionManager.getInstance().isTokenExpired()) {
                    Logger.info("Token is expired for okta");
                    // Refreshing first means the biometric check runs with a fresh token. A failed
                    // refresh falls back to the full Okta sign-in.
                    OktaSessionManager.getInstance().refreshSessionToken(new BiometricCallback() {
                        @Override
                        public void onPositive() {

                            if (OktaSessionManager.getInstance().isReadyForBiometricLogin(OktaLoginActivity.this)) {
                                showProgress(OktaLoginActivity.class, R.string.logging_in);

                                LoginResult result = checkBiometricLogin(false, true);
                                // RETRY and SKIP clear all sessions, and MANUAL keeps the Okta
                                // session. SUCCESS leaves the progress shown for the prompt
                                // callbacks.
                                switch (result) {
                                    case LOGIN_RESULT_RETRY:
                                        hideProgress(OktaLoginActivity.class);
                                        clearAllSessions();
                                        break;
                                    case LOGIN_RESULT_MANUAL:
                                        hideProgress(OktaLoginActivity.class);
                                        break;
                                    case LOGIN_RESULT_SKIP:
                                        hideProgress(OktaLoginActivity.class);
                                        clearAllSessions();
                                        break;
                                    case LOGIN_RESULT_SUCCESS:
                                        // processing in other callbacks
                                        break;
                                }
                            }
                            else {
                                // no biometric support
                                clearAllSessions();
                            }
                        }

                        @Override
                        public void onNegative() {
                            Logger.info("Refresh token failed for okta, try to sign in again");
                            hideProgress(OktaLoginActivity.class);
                            OktaLoginActivity.this.startOktaSignIn();
                        }
                    });

                } else {

                    // Without an expired token the check runs at once. When
                    // isReadyForBiometricLogin is false, this branch neither prompts nor starts a
                    // sign-in.
                    Logger.info("access token for okta is not expired");
                    // if the token is not expired we can do an immediate login

                    if (OktaSessionManager.getInstance().isReadyForBiometricLogin(OktaLoginActivity.this)) {
                        showProgress(OktaLoginActivity.class, R.string.logging_in);

                        LoginResult result = checkBiometricLogin(false, true);
                        switch (result) {
                            case LOGIN_RESULT_RETRY:
                                // clear out session since we don't have a biometric session
                                hideProgress(OktaLoginActivity.class);
                                clearAllSessions();

                                break;
                            case LOGIN_RESULT_MANUAL:
                                hideProgress(OktaLoginActivity.class);
                                break;
                            case LOGIN_RESULT_SKIP:
                                hideProgress(OktaLoginActivity.class);
                                clearAllSessions();
                                break;
                            case LOGIN_RESULT_SUCCESS:
                                // processing in other callbacks
                                break;
                        }

                    }
                }
            } catch (AuthorizationException e) {
                // Any AuthorizationException from the calls above clears all sessions.
                Logger.warn("Caught okta exception: %s", e.error);

                clearAllSessions();
                NotificationOverlayView.showMessage(this, "Authorization failed for Okta");
            }

        } else {

            Logger.info("We need to sign in");

            startOktaSignIn();
        }
    }

    /*
    Layout constraints
     */

    @Override
    protected boolean supportsBiometrics() {
        return true;
    }

    /*
     * Setup
     */

    @Override
    protected void onBiometricResume() {
        // isResume true forces biometric re-initialization. Any prompt is shown inside
        // checkBiometricLogin, so no result needs more handling here.
        LoginResult result = checkBiometricLogin(true, false);
        switch (result) {
            case LOGIN_RESULT_RETRY:
                break;
            case LOGIN_RESULT_MANUAL:
                break;
            case LOGIN_RESULT_SKIP:
                break;
            case LOGIN_RESULT_SUCCESS:
                // processing in other callbacks
                break;
        }
    }

    @Override
    protected void onCreateLayout() {
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = OktaLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadBackgroundImage();

        binding.settingsText.setOnClickListener(this::onToggleClick);
        binding.loginWithOktaButton.setOnClickListener(this::onLoginClick);
    }

    /*
    Lifecycle
     */

    /**
     * Handle the swap after authenticated with biometrics, otherwise pass the result on to okta.
     * @param requestCode the result request for the sign in process.
     * @param resultCode the resultant code.
     * @param data data passed back from the call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first for every result. A 1003 result that is not RESULT_OK falls through to
        // the Okta client like any other request code.
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the request code of the biometric login
        if(requestCode == 1003 && resultCode == RESULT_OK) {
            // user used face / finger print to reauthenticate, so we can finalize the exchange
            Logger.info("Request for Okta biometric login was received");

            OktaSessionManager.getInstance().onBeforeSignIn(this);
            swapOktaForVnaToken();
        }
        else if (OktaSessionManager.getInstance().getWebAuthClient() != null) {
            // pass along the result to okta
            Logger.info("Passing along okta activity result");
            OktaSessionManager.getInstance().getWebAuthClient().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Okta is initialized here with this activity's result callback, before the session query
        // below.
        super.onCreate(savedInstanceState);

        // setup okta if needed
        OktaSessionManager.getInstance().initialize(this, createResultCallback());

        if (OktaSessionManager.getInstance().hasActiveSession()) {
            Logger.info("Session is authenticated for okta");
        }
        else {
            Logger.info("Session is not authenticated for okta");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("Destroying okta login activity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("Pausing okta login activity");

        if (biometricAuth != null) {
            // Dismissed so no prompt stays open while the activity is paused.
            biometricAuth.dismissDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("Resuming okta login activity");

        loadBackgroundImage();
        refreshLayout();
        checkDownloadState();

        // update UI elements
        refreshState(false, true); // settings and spinner
        // The spinner follows the Okta flags, so returning from the sign-in flow still shows
        // logging in or logging out while one is pending.
        updateProgressMessage();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("Stopped okta login activity");
    }

    @Override
    protected void onLoginFailed() {

    }

    /*
    Implementation
     */

    @Override
    protected void refreshLayout() {
        // The top margin is 50 dp in portrait or on tablets, and 20 dp on phones in landscape. The
        // cast requires the header's layout params to be FrameLayout.LayoutParams.
        if (UiUtils.isPortrait(getResources()) || UiUtils.isTablet(this)) {
            ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) binding.loginHeader.getLayoutParams();
            params.setMargins(params.getMarginStart(), UiUtils.dpToPxApp(50), params.getMarginEnd(), 0);
        }
        else {
            ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) binding.loginHeader.getLayoutParams();
            params.setMargins(params.getMarginStart(), UiUtils.dpToPxApp(20), params.getMarginEnd(), 0);
        }
    }


    /**
     * Shows the biometric prompt when the server is available. On success the okta token is refreshed
     * if needed and swapped for a VNA token.
     */
    private void promptBiometricAuth() {
        // Returns without showing the prompt until a ping has succeeded.
        if (!serverAvailable) {
            Logger.info("Not ok to show biometric login for okta at this time, server may not be configured properly");
            return;
        }

        biometricAuth.showPrompt(this, null, new BiometricAuthenticator.DecryptCallback() {
            @Override
            public void onError(String errorMessage, Throwable throwable) {
                Logger.warn("Failed to authenticate with biometrics for okta");

                hideProgress(OktaLoginActivity.class);
            }

            @Override
            public void onSuccess(String password) {
                Logger.info("Authenticated with biometrics for Okta");

                // After a successful prompt nothing more happens unless Okta still reports an
                // authenticated user. The decrypted password is not used.
                if (OktaSessionManager.getInstance().isAuthenticated()) {
                    try {
                        if (OktaSessionManager.getInstance().isTokenExpired()) {
                            Logger.info("Token is expired for okta");

                            showProgress(OktaLoginActivity.class, R.string.logging_in);
                            OktaSessionManager.getInstance().refreshSessionToken(new BiometricCallback() {
                                @Override
                                public void onPositive() {
                                    hideProgress(OktaLoginActivity.class);
                                    boolean result = swapOktaForVnaToken();
                                    if (result) {
                                        Logger.debug("Swapped access token for Okta with VNA token");
                                    }
                                    else {
                                        Logger.notice("Unable to swap for Okta, clear out biometrics");
                                    }
                                }

                                @Override
                                public void onNegative() {
                                    Logger.info("Refresh token for okta failed, force a sign in");

                                    hideProgress(OktaLoginActivity.class);
                                    OktaLoginActivity.this.startOktaSignIn();
                                }
                            });

                        }
                        else {
                            boolean result = swapOktaForVnaToken();
                            if (result) {
                                Logger.debug("Swapped access token for Okta with VNA token");
                            }
                            else {
                                Logger.notice("Unable to swap for Okta, clear out biometrics");
                            }
                        }
                    }
                    catch (AuthorizationException e) {
                        Logger.warn("Caught okta exception: %s", e.error);
                        OktaSessionManager.getInstance().resetSession(OktaLoginActivity.this);

                        NotificationOverlayView.showMessage(OktaLoginActivity.this, "Authorization exception for Okta");
                    }
                }
            }
        });
    }

    /**
     * Make sure we have an active session. If successful, the resultcallback handles the pass through.
     */
    private void startOktaSignIn() {
        // This arms checkOktaLoginTimeout for this attempt, and each ResultCallback outcome sets
        // the flag back to true.
        showProgress(OktaLoginActivity.class, R.string.logging_in);
        // get access token
        skipTimeoutCheck = false;
        OktaSessionManager.getInstance().signIn(OktaLoginActivity.this);
    }

    /**
     * Swaps the okta tokens of the active session for a VNA session.
     * @return true if a swap was created.
     */
    private boolean swapOktaForVnaToken() {
        Logger.info("swapping okta auth for VNA auth");

        try {
            // get token for the auth we just did
            SessionClient sessionClient = OktaSessionManager.getInstance().getActiveSessionClient();
            // With no active session client the result is false, and no progress is shown.
            if (sessionClient != null) {
                Tokens tokens = sessionClient.getTokens();
                String oktaToken = tokens.getAccessToken();
                String userName = tokens.getIdToken();

                showProgress(OktaLoginActivity.class, R.string.logging_in);
                Logger.info("Calling register for okta");
                WebSessionManager.getInstance().registerForOkta(oktaToken, userName);
                // true means registerForOkta was called, not that the login succeeded.
                return true;
            } else {
                Logger.info("No session client for okta, unable to swap");
                return false;
            }
        } catch (AuthorizationException e) {
            Logger.warn("Okta authorization exception: %s", e.errorDescription);
            return false;
        }
    }

    /**
     * Showing the message when in progress, otherwise remove it.
     */
    private void updateProgressMessage() {
        // A sign-in in progress takes priority over signing out when both flags are set.
        if (OktaSessionManager.getInstance().isSignInInProgress()) {
            showProgress(OktaLoginActivity.class, R.string.logging_in);
        }
        else if (OktaSessionManager.getInstance().isSigningOut()) {
            showProgress(OktaLoginActivity.class, R.string.logging_out);
        }
        else {
            hideProgress(OktaLoginActivity.class);
        }
    }

    /*
    Callbacks
     */

    private ResultCallback createResultCallback() {

        return new ResultCallback<AuthorizationStatus, AuthorizationException>() {

            @Override
            public void onSuccess(@NonNull AuthorizationStatus status) {
                // Every outcome sets skipTimeoutCheck back to true, so pending timeout checks stay
                // silent.
                skipTimeoutCheck = true;

                Logger.info("Completed authorization for Okta");
                OktaSessionManager.getInstance().clearSignInInProgress();
                OktaSessionManager.getInstance().clearSigningOut();

                if (status == AuthorizationStatus.AUTHORIZED) {
                    Logger.info("Okta user has been authorized successfully");

                    OktaSessionManager.getInstance().markSessionRevoked();

                    // do swap
                    swapOktaForVnaToken();
                } else if (status == AuthorizationStatus.SIGNED_OUT) {
                    hideProgress(OktaLoginActivity.class);

                    // clear revocation / sign out flags
                    OktaSessionManager.getInstance().clearRevocationFlags();

                    // destroyed the VNA session
                    Logger.info("Okta user has been signed out, clearing session");
                    // After the reset, the logout flag below makes the next check from
                    // onBiometricResume skip the prompt once. A login click still prompts.
                    OktaSessionManager.getInstance().resetSession(OktaLoginActivity.this);

                    // don't auto-trigger biometrics
                    loginForcedByLogout = true;
                } else {
                    Logger.info("Okta callback with status: %s", status.toString());
                }
            }

            @Override
            public void onCancel() {
                skipTimeoutCheck = true;

                hideProgress(OktaLoginActivity.class);

                OktaSessionManager.getInstance().clearSignInInProgress();
                OktaSessionManager.getInstance().clearSigningOut();

                Logger.debug("Cancelled authentication for okta");
                // A cancel keeps any active Okta session and resets nothing.
                if (OktaSessionManager.getInstance().hasActiveSession()) {

                    try {
                        SessionClient sessionClient = OktaSessionManager.getInstance().getActiveSessionClient();
                        Tokens tokens = sessionClient.getTokens();

                        // only log whether a token exists, never the token itself
                        Logger.info("Okta has access token: %s", tokens.getAccessToken() != null);

                    } catch (AuthorizationException e) {
                        Logger.warn("Failed to get okta access token");
                    }
                }
            }

            @Override
            public void onError(String msg, AuthorizationException exception) {
                skipTimeoutCheck = true;

                hideProgress(OktaLoginActivity.class);
                Logger.error(exception, "Okta Error: %s", msg);

                // A failed sign-out returns here before the in-progress flags are cleared, and
                // routing restarts with the Okta settings cleared.
                if (OktaSessionManager.getInstance().isSigningOut()) {
                    // sign out failed, clear out the Okta settings
                    SecureStorage.clearOktaSettings(OktaLoginActivity.this);
                    AppUtils.navigateToRouter(OktaLoginActivity.this);
                    return;
                }

                OktaSessionManager.getInstance().clearSignInInProgress();
                OktaSessionManager.getInstance().clearSigningOut();

                int errorCode = exception.code;

                // clear revocation / sign out flags and the session
                OktaSessionManager.getInstance().clearRevocationFlags();
                OktaSessionManager.getInstance().resetSession(OktaLoginActivity.this);
            }
        };

    }

}
