package com.bradero.connext.app.model.event;

import android.text.TextUtils;

import events.AppEvent;

/**
 * FFTMEpicLaunchEvent is an event request to launch the Epic electronic medical record app
 */
public class FFTMEpicLaunchEvent extends AppEvent {

    public enum EpicLaunchState {
        STATE_HAS_APPLICATION_STATE,        // a valid application state was received, ready to close current encounter
        STATE_ORGANIZATION_SELECTED,        // an organization was selected
        STATE_PATIENT_UUID_VERIFIED,        // patient UUID was verified
        STATE_EPIC_ENCOUNTER_ACTIVE,        // an Epic encounter has been initiated
        STATE_NEEDS_RELAUNCH,               // Epic needs to be launched again
    }

    public String epicApplicationStateUuid;
    public EpicLaunchState epicLaunchState;

    /**
     * Receiving an application state UUID always implies STATE_HAS_APPLICATION_STATE.
     */
    public FFTMEpicLaunchEvent(Object source, String applicationStateUuid ) {
        super(source);

        this.epicApplicationStateUuid = applicationStateUuid;
        this.epicLaunchState = EpicLaunchState.STATE_HAS_APPLICATION_STATE;
    }

    /**
     * Leaves epicApplicationStateUuid null, so isOkToCloseCurrentEncounter is false here even for
     * STATE_HAS_APPLICATION_STATE.
     */
    public FFTMEpicLaunchEvent(Object source, EpicLaunchState epicLaunchState ) {
        super(source);

        this.epicLaunchState = epicLaunchState;
    }

    /**
     * True only with STATE_HAS_APPLICATION_STATE and a UUID that is neither null nor empty.
     */
    public boolean isOkToCloseCurrentEncounter() {
        if( epicLaunchState == EpicLaunchState.STATE_HAS_APPLICATION_STATE &&
                !TextUtils.isEmpty(epicApplicationStateUuid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for STATE_NEEDS_RELAUNCH; every other state returns false.
     */
    public boolean shouldRelaunchEpic() {
        if( epicLaunchState == EpicLaunchState.STATE_NEEDS_RELAUNCH ) {
            return true;
        } else {
            return false;
        }
    }
}
