/*
 * Frame layout that takes the fixed id fftmBaseLayout and tracks whether the soft keyboard appears
 * open. On every global layout pass it compares the activity's root view height with its content
 * view height. The context it is built with must be an Activity.
 */
package com.bradero.connext.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fujifilmusa.medical.connext.R;

public class FFTMLayout extends FrameLayout
{
    private Context context = null;
    private boolean keyboardVisible = false;

    public FFTMLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context)
    {
        this.context = context;

        this.setId(R.id.fftmBaseLayout);

        keyboardVisible = false;
        observeKeyboard();
    }

    public void setKeyboardHidden()
    {
        keyboardVisible = false;
    }

    public void setKeyboardShown()
    {
        keyboardVisible = true;
    }

    public void observeKeyboard()
    {
        // The cast throws ClassCastException when the view is inflated with a context that is not
        // itself an Activity.
        final View contentView = ((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content);

        contentView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout()
                    {
                        int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();

                        // A gap over 100 px counts as a keyboard. For example, root 1920 and
                        // content 1100 gives 820, so shown; a gap of 63 counts as hidden.
                        if(heightDiff > 100)
                        {
                            setKeyboardShown();
                        }
                        else if(keyboardVisible)
                        {
                            setKeyboardHidden();
                        }
                    }
                });
    }

}
