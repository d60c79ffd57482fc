package com.bradero.annotation.handle;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.bradero.annotation.drawing.DrawItem;
import com.bradero.annotation.drawing.ItemHost;

/**
 * Dragging the handle scales the item evenly around its center, by how much farther from the
 * center the finger is than at touch down.
 */
public class ScaleHandleBehavior implements HandleBehavior {

    private final Matrix startMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private final PointF center = new PointF();
    private final float[] src = new float[2];
    private final float[] dst = new float[2];
    private float startDistance;

    @Override
    public void onTouchStart(ItemHost host, MotionEvent event) {
        // The host may have no item selected.
        final DrawItem item = host.getCurrentItem();
        if (item == null) {
            return;
        }
        startMatrix.set(item.getMatrix());
        item.computeCenter(center, src, dst);
        startDistance = distance(event);
    }

    @Override
    public void onTouchMove(ItemHost host, MotionEvent event) {
        final DrawItem item = host.getCurrentItem();
        if (item == null) {
            return;
        }
        final float scale = distance(event) / startDistance;
        matrix.set(startMatrix);
        matrix.postScale(scale, scale, center.x, center.y);
        item.setMatrix(matrix);
    }

    @Override
    public void onTouchEnd(ItemHost host, MotionEvent event) {
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - center.x, event.getY() - center.y);
    }
}
