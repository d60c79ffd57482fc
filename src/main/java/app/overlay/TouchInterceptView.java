/*
 * Inflates a progress-bar layout into a RelativeLayout and sets a gesture listener with no
 * overrides on itself. Touches on the overlay therefore go to that listener rather than to the
 * views beneath.
 */
package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.ui.binding.ViewProgressBarBinding;
import app.util.SwipeGestureListener;

public class TouchInterceptView extends RelativeLayout
{
    private ViewProgressBarBinding binding;
    private boolean touchActive = false;

    public ViewProgressBarBinding getBinding ()
    {
        return binding;
    }

    public TouchInterceptView (Context context)
    {
        super(context);
        inflateBinding(context);
    }

    private void inflateBinding (Context context)
    {
        // init the views
        binding = ViewProgressBarBinding.inflate(LayoutInflater.from(context), this, true);
        setOnTouchListener(new SwipeGestureListener(context)
        {
        });
    }
}
