package com.bradero.annotation.handle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.bradero.annotation.drawing.ItemHost;

/**
 * An icon drawn on a corner of the selected item; dragging it runs its behavior.
 */
public class ItemHandle {

    /**
     * Handles are drawn 32 dp square whatever the icon's own size.
     */
    private static final float SIZE_DP = 32;

    private final Drawable drawable;
    private final int index;
    private final int size;
    private final Matrix matrix = new Matrix();
    private float x, y;
    private HandleBehavior behavior;

    /**
     * @param index corner: 0 top left, 1 top right, 2 bottom left, 3 bottom right
     */
    public ItemHandle(Context context, Drawable drawable, int index) {
        this.drawable = drawable;
        this.index = index;
        size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
    }

    public void setBehavior(HandleBehavior behavior) {
        this.behavior = behavior;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Center x of the handle in view coordinates.
     */
    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRadius() {
        return size / 2f;
    }

    /**
     * Places the icon: its top left at the origin, turned and moved by this matrix.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidth() {
        return size;
    }

    public int getHeight() {
        return size;
    }

    /**
     * Draws a ring of the given paint around the handle and the icon over it.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, getRadius(), paint);
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    public void onTouchStart(ItemHost host, MotionEvent event) {
        behavior.onTouchStart(host, event);
    }

    public void onTouchMove(ItemHost host, MotionEvent event) {
        behavior.onTouchMove(host, event);
    }

    public void onTouchEnd(ItemHost host, MotionEvent event) {
        behavior.onTouchEnd(host, event);
    }
}
