// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.listener.OnBufferUpdateListener):
// told how much of the media has been buffered, in percent.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {

    void onBufferingUpdate(int percent);
}
