/*
 * Shows a live camera preview for content creation and leaves the capture use case and lens
 * handling to subclasses. One of two CameraX setups is chosen by usesCameraController(): a
 * LifecycleCameraController that does pinch zoom and tap focus itself, or a ProcessCameraProvider
 * path that binds the preview with the subclass's use case and runs its own gesture detectors. On
 * resume a granted permission event is handled here; once the required permissions are held,
 * startCapture waits on CameraLock, builds the preview and binds the use cases after a 500 ms
 * delay. Binding then posts EVENT_READY on EventBus, and the handler for it sets cameraReady and
 * reveals the preview and overlay. Pausing, hiding or switching lenses unbinds and releases the
 * lock, and orientation events snap to 90-degree steps to set the capture rotation.
 */
package app.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Size;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;

import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMCameraPreviewEvent;
import com.bradero.connext.app.model.event.FFTMPermissionEvent;
import com.bradero.connext.app.view.FFTMScalableOverlayView;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.create_content.CreateContentActivity;
import com.bradero.connext.create_content.CreateContentBaseFragment;
import com.fujifilmusa.medical.connext.R;

import com.google.common.util.concurrent.ListenableFuture;

import device.StandInCamera;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.auth.AppUtils;
import app.config.AppConstants;
import app.ui.binding.CreateContentCameraBinding;
import app.util2.DeviceUtils;
import app.util.PermissionHelper;
import app.util.SoundPlayer;
import app.util.UiUtils;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the image use case, the capture action, the lens-facing update, the use-case
 * reset and the choice of camera path.
 */
public abstract class CameraFragment extends CreateContentBaseFragment {

    /**
     * Created in onViewCreated, enabled in onResume only when the device can detect orientation,
     * and disabled in onPause.
     */
    protected OrientationEventListener orientationListener = null;
    /**
     * Set only on the controller path, so code on the other path must check it for null.
     */
    protected LifecycleCameraController cameraController = null;
    protected PreviewView previewView;
    /**
     * Toggled by switchCamera and turned into cameraSelector by buildCameraSelector each time
     * startPreview runs.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    /**
     * Read from DeviceUtils in onCreateContentView; it gates switchCamera and whether the switch
     * button is shown.
     */
    private boolean canSwitchCamera = false;
    private Bundle savedState = null;

    /**
     * Set only on the legacy path; getCameraProvider blocks on it the first time.
     */
    protected ListenableFuture cameraProviderFuture;
    /**
     * Single-thread executor made in onCreate that runs the provider-ready listener; shut down in
     * onDestroy.
     */
    protected ExecutorService executor;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Remembers a refused microphone request so capture can start with only the required
     * permissions.
     */
    private boolean micPermissionDenied = false;
    protected CameraSelector cameraSelector = null;
    /**
     * Cached by getCameraProvider; unbindCamera unbinds use cases only once this is cached.
     */
    ProcessCameraProvider cameraProvider = null;
    /**
     * Set only on the legacy path by bindToLifecycle; both gesture listeners return early while it
     * is null, so touches before binding do nothing.
     */
    private Camera camera = null;
    private MotionEvent lastTouchEvent = null;
    /**
     * Used on the controller path. Returning true for ACTION_DOWN keeps the rest of the gesture
     * coming to this listener, and returning false for ACTION_UP lets the view's own touch
     * handling still see it.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    // The event is copied because the framework reuses the passed MotionEvent
                    // after dispatch; the copy places the focus square when the controller reports
                    // focus started.
                    lastTouchEvent = MotionEvent.obtain(event);
                    break;
            }
            return false;
        }
    };

    /**
     * Weak reference set in onAttach, used when getActivity() returns null.
     */
    private WeakReference<CreateContentActivity> activityRef = null;

