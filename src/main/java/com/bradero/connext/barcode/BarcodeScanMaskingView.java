/*
 * Draws a white rounded outline for the scan area, centred in the view, and tints everything
 * outside it with translucent white. The box starts at 300 x 250 dp. It is then scaled up, keeping
 * its proportions, until it spans at least two thirds of the view's width in portrait or of its
 * height in landscape.
 */
package com.bradero.connext.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.UiUtils;

public class BarcodeScanMaskingView extends View {

    /**
     * Reused on every draw; it is reset first so rectangles from earlier frames do not pile up in
     * the clip.
     */
    private final Path path = new Path();

    Paint paint = new Paint();

    Context context;

    public BarcodeScanMaskingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        setup(context);
    }

    private void setup(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(UiUtils.dpToPx(3.0f, context));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        path.reset();

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        int scanBoxWidth = UiUtils.dpToPx(300, this.context);
        int scanBoxHeight = UiUtils.dpToPx(250, this.context);

        // Example at density 2 on a 1080 x 1920 view: the box starts at 600 x 500 px. maxWidth is
        // 720, so the ratio is 1.2 and the box becomes 720 x 600. The padding is then 180 px
        // horizontally and 660 px vertically.
        if(viewWidth <= viewHeight)
        {
            // ensure that the box covers at least 2/3 of the width
            int maxWidth = (int)(viewWidth / 1.5f);

            if(scanBoxWidth < maxWidth)
            {
                float hwRatio = maxWidth * 1.0f / (scanBoxWidth * 1.0f);

                scanBoxWidth = maxWidth;
                scanBoxHeight = (int)(scanBoxHeight * hwRatio);
            }
        }
        else
        {
            // ensure that the box covers at least 2/3 of the height
            int maxHeight = (int)(viewHeight / 1.5f);

            if(scanBoxHeight < maxHeight)
            {
                float whRatio = maxHeight * 1.0f / (scanBoxHeight * 1.0f);

                scanBoxHeight = maxHeight;
                scanBoxWidth = (int)(scanBoxWidth * whRatio);
            }
        }

        int maskPaddingX = (int)((viewWidth - scanBoxWidth) / 2.f);
        int maskPaddingY = (int)((viewHeight - scanBoxHeight) / 2.f);
        int rx = UiUtils.dpToPx(20, this.context);

        // The outline is drawn before clipping because the stroke straddles the box edge; after
        // the clip its inner half would be cut away.
        canvas.drawRoundRect(maskPaddingX, maskPaddingY, maskPaddingX + scanBoxWidth, maskPaddingY + scanBoxHeight, rx, rx, paint);

        // tint everything outside the scan box
        path.addRoundRect(maskPaddingX, maskPaddingY, maskPaddingX + scanBoxWidth, maskPaddingY + scanBoxHeight, rx, rx, Path.Direction.CW);
        // The inverse fill type turns the clip into the area outside the rounded box, so drawColor
        // tints only the surroundings.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.clipPath(path);
        canvas.drawColor(Color.parseColor("#33FFFFFF"));
    }
}
