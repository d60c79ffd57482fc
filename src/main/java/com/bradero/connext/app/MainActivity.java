/*
 * Hosts the main screen, where a navigation drawer swaps either a worklist fragment or a patient
 * search fragment into the single flContent container. The fragment last shown is recorded in
 * lastFragmentTag, which survives recreation through the state saver, and restoreFragment shows it
 * again on create and on every resume. Event bus subscribers pass encounter, upload and cleanup
 * events to an EncounterLauncher, and a completed patient search switches the tag back to the
 * worklist. The drawer header shows the session's user and organization and, when the user has
 * more than one organization, a switcher that resets the worklist cache, updates the session and
 * restarts the activity. restoreFragment dereferences binding, so setupNavigation must have run
 * before onCreate and onResume reach it.
 */
package com.bradero.connext.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.state.State;
import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.event.FFTMCleanupCompleteEvent;
import com.bradero.connext.app.model.event.FFTMEncounterActionEvent;
import com.bradero.connext.app.model.event.FFTMPatientSearchEvent;
import com.bradero.connext.app.model.event.FFTMUploadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMUploadFailedEvent;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.common.view.FFTMDrawerToggle;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.web.WebSessionManager;
import com.bradero.connext.worklist.WorklistCache;
import com.bradero.connext.worklist.WorklistMultiFragment;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.navigation.NavigationView;
import com.joanzapata.iconify.IconDrawable;

import app.ui.BaseActivity;

import app.config.AppConfig;

import app.ui.binding.MainActivityBinding;
import app.ui.binding.NavigationHeaderBinding;

import com.afollestad.materialdialogs.MaterialDialog;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;
import app.auth.IconFactory;

import java.util.ArrayList;
import java.util.List;

import biometric.BiometricDialogs;

import logging.Logger;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.search.PatientSearchFragment;

import app.session.EncounterLauncher;

