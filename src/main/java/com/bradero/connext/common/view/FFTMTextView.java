/*
 * Text view with both the code and XML constructors, each routed through a shared setup hook that
 * does nothing.
 */
package com.bradero.connext.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FFTMTextView extends AppCompatTextView {

    public FFTMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public FFTMTextView(Context context) {
        super(context);
        setup();
    }

    private void setup()
    {
    }


}
