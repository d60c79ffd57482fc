// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.MediaSource), which is not
// served: an ExoPlayer media source; the stand-in ExoMediaPlayer plays Uris instead.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
