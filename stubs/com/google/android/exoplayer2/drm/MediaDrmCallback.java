// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.MediaDrmCallback), which is not
// served: the DRM license callback an ExoMediaPlayer can be given; the stand-in player plays no
// protected media.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
