package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.DialogHelper;
import com.bradero.connext.app.LoginActivity;
import com.bradero.connext.app.OktaLoginActivity;
import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.model.event.FFTMLogoutEvent;
import com.bradero.connext.app.model.event.FFTMNetworkAvailabilityEvent;
import com.bradero.connext.app.model.event.FFTMProgressStoppedEvent;
import com.bradero.connext.app.model.event.FFTMWorklistRefreshRequestEvent;
import com.bradero.connext.app.model.realm.UserSettingsRealm;
import com.bradero.connext.barcode.BarcodeScannerActivity;
import com.bradero.connext.web.WebServiceClient;
import com.bradero.connext.web.WebSessionManager;
import com.evernote.android.state.StateSaver;
import com.fujifilmusa.medical.connext.R;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.auth.AppUtils;
import app.auth.BiometricAuthenticator;
import app.auth.DialogFactory;
import app.auth.SecureStorage;
import app.config.AppConstants;
import app.listener.BarcodeScanListener;
import app.overlay.LoginServerSettingsView;
import app.overlay.NoNetworkView;
import app.overlay.SortOptionsView;
import app.overlay.TouchInterceptView;
import app.search.SessionHolder;
import app.util.DialogStack;
import app.util.RealmUtils;
import biometric.BiometricCallback;
import logging.Logger;

