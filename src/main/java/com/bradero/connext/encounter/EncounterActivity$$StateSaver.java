/*
 * Copies the three @State fields of EncounterActivity into a Bundle and reads them back, so they
 * survive recreation of the activity.
 */
package com.bradero.connext.encounter;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class EncounterActivity$$StateSaver<T extends EncounterActivity> extends Injector.Object<T> {

    /**
     * No custom bundlers are registered here: the map stays empty and is only handed to HELPER.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.bradero.connext.encounter.EncounterActivity$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // Each key is the field's name and must match the key written in save; changing one side
        // alone breaks the round trip.
        target.epicUserId = HELPER.getString(state, "epicUserId");
        target.isFirstTime = HELPER.getBoolean(state, "isFirstTime");
        target.mLastAddedContentUuid = HELPER.getString(state, "mLastAddedContentUuid");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putString(state, "epicUserId", target.epicUserId);
        HELPER.putBoolean(state, "isFirstTime", target.isFirstTime);
        HELPER.putString(state, "mLastAddedContentUuid", target.mLastAddedContentUuid);
    }

}
