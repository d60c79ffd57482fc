/*
 * Reacts to a rationale dialog closing by scheduling a PermissionRetryTask on the main thread 100
 * ms later. Its package-visible fields carry the activity, permissions and request code that the
 * task reads to repeat the request.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import app.auth.AppUtils;
import app.config.AppConstants.PermissionRequestCode;

class RationaleDismissListener implements DialogInterface.OnDismissListener {

    final Activity activity;
    final String[] permissions;
    final PermissionRequestCode requestCode;

    RationaleDismissListener(Activity activity, String[] permissions, PermissionRequestCode requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        AppUtils.runOnMainDelayed(100, new PermissionRetryTask(this));

    }

}
