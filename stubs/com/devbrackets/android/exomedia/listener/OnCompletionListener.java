// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.listener.OnCompletionListener):
// told when playback reaches the end of the media.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {

    void onCompletion();
}
