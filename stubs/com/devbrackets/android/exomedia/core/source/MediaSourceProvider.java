// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.core.source.MediaSourceProvider):
// in ExoMedia it builds ExoPlayer media sources for Uris; the stand-in player plays Uris directly
// (ExoMediaPlayer.setUri), so it is only passed around.
package com.devbrackets.android.exomedia.core.source;

public class MediaSourceProvider {
}
