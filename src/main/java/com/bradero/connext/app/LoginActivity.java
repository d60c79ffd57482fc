/*
 * Runs the login screen, where a user signs in with a username and password or with stored
 * biometric credentials. attemptLogin validates the fields, locks them in and calls beginSession,
 * and the results come back as EventBus events. A successful PingResponse sends the login call,
 * and a LoginResponse builds the session, may offer biometric enrolment and then requests server
 * info. The biometric path runs resumeBiometricLogin, then initBiometrics, then
 * loginWithBiometrics, which logs in with the saved username and the password the helper returns.
 * The saved last user in SecureStorage is shared state: it drives the remember checkbox, the
 * username field lock and the biometric button.
 */
package com.bradero.connext.app;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.BiometricAuthenticator;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;
import app.callback.AuthCallback;
import biometric.BiometricCallback;
import app.listener.KeyboardCallback;
import app.overlay.NotificationOverlayView;
import app.session.ApplicationStateManager;
import app.ui.binding.LoginActivityBinding;
import app.util.StringUtils;
import app.util.UiUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.model.event.FFTMResetBiometricsEvent;
import com.bradero.connext.app.model.event.FFTMimeActionEvent;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.LoginResponse;
import com.bradero.connext.app.model.web.PingResponse;
import com.bradero.connext.app.view.FFTMSimpleFieldView;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class LoginActivity extends BaseLoginActivity implements KeyboardCallback {

    /**
     * Inflated in setupContentView; every view access in this class goes through it.
     */
    private LoginActivityBinding binding;

    /**
     * Created lazily by initBiometrics. setupContentView calls initBiometrics(true), so the helper
     * exists once the content view is set up.
     */
    private BiometricAuthenticator biometricHelper;
    /**
     * Written only by updateBiometricIcon, which setupContentView calls before the login handlers
     * read this flag; it is false until then.
     */
    private boolean biometricAvailable;

    /**
     * Set from each successful LoginResponse and captured by the enrolment callbacks, which run
     * later.
     */
    private SessionRealm session = null;

    /**
     * Runs on the main thread because attemptLogin reads and changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMimeActionEvent event) {
        // Only the GO action starts a login; every other action is ignored here.
        if(event.action == EditorInfo.IME_ACTION_GO){
            attemptLogin();
        }
    }

    /**
     * Called when a PingResponse is posted to the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PingResponse response) {
        // When the base class's canHandleResponse returns false, the response is dropped without
        // dismissing progress or showing a dialog.
        if (!canHandleResponse())
            return;

        if(response.isSuccessful){
            // Sends the login call with the current field values; its result arrives at the
            // LoginResponse handler below.
            WebSessionManager.getInstance().login(binding.usernameField.getFieldValue(), binding.passwordField.getFieldValue());
        } else {
            dismissProgress(LoginActivity.class);
            dialogManager.showDialog(DialogFactory.createOkDialog(this,
                    R.string.login_error,
                    R.string.error_msg_vna_connect));
        }
    }

    /**
     * Called when a LoginResponse is posted to the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LoginResponse response) {

        // A null response is treated like a failed one. Clearing the saved last user means
        // restoreSavedUsername leaves the username field editable on the next launch.
        if (response == null || !response.isSuccessful) {
            SecureStorage.saveLastUser(this, null);
            dismissProgress(LoginActivity.class);
            dialogManager.showDialog(DialogFactory.createOkDialog(this,
                    R.string.login_error,
                    R.string.login_error_msg_server));
            binding.passwordField.clearField(true);
            return;
        }

        loginResponse = response;

        session = WebSessionManager.getInstance().createSession(response);

        // The flag is a nullable Boolean, so when the server omits it the previously stored value
        // is kept.
        final Boolean allowClass2Biometrics = response.allowClass2Biometrics;
        if (allowClass2Biometrics != null) {
            SecureStorage.saveBiometricAllowClass2(this, allowClass2Biometrics);
        }

        final OktaSettings oktaSettings = response.oktaSettings;
        // After a settings change the method clears sessions, wipes the user and biometric data,
        // and returns without requesting server info.
        if(oktaSettings != null && OktaSettings.oktaSettingsHaveChanged(this, oktaSettings)){
            ApplicationStateManager.getInstance().clearSessions();

            Timber.i("Clearing out user info and biometrics, since Okta settings have changed");
            biometricHelper.reset(true, true);

            // The new settings are saved only inside this task, which runs after 500 ms, so until
            // it runs oktaSettingsHaveChanged still reports a change.
            AppUtils.runOnMainDelayed(500, new AppUtils.UiTask() {
                @Override
                public void run() {
                    AppUtils.navigateToRouter(LoginActivity.this);
                    SecureStorage.saveOktaSettings(LoginActivity.this, response.oktaSettings);
                }
            });
            return;
        }

        // Every branch ends in requestServerInfo(session, false). Only the enrolment branch waits for
        // the user before doing so.
        if (biometricAvailable) {
            if (SecureStorage.isBiometricAuthDisabled(this)) {
                WebSessionManager.getInstance().requestServerInfo(session, false);
            } else if (BiometricAuthenticator.hasStoredCredentials(this)) {
                WebSessionManager.getInstance().requestServerInfo(session, false);
            } else if (!initBiometrics(true)) {
                WebSessionManager.getInstance().requestServerInfo(session, false);
            } else {
                // Ask the user to opt in to biometric login
                SecureStorage.saveLastUser(this, response.userId);
                biometricHelper.enableBiometrics(this, response.userId, binding.passwordField.getStringValue(), new BiometricCallback() {
                    @Override
                    public void onPositive() {
                        // The helper is cancelled before the session starts. onNegative starts the
                        // session without cancelling.
                        biometricHelper.dismissDialog();
                        WebSessionManager.getInstance().requestServerInfo(session, false);
                    }

                    @Override
                    public void onNegative() {
                        WebSessionManager.getInstance().requestServerInfo(session, false);
                    }
                });
            }
        } else {
            WebSessionManager.getInstance().requestServerInfo(session, false);
        }
    }

    /**
     * Called when a FFTMResetBiometricsEvent is posted to the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final FFTMResetBiometricsEvent event) {
        // Read before any reset below runs, so the check uses the user saved when the event
        // arrived.
        final String username = SecureStorage.getLastUser(this);
        // The identity comparison matches only events posted by this activity's own helper.
        // Unchecking the box calls onBiometricToggled(false), which clears stored credentials,
        // unlocks the username field and hides the button.
        if (event != null && event.originatedFrom == biometricHelper && !EmptyCheck.isEmptyString(username)) {
            Timber.d("Biometric Auth Helper originated here");
            binding.rememberUserCheckBox.setChecked(false);
        } else {
            Timber.d("Biometric Auth Helper did NOT originate here");
        }

        if (event != null && event.shouldPerformReset()) {
            // Null-checked because the event can arrive before initBiometrics has created the
            // helper.
            if (biometricHelper != null)
                biometricHelper.reset(true, true);
        }

        // Afterwards the button visibility is recomputed and a redraw and relayout are forced, so
        // the changed state shows at once.
        updateBiometricIcon();
        binding.getRoot().invalidate();
        binding.getRoot().requestLayout();
    }

    @Override
    public void onKeyboardVisibilityChanged(final boolean visible) {
        // On hide, the button is not simply shown again; updateBiometricIcon decides, so it stays
        // hidden when biometrics or stored credentials are missing.
        if (visible) {
            binding.fingerprintLoginButton.setVisibility(View.GONE);
        } else {
            updateBiometricIcon();
        }
    }

    /**
     * Validates the entered username and password and starts the login request.
     */
    private void attemptLogin() {
        // The keyboard is hidden first, so the error dialog or the progress UI is not drawn
        // underneath it.
        UiUtils.hideKeyboard(this);

        if (!hasRequiredFields()) {
            dialogManager.showDialog(DialogFactory.createOkDialog(this,
                    R.string.login_error,
                    R.string.login_error_msg_validate));
            binding.passwordField.clearField(true);
            return;
        }

        // Saved username differs from the entered one
        final String username = SecureStorage.getLastUser(this);
        // The names are compared ignoring case, so "Ann" and "ann" keep the biometric data, while
        // a different user resets it before the new login.
        if (EmptyCheck.isNotEmptyString(username)) {
            if (!username.equalsIgnoreCase(binding.usernameField.getFieldValue())) {
                biometricHelper.resetBiometrics();
            }
        }

        // Progress shown here is dismissed by the failure branches of the response handlers above.
        showProgress(LoginActivity.class, R.string.logging_in);
        WebSessionManager.getInstance().beginSession(binding.usernameField.getFieldValue(), binding.passwordField.getFieldValue());
    }

    @Override
    protected boolean isLoginScreen() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any open biometric prompt is dismissed when the screen pauses; the null check covers a
        // pause before the helper exists.
        if (biometricHelper != null)
            biometricHelper.dismissDialog();
    }

    /**
     * Tries biometric login when the screen is activated.
     */
    @Override
    protected void onActivated() {
        // Passes forcePromptCheck = true to force re-checking availability and allowSkip = false,
        // so the first activation after a logout does not prompt on its own.
        resumeBiometricLogin(true, false);
    }

    /**
     * Returns early unless biometrics is available, usable and holds stored credentials. For
     * example, after a logout loginForcedByLogout is true: onActivated clears the flag without
     * prompting, and the next activation prompts. A button tap passes allowSkip = true, so it
     * prompts at once and leaves the flag unchanged.
     */
    private void resumeBiometricLogin(final boolean forcePromptCheck, final boolean allowSkip) {
        if(!biometricAvailable){
            return;
        }

        if (!initBiometrics(forcePromptCheck)) {
            return;
        }

        if (!BiometricAuthenticator.hasStoredCredentials(this)) {
            return;
        }
        if (allowSkip || !loginForcedByLogout){
            loginWithBiometrics();
        } else {
            loginForcedByLogout = false;
        }
    }

    /**
     * Initializes the biometric helper if needed.
     *
     * @param checkPrompts True to re-check the state even if already initialized
     * @return True if biometrics can be used
     */
    private boolean initBiometrics(final boolean checkPrompts) {
        // Tracks whether the helper was created in this call, because a new helper must always be
        // checked.
        boolean firstInit = false;
        if (biometricHelper == null) {
            firstInit = true;

            biometricHelper = new BiometricAuthenticator(this);
        }

        Timber.d("Biometric authentication: initializing");

        // The shortcut applies only when no check is forced, the helper already existed and it
        // still reports itself available; otherwise checkAvailability runs again.
        if (!checkPrompts && !firstInit && biometricHelper.isAvailable()) {
            Timber.d("Biometric authentication: Skipping re-initialization");
            return true;
        }

        // On failure, biometric login is turned off completely: the button is hidden, the enabled
        // flag is saved as false and the stored credentials are cleared.
        final boolean success = biometricHelper.checkAvailability();
        if (!success) {
            Timber.d("Biometric authentication: Initialization error: %s", biometricHelper.getErrorMessage());

            // Hide the biometric button and disable biometrics
            binding.fingerprintLoginButton.setVisibility(View.GONE);
            SecureStorage.saveBiometricAuthEnabled(this, false);
            BiometricAuthenticator.clearStoredCredentials(this, false);

            return false;
        }

        // Check if biometrics is in a usable state
        return biometricHelper.isAvailable();
    }

    @Override
    protected void setupContentView() {
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = LoginActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Auto-populate with previous value
        restoreSavedUsername();

        // Load Logo
        loadBackgroundImage();

        // Load user input boxes
        loadUsernameIcon();
        loadPasswordIcon();

        // Sets biometricAvailable before initBiometrics and the login handlers read it.
        updateBiometricIcon();

        binding.fingerprintLoginButton.setOnClickListener(view -> onBiometricClick(view));

        binding.settingsText.setOnClickListener(view -> onHelpClick(view));

        binding.rememberUserCheckBox.setOnCheckedChangeListener((this::onBiometricToggled));

        binding.loginButton.setOnClickListener(view -> onLoginClick(view));

        // Listen for keyboard visibility changes
        UiUtils.addKeyboardVisibilityListener(this, this);

        // Creates the helper and runs the first availability check, so later code can use
        // biometricHelper.
        initBiometrics(true);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // finish() only schedules closing the activity; the rest of onResume still runs.
        if(OktaSettings.shouldUseOkta(this)){
            finish();
        }

        // Load Logo
        loadBackgroundImage();

        refreshLayout();

        resetUiFlags();

        setLoading(false);
    }

    private void loadPasswordIcon(){
        // Loaded as a Bitmap and scaled to 35 x 35 dp, converted to pixels. The cast in
        // onResourceReady relies on that.
        Glide.with(this)
                .asBitmap()
                .load(R.drawable.icon_password)
                .apply((new RequestOptions().fitCenter()))
                .into(new CustomTarget(UiUtils.dpToPxApp(35), UiUtils.dpToPxApp(35)) {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        setIcon(((Bitmap) resource), transition);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    public void setIcon(Bitmap bitmap, Transition transition) {
                        binding.passwordField.setFieldIcon(new BitmapDrawable(binding.passwordField.getResources(), bitmap), true);
                    }
                });

        // The password field is index 1, after the username field at index 0, and it is masked
        // through the PASSWORD field type.
        binding.passwordField
                .setHint(StringUtils.getString(R.string.password))
                .setFieldIndex(1)
                .setFieldType(FFTMSimpleFieldView.FieldType.PASSWORD)
                .setColor(R.color.fftmDarkGreen)
                .finishSetup();
    }

    private void loadUsernameIcon(){
        Glide.with(this)
                .asBitmap()
                .load(R.drawable.icon_user)
                .apply((new RequestOptions().fitCenter()))
                .into(new CustomTarget(UiUtils.dpToPxApp(32), UiUtils.dpToPxApp(32)) {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        setIcon(((Bitmap) resource), transition);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }

                    public void setIcon(Bitmap bitmap, Transition transition) {
                        binding.usernameField.setFieldIcon(new BitmapDrawable(binding.usernameField.getResources(), bitmap), true);
                    }
                });

        // Same setup as the password icon, but the icon is 32 x 32 dp and the field is index 0 of
        // EMAIL type.
        binding.usernameField
                .setHint(StringUtils.getString(R.string.username))
                .setFieldIndex(0)
                .setFieldType(FFTMSimpleFieldView.FieldType.EMAIL)
                .setColor(R.color.fftmDarkGreen);
    }

    @Override
    protected void onLoginFailed() {
        binding.passwordField.clearField(true);
    }

    protected boolean hasRequiredFields() {
        // The empty-value checks short-circuit, so validate(true) runs only on fields that have
        // values.
        return !TextUtils.isEmpty(binding.usernameField.getFieldValue()) &&
                !TextUtils.isEmpty(binding.passwordField.getFieldValue()) &&
                binding.usernameField.validate(true) &&
                binding.passwordField.validate(true);
    }

    @Override
    protected void refreshLayout() {
        // Tablets and landscape phones get a 50 dp top margin, portrait phones 20 dp. The existing
        // layout params object is changed in place.
        if (UiUtils.isTablet(this) || !UiUtils.isPortrait(getResources())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.loginContentWrapper.getLayoutParams();
            layoutParams.setMargins(layoutParams.getMarginStart(), UiUtils.dpToPxApp(50),
                    layoutParams.getMarginEnd(), 0);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.loginContentWrapper.getLayoutParams();
            layoutParams.setMargins(layoutParams.getMarginStart(), UiUtils.dpToPxApp(20),
                    layoutParams.getMarginEnd(), 0);
        }
    }

    /*
     * BUTTON CALLBACKS
     */
    private void onBiometricClick(final View view) {
        startBiometricFlow();
    }

    void startBiometricFlow() {
        resumeBiometricLogin(false, true);
    }

    public void hideBiometricIconIfUnavailable() {
        // When the help flow reports a positive result, the biometric button is hidden if no
        // credentials are stored. A negative result changes nothing.
        showHelp(new BiometricCallback() {
            @Override
            public void onPositive() {
                if (!BiometricAuthenticator.hasStoredCredentials(LoginActivity.this)) {
                    binding.fingerprintLoginButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNegative() {
                // Nothing to do here
            }
        });
    }

    public BiometricAuthenticator getBiometricHelper() {
        return biometricHelper;
    }

    private void onHelpClick(final View view) {
        hideBiometricIconIfUnavailable();
    }

    private void loginWithBiometrics() {
        // Authenticates against the saved last user; the same name is used for the login call on
        // success.
        biometricHelper.authenticate(this, SecureStorage.getLastUser(this), new AuthCallback() {
            @Override
            public void onFailure(final String message) {
                if (message != null) {
                    Timber.d("Biometric authentication: Login failed with message: %s", message);

                    // A message containing "[13]" is only logged, with no overlay. "[7]" and
                    // "[11]" get detailed texts, and any other or null message gets the generic
                    // text.
                    if (message.contains("[13]"))
                        return;

                    if (message.contains("[7]"))
                        NotificationOverlayView.showMessageWithDetail(LoginActivity.this,
                                "Biometric authentication failed",
                                "Too many failed attempts. Try again later.");
                    else if (message.contains("[11]"))
                        NotificationOverlayView.showMessageWithDetail(LoginActivity.this,
                                "Biometric authentication failed",
                                "Biometrics currently unavailable. Try again later.");
                    else {
                        NotificationOverlayView.showMessage(LoginActivity.this, "Biometric authentication failed");
                    }
                } else {
                    NotificationOverlayView.showMessage(LoginActivity.this, "Biometric authentication failed");
                }
            }

            @Override
            public void onSuccess(final String password) {
                // An empty or missing password means the prompt produced nothing usable, so no
                // login is attempted.
                if (EmptyCheck.isEmptyString(password)) {
                    Timber.d("Biometric authentication: No password provided, assume skipped");
                    return;
                }

                // Log in with the saved username and the returned password
                biometricHelper.dismissDialog();
                showProgress(LoginActivity.class, R.string.logging_in);
                WebSessionManager.getInstance().login(SecureStorage.getLastUser(LoginActivity.this), password);
            }
        });
    }

    private void onLoginClick(final View view) {
        submitLogin();
    }

    public void submitLogin(){
        attemptLogin();
    }

    /**
     * Turning the box on with an empty username unchecks it again; that re-enters this method with
     * on = false, which clears stored credentials and hides the button.
     */
    public void onBiometricToggled(final CompoundButton button, final boolean on) {
        if (on) {
            String username = binding.usernameField.getFieldValue();
            if (EmptyCheck.isEmptyString(username)) {
                Timber.d("Skipping invalid username");
                binding.rememberUserCheckBox.setChecked(false);
                return;
            }

            // With InputType.TYPE_NULL and the field disabled, the username cannot be edited while
            // it is remembered.
            binding.usernameField.setEnabled(false);
            binding.usernameField.getEditText().setInputType(InputType.TYPE_NULL);
            if(EmptyCheck.isNotEmptyString(username)){
                SecureStorage.saveLastUser(this, username);
            }
        } else {
            binding.usernameField.setEnabled(true);
            // Restores normal text input: no suggestions, sentence capitalisation.
            binding.usernameField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Unchecking also clears stored credentials, so biometric login stays off until the
            // user enrolls again.
            BiometricAuthenticator.clearStoredCredentials(this, true);
            binding.fingerprintLoginButton.setVisibility(View.GONE);
        }
    }

    /**
     * restoreSavedUsername
     * Restore the username saved for biometric login
     */
    private void restoreSavedUsername() {
        final String savedUsername = SecureStorage.getLastUser(this);
        // Only a non-empty saved name is restored; otherwise the field and checkbox keep their
        // defaults.
        if (EmptyCheck.isNotEmptyString(savedUsername)) {
            binding.usernameField.setFieldValue(savedUsername);
            binding.rememberUserCheckBox.setChecked(true);
            binding.usernameField.setEnabled(false);
            TextView editText = binding.usernameField.getEditText();
            Objects.requireNonNull(editText);
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * updateBiometricIcon
     * Shows or hides the biometric login button
     */
    private void updateBiometricIcon() {
        // The flag is assigned inside the condition, so it is refreshed on every call. The &&
        // short-circuit checks stored credentials only when biometrics is available.
        if ((biometricAvailable = BiometricAuthenticator.isBiometricAvailable(this)) && BiometricAuthenticator.hasStoredCredentials(this)) {
            binding.fingerprintLoginButton.setVisibility(View.VISIBLE);
        } else {
            binding.fingerprintLoginButton.setVisibility(View.GONE);
        }
    }

}
