/*
 * Copies the four @State strings of a BodyMapFragment into a Bundle and back, each under a key
 * equal to its field name.
 */
package com.bradero.connext.encounter.attributes;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class BodyMapFragment$$StateSaver<T extends BodyMapFragment>  extends Injector.Object<T> {

    /**
     * No custom bundlers are registered, since all four fields are plain strings.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.bradero.connext.encounter.attributes.BodyMapFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(final T target, final Bundle savedInstanceState) {
        // Restore reads the same four keys that save writes; a key added to one must be added to
        // the other.
        target.attributeUuid = HELPER.getString(savedInstanceState, "attributeUuid");
        target.epicUserId = HELPER.getString(savedInstanceState, "epicUserId");
        target.folderUuid = HELPER.getString(savedInstanceState, "folderUuid");
        target.patientInstanceUuid = HELPER.getString(savedInstanceState, "patientInstanceUuid");
    }

    @Override
    public void save(final T target, Bundle outState) {
        HELPER.putString(outState, "attributeUuid", target.attributeUuid);
        HELPER.putString(outState, "epicUserId", target.epicUserId);
        HELPER.putString(outState, "folderUuid", target.folderUuid);
        HELPER.putString(outState, "patientInstanceUuid", target.patientInstanceUuid);

    }

}
