/*
 * Saves and restores MainActivity's lastFragmentTag through a Bundle, using the state library's
 * InjectionHelper. save writes the field under the key "lastFragmentTag", and restore reads the
 * same key back into it.
 */
package com.bradero.connext.app;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class MainActivity$$StateSaver<T extends MainActivity> extends Injector.Object<T> {
   private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

   private static final InjectionHelper HELPER = new InjectionHelper("com.bradero.connext.app.MainActivity$$StateSaver", BUNDLERS);

   @Override
   public void restore(T t, Bundle state) {
      // A null tag is written and read back like any other value, so a restored activity can end
      // up with a null tag, which restoreFragment treats as the worklist.
      t.lastFragmentTag = HELPER.getString(state, "lastFragmentTag");
   }

   @Override
   public void save(T t, Bundle state) {
      HELPER.putString(state, "lastFragmentTag", t.lastFragmentTag);
   }

}
