/*
 * Decides from the UI mode and the build's manufacturer and device strings whether the app runs on
 * a listed device. A static list holds one DeviceSpec for the manufacturer Amazon.
 * matchesKnownDevice checks the Build values against a spec list, and isAmazonTv combines that
 * check with a direct manufacturer comparison.
 */
package app.playback;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TvDeviceDetector {

    public static class DeviceSpec {
        private final String manufacturer;
        private final String model;
        private boolean enabled;

        /**
         * Specs made here have a null model and are enabled, so they match on manufacturer alone.
         */
        public DeviceSpec(String manufacturer) {
            super();

            this.manufacturer = manufacturer;
            this.model = null;
            this.enabled = true;
        }

        public String getManufacturer() { return manufacturer; }
        public String getModel() { return model; }

        public boolean isEnabled() { return enabled; }
    }

    protected static final List devices;

    static {
        devices = new LinkedList();
        devices.add(new DeviceSpec("Amazon"));
    }

    public boolean isTvMode(Context context) {
        final UiModeManager      uiManager;
        final boolean            bTvMode;

        boolean                  bResult;

        bResult = false;

        uiManager = (UiModeManager)
                context.getSystemService(Context.UI_MODE_SERVICE);

        // Without a UiModeManager the result is false.
        if  (uiManager != null) {
            bTvMode = (uiManager.getCurrentModeType() ==
                    Configuration.UI_MODE_TYPE_TELEVISION);

            bResult = (bTvMode);
        }

        return  (bResult);
    }

    public boolean matchesKnownDevice(List specs) {
        boolean                   bResult;

        bResult = false;

        for (Iterator i = specs.iterator(); i.hasNext(); ) {
            final DeviceSpec          spec;

            spec = (DeviceSpec) i.next();

            // Manufacturer compares ignore case; an enabled spec matches at once, and a disabled
            // one only if Build.DEVICE also equals its model.
            if  (Build.MANUFACTURER.equalsIgnoreCase(spec.getManufacturer())) {
                if  (spec.isEnabled()) {
                    bResult = (true);
                    break;
                }
                else
                if  (Build.DEVICE.equalsIgnoreCase(spec.getModel())) {
                    bResult = (true);
                    break;
                }
            }
        }

        return  (bResult);
    }

    public boolean isAmazonTv(Context context) {
        boolean                   bResult;

        // The result starts as the negation of the list match: with no spec matching it is true at
        // once, and with a match it becomes whether the manufacturer is Amazon.
        bResult = (!matchesKnownDevice(devices));

        if  (!bResult) {
            bResult = (Build.MANUFACTURER.equalsIgnoreCase("Amazon"));

            if  (bResult) {
                /* the TV mode is queried but does not change the result */
                isTvMode(context);
            }
        }

        return  (bResult);
    }
}//end class