import app.util.RealmUtils;
import app.util.UiUtils;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    // State
    @State String lastFragmentTag = null;
    /**
     * Receives this activity on every call, and handles encounter actions, upload and cleanup
     * results, message launches and the session check on its behalf.
     */
    EncounterLauncher eventHandler = new EncounterLauncher();
    private MainActivityBinding binding;
    /**
     * Cleared on every onResume and set only through setResumed, so hasResumed reports only what
     * callers set since the last resume.
     */
    private boolean resumed;
    /**
     * Holds the dialog queue tag of the organization picker. While it is empty a new dialog is
     * queued. Once it is set, later requests are queued under that same tag instead of opening a
     * second picker.
     */
    private String orgPickerToken = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMEncounterActionEvent event) {
        // Encounter actions that arrive while the screen is not visible are dropped, not deferred,
        // so they are lost if nothing posts them again.
        if (isScreenVisible()) {
            eventHandler.onEncounterAction(this, event);
        } else {
            // If it cannot answer it is not in focus, do nothing
            Logger.debug("Screen is not visible, skipping Encounter Action Event");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMUploadCompleteEvent event) {
        eventHandler.onUploadComplete(this, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMUploadFailedEvent event) {
        eventHandler.onUploadFailed(this, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMCleanupCompleteEvent event) {
        eventHandler.onCleanupComplete(this, event);
    }

    /**
     * POSTING delivery runs this on whatever thread posted the event, which may not be the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(FFTMPatientSearchEvent event) {
        // Delivered on the posting thread
        if (event.eventType == FFTMPatientSearchEvent.PatientSearchEventType.PATIENT_SEARCH_COMPLETED) {
            // The tag is set at once so the next restoreFragment shows the worklist. The fragment
            // removal itself is handed to the main thread through AppUtils.runOnMain.
            lastFragmentTag = "WorklistFragment";
            AppUtils.runOnMain(() -> removePatientSearchFragment());
        }
    }

    /**
     * Reuses a fragment already registered under the tag, or creates one otherwise, then replaces
     * whatever is in flContent. Tagging the replace lets the next lookup find the same instance.
     */
    private void showPatientSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();

        String searchFragmentTag = "PatientSearchFragment";
        Fragment searchFragment = fm.findFragmentByTag(searchFragmentTag);
        if (searchFragment == null) {
            Logger.debug("Creating new PatientSearchFragment couldn't find tag");
            try {
                searchFragment = PatientSearchFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If creating the fragment threw, the container and lastFragmentTag are both left
        // unchanged.
        if (searchFragment != null) {
            fm.beginTransaction().replace(R.id.flContent, searchFragment, searchFragmentTag).commit();
            lastFragmentTag = "PatientSearchFragment";
        }
    }

    private void showWorklistFragment() {
        FragmentManager fm = getSupportFragmentManager();

        String worklistFragmentTag = "WorklistFragment";
        Fragment worklistFragment = fm.findFragmentByTag(worklistFragmentTag);
        if (worklistFragment == null) {
            Logger.debug("Creating new worklist fragment couldn't find tag");
            try {
                worklistFragment = WorklistMultiFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (worklistFragment != null) {
            fm.beginTransaction().replace(R.id.flContent, worklistFragment, worklistFragmentTag).commit();
            lastFragmentTag = "WorklistFragment";
        }
    }

    /**
     * Chooses the screen from lastFragmentTag. For example, after a rotation with the tag
     * "PatientSearchFragment", the search screen is shown and menu item 1 is checked. A null tag
     * shows the worklist and checks item 0. The fixed indices assume the worklist and search
     * entries are the first two menu items.
     */
    private void restoreFragment() {
        MenuItem menuItem;

        if (lastFragmentTag != null && lastFragmentTag.equals("PatientSearchFragment")) {
            Logger.debug("Restoring patient search fragment with matching tag");

            showPatientSearchFragment();
            menuItem = binding.navigationView.getMenu().getItem(1);
            binding.navigationView.setCheckedItem(R.id.nav_patient_search);
        } else {
            Logger.debug("Instantiating worklist fragment with or without tag");

            showWorklistFragment();
            menuItem = binding.navigationView.getMenu().getItem(0);
            binding.navigationView.setCheckedItem(R.id.nav_my_worklist);
        }

        menuItem.setChecked(true);
    }

    /**
     * Action view clicks do not reach onOptionsItemSelected by themselves, so this forwards the
     * item to it to handle like a normal menu selection.
     */
    private void onWorklistOptionsClick(MenuItem menuItem, View view) {
        onOptionsItemSelected(menuItem);
    }

    private void onScanBarcodeClick(MenuItem menuItem, View view) {
        onOptionsItemSelected(menuItem);
    }

    /**
     * Removes the visible fragment only when it is a PatientSearchFragment. It does not add the
     * worklist, which appears the next time restoreFragment runs with the tag set by the caller.
     */
    private void removePatientSearchFragment() {
        Fragment fragment = UiUtils.findVisibleFragment(this);

        // Only the patient search fragment is removed
        if (fragment instanceof PatientSearchFragment) {
            Logger.debug("Removing patient search fragment");
            // commitAllowingStateLoss lets the removal go through even when it runs after the
            // activity's state has been saved, such as from the posted search completion event.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    // Organization Picker Event Listeners
    private static void addOrganization(List organizations, OrganizationRealm organizationRealm) {
        organizations.add(new Organization(organizationRealm));
    }
    /**
     * Converts each realm record to an Organization before passing the list on. Every element must
     * be an OrganizationRealm, or the cast fails.
     */
    private void onOrganizationSwitchClick(List organizationRealms, View v) {
        List organizations = new ArrayList();
        organizationRealms.forEach(organizationRealm -> addOrganization(organizations, (OrganizationRealm) organizationRealm));

        switchOrganization(organizations);
    }

    /**
     * Hands the message text to EncounterLauncher.launchEncounter rather than showing it here.
     */
    public void showMessage(String message) {
        eventHandler.launchEncounter(this, message);
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setLastFragmentTag(String tag) {
        lastFragmentTag = tag;
    }

    /**
     * Lets other code mark the activity as resumed. onResume only ever clears this flag.
     */
    public void setResumed(boolean state) {
        resumed = state;
    }

    /**
     * Branches on the size of the list. Null or empty ends the session, one organization only
     * logs, and two or more are sorted in place and offered in a dialog. For example, a list of
     * three organizations is sorted and then shown.
     */
    public void switchOrganization(List limitedSubset) {
        if (limitedSubset == null || limitedSubset.size() == 0) {
            // There must be an organization
            Logger.warn("Forced a logout, we must have an organization to proceed");
            WebSessionManager.getInstance().endSession(this);
        } else if (limitedSubset.size() == 1) {
            // There is a limited set passed in, but it is only one organization
            Logger.debug("Unable to switch organizations, user has access to a single organization");
        } else {
            // Sort the organization list
            AppUtils.sortOrganizations(limitedSubset);

            // Display the switch organization view
            MaterialDialog.Builder builder = DialogFactory.createOrganizationDialog(this, limitedSubset, new BiometricDialogs() {
                // The cache is cleared before the session organization changes so the new worklist
                // does not show entries from the previous organization. The activity then finishes
                // and starts a fresh instance of itself, with transitions disabled on both sides
                // of the restart.
                @Override
                public void onOrganizationSelected(Object result) {
                    // Clear cache
                    WorklistCache.resetCache();

                    // Startup the session with this Organization
                    Organization org = (Organization) result;
                    WebSessionManager.getInstance()
                            .updateSessionOrganization(org);

                    // Reset the ui
                    final Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    finish();

                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });

            // Reuses the tag from an earlier picker so repeated taps queue against that tag
            // instead of stacking new dialogs.
            if (EmptyCheck.isEmptyString(orgPickerToken)) {
                orgPickerToken = dialogQueue.showDialog(builder);
            } else {
                orgPickerToken = dialogQueue.showDialogDelayedWithTag(orgPickerToken, builder);
            }
        }
    }

    // BaseActivity methods
    @Override
    protected void handleNewIntent(Intent intent) {
        // The extra defaults to false, so intents without it are ignored. When it is set, the
        // worklist is shown before the scanner opens.
        if (intent != null && intent.getBooleanExtra("fftm_intent_barcode_scanner_should_launch", false)) {
            // Display the worklist
            showWorklistFragment();

            // Launch the barcode scanner
            launchBarcodeScanner();
        }
    }

    // Handle Navigation Items
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        if (item.getItemId() == R.id.nav_log_out) {
            // The progress dialog is shown before endSession so the user sees the logout in
            // progress.
            showProgressDialog(MainActivity.class, R.string.logging_out);
            WebSessionManager.getInstance().endSession(this);
        } else {
            switch (item.getItemId()) {
                case R.id.nav_patient_search:
                    // Initialize the patient search view
                    showPatientSearchFragment();
                    break;
                case R.id.nav_my_worklist:
                    // Initialize the worklist view
                    showWorklistFragment();
                    break;
                // Any other item id falls back to the worklist.
                default:
                    showWorklistFragment();
                    break;
            }
        }

        // The drawer closes after every selection, logout included, and returning true marks the
        // item as selected.
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void startSessionCheck() {
        eventHandler.processAppStates(this);
    }

    @Override
    protected void setupNavigation() {
        // Creates the binding that restoreFragment, onBackPressed and onNavigationItemSelected all
        // rely on.
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.appBarMain.toolbar);

        ActionBarDrawerToggle toggle = new FFTMDrawerToggle(this, binding.drawerLayout, binding.appBarMain.toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        binding.drawerLayout.addDrawerListener(toggle);
        // Syncs the toggle's indicator with the drawer's current open or closed state, since the
        // toggle was added after the layout was set.
        toggle.syncState(); // waaay important
        binding.navigationView.setNavigationItemSelectedListener(this);

        FFTMTextView tvNavHeaderName = binding.navigationView.getHeaderView(0).findViewById(R.id.tvNavHeaderName);
        FFTMTextView tvNavHeaderSTMO = binding.navigationView.getHeaderView(0).findViewById(R.id.tvNavHeaderSTMO);
        ImageView ivRestricted = binding.navigationView.getHeaderView(0).findViewById(R.id.ivRestrictedIcon);
        ImageView ivSensitive = binding.navigationView.getHeaderView(0).findViewById(R.id.ivSensitiveIcon);

        // Both icons are built at size 22, and their visibility is set below from the
        // organization's flags.
        IconDrawable restrictedIcon = IconFactory.createLockIcon(22);
        IconDrawable sensitiveIcon = IconFactory.createHiddenEyeIcon(22);

        ivRestricted.setImageDrawable(restrictedIcon);
        ivSensitive.setImageDrawable(sensitiveIcon);

        // Update the navigation view with data from the existing session
        SessionRealm sessionRealm = WebSessionManager.getInstance().getSession();
        // Without a session, the header text and both icons keep their layout defaults.
        if (sessionRealm != null) {
            tvNavHeaderName.setText(sessionRealm.realmGet$userId());
            tvNavHeaderSTMO.setText(sessionRealm.realmGet$orgDescription());

            // Check for restricted / sensitive organization
            String orgUln = sessionRealm.realmGet$orgUln();
            // The icons are set only when orgUln is non-empty and a matching organization record
            // exists, and are otherwise left at their layout visibility.
            if (EmptyCheck.isNotEmptyString(orgUln)) {
                OrganizationRealm organizationRealm = OrganizationRealm.getOrgByName(orgUln);

                if (organizationRealm != null) {
                    ivRestricted.setVisibility(organizationRealm.realmGet$restricted() ? View.VISIBLE : View.GONE);
                    ivSensitive.setVisibility(organizationRealm.realmGet$sensitive() ? View.VISIBLE : View.GONE);
                }
            }
        }

        // Update the footer with data from the current build configuration
        binding.navFooterText.setText(AppConfig.getVersionLabel());

        // Update a drop down for the organization switcher
        View navigationHeader = binding.navigationView.getHeaderView(0);
        if (navigationHeader != null) {
            // Get the organization button
            NavigationHeaderBinding navigationHeaderBinding = NavigationHeaderBinding.bind(navigationHeader);

            // The organization count sets the switcher's state. Zero ends the session, one hides
            // the button, and two or more show the button with a listener that captures this same
            // list.
            List organizationRealms = RealmUtils.queryAll(OrganizationRealm.class);
            if (organizationRealms == null || organizationRealms.size() == 0) {
                // Indicates a user with no organizations
                WebSessionManager.getInstance().endSession(this);
            } else if (organizationRealms.size() == 1) {
                // Hide the organization switch button if there is only 1 organization
                navigationHeaderBinding.switchOrganizationButton.setVisibility(View.GONE);
            } else {
                // Make sure the organization switch button is visible
                navigationHeaderBinding.switchOrganizationButton.setVisibility(View.VISIBLE);

                // Set the organization listener
                navigationHeaderBinding.switchOrganizationButton.setOnClickListener(view -> onOrganizationSwitchClick(organizationRealms, view));
            }
        }
    }


    // Activity Overrides
    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it. Otherwise the default back behavior runs.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoreFragment runs after super.onCreate, which is where the binding must already
        // exist. invalidateOptionsMenu then rebuilds the menu so onCreateOptionsMenu runs again.
        super.onCreate(savedInstanceState);

        // Display the correct fragment
        restoreFragment();

        // Redraw the menu
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // On servers that are not a new version, both the scan action and its spacer are hidden.
        // They stay visible otherwise.
        boolean shouldScan = AppUtils.isNewServerVersion();
        if (!shouldScan) {
            // Do not display the option to scan
            MenuItem menuItem = menu.findItem(R.id.space_scan);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.action_scan_barcode);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        // Only the worklist options and scan barcode items get click listeners on their action
        // views. Those items must have an action view, or getActionView returns null and this
        // throws.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.action_worklist_options) {
                menuItem.getActionView().setOnClickListener(view -> onWorklistOptionsClick(menuItem, view));
            } else if (menuItem.getItemId() == R.id.action_scan_barcode) {
                menuItem.getActionView().setOnClickListener(view -> onScanBarcodeClick(menuItem, view));
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event. Any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_settings) {
            // Display the settings
            showSettings();
            return true;
        } else if (item.getItemId() == R.id.action_worklist_options) {
            // Display the worklist options
            showWorklistOptions(null);
            return true;
        } else if (item.getItemId() == R.id.action_scan_barcode) {
            // Launch the barcode scanner
            launchBarcodeScanner();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("RESUMING main activity");
        // The flag is cleared before anything else on every resume, so hasResumed is false until
        // some caller sets it through setResumed.
        resumed = false;

        // Display the correct fragment
        restoreFragment();

        // An unconfigured server opens the setup screen and skips the session check. A configured
        // server runs the check through EncounterLauncher.processAppStates.
        if (!SecureStorage.isServerConfigured(this)) {
            showServerSetup(false);
        } else {
            startSessionCheck();
        }
    }

    /**
     * Reports only the value last set by setResumed since the most recent onResume.
     */
    public boolean hasResumed() {
        return resumed;
    }
}
