package com.bradero.annotation.drawing;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bradero.annotation.textitem.TextItem;

/**
 * An item drawn by {@link com.bradero.annotation.draw.DrawItemView}: its own geometry, placed on
 * the view by a matrix that moving, scaling and rotating change.
 */
public abstract class DrawItem {

    /**
     * Size (line width in pixels) of new items, the same as the stored annotation size default.
     */
    public static final float DEFAULT_SIZE = 10;

    protected final Paint paint;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final RectF bounds = new RectF();
    private final float[] point = new float[2];

    protected DrawItem(Paint paint) {
        this.paint = paint;
    }

    /**
     * Writes the item's bounds in its own coordinates, before the matrix, into out.
     */
    protected abstract void getLocalBounds(RectF out);

    /**
     * Draws the item in its own coordinates.
     */
    protected abstract void onDraw(Canvas canvas);

    public static boolean isTextItem(DrawItem item) {
        return item instanceof TextItem;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        onDraw(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public float getWidth() {
        getLocalBounds(bounds);
        return bounds.width();
    }

    public float getHeight() {
        getLocalBounds(bounds);
        return bounds.height();
    }

    /**
     * Writes the corners in the item's own coordinates as x, y pairs in the order top left, top
     * right, bottom left, bottom right.
     */
    public void computeBounds(float[] corners) {
        getLocalBounds(bounds);
        corners[0] = bounds.left;
        corners[1] = bounds.top;
        corners[2] = bounds.right;
        corners[3] = bounds.top;
        corners[4] = bounds.left;
        corners[5] = bounds.bottom;
        corners[6] = bounds.right;
        corners[7] = bounds.bottom;
    }

    /**
     * Maps points in the item's own coordinates (src) to view coordinates (destination).
     */
    public void mapCorners(float[] destination, float[] src) {
        matrix.mapPoints(destination, src);
    }

    /**
     * Sets center to the item's center in view coordinates; src and dst are 2-float buffers.
     */
    public void computeCenter(PointF center, float[] src, float[] dst) {
        getLocalBounds(bounds);
        src[0] = bounds.centerX();
        src[1] = bounds.centerY();
        matrix.mapPoints(dst, src);
        center.set(dst[0], dst[1]);
    }

    /**
     * Whether the view point lies on the item, its bounds widened by its size on each side.
     */
    public boolean contains(float x, float y) {
        if (!matrix.invert(inverse)) {
            return false;
        }
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        getLocalBounds(bounds);
        bounds.inset(-getSizeValue(), -getSizeValue());
        return bounds.contains(point[0], point[1]);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public float getSizeValue() {
        return paint.getStrokeWidth();
    }

    public void setSize(float size) {
        paint.setStrokeWidth(size);
    }

    /**
     * Whether the item can be picked up in edit (text) mode; in overlay mode every item can.
     */
    public boolean isMovable() {
        return true;
    }

    /**
     * Whether the item takes keyboard input.
     */
    public boolean isEditable() {
        return false;
    }
}
