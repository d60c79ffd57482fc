package com.bradero.connext.encounter;

import biometric.BiometricCallback;

import com.bradero.connext.app.model.event.FFTMViewContentEvent;
import com.bradero.connext.app.model.realm.NDObjectRealm;

import org.greenrobot.eventbus.EventBus;

/**
 * Confirm/cancel callback for the sensitive-content dialog raised in ContentListAdapter. It is
 * only created for items whose folder is non-null.
 */
class SensitiveWarningListener implements BiometricCallback {

    final ContentListAdapter adapter;
    final NDObjectRealm contentItem;

    SensitiveWarningListener(ContentListAdapter adapter, NDObjectRealm contentItem) {
        this.adapter = adapter;
        this.contentItem = contentItem;
    }

    /**
     * The suppression is recorded before the open event is posted. The event carries the adapter
     * as its source, matching the direct-open path.
     */
    @Override
    public void onPositive() {
        // record on the folder that the user suppressed the warning
        contentItem.folder.updateUserSuppressedSensitiveWarning();
        // and send a view content event to open the underlying object
        EventBus.getDefault().post(new FFTMViewContentEvent(adapter, contentItem.realmGet$uuid()));
    }

    /**
     * Cancelling records nothing, so the next click on the item prompts again.
     */
    @Override
    public void onNegative() {
        // no-op
    }

}
