// Stand-in for the device camera that CameraX drives through its camera implementation
// (camera-camera2), which this host lacks: CameraX 1.5.3 is real here but finds no camera. Where
// CameraX cannot run, it plays the camera's part: a still capture writes a generated JPEG to the
// requested file, a video recording writes a short MP4 file when stopped, each reported through
// CameraX's own callback and event types, and a bound ImageAnalysis gets camera frames of the scene
// before the lens: the picture file that the system property device.camera.scene names, or a plain
// grey scene without it. Where CameraX has a camera, every call goes to CameraX.
package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.Image;
import android.net.Uri;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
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
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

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

    /**
     * Binds the use cases to the owner's lifecycle. Without a provider (no camera) an ImageAnalysis
     * among them gets frames of the scene while the owner is started; there is then no Camera.
     */
    public static Camera bindToLifecycle(ProcessCameraProvider provider, LifecycleOwner owner, CameraSelector selector,
                                         UseCase... useCases) {
        if (provider != null) {
            return provider.bindToLifecycle(owner, selector, useCases);
        }
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                openLens(owner, (ImageAnalysis) useCase);
            }
        }
        return null;
    }

    /** Unbinds every use case: CameraX's, or the stand-in's frames. */
    public static synchronized void unbindAll(ProcessCameraProvider provider) {
        if (provider != null) {
            provider.unbindAll();
        } else if (lens != null) {
            lens.set(false);
        }
    }

    /** The lens of the current binding: true until it is unbound or its owner destroyed. */
    private static AtomicBoolean lens = null;

    /**
     * Hands the analysis's analyzer, on its executor, one frame at a time: the next once the analyzer
     * has closed the last (CameraX's latest-frame strategy), about ten a second.
     */
    private static synchronized void openLens(LifecycleOwner owner, ImageAnalysis analysis) {
        Executor executor = (Executor) privateField(analysis, "mSubscribedAnalyzerExecutor");
        ImageAnalysis.Analyzer analyzer = (ImageAnalysis.Analyzer) privateField(analysis, "mSubscribedAnalyzer");
        if (analyzer == null) {
            return;
        }
        AtomicBoolean bound = new AtomicBoolean(true);
        AtomicBoolean started = new AtomicBoolean(false);
        lens = bound;
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            started.set(source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
            if (event == Lifecycle.Event.ON_DESTROY) {
                bound.set(false);
            }
        });
        Thread camera = new Thread(() -> {
            Semaphore free = new Semaphore(1);
            try {
                while (bound.get()) {
                    if (started.get() && free.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                        ImageProxy frame = frame(free::release);
                        executor.execute(() -> analyzer.analyze(frame));
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException | RejectedExecutionException e) {
                // the camera is closed, or its analysis executor shut down
            }
        }, "stand-in camera");
        camera.setDaemon(true);
        camera.start();
    }

    /** One frame of the scene, as the sensor exposes it, in a CameraX image; closing it runs onClose. */
    private static ImageProxy frame(Runnable onClose) {
        Bitmap exposure = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(exposure);
        canvas.drawColor(Color.GRAY);
        String scene = System.getProperty("device.camera.scene");
        Bitmap picture = scene != null ? BitmapFactory.decodeFile(scene) : null;
        if (picture != null) {
            float scale = Math.min(640f / picture.getWidth(), 480f / picture.getHeight());
            float left = (640 - picture.getWidth() * scale) / 2;
            float top = (480 - picture.getHeight() * scale) / 2;
            canvas.drawBitmap(picture, null,
                    new RectF(left, top, left + picture.getWidth() * scale, top + picture.getHeight() * scale), null);
        }
        try {
            Constructor<?> wrap = Class.forName("androidx.camera.core.AndroidImageProxy").getDeclaredConstructor(Image.class);
            wrap.setAccessible(true);
            return (ImageProxy) wrap.newInstance(new SensorImage(exposure, onClose));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("camera frame", e);
        }
    }

    /** A frame's RGBA pixels in one plane, as a camera image holds them. */
    private static final class SensorImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final ByteBuffer pixels;
        private final Runnable onClose;

        SensorImage(Bitmap exposure, Runnable onClose) {
            this.onClose = onClose;
            width = exposure.getWidth();
            height = exposure.getHeight();
            pixels = ByteBuffer.allocateDirect(width * height * 4);
            exposure.copyPixelsToBuffer(pixels);
            pixels.rewind();
        }

        @Override
        public int getFormat() {
            return PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }

        @Override
        public void close() {
            onClose.run();
        }
    }

    private static Object privateField(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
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
