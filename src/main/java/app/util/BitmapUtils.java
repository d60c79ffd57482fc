package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;

import androidx.exifinterface.media.ExifInterface;

import com.bradero.annotation.draw.DrawItemView;
import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.model.OverlayInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.auth.AppUtils;
import app.auth.SecureStorage;
import logging.Logger;

/**
 * Bitmap helpers for captured and imported content: EXIF orientation and date, video frames,
 * thumbnails, the text stamped on thumbnails and images, the annotation overlay, and saving into
 * the content directory. Unless stated, the given bitmap is left as it is (not recycled).
 */
public abstract class BitmapUtils {

    private static final int FULL_QUALITY = 100;
    private static final int REDUCED_QUALITY = 80;

    /**
     * Capture date from a file's EXIF data (original date, else the file date); null when there
     * is none or the file cannot be read.
     */
    public static Date readExifDate(String path) {
        try {
            return parseExifDate(new ExifInterface(path));
        } catch (IOException e) {
            Logger.warn("Unable to read EXIF data of %s", path);
            return null;
        }
    }

    public static Date parseExifDate(ExifInterface exif) {
        Long time = exif.getDateTimeOriginal();
        if (time == null) {
            time = exif.getDateTime();
        }
        return time == null ? null : new Date(time);
    }

    /**
     * Turns the bitmap upright as the EXIF orientation says. Returns the same bitmap when no
     * rotation is needed.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, ExifInterface exif) {
        int degrees = exif.getRotationDegrees();
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * rotateByExif with the EXIF data of the file at path.
     */
    public static Bitmap fixOrientation(Bitmap bitmap, String path) throws IOException {
        return rotateByExif(bitmap, new ExifInterface(path));
    }

    /**
     * The video frame at the given time in milliseconds; null when it cannot be decoded.
     */
    public static Bitmap extractFrame(String path, int timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Logger.warn("Unable to extract a frame from %s", path);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Logger.debug("Unable to release the retriever");
            }
        }
    }

    /**
     * The platform's thumbnail of a video file; null when it cannot be made.
     */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * The largest centred square of the bitmap.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        return Bitmap.createBitmap(bitmap, x, y, side, side);
    }

    /**
     * A copy scaled down to fit the thumbnail size, keeping the aspect ratio.
     */
    public static Bitmap scaleToThumbnailSize(Bitmap bitmap) {
        int size = AppUtils.getThumbnailSize(FFTMApplication.getAppContext());
        float scale = Math.min(1f, size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy with the text on a dark band along the bottom, as used on content thumbnails.
     */
    public static Bitmap applyTextOverlay(Context context, Bitmap bitmap, String text) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint textPaint = createTextPaint(result.getWidth() / 12f);
        float bandHeight = textPaint.getTextSize() * 1.6f;
        drawBand(canvas, 0, result.getHeight() - bandHeight, result.getWidth(), result.getHeight());
        canvas.drawText(text, result.getWidth() / 2f, result.getHeight() - bandHeight * 0.3f, textPaint);
        return result;
    }

    /**
     * A new bitmap for saving as a final image. When adding a header to images is enabled, the
     * overlay's patient name, MRN, visit and date are stamped on a dark band across the top.
     */
    public static Bitmap applyOverlayInfo(Context context, Bitmap bitmap, OverlayInfo info) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (info == null || !SecureStorage.isAddHeaderToImage(context)) {
            return result;
        }
        List<String> lines = new ArrayList<>();
        for (String line : new String[]{info.patientName, info.patientMRN, info.encounterCSN, info.instanceDate}) {
            if (!TextUtils.isEmpty(line)) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint textPaint = createTextPaint(Math.max(12f, result.getWidth() / 40f));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = textPaint.getTextSize() * 1.3f;
        float margin = textPaint.getTextSize() / 2f;
        drawBand(canvas, 0, 0, result.getWidth(), lines.size() * lineHeight + 2 * margin);
        float y = margin + textPaint.getTextSize();
        for (String line : lines) {
            canvas.drawText(line, margin, y, textPaint);
            y += lineHeight;
        }
        return result;
    }

    /**
     * Draws the annotation view onto a copy of the bitmap. The view is laid out over the screen;
     * scale is bitmap pixels per screen pixel and offset the bitmap position of the screen's top
     * left corner.
     */
    public static Bitmap overlayAnnotation(Bitmap bitmap, DrawItemView drawView, Size screenSize, PointF scale, PointF offset) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.translate(offset.x, offset.y);
        canvas.scale(scale.x, scale.y);
        canvas.clipRect(0, 0, screenSize.getWidth(), screenSize.getHeight());
        drawView.draw(canvas);
        return result;
    }

    /**
     * A bitmap of the given bitmap's size showing the container (its background) with the bitmap
     * drawn over it.
     */
    public static Bitmap drawBitmapOverView(Bitmap bitmap, FrameLayout container) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        container.draw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * Saves the bitmap as a full-quality JPEG content file.
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        saveBitmapWithQuality(bitmap, fileName, true);
    }

    /**
     * Saves the bitmap as a JPEG content file, at full quality or at a reduced one.
     */
    public static void saveBitmapWithQuality(Bitmap bitmap, String fileName, boolean fullQuality) {
        File file = FileUtils.getContentFile(fileName);
        if (bitmap == null || file == null) {
            Logger.warn("Not saving bitmap, no bitmap or file name");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, fullQuality ? FULL_QUALITY : REDUCED_QUALITY, out);
        } catch (IOException e) {
            Logger.error(e, "Unable to save bitmap to %s", fileName);
        }
    }

    private static Paint createTextPaint(float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private static void drawBand(Canvas canvas, float left, float top, float right, float bottom) {
        Paint band = new Paint();
        band.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(left, top, right, bottom, band);
    }
}
