/*
 * Asks again for a runtime permission, using the activity, permission list and request code held
 * by a RationaleDismissListener, which schedules this task after its rationale dialog closes.
 */
package app.util;
import timber.log.Timber;

import androidx.core.app.ActivityCompat;

import app.auth.AppUtils;

class PermissionRetryTask implements AppUtils.UiTask {

    private final RationaleDismissListener listener;

    PermissionRetryTask(RationaleDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Timber.d("requesting permission...");
        ActivityCompat.requestPermissions(listener.activity, listener.permissions, listener.requestCode.getCode());
    }

}
