/*
 * Scanner screen that shows the back camera preview and returns the first detected barcode value
 * to the caller as an activity result. BarcodeAnalyzer runs on frames on a single background
 * thread. initialize must run first, because it creates the binding, the executor and the camera
 * provider future that startCamera and onDestroy use. onStart either asks for camera permission or
 * starts the camera; onMessageEvent starts it when a camera permission event reports a grant. Once
 * the provider is ready, the preview and analysis use cases are bound and tap-to-focus is
 * attached. The scanned flag lets only one detection finish the activity; onResume clears it.
 */
package com.bradero.connext.barcode;
import com.google.common.util.concurrent.ListenableFuture;

import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.bradero.connext.app.model.event.FFTMPermissionEvent;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.ui.BaseActivity;
import app.config.AppConstants;
import app.listener.BarcodeResultListener;
import logging.Logger;
import app.overlay.BarcodeScanButtonView;
import app.ui.binding.BarcodeScannerActivityBinding;
import app.util.PermissionHelper;
import device.StandInCamera;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BarcodeScannerActivity	extends BaseActivity implements BarcodeResultListener {

	/**
	 * Raw future; bindCameraProvider casts its value to ProcessCameraProvider.
	 */
	private ListenableFuture cameraProviderFuture;
	/**
	 * The analysis thread; it is shut down in onDestroy.
	 */
	ExecutorService cameraExecutor;

	private BarcodeScannerActivityBinding binding;

	/**
	 * Set by the first detection. Several barcodes in one frame, or several frames, can report
	 * before finish takes effect.
	 */
	AtomicBoolean scanned = new AtomicBoolean(false);

	PreviewView previewView;


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, so no menu item is passed on to other handlers.
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so the camera may be started more
		// than once; bindUseCases unbinds first to cope with that.
		if (!PermissionHelper.hasCameraPermission(this)) {
			PermissionHelper.requestCameraPermission(this, true);
		} else {
			startCamera();
		}
	}

	@Override
	protected void onDestroy() {
		cameraExecutor.shutdown();
		super.onDestroy();
	}

	private void startCamera() {
		// The listener runs on the main thread when the future completes, or straight away if it
		// already has.
		cameraProviderFuture.addListener(
				this::bindCameraProvider, ContextCompat.getMainExecutor(this));
	}

	private void bindCameraProvider() {
		try {
			// get does not block here because the listener only runs once the future is done.
			ProcessCameraProvider lifecycleCameraProvider =
					(ProcessCameraProvider)cameraProviderFuture.get();
			bindUseCases(lifecycleCameraProvider);
		} catch (InterruptedException | ExecutionException e) {
			// On failure the error is only logged and no preview or scanning is set up.
			Logger.error("Error creating camera provider or binding");
		}
	}

	void bindUseCases(ProcessCameraProvider cameraProvider) {
		Preview preview = new Preview.Builder().build();
		// KEEP_ONLY_LATEST drops frames that arrive while the analyzer still holds one open. Only
		// the newest waiting frame is analysed next.
		ImageAnalysis imageAnalysis =
				new ImageAnalysis.Builder()
						.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
						.build();
		// analyze runs on cameraExecutor; ML Kit's task listeners, and so onBarcodeDetected, run
		// on the main thread.
		imageAnalysis.setAnalyzer(cameraExecutor, new BarcodeAnalyzer(this));
		CameraSelector cameraSelector = new CameraSelector.Builder()
				.requireLensFacing(CameraSelector.LENS_FACING_BACK)
				.build();
		preview.setSurfaceProvider(binding.barcodePreview.getSurfaceProvider());

		// Clearing earlier bindings keeps a repeated start from binding the same use cases twice.
		StandInCamera.unbindAll(cameraProvider);
		Camera camera = StandInCamera.bindToLifecycle(cameraProvider, this, cameraSelector, preview, imageAnalysis);

		setupTapToFocus(camera);
	}

	private void setupTapToFocus(Camera camera) {
		// Without a bound camera the preview still works; only tap-to-focus is skipped.
		if(camera == null)
		{
			Logger.warn("Not adding focus, camera was invalid");
			return;
		}

		final CameraControl cameraControl = camera.getCameraControl();

		if(cameraControl == null)
		{
			Logger.warn("Not adding focus, camera control was unavailable");
			return;
		}

		previewView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					// Claiming DOWN is what lets this listener receive the matching UP.
					case MotionEvent.ACTION_DOWN:
					{
						// event down happens, up follows
						return true;
					}
					case MotionEvent.ACTION_UP:
					{
						MeteringPointFactory mpFactory = previewView.getMeteringPointFactory();

						if(mpFactory != null)
						{
							// The factory maps the touch position in preview coordinates to a
							// point the camera can meter on.
							MeteringPoint meteringPoint = mpFactory.createPoint(event.getX(), event.getY());

							if(meteringPoint != null)
							{
								FocusMeteringAction focusMeteringAction = new FocusMeteringAction.Builder(meteringPoint).build();
								cameraControl.startFocusAndMetering(focusMeteringAction);

								return true;
							}
						}

						break;
					}
				}

				// Other actions, and taps where no metering point could be made, are left to the
				// view.
				return false;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Logger.debug("onRequestPermissionsResult: requestCode %d", requestCode);
		PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the guard so returning to this screen allows a new scan.
		scanned.set(false);
	}

	@Override
	protected void onPrepare() {}

	@Override
	protected void initialize()
	{
		binding = BarcodeScannerActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		setupToolbar();

		cameraExecutor = Executors.newSingleThreadExecutor();
		cameraProviderFuture =
				StandInCamera.cameraProvider(this);

		previewView = binding.barcodePreview;
	}

	public void setupToolbar()
	{
		binding.toolbar.setTitleTextColor(AppUtils.getColor(R.color.fftmWhite));
		setSupportActionBar(binding.toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			String subtitle = getResources().getString(R.string.scanning_barcode_title_with_icon);

			actionBar.setCustomView(new BarcodeScanButtonView(this, subtitle));
		}
	}

	@Override
	public void onBarcodeDetected(Object data)
	{
		String scanResult = (String)data;

		// Only the first caller flips false to true. A second barcode in the same frame fails the
		// compare and is ignored.
		if (scanned.compareAndSet(false, true))
		{
			finishWithResult(scanResult);
		}
	}

	private void finishWithResult(String scanResult)
	{
		Logger.debug("Scanned barcode: %s", scanResult);

		Intent data = new Intent();
		// setResult keeps the Intent reference, so the extra added next is still delivered when
		// finish sends the result.
		setResult(RESULT_OK, data);

		// Callers read the scanned value under this extra key.
		data.putExtra("fftm_intent_barcode_scanner_result", scanResult);
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FFTMPermissionEvent event)
	{
		Logger.debug("received permission event");

		// Events for other permission types are only logged.
		if(event.permissionRequestType == AppConstants.PermissionRequestCode.PERMISSION_REQUEST_CAMERA)
		{
			if(event.permissionGranted)
			{
				startCamera();
			}
			else
			{
				PermissionHelper.showStorageRationale(this);
			}
		}
		else {
			Logger.warn("Unexpected permission request");
		}
	}
}
