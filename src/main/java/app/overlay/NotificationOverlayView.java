/*
 * Toast-like overlay placed above a BaseActivity's root layout. showOverlay builds it, sets the
 * message, icon and optional detail line, adds it as the last child and schedules its removal on
 * the main thread after the given duration. When the host is a BaseActivity, a tap removes it
 * sooner. Whichever of tap or timer removes it first calls the dismiss listener, and the timer
 * skips both steps if the overlay is already detached. showMessage and showMessageWithDetail use a
 * 2000 ms default and an exclamation icon.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradero.connext.app.FFTMApplication;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import app.ui.BaseActivity;
import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.listener.DismissListener;
import app.ui.binding.ViewFftmToastBinding;
import app.util.SwipeGestureListener;
import app.util.UiUtils;

public class NotificationOverlayView extends RelativeLayout
{
    /**
     * Public and mutable, so changing it affects every later showMessage call.
     */
    public static int defaultDurationMs = 2000;

    private ViewFftmToastBinding binding;
    private DismissListener dismissListener;
    private Activity activity;

    public ViewFftmToastBinding getBinding ()
    {
        return binding;
    }

    public NotificationOverlayView (Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews (Context context)
    {
        // init the views
        binding = ViewFftmToastBinding.inflate(LayoutInflater.from(context), this, true);

        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        // touch behaves differently depending on activity type
        if (activity instanceof BaseActivity)
        {
            // if it's a base activity, give touch listener to remove when touched again
            setOnTouchListener(new SwipeGestureListener(activity)
            {
                @Override
                public void onSingleTap (MotionEvent event)
                {
                    ((ViewGroup) NotificationOverlayView.this.getParent()).removeView(NotificationOverlayView.this);
                    if (dismissListener != null)
                        dismissListener.onDismiss();
                }
            });
        }
        // otherwise, ignore all touch input
        else
        {
            // There is no tap override here, so for these hosts only the timer in showOverlay
            // removes the overlay.
            setOnTouchListener(new SwipeGestureListener(activity)
            {
            });
        }

        // force hide the keyboard
        UiUtils.hideKeyboard((Activity) context);
    }

    public static void showMessage (BaseActivity activity, String message)
    {
        showMessageWithDetail(activity, message, null);
    }

    public static void showMessageWithDetail (BaseActivity activity, String message, String detail)
    {
        // Built from the application context, black at 40 dp, so the icon does not depend on the
        // calling activity.
        IconDrawable detailIcon = new IconDrawable(FFTMApplication.getAppContext(), FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.fftmBlack).sizeDp(40);
        // An empty listener is passed rather than null; both removal paths null-check it anyway.
        showOverlay(activity, message, detail, defaultDurationMs, detailIcon, new DismissListener()
        {
            @Override
            public void onDismiss ()
            {
                // do nothing for the default implementation
            }
        });
    }

    public static void showOverlay (BaseActivity activity, String message, String detail, int duration, Drawable icon, DismissListener onDismiss)
    {
        ViewGroup root = activity.getRootLayout();
        final NotificationOverlayView overlay = new NotificationOverlayView(activity);
        overlay.activity = activity;
        overlay.dismissListener = onDismiss;
        overlay.binding.tvToastMessage.setText(message);
        overlay.binding.ivToastIcon.setImageDrawable(icon);
        // INVISIBLE rather than GONE keeps the detail line's space in the layout when no detail is
        // given.
        if (EmptyCheck.isNotEmptyString(detail))
        {
            overlay.binding.tvToastMessageDescription.setVisibility(VISIBLE);
            overlay.binding.tvToastMessageDescription.setText(detail);
        }
        else
            overlay.binding.tvToastMessageDescription.setVisibility(INVISIBLE);

        // add overlay on top of all existing views
        root.addView(overlay, root.getChildCount());

        // remove overlay after the given delay
        AppUtils.runOnMainDelayed(duration, new AppUtils.UiTask()
        {
            @Override
            public void run ()
            {
                // A tap may have removed the overlay and told the listener already.
                if (overlay.getParent() == null)
                    return;
                ((ViewGroup) overlay.getParent()).removeView(overlay);

                // Reached only on the timer path that actually removed the view, so the listener
                // fires once per overlay.
                if (onDismiss != null)
                    onDismiss.onDismiss();
            }
        });
    }
}
