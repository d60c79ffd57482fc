/*
 * Banner shown when there is no network. show and hide fade it in and out over 500 ms and set a
 * visible flag. A single tap anywhere on the banner animates it away. A tap on its close button
 * also calls setEnabled(false) on the shared web session manager.
 */
package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import app.ui.binding.ViewNoNetworkBinding;
import app.util.SwipeGestureListener;
import app.util.UiUtils;

public class NoNetworkView extends RelativeLayout
{
    private ViewNoNetworkBinding binding;
    /**
     * Only show and hide change this flag; isVisible returns it instead of the Android view
     * visibility.
     */
    private boolean visible = false;

    public ViewNoNetworkBinding getBinding ()
    {
        return binding;
    }

    public NoNetworkView (Context context)
    {
        super(context);
        initViews(context);
    }

    public void hide ()
    {
        UiUtils.animateHide(this, 500);
        visible = false;
    }

    protected void initViews (Context context)
    {
        // init the views
        binding = ViewNoNetworkBinding.inflate(LayoutInflater.from(context), this, true);
        // A fixed id lets the banner be found through findViewById in its parent hierarchy.
        setId(R.id.fftmNoNetworkView);

        binding.noNetworkConnectivityCloseButton.setImageDrawable(new IconDrawable(context, FontAwesomeIcons.fa_times_circle).colorRes(R.color.fftmWhite));
        // Besides hiding the banner, a tap on the close button switches the web session manager
        // singleton off.
        binding.noNetworkConnectivityCloseButton.setOnTouchListener(new SwipeGestureListener(context)
        {
            @Override
            public void onSingleTap (MotionEvent event)
            {
                UiUtils.animateHide(NoNetworkView.this, 500);

                WebSessionManager.getInstance().setEnabled(false);
            }
        });
        setOnTouchListener(new SwipeGestureListener(context)
        {
            @Override
            public void onSingleTap (MotionEvent event)
            {
                UiUtils.animateHide(NoNetworkView.this, 500);
            }
        });
    }

    public boolean isVisible ()
    {
        return this.visible;
    }

    public void show ()
    {
        UiUtils.animateShow(this, 500);
        this.visible = true;
    }
}
