// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs.internal.MDButton): the
// flat text button a MaterialDialog shows for each of its actions.
package com.afollestad.materialdialogs.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MDButton extends TextView {

    public MDButton(Context context) {
        super(context);
        final float density = context.getResources().getDisplayMetrics().density;
        final int padding = (int) (8 * density);
        setPadding(padding, 0, padding, 0);
        setMinWidth((int) (64 * density));
        setMinHeight((int) (36 * density));
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTypeface(Typeface.DEFAULT_BOLD);
        setAllCaps(true);
        setClickable(true);
        setFocusable(true);
    }
}