    /**
     * Stops startCapture from restarting the camera while a preview is already bound; cleared on
     * pause and when the fragment is hidden.
     */
    private boolean previewBound = false;
    /**
     * Set only by EVENT_READY; showing the preview and resizing the overlay wait for it.
     */
    private boolean cameraReady = false;
    protected int orientation = 0;
    private CreateContentCameraBinding binding;
    /**
     * Lets the overlay size be worked out once per showing; cleared on pause and when hidden.
     */
    private boolean sizeApplied = false;


    SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * Runs through CameraLock.whenAvailable. The selector is rebuilt from lensFacing and any
     * earlier PreviewView is removed from previewLayout before the new one is added.
     */
    private void startPreview() {
        // A refused lock is only logged, and setup continues either way.
        if (!CameraLock.getInstance().requestCamera()) {
            Logger.warn("Camera is already in use!!!!!");
        }
        buildCameraSelector();
        // setup preview view
        previewView = new PreviewView(requireContext());
        // FILL_CENTER fills the view with the stream and crops the overflow evenly on both sides.
        previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        binding.previewLayout.removeAllViews();
        binding.previewLayout.addView(previewView);

        if (usesCameraController()) {
            setupCameraXController();
        } else {
            setupLegacyCamera();
        }
    }

    /**
     * Called on the executor thread; the delayed main-thread post moves binding to the main
     * thread, which CameraX requires for bindToLifecycle.
     */
    private void onCameraProviderReady() {
        AppUtils.runOnMainDelayed(500, () -> bindUseCases());
    }

    private void onCaptureClicked(View v) {
        onCaptureRequested();
    }

    private void onSwitchClicked(View view) {
        switchCamera();
    }

    /**
     * Legacy path only: a touch starts focus and metering at that point and draws a square that
     * changes colour with the result.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        private void showFocusRects(List focusRects) {
            binding.focusOverlay.setFocusRects(focusRects);
            binding.focusOverlay.show();
        }

        private void resetFocusOverlay() {
            if (binding == null) {
                Logger.warn("Binding is no longer available");
                return;
            }
            binding.focusOverlay.hide();
        }

        /**
         * Runs on the main executor after the future has completed, so get() returns at once.
         * Green means focused, red not focused and yellow failed; the square is hidden 1 s later.
         */
        private void onFocusResult(ListenableFuture future) {
            // binding is cleared in onDestroyView, and this callback can arrive after that.
            if (binding == null) {
                return;
            }
            try {
                FocusMeteringResult result = (FocusMeteringResult) future.get();
                if (result.isFocusSuccessful()) {

                    binding.focusOverlay.setGreenColor();
                } else {

                    binding.focusOverlay.setRedColor();
                }
            } catch (ExecutionException | InterruptedException e) {

                binding.focusOverlay.setYellowColor();
            }
            AppUtils.runOnMainDelayed(1000, () -> resetFocusOverlay());
        }

        /**
         * Focus starts on touch down rather than on a completed tap; returning true lets the
         * detector keep following the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Logger.debug("onDown: %s", e.toString());
            if (camera == null) {
                return true;
            }

            float x = e.getX();
            float y = e.getY();
            PointF fPoint = new PointF(x, y);
            // The factory maps view coordinates into camera coordinates, taking the preview's
            // scale type into account.
            MeteringPoint point = previewView.getMeteringPointFactory().createPoint(fPoint.x, fPoint.y);
            FocusMeteringAction action = new FocusMeteringAction.Builder(point).build();

            // A touch at (300, 500) gives a square from (220, 420) to (380, 580).
            List rects = CameraFragment.this.buildFocusRects(e);
            binding.focusOverlay.post(() -> showFocusRects(rects));

            ListenableFuture future = camera.getCameraControl().startFocusAndMetering(action);
            future.addListener(() -> onFocusResult(future), ContextCompat.getMainExecutor(getActivity()));


            return true;
        }
    }

    /** Gesture listener for scaling events */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // If there is no open camera, then there is no need to do anything,
            // just return true to indicate success.
            if (camera == null) {
                return true;
            }

