/*
 * Frame layout that gives itself the fixed id fftmFragmentBaseLayout when constructed. This
 * replaces any id set in XML, so code can find the container by that id.
 */
package com.bradero.connext.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fujifilmusa.medical.connext.R;

public class FFTMFragmentLayout extends FrameLayout
{
    private Context context = null;
    private boolean enabled = false;

    public FFTMFragmentLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayout(context);
    }

    private void setupLayout(Context context)
    {
        this.context = context;
        this.setId(R.id.fftmFragmentBaseLayout);
    }
}
