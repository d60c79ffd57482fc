// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.listener.OnErrorListener): told of
// a playback error; returns true when it handled the error.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {

    boolean onError(Exception e);
}
