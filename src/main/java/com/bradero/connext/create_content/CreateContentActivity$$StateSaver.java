/*
 * Writes the activity's currentTab field into a Bundle under the key "currentTab" and reads it
 * back when state is restored. These are the only two calls, so currentTab is the only value kept
 * across a recreation.
 */
package com.bradero.connext.create_content;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class CreateContentActivity$$StateSaver<T extends CreateContentActivity> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER;

    static {
        // The helper is built once, keyed on this class's full name, with an empty map of custom
        // bundlers.
        HELPER = new InjectionHelper("com.bradero.connext.create_content.CreateContentActivity$$StateSaver", BUNDLERS);
    }

    @Override
    public void restore(T activity, Bundle bundle) {
        activity.currentTab = HELPER.getInt(bundle, "currentTab");
    }

    @Override
    public void save(T activity, Bundle bundle) {
        HELPER.putInt(bundle, "currentTab", activity.currentTab);
    }
}
