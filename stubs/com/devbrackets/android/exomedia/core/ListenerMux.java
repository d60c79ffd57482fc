// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.core.ListenerMux), which is not
// served: the listener a video delegate registers with its ExoMediaPlayer. It keeps whether the
// current media has been reported prepared and completed, which the delegate resets for new media.
package com.devbrackets.android.exomedia.core;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.core.source.MediaSourceProvider;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;

public class ListenerMux implements ExoPlayerListener, AnalyticsListener, MetadataListener, OnBufferUpdateListener {

    private boolean notifiedPrepared;
    private boolean notifiedCompleted;
    private int bufferPercent;
    private Metadata lastMetadata;
    private Exception lastError;
    private MediaSourceProvider mediaSourceProvider;

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoMediaPlayer.STATE_READY) {
            notifiedPrepared = true;
        } else if (playbackState == ExoMediaPlayer.STATE_ENDED) {
            notifiedCompleted = true;
        }
    }

    @Override
    public void onError(ExoMediaPlayer exoMediaPlayer, Exception e) {
        lastError = e;
        notifiedPrepared = false;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onMetadata(Metadata metadata) {
        lastMetadata = metadata;
    }

    /** Whether the current media has been reported ready to play. */
    public boolean isPrepared() {
        return notifiedPrepared;
    }

    public void setNotifiedPrepared(boolean wasNotified) {
        this.notifiedPrepared = wasNotified;
    }

    public void setNotifiedCompleted(boolean wasNotified) {
        this.notifiedCompleted = wasNotified;
    }

    /** The provider of the media about to be loaded, handed over when the old media is cleared. */
    public void setMediaSourceProvider(MediaSourceProvider provider) {
        this.mediaSourceProvider = provider;
        notifiedPrepared = false;
        notifiedCompleted = false;
    }
}
