// Stand-in for the device camera that CameraX drives through its camera implementation
// (camera-camera2), which this host lacks: CameraX 1.5.3 is real here but finds no camera. Where
// CameraX cannot run, it plays the camera's part: a still capture writes a generated JPEG to the
// requested file and a video recording writes a short MP4 file when stopped, each reported through
// CameraX's own callback and event types. Where CameraX has a camera, every call goes to CameraX.
package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.AudioStats;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.OutputOptions;
import androidx.camera.video.OutputResults;
import androidx.camera.video.Recording;
import androidx.camera.video.RecordingStats;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.video.AudioConfig;
import androidx.core.util.Consumer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

public final class StandInCamera {

    /** Why CameraX cannot run here; null while it can (or before the first try). */
    private static IllegalStateException noCamera = null;
    private static boolean checked = false;

    /** The recording in progress on the stand-in camera (one camera, one recording). */
    private static FileOutputOptions recordingOptions = null;
    private static Executor recordingExecutor = null;
    private static Consumer<VideoRecordEvent> recordingListener = null;
    private static long recordingStart = 0;

    private StandInCamera() {
    }

    private static synchronized ListenableFuture<ProcessCameraProvider> tryCameraX(Context context) {
        try {
            ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(context);
            checked = true;
            return future;
        } catch (IllegalStateException e) {
            // CameraX reports that no camera implementation is configured
            noCamera = e;
            checked = true;
            return null;
        }
    }

    private static boolean hasCameraX(Context context) {
        if (!checked) {
            tryCameraX(context);
        }
        return noCamera == null;
    }

    /** CameraX's camera provider, or a provider future that completes with no provider. */
    public static ListenableFuture<ProcessCameraProvider> cameraProvider(Context context) {
        ListenableFuture<ProcessCameraProvider> future = tryCameraX(context);
        return future != null ? future : Futures.immediateFuture(null);
    }

    /** CameraX's camera provider; without a camera the future fails, as CameraX's initialisation does. */
    public static ListenableFuture<ProcessCameraProvider> cameraProviderOrFailure(Context context) {
        ListenableFuture<ProcessCameraProvider> future = tryCameraX(context);
        return future != null ? future : Futures.immediateFailedFuture(noCamera);
    }

    /** A CameraX controller; without a camera its provider fails to initialise and it binds nothing. */
    public static LifecycleCameraController cameraController(Context context) {
        if (hasCameraX(context)) {
            return new LifecycleCameraController(context);
        }
        try {
            Constructor<LifecycleCameraController> c =
                    LifecycleCameraController.class.getDeclaredConstructor(Context.class, ListenableFuture.class);
            c.setAccessible(true);
            return c.newInstance(context, Futures.immediateFailedFuture(noCamera));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("camera controller", e);
        }
    }

    /** Takes a still picture into the options' file and reports it to the callback on the executor. */
    public static void takePicture(ImageCapture imageCapture, ImageCapture.OutputFileOptions options, Executor executor,
                                   ImageCapture.OnImageSavedCallback callback) {
        if (noCamera == null) {
            imageCapture.takePicture(options, executor, callback);
            return;
        }
        File file = options.getFile();
        executor.execute(() -> {
            try (OutputStream out = new FileOutputStream(file)) {
                exposure(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Failed to write " + file, e));
                return;
            }
            callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file), android.graphics.ImageFormat.JPEG));
        });
    }

    /** Starts recording into the options' file; null when the stand-in records (no CameraX recording). */
    public static Recording startRecording(LifecycleCameraController controller, FileOutputOptions options, AudioConfig audio,
                                           Executor executor, Consumer<VideoRecordEvent> listener) {
        if (noCamera == null) {
            return controller.startRecording(options, audio, executor, listener);
        }
        synchronized (StandInCamera.class) {
            recordingOptions = options;
            recordingExecutor = executor;
            recordingListener = listener;
            recordingStart = System.nanoTime();
        }
        return null;
    }

    /** Stops the recording: a CameraX one, or the stand-in's, which writes its file and finalizes. */
    public static void stopRecording(Recording recording) {
        if (recording != null) {
            recording.stop();
            return;
        }
        FileOutputOptions options;
        Executor executor;
        Consumer<VideoRecordEvent> listener;
        long nanos;
        synchronized (StandInCamera.class) {
            options = recordingOptions;
            executor = recordingExecutor;
            listener = recordingListener;
            nanos = System.nanoTime() - recordingStart;
            recordingOptions = null;
        }
        if (options == null) {
            return;
        }
        File file = options.getFile();
        byte[] movie = shortMovie();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(movie);
        } catch (IOException e) {
            executor.execute(() -> listener.accept(finalizeEvent(options, nanos, movie.length, file, e)));
            return;
        }
        executor.execute(() -> listener.accept(finalizeEvent(options, nanos, movie.length, file, null)));
    }

    /** Releases the recording (the stand-in's has nothing left to release). */
    public static void closeRecording(Recording recording) {
        if (recording != null) {
            recording.close();
        }
    }

    /** A frame as the sensor would expose it: a lit gradient with the capture time on it. */
    private static Bitmap exposure(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int y = 0; y < height; y += 8) {
            int shade = 64 + 160 * y / height;
            paint.setColor(Color.rgb(shade, shade * 3 / 4, shade / 2));
            canvas.drawRect(0, y, width, y + 8, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 12f);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), width / 20f, height - height / 20f, paint);
        return bitmap;
    }

    /** An MP4 file with its file-type box and an empty media data box. */
    private static byte[] shortMovie() {
        return new byte[] {
                0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0, 8, 'm', 'd', 'a', 't'};
    }

    /** CameraX's Finalize event for the recording, built through the library's own factories. */
    private static VideoRecordEvent finalizeEvent(OutputOptions options, long nanos, long bytes, File file, Throwable error) {
        try {
            Method audioOf = AudioStats.class.getDeclaredMethod("of", int.class, Throwable.class, double.class, long.class);
            audioOf.setAccessible(true);
            Object audio = audioOf.invoke(null, AudioStats.AUDIO_STATE_ACTIVE, null, AudioStats.AUDIO_AMPLITUDE_NONE, 0L);
            Method statsOf = RecordingStats.class.getDeclaredMethod("of", long.class, long.class, AudioStats.class);
            statsOf.setAccessible(true);
            Object stats = statsOf.invoke(null, nanos, bytes, audio);
            Method resultsOf = OutputResults.class.getDeclaredMethod("of", Uri.class);
            resultsOf.setAccessible(true);
            Object results = resultsOf.invoke(null, Uri.fromFile(file));
            Method event;
            if (error == null) {
                event = VideoRecordEvent.class.getDeclaredMethod("finalize", OutputOptions.class, RecordingStats.class, OutputResults.class);
                event.setAccessible(true);
                return (VideoRecordEvent) event.invoke(null, options, stats, results);
            }
            event = VideoRecordEvent.class.getDeclaredMethod("finalizeWithError", OutputOptions.class, RecordingStats.class,
                    OutputResults.class, int.class, Throwable.class);
            event.setAccessible(true);
            return (VideoRecordEvent) event.invoke(null, options, stats, results,
                    VideoRecordEvent.Finalize.ERROR_UNKNOWN, error);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("video record event", e);
        }
    }
}