            // The LiveData can hold null before the camera has published a zoom state.
            ZoomState state = camera.getCameraInfo().getZoomState().getValue();
            if (state == null) {
                return true;
            }
            float currentZoom = state.getZoomRatio();

            currentZoom = detector.getScaleFactor() * currentZoom;
            camera.getCameraControl().setZoomRatio(currentZoom);

            return true;
        }
    }

    /**
     * The overlay fades in over 200 ms, but only while the activity header is not hidden and the
     * view still exists.
     */
    private void showScalableLayout(CreateContentActivity activity) {
        if (!activity.isHeaderHidden()) {
            if (binding == null) {
                Logger.warn("Binding is no longer available");
                return;
            }
            Logger.debug("Showing scalable layout for preview");
            if (getOverlayView() != null) {
                UiUtils.animateShow(getOverlayView(), 200);
            }
        }
    }

    private void bindPreview(Preview previewUseCase) {
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    /**
     * resetUseCases runs first so the subclass can rebuild its use case before it is bound. The
     * controller path binds the controller to this fragment's lifecycle; the legacy path binds the
     * preview and the subclass use case together and keeps the returned Camera. EVENT_READY is
     * posted in both cases.
     */
    private void bindUseCases() {
        resetUseCases();

        Preview previewUseCase = new Preview.Builder()
                .setTargetName(getClass().getName())
                .build();

        bindPreview(previewUseCase);

        if (usesCameraController()) {
            if (cameraController != null) {
                cameraController.bindToLifecycle(this);
            }
        } else {
            // Called after the provider future's listener has fired, so the blocking get inside
            // returns at once.
            ProcessCameraProvider provider = getCameraProvider();
            if (provider != null) {
                camera = provider.bindToLifecycle(this, cameraSelector, previewUseCase, getImageUseCase());
            }
        }
        notifyPreviewReady();
    }

    /**
     * PERMISSION_UNKNOWN leaves micPermissionDenied unchanged and simply reruns the permission
     * decision.
     */
    private void postPermissionEvent(boolean isGranted) {
        FFTMPermissionEvent event = new FFTMPermissionEvent(this, AppConstants.PermissionRequestCode.PERMISSION_UNKNOWN, isGranted);
        onPermissionEvent(event);
    }

    /**
     * startPreview waits until CameraLock reports the camera free, which unbindCamera's release
     * allows.
     */
    private void restartCamera() {
        CameraLock.getInstance().whenAvailable(() -> startPreview());
    }

    /**
     * The controller does zoom and focus itself; the LiveData observer only draws the overlay and
     * is tied to this fragment's lifecycle.
     */
    private void setupCameraXController() {
        previewView.setOnTouchListener(touchListener);
        cameraController = StandInCamera.cameraController(getActivity());
        cameraController.setCameraSelector(cameraSelector);
        cameraController.setPinchToZoomEnabled(true);
        cameraController.setTapToFocusEnabled(true);

        // wire the controller to the preview view
        previewView.setController(cameraController);
        cameraController.getTapToFocusState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                switch (state) {
                    // focusing started
                    case CameraController.TAP_TO_FOCUS_STARTED: {
                        // No ACTION_UP has been recorded on the preview yet, so there is no point
                        // to draw at.
                        if (lastTouchEvent == null) {
                            return;
                        }

                        List<RectF> focusRects = buildFocusRects(lastTouchEvent);
                        if (focusRects == null) {
                            return;
                        }
                        // Show focused rects.
                        binding.focusOverlay.post(() -> showFocusRects(focusRects));
                        break;
                    }
                    // Each outcome recolours the square and hides it 1 s later, the same as the
                    // legacy path.
                    case CameraController.TAP_TO_FOCUS_FOCUSED: {
                        binding.focusOverlay.setGreenColor();
                        AppUtils.runOnMainDelayed(1000, () -> resetFocusOverlay());
                        break;
                    }
                    case CameraController.TAP_TO_FOCUS_NOT_FOCUSED: {
                        binding.focusOverlay.setRedColor();
                        AppUtils.runOnMainDelayed(1000, () -> resetFocusOverlay());
                        break;
                    }
                    case CameraController.TAP_TO_FOCUS_FAILED: {
                        binding.focusOverlay.setYellowColor();
                        AppUtils.runOnMainDelayed(1000, () -> resetFocusOverlay());
                        break;
                    }
                }
            }

            private void showFocusRects(List focusRects) {
                binding.focusOverlay.setFocusRects(focusRects);
                binding.focusOverlay.show();
            }

            private void resetFocusOverlay() {
                if (binding == null) {
                    Logger.warn("Binding is no longer available");
                    return;
                }
                binding.focusOverlay.hide();
            }
        });
        // Binding waits 500 ms, the same delay the legacy path uses after the provider is ready.
        AppUtils.runOnMainDelayed(500, () -> bindUseCases());
    }

    /**
     * The scale detector sees every event, but the tap detector runs only while no pinch is in
     * progress, so a pinch does not also start focus.
     */
    private void setupLegacyCamera() {
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = scaleDetector.onTouchEvent(event);
                if (!scaleDetector.isInProgress()) {
                    result = gestureDetector.onTouchEvent(event);
                }
                return result;
            }
        });
        cameraProviderFuture = StandInCamera.cameraProvider(getActivity());
        // The listener runs on the single-thread executor, not on the main thread.
        cameraProviderFuture.addListener(() -> onCameraProviderReady(), executor);
    }

    /**
     * The overlay gets encounter info on each showing, while its size is worked out only once
     * until sizeApplied is cleared.
     */
    private void showPreview() {
        if (getOverlayView() != null) {
            CreateContentActivity activity = (CreateContentActivity) getActivity();
            if (canShowPreview()) {
                OverlayInfo overlayInfo = OverlayInfo.createOverlayInfoForEncounter(activity.getEncounter());
                getOverlayView().setOverlayInfo(overlayInfo);

                // update the scalable layout size
                if (!sizeApplied) {
                    Size screenSize = UiUtils.getScreenSize(getActivity());
                    Logger.debug("Screen Size: %d x %d", new Object[] {screenSize.getWidth(), screenSize.getHeight()});
                    Logger.debug("Preview Size: %d x %d; Orientation: %d", new Object[] {screenSize.getWidth(), screenSize.getHeight(), orientation});

                    int rotationIndex = UiUtils.getRotationIndex(getActivity());
                    int width;
                    int height;
                    // For rotation index 1 or 9 the short screen side becomes the width; otherwise
                    // the long side does.
                    if (rotationIndex != 1 && rotationIndex != 9) {
                        width = Math.max(screenSize.getWidth(), screenSize.getHeight());
                        height = Math.min(screenSize.getWidth(), screenSize.getHeight());
                    } else {
                        width = Math.min(screenSize.getWidth(), screenSize.getHeight());
                        height = Math.max(screenSize.getWidth(), screenSize.getHeight());
                    }

                    int previewWidth;
                    int previewHeight;
                    // If reordering made a side exceed the screen, the other side shrinks by the
                    // same fraction. A 1080 x 2340 screen with width 2340 and height 1080 gives
                    // 1080 x (1080 - 581) = 1080 x 499.
                    if (height > screenSize.getHeight()) {
                        previewWidth = width - (int)(width * ((height - screenSize.getHeight()) / (1.0f * height)));
                        previewHeight = screenSize.getHeight();
                    } else if (width > screenSize.getWidth()) {
                        previewWidth = screenSize.getWidth();
                        previewHeight = height - (int)(height * ((width - screenSize.getWidth()) / (1.0f * width)));
                    } else {
                        previewWidth = width;
                        previewHeight = height;
                    }

                    Logger.debug("Updating scalable layout size for preview from showPreview(...): %d x %d", previewWidth, previewHeight);
                    getOverlayView().setLayoutSize(new Size(previewWidth, previewHeight));
                    sizeApplied = true;
                }

                // show the scalable layout
                AppUtils.runOnMainDelayed(200, () -> {
                    showScalableLayout(activity);
                });
            }
        }
    }

    /**
     * Falls back to the weak reference when the fragment is detached, and can still return null.
     */
    private CreateContentActivity getCreateActivity() {
        CreateContentActivity activity = null;
        if (getActivity() == null) {
            Logger.warn("getActivity() returned null for onResume()");
            activity = activityRef.get();
        } else {
            activity = (CreateContentActivity) getActivity();
        }
        return activity;
    }

    private void buildCameraSelector() {
        this.cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
    }

    private void notifyPreviewReady() {
        Logger.debug("Showing preview immediately");
        EventBus.getDefault().post(new FFTMCameraPreviewEvent(this, FFTMCameraPreviewEvent.PreviewEventType.EVENT_READY));
    }

    /**
     * Returns a single 160-pixel square centred on the touch, or null for a null event.
     */
    private List<RectF> buildFocusRects(MotionEvent event) {
        if (event == null) {
            return null;
        }

        List<RectF> resultRects = new ArrayList<>();
        // Put a fake focus indicator where touch happens.
        resultRects.add(new RectF(event.getX() - 80, event.getY() - 80, event.getX() + 80, event.getY() + 80));

        return resultRects;
    }

    // must be overridden per fragment
    protected abstract UseCase getImageUseCase();
    public abstract void onCaptureRequested();

    private boolean canShowPreview() { return true; }

    /**
     * Re-enables the capture button; the switch button comes back only when switching is allowed.
     */
    @Override
    public void onContentReset() {
        Logger.debug("Enabling preview controls");
        binding.cameraActionButton.setEnabled(true);
        UiUtils.showView(binding.cameraActionButton);
        if (canSwitchCamera) {
            binding.switchButton.setEnabled(true);
            UiUtils.showView(binding.switchButton);
        }
    }

    /**
     * Sizes the overlay to previewLayout's current size; ignored until the camera is ready. Called
     * on every orientation event.
     */
    public void updateScalableSize() {
        if (!cameraReady) {
            return;
        }
        getOverlayView().setLayoutSize(new Size(binding.previewLayout.getWidth(), binding.previewLayout.getHeight()));
        sizeApplied = true;
    }

    @Override
    public LinearLayout getRecordLayout() {
        return binding.permissionsLayout;
    }

    /**
     * Both buttons are disabled before the capability check. The lens flips, the subclass is told,
     * and unbinding frees the lock that restartCamera then waits for.
     */
    public void switchCamera() {
        Logger.debug("Switching camera!!!!");
        binding.switchButton.setEnabled(false);
        binding.cameraActionButton.setEnabled(false);
        if (!canSwitchCamera) {
            return;
        }

        if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            lensFacing = CameraSelector.LENS_FACING_FRONT;
        } else {
            lensFacing = CameraSelector.LENS_FACING_BACK;
        }

        setLensFacing(lensFacing);

        unbindCamera();
        restartCamera();
    }

    @Override
    public FFTMScalableOverlayView getOverlayView() {
        return this.binding.scalableOverlayView;
    }

    /**
     * Moves to a new 90-degree step only when the reading is more than 60 degrees from the current
     * one. From 0, a reading of 50 keeps 0, while 70 gives ((70 + 45) / 90) * 90 = 90.
     */
    public void onOrientationChanged(int orientationIncoming) {
        if (orientationIncoming == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return; // We cannot say anything about orientation
        }
        // Takes the shorter way around the circle: from 0, a reading of 350 is a difference of 10,
        // not 350.
        int diff = Math.abs(orientationIncoming - orientation);
        if (diff > 180) {
            diff = 360 - diff;
        }

        if (diff > 60) {
            // A reading near 360 rounds to 360, which the modulo turns into 0; from 90, a reading
            // of 340 gives 0.
            int nearest_90 = (((orientationIncoming + 45) / 90) * 90) % 360;
            if (nearest_90 != orientation) {
                orientation = nearest_90;
                Logger.debug("current_orientation is now: %d", orientation);
                updateTargetRotation(nearest_90);
            }
        }

        // Runs on every reading, even when the orientation did not change.
        updateScalableSize();
    }

    /**
     * Starts the sound player on AsyncTask's shared background executor instead of the main
     * thread.
     */
    protected void releaseSoundAsync() {
        // play the sound
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                soundPlayer.start();
            }
        });
    }

    /**
     * Only a real request code updates micPermissionDenied, which becomes true only for a refused
     * microphone request. Capture starts with all permissions, or with the required ones after the
     * microphone was refused. Without the required ones the record layout is shown and the camera
     * is requested; otherwise camera and microphone are requested as each applies, and only while
     * active.
     */
    @Override
    protected void onPermissionEvent(FFTMPermissionEvent event) {
        if (event.permissionRequestType != AppConstants.PermissionRequestCode.PERMISSION_UNKNOWN) {
            micPermissionDenied = (event.permissionRequestType == AppConstants.PermissionRequestCode.PERMISSION_REQUEST_MIC) && (!event.permissionGranted);
        }
        Logger.debug("Permission granted: %s for request code: %d", event.permissionGranted, event.permissionRequestType.getCode());
        boolean hasAllPermissions = hasAllPermissions();
        if (hasAllPermissions || (hasRequiredPermissions() && micPermissionDenied)) {
            setRecordVisible(false);
            startCapture();
        } else if (!hasRequiredPermissions()) {
            setRecordVisible(true);

            // request any outstanding permission(s)
            if (requiresCamera() && active) {
                PermissionHelper.requestCameraPermission(getActivity(), false);
            }

        } else {
            if (requiresCamera() && active) {
                PermissionHelper.requestCameraPermission(getActivity(), false);
            }
            if (shouldRequestMicrophone() && active) {
                PermissionHelper.requestMicPermission(getActivity(), false);
            }
        }
    }

    protected abstract boolean usesCameraController();

    @Override
    protected boolean requiresCamera() {
        return true;
    }

    /**
     * Showing needs both a ready camera and a live binding. Hiding disables the controls and swaps
     * the preview for the preload view.
     */
    public void togglePreview(boolean visible) {
        if (visible) {
            if (!cameraReady) {
                Logger.debug("Camera setup not completed, skipping showing preview");
                return;
            }
            Logger.debug("Showing preview");
            if (binding == null) {
                Logger.warn("Binding is no longer available");
                return;
            }
            onContentReset();
            showPreviewControls();
            showPreview();
        } else {
            Logger.debug("Hiding preview");
            disablePreviewControls();
            hidePreview();
        }
    }
    protected abstract void setLensFacing(int facing);

    /**
     * The lock is released on both paths, even when nothing was bound, so a waiting restartCamera
     * can go ahead.
     */
    protected void unbindCamera() {
        if (usesCameraController()) {
            if (cameraController != null) {
                Logger.info("**** Unbinding for camera controller ****");
                cameraController.unbind();
            }
        } else {
            if (cameraProvider != null) {
                Logger.info("**** Unbinding all use cases for camera provider ****");
                cameraProvider.unbindAll();
            }
        }
        CameraLock.getInstance().release();
    }

    /**
     * Device orientation turns opposite to display rotation, so a reading of 100 gives
     * ROTATION_270 and 200 gives ROTATION_180. Readings below 45 or from 315 up give ROTATION_0.
     */
    protected void updateTargetRotation(int incomingDegrees) {

        UseCase useCase = getImageUseCase();

        // Subclasses whose use case is not ImageCapture skip the rotation update entirely.
        ImageCapture imageCapture = useCase instanceof ImageCapture ? (ImageCapture) useCase : null;

        if (imageCapture == null) {
            Logger.debug("Skipping update for target rotation, image capture is not used");
            return;
        }

        int rotation;

        if(incomingDegrees >= 45 && incomingDegrees < 135) {
            rotation = Surface.ROTATION_270;
        } else if(incomingDegrees >=135 && incomingDegrees < 225) {
            rotation= Surface.ROTATION_180;
        } else if(incomingDegrees >= 225 && incomingDegrees < 315) {
            rotation= Surface.ROTATION_90;
        } else{
            rotation= Surface.ROTATION_0;
        }

        Logger.info("*****Setting***** TARGET ROTATION : %d", rotation);

        imageCapture.setTargetRotation(rotation);
    }


    protected abstract void resetUseCases();

    public void disablePreviewControls() {
        disableControls(true);
    }

    /**
     * The cast requires the host to be a CreateContentActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.debug("**** FRAGMENT ATTACHED ****");
        activityRef = new WeakReference<>((CreateContentActivity) context);
    }

    /**
     * The gesture detectors exist only for the legacy path and must be ready before its touch
     * listener receives events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        executor = Executors.newSingleThreadExecutor();
        if (!usesCameraController()) {
            this.gestureDetector = new GestureDetectorCompat(this.getActivity(), new TapListener());
            this.scaleDetector = new ScaleGestureDetector(this.getActivity(), new ScaleListener());
        }
    }

    /**
     * shutdown lets queued tasks finish but refuses new ones.
     */
    @Override
    public void onDestroy() {
        soundPlayer.release();
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Cleared here so that delayed callbacks can tell that the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("**** FRAGMENT VIEW DESTROYED ****");
        binding = null;
    }

    /**
     * Ignored while inactive. EVENT_READY re-enables the pager that startCapture disabled and
     * shows the preview only when the fragment is resumed.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onMessageEvent(FFTMCameraPreviewEvent event) {
        if (!active) {
            return;
        }
        Logger.debug("Camera preview event with type: %s", event.eventType.toString());
        switch (event.eventType) {
            case EVENT_READY: {
                cameraReady = true;
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().setPagerEnabled(true);
                }
                if (isResumed()) {
                    togglePreview(true);
                } else {
                    Logger.debug("**** NOT **** showing preview, app is currently NOT resumed");
                }
                break;
            }
        }
    }



    /**
     * Clearing previewBound and sizeApplied makes the next startCapture rebind the camera and the
     * next showing resize the overlay.
     */
    @Override
    public void onPause() {
        Logger.debug("**** FRAGMENT PAUSED ****");
        if (orientationListener != null) {
            Logger.debug("No longer listening for orientation events");
            orientationListener.disable();
        }
        previewBound = false;
        sizeApplied = false;
        unbindCamera();
        super.onPause();
    }

    /**
     * The granted event reruns the permission check, which leads to startCapture once the required
     * permissions are held.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("**** FRAGMENT RESUMED ****");
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            Logger.debug("Listening for orientation events");
            orientationListener.enable();
        }
        postPermissionEvent(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The switch button is hidden whenever an activity is present, regardless of canSwitchCamera.
     */
    @Override
    public void onStart() {
        super.onStart();
        CreateContentActivity activity = (CreateContentActivity) getActivity();
        if (activity != null) {
            // just permanently hide the switch button
            binding.switchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Orientation readings are passed on only while active, and the preview starts hidden until
     * the camera reports ready.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orientationListener = new OrientationEventListener(this.getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!active) {
                    return;
                }
                CameraFragment.this.onOrientationChanged(orientation);
            }
        };

        togglePreview(false);
    }

    /**
     * With hide set, both buttons are hidden; without it the switch button is dimmed to 0.2 alpha
     * when switching is allowed and hidden otherwise. Both buttons end up disabled either way.
     */
    public void disableControls(boolean hide) {
        Logger.debug("Disabling preview controls fully: %s", hide ? "yes" : "no");
        if (hide) {
            UiUtils.hideView(binding.cameraActionButton);
            UiUtils.hideView(binding.switchButton);
        } else {
            if (canSwitchCamera) {
                // show the button, disabled
                binding.switchButton.setAlpha(0.2f);
            } else {
                UiUtils.hideView(binding.switchButton);
            }
        }

        binding.switchButton.setEnabled(false);
        binding.cameraActionButton.setEnabled(false);
    }

    public void hidePreview() {
        Logger.debug("Disabling preview");
        UiUtils.hideView(binding.previewLayout);
        UiUtils.showView(binding.preloadView);
        UiUtils.hideView(getOverlayView());
    }

    /**
     * The preview fades in over 350 ms while the preload view fades out over 200 ms.
     */
    public void showPreviewControls() {
        Logger.debug("Enabling preview");
        UiUtils.animateShow(binding.previewLayout, 350);
        UiUtils.animateHide(binding.preloadView, 200);
    }

    /**
     * Becoming visible while resumed reruns onResume to restart the camera. Becoming hidden
     * unbinds at once, hides a bound preview and resets both flags.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.debug("setUserVisibleHint: %s", isVisibleToUser ? "visible" : "not visible");
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else if (!isVisibleToUser) {
            unbindCamera();
            Logger.debug("Camera fragment is no longer visible, stopping preview");
            if (previewBound) {
                togglePreview(false);
            }
            sizeApplied = false;
            previewBound = false;
        }
    }

    /**
     * The activity comes from the weak reference first, then from getActivity(); with neither, no
     * view is returned.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CreateContentCameraBinding.inflate(inflater, container, false);
        FFTMFragmentLayout layout = binding.getRoot();
        CreateContentActivity activity = null;
        if (activityRef != null && activityRef.get() != null) {
            activity = activityRef.get();
        }
        if (activity == null) {
            Logger.warn("No activity reference, attempting to get directly");
            activity = (CreateContentActivity) getActivity();
        }
        if (activity == null) {
            Logger.error("No activity, exiting setup for fragment");
            return null;
        }
        // save the state
        this.savedState = savedInstanceState;

        binding.cameraActionButton.setOnClickListener(v -> { onCaptureClicked(v); });
        binding.switchButton.setOnClickListener(v -> { onSwitchClicked(v); });
        // Decided once per view creation from the device.
        canSwitchCamera = DeviceUtils.canSwitchCamera(getActivity());
        return layout;
    }

    public CreateContentCameraBinding getBinding() {
        return binding;
    }

    /**
     * Returns the cached provider, or null when no future exists, and otherwise blocks until the
     * future completes. Failures are rethrown as RuntimeException.
     */
    protected ProcessCameraProvider getCameraProvider() {
        if (cameraProvider != null) {
            return cameraProvider;
        }
        if (cameraProviderFuture == null) {
            return null;
        }

        try {
            cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }

        return cameraProvider;
    }

    public FFTMTextView getTitleView() {
        return binding.permissionDisabledText;
    }

    @Override
    public Button getRecordButton() {
        return binding.permissionButton;
    }

    /**
     * The pager stays disabled until EVENT_READY re-enables it. The camera restarts only when
     * active and not yet bound, but the click sound plays on every call.
     */
    protected void startCapture() {
        CreateContentActivity activity = getCreateActivity();
        if (activity == null) {
            Logger.debug("No activity for camera fragment");
            return;
        }

        if (active && !previewBound) {
            activity.setPagerEnabled(false);
            setLensFacing(lensFacing);
            Logger.debug("Camera fragment is visible, binding preview");
            restartCamera();
            previewBound = true;
        }
        soundPlayer.play(getActivity(), R.raw.camera_click);
    }

}
