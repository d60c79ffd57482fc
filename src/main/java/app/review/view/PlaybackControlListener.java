/*
 * Callbacks from the playback controls to the player for transport and seeking actions.
 */
package app.review.view;

public interface PlaybackControlListener {
    void onRewind();
    void onPlay();
    void onFastForward();
    void onSeek(int pos);
    void setPlaying(boolean playing);
}