/**
 * Base of every screen. onCreate restores the @State fields, creates the screen's dialog stack,
 * registers the screen for events (until onDestroy) and then runs the hooks in this order:
 * handleIntent, readIntentExtras, initData, onPrepare, initState, setupWindow, beforeInitViews,
 * the layout hooks setupContentView, onCreateLayout, setupLayout, setupViews, initLayout,
 * initialize, setupNavigation and initViews (a screen overrides the one that calls
 * setContentView), then setupMenu, initListeners, handleNewIntent and onDataReady. A new intent
 * runs handleIntent and handleNewIntent again. After each resume, onActivated runs, and
 * onBiometricResume when the screen supportsBiometrics.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code of the barcode scanner; its result is handled in onActivityResult.
     */
    private static final int REQUEST_BARCODE_SCAN = 1002;

    /**
     * The screen's dialog stack. The four fields hold the same stack; screens use different names
     * for it.
     */
    protected DialogStack dialogStack;
    protected DialogStack dialogManager;
    protected DialogStack dialogQueue;
    protected DialogStack dialogPresenter;

    /**
     * Set once the layout hooks have run in onCreate, cleared in onDestroy.
     */
    private boolean uiReady = false;
    /**
     * True between onResume and onPause.
     */
    private boolean active = false;
    /**
     * True between onStart and onStop.
     */
    private boolean screenVisible = false;

    /**
     * The loading overlay while it is shown, otherwise null.
     */
    private TouchInterceptView loadingView = null;

    //region Hooks

    protected void handleIntent(Intent intent) {
    }

    protected void readIntentExtras(Intent intent) {
    }

    protected void initData() {
    }

    protected void onPrepare() {
    }

    protected void initState() {
    }

    protected void setupWindow() {
    }

    protected void beforeInitViews() {
    }

    protected void setupContentView() {
    }

    protected void onCreateLayout() {
    }

    protected void setupLayout() {
    }

    protected void setupViews() {
    }

    protected void initLayout() {
    }

    protected void initialize() {
    }

    protected void setupNavigation() {
    }

    protected void initViews() {
    }

    protected void setupMenu() {
    }

    protected void initListeners() {
    }

    protected void handleNewIntent(Intent intent) {
    }

    protected void onDataReady() {
    }

    /**
     * Runs after every resume.
     */
    protected void onActivated() {
    }

    /**
     * Runs after every resume of a screen that supportsBiometrics.
     */
    protected void onBiometricResume() {
    }

    protected boolean supportsBiometrics() {
        return false;
    }

    /**
     * Called after the login settings were saved; reset is true when biometric login was turned
     * off there.
     */
    protected void onBiometricStateChanged(boolean reset) {
    }

    /**
     * Continues a screen once showServerSetup has saved a configured server.
     */
    protected void startSessionCheck() {
    }

    /**
     * Continues a screen once showServerConfiguration has saved a configured server.
     */
    protected void checkLaunchState() {
    }

    /**
     * Continues a screen once openSettings has saved a configured server.
     */
    protected void onInitData() {
    }

    /**
     * Login screens stay where they are when the session is logged out.
     */
    protected boolean isLoginScreen() {
        return false;
    }

    /**
     * Launch screens run without a user session, so a logout does not close them either.
     */
    protected boolean isLaunchActivity() {
        return false;
    }

    //endregion

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);

        dialogStack = new DialogStack(this);
        dialogManager = dialogStack;
        dialogQueue = dialogStack;
        dialogPresenter = dialogStack;
        DialogHelper.setDialogStack(dialogStack);

        EventBus.getDefault().register(this);

        // Intent data is read before the layout, so the layout hooks can use it.
        Intent intent = getIntent();
        handleIntent(intent);
        readIntentExtras(intent);
        initData();
        onPrepare();
        initState();

        setupWindow();
        beforeInitViews();
        setupContentView();
        onCreateLayout();
        setupLayout();
        setupViews();
        initLayout();
        initialize();
        setupNavigation();
        initViews();

        // Views exist from here on.
        setupMenu();
        initListeners();
        uiReady = true;

        handleNewIntent(intent);
        onDataReady();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        handleNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        screenVisible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Dialogs shown through DialogHelper go to the screen in front.
        DialogHelper.setDialogStack(dialogStack);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isFinishing()) {
            return;
        }
        onActivated();
        if (supportsBiometrics()) {
            onBiometricResume();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        screenVisible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        uiReady = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    /**
     * A scanned barcode is decoded by the server; the decoded value arrives as an
     * FFTMBarcodeDecodedEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BARCODE_SCAN && resultCode == RESULT_OK && data != null) {
            String barcode = data.getStringExtra("fftm_intent_barcode_scanner_result");
            if (barcode != null && !barcode.isEmpty()) {
                Logger.debug("Decoding scanned barcode");
                WebSessionManager.getInstance().decodeBarcode(SessionHolder.getInstance().getOrgName(), barcode);
            }
        }
    }

    //endregion

    //region Events

    /**
     * The screen in front opens the login screen with the logout flag; every other screen of the
     * session closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMLogoutEvent event) {
        if (isLoginScreen() || isLaunchActivity()) {
            return;
        }

        if (isScreenVisible()) {
            // The stop is not reported as an event: the worklist would refresh for the ended
            // session.
            dialogStack.stopProgress(getClass());

            Class<?> loginClass = OktaSettings.shouldUseOkta(this) ? OktaLoginActivity.class : LoginActivity.class;
            Intent intent = new Intent(this, loginClass);
            intent.putExtra("fftm_intent_login_forced_by_logout", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Shows or hides the no-network banner added by initCommonViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMNetworkAvailabilityEvent event) {
        NoNetworkView banner = findViewById(R.id.fftmNoNetworkView);
        if (banner == null) {
            return;
        }
        if (event.isNetworkAvailable) {
            if (banner.isVisible()) {
                banner.hide();
            }
        } else if (!banner.isVisible()) {
            banner.show();
        }
    }

    //endregion

    //region State

    public boolean isActive() {
        return active;
    }

    public boolean isUiReady() {
        return uiReady && !isDestroyed();
    }

    public boolean isScreenVisible() {
        return screenVisible;
    }

    public boolean canHandleResponse() {
        return isActive() && !isFinishing();
    }

    /**
     * Re-reads the screen's state: without a configured server the server setup is offered when
     * showSettings is set; with one the server is pinged, and the answer arrives as a PingResponse.
     * resetProgress drops a progress dialog still shown.
     */
    public void refreshState(boolean showSettings, boolean resetProgress) {
        if (resetProgress) {
            dialogStack.stopProgress(getClass());
        }
        if (SecureStorage.isServerConfigured(this)) {
            WebSessionManager.getInstance().pingServer();
        } else if (showSettings) {
            showServerSetup(false);
        }
    }

    /**
     * Restores the window's default system UI flags.
     */
    public void resetUiFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    //endregion

    //region Layout

    /**
     * The screen's base layout (the FFTMLayout of its layout), or the content frame when the
     * layout has none. Overlays are added on top of it.
     */
    public ViewGroup getRootLayout() {
        ViewGroup root = findViewById(R.id.fftmBaseLayout);
        if (root == null) {
            root = getContentRoot();
        }
        return root;
    }

    /**
     * The content frame that holds the view given to setContentView.
     */
    public ViewGroup getContentRoot() {
        return findViewById(android.R.id.content);
    }

    /**
     * The view given to setContentView, or null before it is set.
     */
    public View getContentView() {
        ViewGroup content = getContentRoot();
        if (content == null || content.getChildCount() == 0) {
            return null;
        }
        return content.getChildAt(0);
    }

    /**
     * The focused view, or the window's decor view when nothing has focus.
     */
    public View getCurrentFocusView() {
        View focused = getCurrentFocus();
        return focused != null ? focused : getWindow().getDecorView();
    }

    /**
     * Adds the views every screen can show to the root layout: the no-network banner, shown when
     * the last network event reported no network.
     */
    protected void initCommonViews() {
        if (findViewById(R.id.fftmNoNetworkView) != null) {
            return;
        }
        NoNetworkView banner = new NoNetworkView(this);
        banner.setVisibility(View.GONE);
        getRootLayout().addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FFTMNetworkAvailabilityEvent last = EventBus.getDefault().getStickyEvent(FFTMNetworkAvailabilityEvent.class);
        if (last != null) {
            onMessageEvent(last);
        }
    }

    /**
     * Makes the layout's toolbar the action bar, when the layout has one.
     */
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * The toolbar's navigation button goes back, when the layout has a toolbar.
     */
    protected void bindToolbarListeners() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }

    //endregion

    //region Progress and loading

    /**
     * Shows a progress dialog for cls unless other dialogs are queued; returns whether it was
     * shown.
     */
    public boolean showProgressFor(Class<?> cls, int messageResId) {
        return dialogStack.showProgress(cls, messageResId, false);
    }

    public void showProgress(Class<?> cls, int messageResId) {
        showProgressFor(cls, messageResId);
    }

    public void showProgressDialog(Class<?> cls, int messageResId) {
        showProgressFor(cls, messageResId);
    }

    /**
     * With showProgressBar the dialog has a bar up to progressMax, moved by updateProgress.
     */
    public void showProgressDialog(Class<?> cls, int messageResId, boolean showProgressBar, int progressMax) {
        dialogStack.showProgressDialog(cls, messageResId, false, showProgressBar, progressMax);
    }

    public void showLoading(Class<?> cls, int messageResId) {
        showProgressFor(cls, messageResId);
    }

    public void updateProgress(int progress) {
        dialogStack.setProgress(progress);
    }

    /**
     * Stops the progress dialog and reports the stop as an FFTMProgressStoppedEvent for cls.
     */
    public void hideProgress(Class<?> cls) {
        dialogStack.stopProgress(cls);
        EventBus.getDefault().post(new FFTMProgressStoppedEvent(this, cls));
    }

    public void hideProgressDialog(Class<?> cls) {
        hideProgress(cls);
    }

    public void dismissProgress(Class<?> cls) {
        hideProgress(cls);
    }

    public void hideLoading(Class<?> cls) {
        hideProgress(cls);
    }

    /**
     * Covers the screen with the loading overlay, showing the message, until hideLoadingMessage.
     */
    public void showLoadingMessage(Class<?> cls, int messageResId) {
        Logger.debug("Showing loading message for: %s", cls.getSimpleName());
        TouchInterceptView overlay = showLoadingOverlay();
        overlay.getBinding().progressMessageTextView.setText(messageResId);
        overlay.getBinding().progressMessageTextView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingMessage(Class<?> cls) {
        Logger.debug("Hiding loading message for: %s", cls.getSimpleName());
        setLoading(false);
    }

    /**
     * Shows the loading overlay without a message, or removes it.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            TouchInterceptView overlay = showLoadingOverlay();
            overlay.getBinding().progressMessageTextView.setVisibility(View.GONE);
        } else if (loadingView != null) {
            ViewGroup parent = (ViewGroup) loadingView.getParent();
            if (parent != null) {
                parent.removeView(loadingView);
            }
            loadingView = null;
        }
    }

    private TouchInterceptView showLoadingOverlay() {
        if (loadingView == null) {
            loadingView = new TouchInterceptView(this);
            getRootLayout().addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return loadingView;
    }

    //endregion

    //region Dialogs

    public DialogStack getDialogStack() {
        return dialogStack;
    }

    public DialogStack getDialogManager() {
        return dialogStack;
    }

    public DialogStack getDialogs() {
        return dialogStack;
    }

    /**
     * A delayed dialog is shown 250 ms later.
     */
    public void showDialog(MaterialDialog.Builder builder, boolean delayed) {
        if (delayed) {
            dialogStack.showDialogDelayed(builder);
        } else {
            dialogStack.showDialog(builder);
        }
    }

    /**
     * The options only: the server fields and the biometric option are hidden.
     */
    public void showSettings() {
        showSettingsDialog(false, true, null);
    }

    /**
     * Server and options. Without cancelable the dialog is closed only by its buttons. Once a
     * configured server is saved, startSessionCheck continues the screen.
     */
    public void showServerSetup(boolean cancelable) {
        showSettingsDialog(true, cancelable, this::startSessionCheck);
    }

    /**
     * Like showServerSetup; checkLaunchState continues the screen.
     */
    public void showServerConfiguration(boolean cancelable) {
        showSettingsDialog(true, cancelable, this::checkLaunchState);
    }

    /**
     * The server fields are shown only while no server is configured; onInitData continues the
     * screen once one is.
     */
    public void openSettings(boolean cancelable) {
        showSettingsDialog(!SecureStorage.isServerConfigured(this), cancelable, this::onInitData);
    }

    /**
     * The login settings: server, options and biometric login. Saving calls onPositive (after
     * onBiometricStateChanged), cancelling onNegative.
     */
    public void showHelp(BiometricCallback callback) {
        showLoginSettings(callback);
    }

    /**
     * Lets the user turn biometric login on or off in the login settings. Biometric login stays
     * off when the device cannot use it.
     */
    public void runBiometricCheck(BiometricCallback callback) {
        showLoginSettings(callback);
    }

    /**
     * Primary and secondary worklist sort. A changed choice is stored in the user's settings and
     * the worklist is asked to sort again. The callback, if any, hears the button chosen.
     */
    public void showWorklistOptions(BiometricCallback callback) {
        UserSettingsRealm settings = AppUtils.getCurrentUserSettings();
        SortOptionsView view = new SortOptionsView(this, settings.realmGet$worklistSortByPrimary(),
                settings.realmGet$worklistSortBySecondary());

        MaterialDialog.Builder builder = DialogFactory.createViewCancelDialog(this, view, R.string.worklist_options,
                R.string.save, new BiometricCallback() {
                    @Override
                    public void onPositive() {
                        String primary = getSortKey(view.getPrimarySortSelection());
                        String secondary = getSortKey(view.getSecondarySortSelection());

                        if (settings.haveSortOptionsChanged(primary, secondary)) {
                            settings.realmSet$worklistSortByPrimary(primary);
                            settings.realmSet$worklistSortBySecondary(secondary);
                            RealmUtils.executeTransaction(realm -> realm.copyToRealmOrUpdate(settings));

                            EventBus.getDefault().post(new FFTMWorklistRefreshRequestEvent(BaseActivity.this, true, false));
                        }
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        Logger.debug("Worklist options not applied, user canceled");
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }
                });
        builder.canceledOnTouchOutside(false);
        dialogStack.showDialog(builder);
    }

    /**
     * The sort key at the position of the displayed value.
     */
    private String getSortKey(Object selection) {
        int position = Arrays.asList(AppUtils.getWorklistSortValues()).indexOf(String.valueOf(selection));
        return AppUtils.getWorklistSortKey(this, position);
    }

    private LoginServerSettingsView createSettingsView() {
        return new LoginServerSettingsView(this,
                SecureStorage.getServerAddress(this),
                SecureStorage.getServerPort(this),
                SecureStorage.isSecureAccessEnabled(this),
                SecureStorage.isAddHeaderToImage(this),
                SecureStorage.isPhotoLibraryAllowed(this),
                SecureStorage.isBiometricAuthEnabled(this),
                SecureStorage.isEncounterWorkflowEnabled(this),
                SecureStorage.getWorklistSearchLimit(this));
    }

    /**
     * The settings outside the login screens: biometric login is left to the login settings.
     */
    private void showSettingsDialog(boolean serverFields, boolean cancelable, Runnable onConfigured) {
        LoginServerSettingsView view = createSettingsView();
        view.setServerFieldsVisible(serverFields);
        view.hideExtras();

        MaterialDialog.Builder builder = DialogFactory.createViewCancelDialog(this, view, R.string.settings, R.string.save,
                new BiometricCallback() {
                    @Override
                    public void onPositive() {
                        saveSettings(view);
                        if (onConfigured != null && SecureStorage.isServerConfigured(BaseActivity.this)) {
                            onConfigured.run();
                        }
                    }

                    @Override
                    public void onNegative() {
                        Logger.debug("Settings not saved, user canceled");
                    }
                });
        builder.cancelable(cancelable);
        builder.canceledOnTouchOutside(cancelable);
        dialogStack.showDialogWithSoftInput(builder, serverFields);
    }

    private void showLoginSettings(BiometricCallback callback) {
        LoginServerSettingsView view = createSettingsView();

        MaterialDialog.Builder builder = DialogFactory.createViewCancelDialog(this, view, R.string.settings, R.string.save,
                new BiometricCallback() {
                    @Override
                    public void onPositive() {
                        saveSettings(view);

                        boolean enabled = view.isBiometricChecked()
                                && BiometricAuthenticator.isBiometricAvailable(BaseActivity.this);
                        SecureStorage.saveBiometricAuthEnabled(BaseActivity.this, enabled);
                        if (!enabled) {
                            BiometricAuthenticator.clearStoredCredentials(BaseActivity.this, true);
                        }
                        onBiometricStateChanged(!enabled);

                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }
                });
        dialogStack.showDialogWithSoftInput(builder, true);
    }

    /**
     * Stores what the settings view shows; the web interface is rebuilt for the server saved.
     */
    private void saveSettings(LoginServerSettingsView view) {
        SecureStorage.saveServerAddress(this, view.getServerAddress());
        SecureStorage.saveServerPort(this, view.getServerPort());
        SecureStorage.saveSecureAccess(this, view.isSslEnabled());
        SecureStorage.saveHeaderOnImage(this, view.isOptionDChecked());
        SecureStorage.savePhotoLibraryAllowed(this, view.isOptionBChecked());
        SecureStorage.saveEncounterWorkflow(this, view.isOptionEChecked());
        // The view reports -1 when it offers no search limit; the stored limit is kept then.
        if (view.getWorklistSearchLimit() > 0) {
            SecureStorage.saveWorklistSearchLimit(this, view.getWorklistSearchLimit());
        }

        WebServiceClient.getInstance().initWebInterface();
    }

    //endregion

    //region Navigation

    /**
     * Brings this screen back to the front when it is a screen of the given class that is
     * currently covered, for example by a browser sign-in.
     */
    public void navigateTo(Class<?> activityClass) {
        if (!activityClass.isInstance(this) || isScreenVisible()) {
            return;
        }
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Returns to the existing screen of the given class, closing the screens above it.
     */
    public void returnToActivity(Class<? extends Activity> activityClass) {
        if (activityClass.isInstance(this) && isScreenVisible()) {
            return;
        }
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void launchBarcodeScanner() {
        startActivityForResult(new Intent(this, BarcodeScannerActivity.class), REQUEST_BARCODE_SCAN);
    }

    public void startBarcodeScan() {
        launchBarcodeScanner();
    }

    /**
     * Passes an action of the screen's header to the screen's action handler.
     */
    public void handleEncounterAction(AppConstants.EncounterAction action) {
        if (this instanceof BarcodeScanListener) {
            ((BarcodeScanListener) this).handleAction(action);
        } else {
            Logger.warn("Screen does not handle encounter action: %s", action.toString());
        }
    }

    //endregion
}
