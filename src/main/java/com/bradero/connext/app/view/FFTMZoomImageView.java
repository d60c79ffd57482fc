package com.bradero.connext.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Zoomable, pannable image of the body map; taps are mapped to image coordinates with
 * viewToSourceCoord.
 */
public class FFTMZoomImageView extends SubsamplingScaleImageView
{
    public FFTMZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
