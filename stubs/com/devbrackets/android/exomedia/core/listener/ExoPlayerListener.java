// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.core.listener.ExoPlayerListener):
// told of an ExoMediaPlayer's state changes and errors.
package com.devbrackets.android.exomedia.core.listener;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;

public interface ExoPlayerListener {

    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(ExoMediaPlayer exoMediaPlayer, Exception e);
}
