/*
 * Runs the steps between a successful login and the main screen. createLoginResult asks for server
 * info, and the ServerInfoResponse handler either requests organization info (protocol 3 or
 * higher) or uses the organizations from loginResponse. The OrgInfoResponse handler stores the
 * organizations and starts attribute image downloads. Each FFTMServerImageDownloadEvent counts one
 * download down, and a 120000 ms timer covers downloads that never report.
 * showOrganizationSelection then shows an error, auto-selects a single organization, or opens a
 * picker dialog. The handlers share organizations, pendingDownloads, failedDownloads,
 * downloadingContent and timeoutHandler.
 */
package com.bradero.connext.app;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;

import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;

import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.event.FFTMServerImageDownloadEvent;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.LoginResponse;
import com.bradero.connext.app.model.web.OrgInfoResponse;
import com.bradero.connext.app.model.web.ServerInfoResponse;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.Logger;

public abstract class BaseLoginActivity extends BaseActivity
{
    /**
     * Key returned by DialogHelper for the organization picker. While it is empty,
     * showOrganizationSelection opens a new dialog; otherwise it updates the one already shown.
     */
    private String orgSelectionDialog = null;
    /**
     * Set by checkDownloadState and cleared on each successful org info response. After downloads
     * finish, selection is shown when this is false even if some downloads failed.
     */
    private boolean downloadingContent = false;
    /**
     * Handle for the 120000 ms fallback timer. It is cancelled when a new org info response
     * arrives, when downloads finish, in checkDownloadState and in onDestroy.
     */
    private Handler timeoutHandler = null;
    /**
     * Downloads still awaited, taken from the return value of updateAttributes and decremented
     * once per download event. For example, 3 downloads need three events to reach 0, and the
     * completion check uses <= 0 so extra events are tolerated.
     */
    private int pendingDownloads = 0;
    /**
     * Failed download events since the last org info response.
     */
    private int failedDownloads = 0;

    /**
     * Latest organization list from the server. The download completion handler shows selection
     * from this list.
     */
    private List organizations = new ArrayList<Organization>();

    protected abstract void onLoginFailed();

    /**
     * Filled from the intent extra in handleIntent.
     */
    protected boolean loginForcedByLogout = false;

    /**
     * Needs to be set before the ServerInfoResponse arrives, because that handler reads its access
     * token or organization list.
     */
    LoginResponse loginResponse = null;

    /**
     * True from createLoginResult until a ServerInfoResponse is received.
     */
    protected boolean loginInProgress = false;

