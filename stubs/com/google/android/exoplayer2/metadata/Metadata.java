// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.metadata.Metadata), which is not served:
// metadata found in the media, passed to a MetadataListener.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
