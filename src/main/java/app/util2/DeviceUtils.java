/*
 * Static device helpers: a feature switch, the default display size in pixels from its metrics, an
 * upper-case random UUID string and a check for both back and front cameras. Being abstract with
 * only static members, it is used without instances.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public abstract class DeviceUtils {

    /**
     * Always returns false.
     */
    public static boolean isEnabled() {

        return false;
    }

    public static Size getScreenSize(Context context) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new Size(width, height);
    }


    /**
     * Random version 4 UUID in 8-4-4-4-12 hex form, with letters A to F upper-cased.
     */
    public static String newUpperUuid() {

        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * True when the device has both a back and a front camera to switch between.
     */
    public static boolean canSwitchCamera(Context context) {

        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

}