    /**
     * Handles the organization info reply on the main thread. A missing or failed reply sends the
     * user back to login with an error dialog. Otherwise it records the organizations and either
     * shows selection at once or waits for image downloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final OrgInfoResponse orgInfo)
    {
        // If the server response is missing or unsuccessful, return to login and show the error
        if(orgInfo == null || !orgInfo.isSuccessful)
        {
            navigateTo(OktaLoginActivity.class);
            // Lets the subclass reset its login UI before the error dialog appears.
            onLoginFailed();

            DialogHelper.showDialog(
                DialogFactory.createOkDialog(
                    this,
                    R.string.login_error,
                    R.string.error_msg_vna_connect));
        }
        else if(isActive())
        {
            organizations = orgInfo.getOrgs();
            // Pushes the new organization list into the session so later selection can find it.
            WebSessionManager.getInstance().updateOrganizations(organizations);

            // A second reply replaces the first, so the earlier timer is dropped to keep it from
            // showing selection with stale data.
            if(timeoutHandler != null)
            {
                Logger.debug("Login activity ... Cancelling previous download timeout handler");
                AppUtils.cancelCallbacks(timeoutHandler);
            }

            // The value returned is used as the number of download events to wait for.
            pendingDownloads =
                WebSessionManager.getInstance().updateAttributes(orgInfo.getAttributeImages(), null);

            failedDownloads = 0;
            downloadingContent = false;

            // With nothing to download, selection is shown straight away and no timer is started.
            if(pendingDownloads == 0)
            {
                navigateTo(OktaLoginActivity.class);

                Logger.debug("Show STMO Selection: Org Info Response");

                showOrganizationSelection(orgInfo.getOrgs());
            }
            else
            {
                // Retitles the progress dialog, if one is showing, while content downloads.
                AppUtils.ifNotNull(DialogHelper.getProgressDialog(), dialog -> dialog.setTitle(R.string.downloading_server_content));

                // After 120000 ms (two minutes) selection is shown from this reply's
                // organizations, whether or not every download has reported.
                timeoutHandler =
                    AppUtils.postDelayed(120000, new AppUtils.TimerCallback()
                    {
                        private void showSelectionAfterTimeout(final OrgInfoResponse response)
                        {
                            navigateTo(OktaLoginActivity.class);

                            Logger.debug("Show STMO Selection: Download time expired");

                            showOrganizationSelection(response.getOrgs());
                        }

                        @Override
                        public void call()
                        {
                            // Routed through AppUtils.runOnMain so navigation and the dialog run
                            // on the main thread.
                            AppUtils.runOnMain(() -> showSelectionAfterTimeout(orgInfo));
                        }
                    });
            }
        }
    }

    /**
     * Counts one finished attribute image download. When none remain, it cancels the timer and
     * returns to login. Events that arrive while the activity is inactive are ignored and do not
     * change the counters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final FFTMServerImageDownloadEvent event)
    {
        if(event != null && isActive())
        {
            pendingDownloads--;

            if(!event.isSuccessful)
            {
                failedDownloads++;

                Logger.warn("Login activity ... Failed to download server content");
            }

            if(pendingDownloads <= 0)
            {
                if(timeoutHandler != null)
                {
                    Logger.debug("Login activity ... Cancelling timeout handler on completed downloads");
                    AppUtils.cancelCallbacks(timeoutHandler);
                }

                navigateTo(OktaLoginActivity.class);

                // Selection is shown when no download failed, or when downloadingContent is false.
                // It is skipped only when both failures occurred and checkDownloadState saw
                // downloads still pending.
                if (failedDownloads == 0 || !downloadingContent)
                {
                    Logger.debug("Show STMO Selection: Image Download Event");

                    showOrganizationSelection(organizations);
                }

            }
        }
    }

    /**
     * Continues login once server info arrives. It is ignored, apart from a log line, when there
     * is no session or the activity is inactive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ServerInfoResponse response)
    {
        // Cleared first so every exit path ends the in-progress state.
        loginInProgress = false;

        final SessionRealm session = WebSessionManager.getInstance().getSession();

        if(session == null || !isActive())
        {
            Logger.debug("Received response for server info: %s", response.serverInfoVersion);
        }
        else if (session.realmGet$serverProtocolVersion() >= 3)
        {
            // Newer servers supply organizations separately; the reply comes back as an
            // OrgInfoResponse.
            WebSessionManager.getInstance().requestOrganizationInfo(loginResponse.accessToken, null);
        }
        else
        {
            navigateTo(BaseLoginActivity.class);

            // Older servers supply organizations in the login response itself, so they are stored
            // and shown directly.
            WebSessionManager.getInstance().updateOrganizations(loginResponse.organizations);

            Logger.debug("Show STMO Selection: Server Info Response");

            showOrganizationSelection(loginResponse.organizations);
        }
    }

    /**
     * Callback from the organization dialog. The argument is cast to Organization, so anything
     * else throws ClassCastException.
     */
    private void selectOrganization(final Object o)
    {
        final Organization organization = (Organization) o;

        WebSessionManager.getInstance().updateSessionOrganization(organization);

        AppUtils.navigateToMain(this);
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        // The flag is only overwritten when the extra is present; otherwise it keeps its current
        // value.
        if (intent.hasExtra("fftm_intent_login_forced_by_logout"))
        {
            loginForcedByLogout = intent.getBooleanExtra("fftm_intent_login_forced_by_logout", false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Subclasses rebuild their layout for the new configuration.
        refreshLayout();
    }

    protected abstract void refreshLayout();

    @Override
    protected void onDestroy()
    {
        // Cancels the fallback timer so its callback does not show dialogs after the activity is
        // gone.
        AppUtils.cancelCallbacks(timeoutHandler);
        super.onDestroy();
    }

    /**
     * Records whether WebSessionManager still has downloads pending and cancels the fallback
     * timer, so only download events end the wait from then on.
     */
    protected void checkDownloadState ()
    {
        downloadingContent = WebSessionManager.getInstance().getPendingCount() > 0;

        if(timeoutHandler != null)
        {
            Logger.debug("Login activity ... Cancelling timeout handler on completed downloads");
            AppUtils.cancelCallbacks(timeoutHandler);
        }

    }

    /**
     * Starts the post-login chain; the result arrives in the ServerInfoResponse handler.
     */
    public void createLoginResult (final SessionRealm session)
    {
        loginInProgress = true;

        WebSessionManager.getInstance().requestServerInfo(session, false);
    }

    /**
     * Loads the background drawable through Glide as a center-cropped bitmap and sets it as the
     * content view's background when ready. Nothing is set if there is no content view.
     */
    protected void loadBackgroundImage()
    {
        Glide.with(this)
            .asBitmap()
            .load(R.drawable.fftm_bg)
            .apply(new RequestOptions().centerCrop())
            .into(new CustomTarget()
            {
                // Nothing is released or replaced when Glide clears the load.
                @Override
                public void onLoadCleared(Drawable placeholder)
                {

                }

                @Override
                public void onResourceReady(Object resource, Transition transition)
                {
                    setBackgroundBitmap((Bitmap)resource, transition);
                }

                public void setBackgroundBitmap(Bitmap bitmap, Transition transition)
                {
                    // Wrapping the bitmap with the activity's resources gives the drawable the
                    // screen density.
                    BitmapDrawable background = new BitmapDrawable(
                        BaseLoginActivity.this.getResources(),
                        bitmap);

                    View contentView = getContentView();

                    if(contentView != null)
                    {
                        contentView.setBackground(background);
                    }
                }
            });
    }

    /**
     * Chooses among four outcomes: skip with a warning when the session is invalid, show an error
     * for a null or empty list, auto-select a single organization, or show a sorted picker.
     */
    protected void showOrganizationSelection(final List organizations)
    {
        if(!WebSessionManager.getInstance().isSessionValid())
        {
            Logger.warn("User is not authenticated, skipping display for STMO selection");
        }
        else if(organizations == null || organizations.size() == 0)
        {
            DialogHelper.showSingleDialog(
                DialogFactory.createOkDialog(
                    this,
                    R.string.login_error,
                    R.string.login_error_msg_server));
        }
        else if(organizations.size() == 1)
        {
            // A single organization needs no choice, so it is stored and the main screen opens.
            WebSessionManager.getInstance().updateSessionOrganization((Organization)organizations.get(0));

            AppUtils.navigateToMain(this);
        }
        else
        {
            // Sorts the given list in place, so the caller's list is reordered as well.
            AppUtils.sortOrganizations(organizations);

            final MaterialDialog.Builder builder =
                DialogFactory.createOrganizationDialog(this, organizations, o -> selectOrganization(o));

            if(EmptyCheck.isEmptyString(orgSelectionDialog))
            {
                orgSelectionDialog = DialogHelper.showDialog(builder);
            }
            else
            {
                orgSelectionDialog = DialogHelper.updateDialog(orgSelectionDialog, builder);
            }
        }
    }
}
