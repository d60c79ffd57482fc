// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.core.listener.MetadataListener):
// told of metadata found in the media.
package com.devbrackets.android.exomedia.core.listener;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataListener {

    void onMetadata(Metadata metadata);
}
