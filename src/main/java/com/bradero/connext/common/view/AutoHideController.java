/*
 * Wraps a view with a short countdown. startTimer begins the countdown, and its finish fades the
 * view in over 350 ms. hideView and resetTimer cancel any pending countdown and hide the view at
 * once, so a hide issued before the countdown ends prevents the later show.
 */
package com.bradero.connext.common.view;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.View;

import app.util.UiUtils;

public class AutoHideController
{
    private final CountDownTimer timer;
    private final View view;
    private final Resources resources;
    private final int maxTicks = 5;

    public AutoHideController(Resources resources, View view)
    {
        this.resources = resources;
        this.view = view;

        // Arguments are duration then interval, so onFinish fires 500 ms after startTimer. The
        // 5000 ms interval exceeds the duration, and onTick does nothing anyway.
        timer = new CountDownTimer(500, 5000)
        {
            @Override
            public void onTick(long l)
            {
            }

            @Override
            public void onFinish()
            {
                showView();
            }
        };
    }

    public View getView()
    {
        return view;
    }

    public Resources getResources()
    {
        return resources;
    }

    public void hideView()
    {
        timer.cancel();

        UiUtils.hideView(view);
    }

    public void showView()
    {
        UiUtils.animateShow(view, 350);
    }

    public void resetTimer()
    {
        timer.cancel();
        hideView();
    }

    public void startTimer()
    {
        timer.start();
    }
}
