// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), whose served builds are
// pre-AndroidX: shows the source image and, on confirm, writes it cropped to the requested aspect
// ratio around its centre (the whole image when no ratio is given), scaled down to the maximum
// result size if one is given, to the output Uri in the requested format (JPEG unless set), then
// returns RESULT_OK with the output Uri, or UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {

    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    private Uri outputUri;
    private Bitmap sourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        final String title = intent.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        if (title != null) {
            setTitle(title);
        }
        if (intent.hasExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, 0));
        }
        if (intent.hasExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR) && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, 0)));
        }

        final FrameLayout root = new FrameLayout(this);
        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Button confirmButton = new Button(this);
        confirmButton.setText(android.R.string.ok);
        if (intent.hasExtra(UCrop.Options.EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE)) {
            confirmButton.setBackgroundTintList(ColorStateList.valueOf(
                    intent.getIntExtra(UCrop.Options.EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, 0)));
        }
        final FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        final int margin = (int) (16 * getResources().getDisplayMetrics().density);
        buttonParams.setMargins(margin, margin, margin, margin);
        root.addView(confirmButton, buttonParams);
        setContentView(root);

        final Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (inputUri == null || outputUri == null) {
            finishWithError(new NullPointerException("Both input and output Uri must be specified"));
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(inputUri)) {
            sourceBitmap = in != null ? BitmapFactory.decodeStream(in) : null;
            if (sourceBitmap == null) {
                throw new IOException("Cannot decode image: " + inputUri);
            }
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        imageView.setImageBitmap(sourceBitmap);
        confirmButton.setOnClickListener(v -> cropAndSaveImage());
    }

    private void cropAndSaveImage() {
        final Intent intent = getIntent();
        // The saved region is always the centred rectangle of the requested ratio. uCrop instead
        // lets the user move, scale and rotate the image under its crop frame before confirming,
        // so there the region depends on what the user does.
        final Rect crop = centreCrop(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
        Bitmap result = Bitmap.createBitmap(sourceBitmap, crop.left, crop.top, crop.width(), crop.height());

        final int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        final int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxWidth > 0 && maxHeight > 0 && (result.getWidth() > maxWidth || result.getHeight() > maxHeight)) {
            final float scale = Math.min((float) maxWidth / result.getWidth(), (float) maxHeight / result.getHeight());
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * scale)),
                    Math.max(1, Math.round(result.getHeight() * scale)), true);
        }

        final String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        final Bitmap.CompressFormat format = formatName != null
                ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        final int quality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY);
        try (OutputStream out = openOutput(outputUri)) {
            if (out == null || !result.compress(format, quality, out)) {
                throw new IOException("Cannot write image: " + outputUri);
            }
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        // Only the output Uri goes back in the result. uCrop's result also carries the crop aspect
        // ratio, the output image's width and height, and the crop offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        finish();
    }

    /** A file Uri is written as the file itself, any other through the content resolver. */
    private OutputStream openOutput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new FileOutputStream(uri.getPath());
        }
        return getContentResolver().openOutputStream(uri);
    }

    /**
     * The largest rectangle of the ratio x:y centred in a width x height image; the whole image
     * when either part of the ratio is not positive.
     */
    private static Rect centreCrop(int width, int height, float x, float y) {
        if (x <= 0 || y <= 0) {
            return new Rect(0, 0, width, height);
        }
        final float ratio = x / y;
        int cropWidth = width;
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio);
        }
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        final int left = (width - cropWidth) / 2;
        final int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
