/*
 * Shared base for content-creation pages: it decides which runtime permissions a page needs and
 * reacts when they change. Subclasses supply the permission prompt's button and layout and the
 * overlay view, and may override requiresCamera, requiresMicrophone and shouldRequestMicrophone.
 * Storage is required only when AppUtils.isPreAndroid11 is true. Clicking the prompt button
 * requests each missing permission. Permission events from the event bus reach onPermissionEvent
 * and then a per-type hook, but only while the page is visible to the user.
 */
package com.bradero.connext.create_content;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMPermissionEvent;
import com.bradero.connext.app.view.FFTMScalableOverlayView;

import app.auth.AppUtils;
import app.util.PermissionHelper;
import app.util.UiUtils;

import base.ReviewBaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.Logger;

public abstract class CreateContentBaseFragment extends ReviewBaseFragment {
    @Override
    protected void setupViews(View root) {
        // getRecordButton is called here, so a subclass's binding must already exist when
        // setupViews runs.
        getRecordButton().setOnClickListener(view -> onActionButtonClick(view));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMPermissionEvent event) {
        // Pages not visible to the user ignore the event. onPermissionEvent runs first for every
        // request type, including ones that only reach the default branch.
        if (userVisible) {
            onPermissionEvent(event);
            switch (event.permissionRequestType) {
                case PERMISSION_REQUEST_CAMERA:
                    onCameraPermission(event.permissionGranted);
                    break;
                case PERMISSION_REQUEST_STORAGE:
                    onStoragePermission(event.permissionGranted);
                    break;
                case PERMISSION_REQUEST_MIC:
                    onMicrophonePermission(event.permissionGranted);
                    break;
                default:
                    Logger.warn("Unexpected permission request");
            }
        }
    }

    /**
     * Per-type hooks with empty defaults; subclasses override the ones they need.
     */
    protected void onCameraPermission(boolean permissionGranted) {

    }

    protected void onStoragePermission(boolean permissionGranted) {

    }

    protected void onMicrophonePermission(boolean permissionGranted) {

    }

    protected void onReset() {

    }

    public abstract void onContentReset();

    private void onActionButtonClick(View onClickView) {
        requestMissingPermissions();
    }

    /**
     * Each needed permission that is missing is requested in turn; nothing happens without an
     * activity.
     */
    private void requestMissingPermissions() {
        CreateContentActivity activity = (CreateContentActivity) getActivity();
        if (activity != null) {
            // New permission requests, reflect on them altogether
            if (requiresStorage() && !PermissionHelper.hasStoragePermission(activity)) {
                PermissionHelper.requestStoragePermission(activity);
            }
            if (requiresCamera() && !PermissionHelper.hasCameraPermission(activity)) {
                PermissionHelper.requestCameraPermission(activity, true);
            }
            // Uses shouldRequestMicrophone rather than requiresMicrophone, so a subclass can
            // override whether the prompt asks for the microphone independently of whether it is
            // required.
            if (shouldRequestMicrophone() && !PermissionHelper.hasRecordAudioPermission(activity)) {
                PermissionHelper.requestMicPermission(activity, true);
            }
        }
    }

    protected boolean requiresCamera() {
        return false;
    }

    protected boolean requiresMicrophone() {
        return false;
    }

    protected boolean shouldRequestMicrophone() {
        return requiresMicrophone();
    }

    protected boolean requiresStorage() {
        return AppUtils.isPreAndroid11();
    }

    protected void onPermissionEvent(FFTMPermissionEvent event) {

    }

    /**
     * ANDs together every required permission; it returns false without an activity and true when
     * nothing is required. For example, with storage not required and the microphone required and
     * granted, the result is true.
     */
    public boolean hasRequiredPermissions() {
        CreateContentActivity activity = (CreateContentActivity) getActivity();
        if (activity == null) {
            return false;
        }

        boolean retValue = true;

        if (requiresStorage()) {
            retValue = PermissionHelper.hasStoragePermission(activity);
        }

        if (requiresCamera()) {
            retValue &= PermissionHelper.hasCameraPermission(activity);
        }

        if (requiresMicrophone()) {
            retValue &= PermissionHelper.hasRecordAudioPermission(activity);
        }

        return retValue;
    }

    /**
     * Same as hasRequiredPermissions, except the microphone is checked through
     * shouldRequestMicrophone.
     */
    public boolean hasAllPermissions() {
        CreateContentActivity activity = (CreateContentActivity) getActivity();
        if (activity == null) {
            return false;
        }

        boolean retValue = true;

        if (requiresStorage()) {
            retValue = PermissionHelper.hasStoragePermission(activity);
        }

        if (requiresCamera()) {
            retValue &= PermissionHelper.hasCameraPermission(activity);
        }

        if (shouldRequestMicrophone()) {
            retValue &= PermissionHelper.hasRecordAudioPermission(activity);
        }

        return retValue;
    }

    public void setRecordVisible(boolean visible) {
        // INVISIBLE keeps the layout's space, so the surrounding views don't shift when the prompt
        // is hidden.
        this.getRecordLayout().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public abstract Button getRecordButton();

    public abstract LinearLayout getRecordLayout();

    public abstract FFTMScalableOverlayView getOverlayView();

    /**
     * Rebuilds the overlay info from the activity's current encounter on each call and sizes the
     * overlay to the screen; it does nothing without an activity.
     */
    protected void showOverlay() {
        CreateContentActivity activity = (CreateContentActivity) getActivity();
        if (activity != null) {
            OverlayInfo overlayInfo = OverlayInfo.createOverlayInfoForEncounter(activity.getEncounter());
            getOverlayView().setOverlayInfo(overlayInfo);
            getOverlayView().setVisibility(View.VISIBLE);
            getOverlayView().setScreenSize(UiUtils.getScreenSize(getActivity()));
        }
    }
}
