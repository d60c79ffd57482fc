package com.bradero.connext.review_content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Pager of the review screen. While an image is zoomed in, a horizontal drag moves the image
 * instead of turning the page.
 */
public class ContentViewPager extends ViewPager
{
    public ContentViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        if (v instanceof SubsamplingScaleImageView)
        {
            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) v;
            if (imageView.isReady() && imageView.getScale() > imageView.getMinScale())
            {
                return true;
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
