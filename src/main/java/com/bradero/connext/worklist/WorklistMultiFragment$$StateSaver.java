/*
 * Copies the fragment's @State field dayOffset into a Bundle on save and back into the fragment on
 * restore, through the state library's InjectionHelper.
 */
package com.bradero.connext.worklist;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class WorklistMultiFragment$$StateSaver<T extends WorklistMultiFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private final static InjectionHelper HELPER = new InjectionHelper("com.bradero.connext.worklist.WorklistMultiFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // save and restore must use the same key string for the value to round-trip.
        target.dayOffset = HELPER.getInt(state, "dayOffset");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putInt(state, "dayOffset", target.dayOffset);
    }

}
