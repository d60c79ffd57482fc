// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), which is not served: an
// image view that places its image by its scale type and lets the user zoom it between the
// minimum and maximum scale (pinch, double tap) and pan it while zoomed. getDisplayRect() gives
// where the image is drawn now, in view coordinates.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    // Set before the matrices exist when the inflater applies android:scaleType, hence no
    // initializer here.
    private ScaleType scaleType;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private float minScale = 1f;
    private float maxScale = 3f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            scaleType = ScaleType.FIT_CENTER;
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Drags are handled but flings are not, so the image stops where the finger lifts;
        // PhotoView keeps it moving after a fling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooms half way to the maximum at the tap, or back out once zoomed in.
                final float target = getScale() > minScale ? minScale : (minScale + maxScale) / 2;
                // Two steps, applied at once, where PhotoView animates the zoom and steps from
                // minimum to medium to maximum scale and then back to minimum.
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
        updateBaseMatrix();
    }

    public RectF getDisplayRect() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        final RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    public void setMinimumScale(float minimumScale) {
        // Taken without checks; PhotoView throws IllegalArgumentException unless the minimum stays
        // below its medium and maximum scales.
        this.minScale = minimumScale;
        zoomBy(1f, getWidth() / 2f, getHeight() / 2f);
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = maximumScale;
        zoomBy(1f, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) {
            // MATRIX is dropped silently here, while PhotoView throws IllegalStateException for
            // it.
            return;
        }
        this.scaleType = scaleType;
        updateBaseMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed in, drags pan the image instead of scrolling a parent.
            getParent().requestDisallowInterceptTouchEvent(getScale() > minScale);
        }
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (baseMatrix == null) {
            return;
        }
        final float scale = getScale();
        final float target = Math.max(minScale, Math.min(maxScale, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** Places the image in the view by the scale type, at the minimum zoom. */
    private void updateBaseMatrix() {
        // Called by the superclass constructor before the matrices exist.
        if (baseMatrix == null) {
            return;
        }
        final Drawable drawable = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        final float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            final float width = drawable.getIntrinsicWidth();
            final float height = drawable.getIntrinsicHeight();
            final float widthScale = viewWidth / width;
            final float heightScale = viewHeight / height;
            float scale;
            switch (scaleType) {
                case CENTER:
                    baseMatrix.postTranslate((viewWidth - width) / 2, (viewHeight - height) / 2);
                    break;
                case CENTER_CROP:
                    scale = Math.max(widthScale, heightScale);
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
                    break;
                case CENTER_INSIDE:
                    scale = Math.min(1f, Math.min(widthScale, heightScale));
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
                    break;
                default:
                    final RectF source = new RectF(0, 0, width, height);
                    final RectF target = new RectF(0, 0, viewWidth, viewHeight);
                    baseMatrix.setRectToRect(source, target, scaleToFit(scaleType));
                    break;
            }
            baseMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        }
        if (minScale > 1f) {
            suppMatrix.postScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
        }
        applyMatrix();
    }

    private static Matrix.ScaleToFit scaleToFit(ScaleType scaleType) {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    /** The shift that puts an image span smaller than the view at the scale type's side or centre. */
    private float alignedOffset(float start, float end, float viewSize) {
        switch (scaleType) {
            case FIT_START:
                return -start;
            case FIT_END:
                return viewSize - end;
            default:
                return (viewSize - (end - start)) / 2 - start;
        }
    }

    /**
     * Keeps the zoomed image covering the view where it is larger than the view, and placed by
     * the scale type where it is smaller, then draws it.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        final RectF rect = getDisplayRect();
        if (rect != null) {
            final float viewWidth = getWidth();
            final float viewHeight = getHeight();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= viewWidth) {
                dx = alignedOffset(rect.left, rect.right, viewWidth);
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = alignedOffset(rect.top, rect.bottom, viewHeight);
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (viewWidth > 0 && viewHeight > 0 && (dx != 0 || dy != 0)) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }
}
