/*
 * Requests an upload, delete or launch for one encounter, identified by uuid, together with an
 * app-state instance uuid; actionType says which of the three operations is wanted.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMEncounterActionEvent extends AppEvent {

    public enum EncounterActionType {
        ACTION_UPLOAD,
        ACTION_DELETE,
        ACTION_LAUNCH
    }

    public EncounterActionType actionType;
    public String encounterUuid;
    public String appStateInstanceUuid;

    public FFTMEncounterActionEvent(Object source, String encounterUuid, String appInstanceUuid, EncounterActionType actionType ) {
        super(source);
        this.encounterUuid = encounterUuid;
        this.actionType = actionType;
        this.appStateInstanceUuid = appInstanceUuid;
    }
}
