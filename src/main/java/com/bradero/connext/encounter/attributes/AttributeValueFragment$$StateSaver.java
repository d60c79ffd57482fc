/*
 * Copies AttributeValueFragment's @State fields into and out of a Bundle. The key for each field
 * is its own name. save writes each field and restore reads each one back with the same key, so a
 * rename on one side only would lose that value. initialValues is not covered here; the fragment
 * stores it separately.
 */
package com.bradero.connext.encounter.attributes;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Helper class to save and restore state of {@link AttributeValueFragment}.
 */
public class AttributeValueFragment$$StateSaver<T extends AttributeValueFragment> extends Injector.Object<T> {

    /**
     * No custom bundlers are registered, so only the typed get/put helpers for boolean and String
     * are used.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.bradero.connext.encounter.attributes.AttributeValueFragment$$StateSaver", BUNDLERS);


    /**
     * Overwrites the target's fields even when a key is absent, using whatever default the helper
     * returns.
     */
    @Override
    public void restore(T target, Bundle state) {
        target.allowMultipleValues = HELPER.getBoolean(state, "allowMultipleValues");
        target.attributeConfigUuid = HELPER.getString(state, "attributeConfigUuid");
        target.attributeUuid = HELPER.getString(state, "attributeUuid");
        target.defaultValue = HELPER.getString(state, "defaultValue");
        target.epicUserId = HELPER.getString(state, "epicUserId");
        target.folderUuid = HELPER.getString(state, "folderUuid");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "allowMultipleValues", target.allowMultipleValues);
        HELPER.putString(state, "attributeConfigUuid", target.attributeConfigUuid);
        HELPER.putString(state, "attributeUuid", target.attributeUuid);
        HELPER.putString(state, "defaultValue", target.defaultValue);
        HELPER.putString(state, "epicUserId", target.epicUserId);
        HELPER.putString(state, "folderUuid", target.folderUuid);
    }
}
