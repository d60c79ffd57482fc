// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.analytics.AnalyticsListener), which is
// not served: a receiver of playback analytics that an ExoMediaPlayer keeps; the stand-in player
// reports none.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
