package com.bradero.connext.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import com.bradero.connext.app.model.OverlayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the patient header of the capture over the camera preview: a dark band at the top with
 * the overlay info's lines. The text scales with the view's width (a fortieth of it, at least
 * 12 px), as the header drawn onto captured images does. The view takes the layout size of the
 * preview once known, the screen size before that.
 */
public class FFTMScalableOverlayView extends View
{
    private OverlayInfo overlayInfo = null;
    private Size screenSize = null;
    private Size layoutSize = null;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();

    public FFTMScalableOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        bandPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setOverlayInfo(OverlayInfo overlayInfo)
    {
        this.overlayInfo = overlayInfo;
        invalidate();
    }

    public void setScreenSize(Size screenSize)
    {
        this.screenSize = screenSize;
        requestLayout();
        invalidate();
    }

    public void setLayoutSize(Size layoutSize)
    {
        this.layoutSize = layoutSize;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Size size = layoutSize != null ? layoutSize : screenSize;
        if (size == null)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(size.getWidth(), size.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (overlayInfo == null || getWidth() == 0)
        {
            return;
        }

        List<String> lines = new ArrayList<>();
        for (String line : new String[]{overlayInfo.patientName, overlayInfo.patientMRN, overlayInfo.encounterCSN, overlayInfo.instanceDate})
        {
            if (!TextUtils.isEmpty(line))
            {
                lines.add(line);
            }
        }
        if (lines.isEmpty())
        {
            return;
        }

        textPaint.setTextSize(Math.max(12f, getWidth() / 40f));
        float lineHeight = textPaint.getTextSize() * 1.3f;
        float margin = textPaint.getTextSize() / 2f;
        canvas.drawRect(0, 0, getWidth(), lines.size() * lineHeight + 2 * margin, bandPaint);

        float y = margin + textPaint.getTextSize();
        for (String line : lines)
        {
            canvas.drawText(line, margin, y, textPaint);
            y += lineHeight;
        }
    }
}
