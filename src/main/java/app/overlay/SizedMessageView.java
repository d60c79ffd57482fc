/*
 * Sizes its container to the exact pixel size of the preview and scales the message to a band one
 * fifth of that height. For a preview 1080 px high, textH is 216 px, the text is set to the sp
 * value of 183.6 px (0.85 of the band), and the bottom padding is 54 px.
 */
package app.overlay;

import android.content.Context;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.ui.binding.ViewCounterOverlayBinding;
import app.util.UiUtils;

/**
 * Overlay view that shows a message sized to the given dimensions.
 */
public class SizedMessageView extends FrameLayout
{
    private ViewCounterOverlayBinding binding;

    public ViewCounterOverlayBinding getBinding ()
    {
        return binding;
    }

    public SizedMessageView (Context context, Size previewSize, String message)
    {
        super(context);
        setup(context);

        setMessage(message);
        final int w = previewSize.getWidth();
        final int h = previewSize.getHeight();
        final int textH = (int) (h / 5f);
        // Sets an exact pixel size for the container; requestLayout asks for a new layout pass so
        // the size takes effect.
        binding.counterContainer.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        requestLayout();
        float pixels = textH;
        // The value from pxToSp is applied with COMPLEX_UNIT_SP, so the text ends up near 0.85 ×
        // textH pixels if pxToSp is the inverse of that unit.
        float textSize = UiUtils.pxToSp(pixels * 0.85f, getContext());
        binding.tvCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        binding.tvCounter.setPadding(0, 0, 0, (int) (pixels / 4f));
        binding.tvCounter.requestLayout();
    }

    private void setup (Context context)
    {
        // inflate the view
        binding = ViewCounterOverlayBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setMessage (String message)
    {
        binding.tvCounter.setText(message);
    }
}
