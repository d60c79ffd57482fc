package com.bradero.annotation.shape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewConfiguration;

import com.bradero.annotation.drawing.DrawItem;
import com.bradero.annotation.drawing.ItemHost;

/**
 * Draws shapes with the touch in shape mode: each stroke becomes a {@link ShapeItem} of the chosen
 * type, color and size, handed to the host once it is larger than a tap.
 */
public class ShapeController {

    private final int minExtent;
    private ItemHost host;
    private ShapeType type = ShapeType.BRUSH;
    private int color = Color.BLACK;
    private float sizeValue = DrawItem.DEFAULT_SIZE;
    /**
     * Prepared on touch down; null once the stroke has ended.
     */
    private Paint brush;
    private float arrowHead;
    private ShapeItem shape;
    private boolean shown;

    public ShapeController(View view) {
        minExtent = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void attach(ItemHost host) {
        this.host = host;
    }

    /**
     * Prepares the paint for a new stroke; without a host nothing is drawn.
     */
    public void prepareBrush(Context context) {
        brush = null;
        shape = null;
        if (host == null) {
            return;
        }
        brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setColor(color);
        brush.setStrokeWidth(sizeValue);
        // Arrow barbs are three line widths long, and at least 12 dp.
        arrowHead = Math.max(3 * sizeValue, 12 * context.getResources().getDisplayMetrics().density);
    }

    public boolean isBrushReady() {
        return brush != null;
    }

    public void startPath(float x, float y) {
        shape = new ShapeItem(type, brush, arrowHead, x, y);
        shown = false;
    }

    public void addPathPoint(float x, float y) {
        shape.addPoint(x, y);
        showIfDrawn();
    }

    /**
     * Ends the stroke: the brush prepared on touch down is spent, so later moves are ignored until
     * the next down.
     */
    public void clearPath() {
        brush = null;
    }

    public void addFinalPoint(float x, float y) {
        if (shape == null) {
            return;
        }
        shape.finish(x, y);
        showIfDrawn();
        shape = null;
    }

    private void showIfDrawn() {
        // A tap leaves nothing behind: the shape joins the view once it spans the touch slop.
        if (!shown && (shape.getWidth() >= minExtent || shape.getHeight() >= minExtent)) {
            shown = true;
            host.addShape(shape);
        }
    }

    public boolean isShape(ShapeType shapeType) {
        return type == shapeType;
    }

    public ShapeType getType() {
        return type;
    }

    public void setupBrush() {
        type = ShapeType.BRUSH;
    }

    public void setOval() {
        type = ShapeType.OVAL;
    }

    public void setRectangle() {
        type = ShapeType.RECTANGLE;
    }

    public void setLine() {
        type = ShapeType.LINE;
    }

    public void setArrow() {
        type = ShapeType.ARROW;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSizeValue(float sizeValue) {
        this.sizeValue = sizeValue;
    }

    public float getDefaultSize() {
        return DrawItem.DEFAULT_SIZE;
    }
}
