/*
 * Loads colors and drawables against the context's current theme and applies a color state list as
 * a tint. getTintedDrawable loads through getDrawable and mutates the result. It then passes the
 * result to applyTint, which wraps it with DrawableCompat and sets the tint list from
 * getColorStateList.
 */
package app.playback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class ResourceTints {
    public static ColorStateList getColorStateList(Context context, int colorResId) {
        final Resources          res;
        final ColorStateList     list;
        final Resources.Theme    theme;

        theme = context.getTheme();

        res = context.getResources();
        // Passing the theme lets any theme attributes referenced by the color resource resolve.
        list = res.getColorStateList(colorResId, theme);

        return (list);
    }

    public static Drawable getDrawable(Context context, int resId) {
        final Resources          res;
        final Drawable           drawable;
        final Resources.Theme    theme;

        theme = context.getTheme();

        res = context.getResources();
        drawable = res.getDrawable(resId, theme);

        return (drawable);
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int colorResId) {
        Drawable             outputDrawable;
        Drawable             originalDrawable;

        originalDrawable = getDrawable(context, drawableResId);
        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        originalDrawable = originalDrawable.mutate();
        outputDrawable   = applyTint(context, originalDrawable, colorResId);

        return  (outputDrawable);
    }

    public static Drawable applyTint(Context ctx, Drawable drawable, int colorResId) {
        // Callers must use the returned drawable, since wrap may return a different object than
        // the one passed in.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, ResourceTints.getColorStateList(ctx, colorResId));

        return (drawable);
    }
}
