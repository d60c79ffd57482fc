/*
 * Draws stroked rectangles, such as focus areas, over a camera preview. Callers replace the
 * rectangle list with setFocusRects, which resets the stroke to white, then pick red, green or
 * yellow to show the state; each change invalidates so onDraw repaints every rectangle with the
 * current color.
 */
package com.bradero.connext.create_content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FocusOverlay extends View {

    private final Paint paint;

    /**
     * Holds the caller's RectF objects, not copies, so changing one afterwards changes what the
     * next draw shows.
     */
    private final List focusRects = new ArrayList<RectF>();

    public FocusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(AppUtils.getColor(R.color.fftmYellow));
        // The stroke is 5 pixels wide and starts out yellow.
        paint.setStrokeWidth(5);
    } /* FocusOverlay(Context context, AttributeSet attrs) */

    public void setFocusRects(List rects) {
        // A new set of rectangles always starts white, whatever color was set before.
        paint.setColor(AppUtils.getColor(R.color.fftmWhite));
        focusRects.clear();
        focusRects.addAll(rects);
        invalidate();
    } /* setFocusRects(List rects) */

    public void show() {
        // Fades in over 500 ms and out over 200 ms.
        UiUtils.animateShow(this, 500);
    } /* show() */

    public void hide() {
        UiUtils.animateHide(this, 200);
    } /* hide() */

    public void setRedColor() {
        paint.setColor(AppUtils.getColor(R.color.red));
        invalidate();
    } /* setRedColor() */

    public void setGreenColor() {
        paint.setColor(AppUtils.getColor(R.color.green));
        invalidate();
    } /* setGreenColor() */

    public void setYellowColor() {
        paint.setColor(AppUtils.getColor(R.color.fftmYellow));
        invalidate();
    } /* setYellowColor() */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (RectF rect : (List<RectF>)focusRects) {
            canvas.drawRect(rect, paint);
        }

    } /* onDraw(Canvas canvas) */

} /* class FocusOverlay extends View */
