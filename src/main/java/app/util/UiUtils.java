/*
 * Static helpers for Android UI work: converting between dp, px and sp units, reading screen size,
 * density and rotation, finding fragments in an activity, showing and hiding the soft keyboard,
 * and showing or hiding views at once or with an alpha fade. Every method is stateless and acts
 * only on the Context, View or activity passed in, or on the application context for the *App
 * variants. The public fade helpers delegate to one private animator routine, and the instant show
 * and hide helpers to one private setter. Keyboard visibility is detected indirectly, from height
 * changes of the activity's content view between layout passes.
 */
package app.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.bradero.connext.app.FFTMApplication;
import com.fujifilmusa.medical.connext.R;

import java.util.List;

import app.ui.BaseActivity;
import fragments.BaseFragment;
import app.listener.KeyboardCallback;
import logging.Logger;

public abstract class UiUtils {

    /**
     * Converts dp to pixels with the context's display metrics and truncates toward zero, so 16dp
     * at density 2.0 gives 32, while 10.5dp at density 1.5 gives 15.75 and returns 15.
     */
    public static int dpToPx(float dp, Context context){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale, so 42px at a scaledDensity
     * of 3.0 gives 14sp.
     */
    public static float pxToSp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static void expandTouchArea(View bigView, final int padding) {
        // Enlarges the hit area of bigView by padding on every side, via a TouchDelegate on its parent.
        final View parent = (View)bigView.getParent();
        // Posting defers the work until the parent has laid out bigView, so getHitRect reads real
        // bounds rather than an empty rect.
        parent.post( new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                bigView.getHitRect(rect);
                rect.top -= padding;    // increase top hit area
                rect.left -= padding;   // increase left hit area
                rect.bottom += padding; // increase bottom hit area
                rect.right += padding;  // increase right hit area

                // A view holds only one TouchDelegate, so calling this for a second child of the
                // same parent replaces the first child's enlarged area.
                parent.setTouchDelegate( new TouchDelegate( rect , bigView));
            }
        });
    }

    /**
     * Returns the first visible fragment in the fragment manager's list order, or null when none
     * is visible or the list is empty.
     */
    public static Fragment findVisibleFragment(final BaseActivity activity){
        final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment f : fragments) {
                if(f != null && f.isVisible()) return f;
            }
        }
        return null;
    }

    /**
     * Uses the application context, so the result follows app-wide display metrics rather than any
     * activity-specific configuration.
     */
    public static int dpToPxApp(int dpInteger) {
        Context context = FFTMApplication.getAppContext();
        return dpToPxInContext(dpInteger, context);
    }

    private static int dpToPxInContext(int dpInteger, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpInteger, context.getResources().getDisplayMetrics());
    }

    /**
     * getRealMetrics covers the whole display, including areas such as system bars that
     * getScreenSize below leaves out.
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        Point size = new Point();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;

        return size;
    }

    /**
     * @return the logical density of the system display.
     */
    public static float getSystemDensity() {
        // Divides the display's dpi by the 160 dpi baseline, so a 480 dpi screen gives 3.0;
        // Resources.getSystem ignores any app-level configuration overrides.
        return (float) Resources.getSystem().getDisplayMetrics().densityDpi
                / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int getRotationIndex(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = wm.getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Portrait-natural branch: a phone reporting 1080x2400 at ROTATION_0 returns 1, and
            // the same phone at ROTATION_90, now reporting 2400x1080, returns 0.
            switch (rotation) {
                case Surface.ROTATION_0:
                    return 1;
                case Surface.ROTATION_90:
                    return 0;
                case Surface.ROTATION_180:
                    return 9;
                case Surface.ROTATION_270:
                    return 8;
                default:
                    return 1;
            }
        } else {
            // Landscape-natural branch, with the mapping shifted by a quarter turn: a tablet
            // reporting 2560x1600 at ROTATION_0 returns 0, and at ROTATION_90 returns 1.
            switch (rotation) {
                case Surface.ROTATION_0:
                    return 0;
                case Surface.ROTATION_90:
                    return 1;
                case Surface.ROTATION_180:
                    return 8;
                case Surface.ROTATION_270:
                    return 9;
                default:
                    return 0;
            }
        }
    }

    /**
     * getMetrics gives the area available to the app, which can be smaller than the physical size
     * from getRealScreenSize.
     */
    public static Size getScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int measureTextWidth(final Context context, final String text, final float textSize){
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Returns the advance width from measureText with the default typeface; the textSize
        // argument is in pixels.
        return (int)(textPaint.measureText(text));
    }

    public static Fragment findReadyFragment(final BaseActivity activity){
        final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment f : fragments) {
                // Casts every non-null fragment to BaseFragment, so each fragment in the manager
                // must be one; returns the first that reports ready, or null.
                if(f != null && ((BaseFragment)f).isReady()) return f;
            }
        }
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        if(activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor root still supplies a window token, so hiding can
            // still be requested.
            view = activity.getWindow().getDecorView().getRootView();
        }
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Unlike hideKeyboard, activity must be non-null here, because it is used for the
     * system-service lookup whenever view is set.
     */
    public static void hideKeyboardFromView(Activity activity, View view) {
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sets alpha and visibility together at once, with no animation, so later fades start from a
     * consistent state.
     */
    private static void setFadedVisibility(View v, boolean hide){
        v.setAlpha(hide ? 0f: 1f);
        v.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * setListener replaces any listener left on the view's animator, so only the latest fade's
     * visibility handling applies.
     */
    private static void animateFade(final View view, final boolean hide, int duration, int offset) {
        view.animate()
                .setDuration(duration)
                .setStartDelay(offset)
                .alpha(hide ? 0 : 1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A fade-in must make the view VISIBLE first, or the alpha change would not be
                // seen.
                if (!hide) view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A fade-out switches to INVISIBLE only at the end; a cancelled fade-out never
                // reaches here, so the view stays VISIBLE at whatever alpha it had reached.
                if (hide) view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();
    }

    public static void hideView(View v){
        setFadedVisibility(v, true);
    }

    public static void animateHide(final View view, int duration) {
        animateFade(view, true, duration, 0);
    }

    public static boolean isPhone(){
        return !isTablet(FFTMApplication.getAppContext());
    }

    public static boolean isPortrait(Resources resources){
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTablet(Context context){
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The anonymous listener keeps its own state per registration, so each activity gets its own
     * tracking of height and keyboard state.
     */
    public static void addKeyboardVisibilityListener(final Activity activity, final KeyboardCallback listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastContentHeight;
            private boolean keyboardShowing = false;

            @Override
            public void onGlobalLayout() {
                int currentContentHeight = contentView.getHeight();
                // This field holds the previous content height. The first layout
                // only records it, so no callback fires until a second layout. The content
                // shrinking means the keyboard appeared; growing means it went away.
                if (lastContentHeight != 0) {
                    // keyboardShowing ensures that repeated shrinks or grows report only one
                    // transition, and equal heights report nothing.
                    if (lastContentHeight > currentContentHeight) {
                        if (!keyboardShowing) {
                            Logger.log("Keyboard is now showing");
                            keyboardShowing = true;
                            listener.onKeyboardVisibilityChanged(true);
                        }
                    } else if (lastContentHeight < currentContentHeight) {
                        if (keyboardShowing) {
                            Logger.log("Keyboard is now hidden");
                            keyboardShowing = false;
                            listener.onKeyboardVisibilityChanged(false);
                        }
                    }
                }

                lastContentHeight = currentContentHeight;
            }
        });
    }

    public static void showKeyboard(Context context, View v){
        showSoftInput(context, v, false);
    }

    public static void showSoftInput(Context context, View view, boolean doubleTapOnly){
        if(view != null){
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if(imm != null){
                // A true doubleTapOnly requests SHOW_FORCED, and false requests SHOW_IMPLICIT.
                imm.showSoftInput(view, doubleTapOnly ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT );
            }
        }
    }

    public static void showView(View v){
        setFadedVisibility(v, false);
    }

    public static void animateShow(final View view, int duration) {
        animateFade(view, false, duration, 0);
    }
}
