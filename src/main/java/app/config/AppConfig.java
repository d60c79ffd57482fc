package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.auth.SecureStorage;
import com.bradero.connext.app.FFTMApplication;

/**
 * Build and deployment information, and the server base URL built from the saved server
 * settings. The version comes from the installed package (versionName/versionCode); a
 * development build is a debuggable one.
 */
public final class AppConfig {

    /**
     * True only in builds made for a preconfigured deployment; the router then waits before it
     * routes. This build has no such configuration.
     */
    private static final boolean DEPLOYMENT_CONFIGURED = false;

    private AppConfig() {
    }

    public static boolean isDeploymentConfigured() {
        return DEPLOYMENT_CONFIGURED;
    }

    public static boolean isDevelopmentBuild() {
        Context context = FFTMApplication.getAppContext();
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The package's version name, e.g. "7.2.0"; "" when it cannot be read.
     */
    public static String getBaseVersion() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Version text for the navigation footer: version name and version code.
     */
    public static String getVersionLabel() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return "";
        }
        return String.format("Version %s (%d)", getBaseVersion(), info.versionCode);
    }

    /**
     * Base URL of the server from the saved address, port and https flag, ending in "/" as
     * Retrofit needs, e.g. "https://server:8443/". Returns "" while the server is not configured.
     */
    public static String buildServerUrl(Context context) {
        if (context == null || !SecureStorage.isServerConfigured(context)) {
            return "";
        }
        String protocol = SecureStorage.isSecureAccessEnabled(context) ? "https://" : "http://";
        return protocol + SecureStorage.getServerAddress(context) + ":" + SecureStorage.getServerPort(context) + "/";
    }

    private static PackageInfo getPackageInfo() {
        Context context = FFTMApplication.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
