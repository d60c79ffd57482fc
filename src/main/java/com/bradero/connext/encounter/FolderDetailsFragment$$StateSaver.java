/*
 * Saves and restores the folder details screen's @State fields in a Bundle, one key per field
 * named after that field. There are five Strings (patient name and the patient, encounter, folder
 * and user identifiers) and three booleans (folderCreated, isNewFolder, originatedFromDevice). The
 * android-state library calls save and restore, and both go through one shared InjectionHelper. A
 * field only round-trips if save and restore use the same key string, so a new @State field in the
 * fragment needs both a put and a get here.
 */
package com.bradero.connext.encounter;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class FolderDetailsFragment$$StateSaver<T extends FolderDetailsFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap();
    /**
     * The helper is built with this class's name and the empty BUNDLERS map, because every saved
     * field is a plain String or boolean and none needs a custom Bundler.
     */
    private static final InjectionHelper HELPER = new InjectionHelper("com.bradero.connext.encounter.FolderDetailsFragment$$StateSaver", BUNDLERS);

    public FolderDetailsFragment$$StateSaver() {
    }

    /**
     * Writes each saved value back onto the fragment and overwrites whatever the field held
     * before.
     */
    public void restore(T target, Bundle state) {
        target.encounterUuid = HELPER.getString(state, "encounterUuid");
        target.epicUserId = HELPER.getString(state, "epicUserId");
        target.folderCreated = HELPER.getBoolean(state, "folderCreated");
        target.folderUuid = HELPER.getString(state, "folderUuid");
        target.isNewFolder = HELPER.getBoolean(state, "isNewFolder");
        target.originatedFromDevice = HELPER.getBoolean(state, "originatedFromDevice");
        target.patientInstanceUuid = HELPER.getString(state, "patientInstanceUuid");
        target.patientName = HELPER.getString(state, "patientName");
    }

    /**
     * Key strings here must match the ones restore reads, or the value comes back missing.
     */
    public void save(T target, Bundle state) {
        HELPER.putString(state, "encounterUuid", target.encounterUuid);
        HELPER.putString(state, "epicUserId", target.epicUserId);
        HELPER.putBoolean(state, "folderCreated", target.folderCreated);
        HELPER.putString(state, "folderUuid", target.folderUuid);
        HELPER.putBoolean(state, "isNewFolder", target.isNewFolder);
        HELPER.putBoolean(state, "originatedFromDevice", target.originatedFromDevice);
        HELPER.putString(state, "patientInstanceUuid", target.patientInstanceUuid);
        HELPER.putString(state, "patientName", target.patientName);
    }
}
