// Stand-in for the pre-AndroidX support library's ViewCompat (com.android.support is not served
// here), with the two members that Iconify 2.2.2's widgets call; both hand on to AndroidX.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        return androidx.core.view.ViewCompat.isAttachedToWindow(view);
    }

    public static void postOnAnimation(View view, Runnable action) {
        androidx.core.view.ViewCompat.postOnAnimation(view, action);
    }
}
