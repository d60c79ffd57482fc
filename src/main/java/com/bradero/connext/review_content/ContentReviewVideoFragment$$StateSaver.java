/*
 * Saves and restores the fragment's mPlaybackState field through a Bundle, using the
 * PlaybackStateBundler registered under the key "mPlaybackState". The static block fills BUNDLERS
 * for the shared helper, and save and restore use that same key so a saved state can be read back.
 */
package com.bradero.connext.review_content;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class ContentReviewVideoFragment$$StateSaver<T extends ContentReviewVideoFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.bradero.connext.review_content.ContentReviewVideoFragment$$StateSaver", BUNDLERS);

    static {
        BUNDLERS.put("mPlaybackState", new com.bradero.connext.review_content.PlaybackStateBundler());
    }

    @Override
    public void restore(final T target, final Bundle state) {
        // Replaces the field's default instance with the object the helper rebuilds for the key.
        target.mPlaybackState = (com.bradero.connext.review_content.PlaybackStateBundler) HELPER.getWithBundler(state, "mPlaybackState");
    }

    @Override
    public void save(final T target, final Bundle state) {
        HELPER.putWithBundler(state, "mPlaybackState", target.mPlaybackState);
    }
}
