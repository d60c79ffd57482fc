/*
 * Saves and restores playback state in a Bundle for the StateSaver library, storing the playing
 * flag and last position under keys made from the given key plus a suffix, for example
 * "player_isPlaying" for the key "player".
 */
package com.bradero.connext.review_content;

import android.os.Bundle;

import com.evernote.android.state.Bundler;

public class PlaybackStateBundler implements Bundler<PlaybackStateBundler> {
    /**
     * autoStart and wasVisible are neither written nor read by this bundler, so a restored
     * instance always has them false.
     */
    boolean autoStart = false;
    boolean wasVisible = false;
    long lastPosition = 0;
    boolean isPlaying = false;

    @Override
    public PlaybackStateBundler get(String key, Bundle savedState) {
        PlaybackStateBundler state = new PlaybackStateBundler();

        if (savedState.containsKey(key + "_isPlaying")) {
            state.isPlaying = savedState.getBoolean(key + "_isPlaying", false);
        }

        if (savedState.containsKey((key + "_lastPosition"))) {
            state.lastPosition = savedState.getLong(key + "_lastPosition", 0);
        }

        return state;
    }

    public void saveState(String key, PlaybackStateBundler previousState, Bundle bundle) {
        bundle.putBoolean(key + "_isPlaying", previousState.isPlaying);
        bundle.putLong(key + "_lastPosition", previousState.lastPosition);
    }

    public void put(String key, PlaybackStateBundler state, Bundle putInBundle) {
        saveState(key, state, putInBundle);
    }
}
