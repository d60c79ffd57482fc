// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.core.exoplayer.WindowInfo): which
// window (item) of the playlist is playing and its neighbours; -1 where there is none.
package com.devbrackets.android.exomedia.core.exoplayer;

public class WindowInfo {

    public final int previousWindowIndex;
    public final int currentWindowIndex;
    public final int nextWindowIndex;

    public WindowInfo(int previousWindowIndex, int currentWindowIndex, int nextWindowIndex) {
        this.previousWindowIndex = previousWindowIndex;
        this.currentWindowIndex = currentWindowIndex;
        this.nextWindowIndex = nextWindowIndex;
    }
}
