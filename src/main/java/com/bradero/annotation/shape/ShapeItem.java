package com.bradero.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bradero.annotation.drawing.DrawItem;

/**
 * A stroke drawn in shape mode: a free brush path, or an oval, rectangle, line or arrow spanned
 * from the touch-down point to the last point, in view coordinates.
 */
public class ShapeItem extends DrawItem {

    private final ShapeType type;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float startX, startY;
    private final float arrowHead;
    private float endX, endY;

    public ShapeItem(ShapeType type, Paint paint, float arrowHead, float x, float y) {
        super(new Paint(paint));
        this.type = type;
        this.arrowHead = arrowHead;
        startX = endX = x;
        startY = endY = y;
        path.moveTo(x, y);
    }

    /**
     * Adds a point to the brush path, smoothed through the midpoints, or moves the shape's end.
     */
    void addPoint(float x, float y) {
        if (type == ShapeType.BRUSH) {
            path.quadTo(endX, endY, (x + endX) / 2, (y + endY) / 2);
        }
        endX = x;
        endY = y;
    }

    /**
     * Ends the shape at the point; a brush path runs straight to it.
     */
    void finish(float x, float y) {
        if (type == ShapeType.BRUSH) {
            path.lineTo(x, y);
        }
        endX = x;
        endY = y;
    }

    @Override
    protected void getLocalBounds(RectF out) {
        if (type == ShapeType.BRUSH) {
            path.computeBounds(out, true);
        } else {
            out.set(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (type) {
            case BRUSH:
                canvas.drawPath(path, paint);
                break;
            case OVAL:
                getLocalBounds(rect);
                canvas.drawOval(rect, paint);
                break;
            case RECTANGLE:
                getLocalBounds(rect);
                canvas.drawRect(rect, paint);
                break;
            case LINE:
                canvas.drawLine(startX, startY, endX, endY, paint);
                break;
            case ARROW:
                canvas.drawLine(startX, startY, endX, endY, paint);
                // Two barbs at 30 degrees either side of the line, pointing back from the end.
                final double angle = Math.atan2(startY - endY, startX - endX);
                for (double barb : new double[]{angle - Math.PI / 6, angle + Math.PI / 6}) {
                    canvas.drawLine(endX, endY, endX + (float) (arrowHead * Math.cos(barb)), endY + (float) (arrowHead * Math.sin(barb)), paint);
                }
                break;
        }
    }

    /**
     * Shapes are picked up in overlay mode only; in edit mode a touch on them starts a text item.
     */
    @Override
    public boolean isMovable() {
        return false;
    }
}
