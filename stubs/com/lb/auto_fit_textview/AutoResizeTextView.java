// Stand-in for AutoFitTextView (com.lb.auto_fit_textview.AutoResizeTextView), which is not
// served: a text view that shrinks its text, down to a minimum size, until the text fits the
// view's width and height; the size set on it (in XML or by setTextSize) is the largest it uses.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    // Set by the superclass constructor before this class's initializers run, hence none here.
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    /** Picks the largest size from the minimum up to the set size at which the text fits. */
    private void fitText(int width, int height) {
        final int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (maxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        final CharSequence text = getText();
        final float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        final TextPaint paint = new TextPaint(getPaint());
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        float best = low;
        while (high - low > 0.5f) {
            final float mid = (low + high) / 2;
            if (fits(text, paint, mid, availableWidth, availableHeight)) {
                best = mid;
                low = mid;
            } else {
                high = mid;
            }
        }
        if (fits(text, paint, maxTextSize, availableWidth, availableHeight)) {
            best = maxTextSize;
        }
        if (best != getTextSize()) {
            // The superclass call leaves maxTextSize as it is.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        final int maxLines = getMaxLines();
        if (maxLines == 1) {
            return paint.measureText(text, 0, text.length()) <= width
                    && paint.getFontMetricsInt(null) <= height;
        }
        final StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        return layout.getHeight() <= height;
    }
}
