// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.ui.widget.VideoView), which is not
// served: a video view over the platform's android.widget.VideoView (MediaPlayer), with a
// MediaController that showControls() brings up, and ExoMedia's listener types.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView videoView;
    private final MediaController mediaController;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Not set on the inner view, so touches reach this view and its listeners.
        mediaController = new MediaController(context);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(this);
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(long milliSeconds) {
        videoView.seekTo((int) milliSeconds);
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** The media's length in milliseconds, 0 until it is known. */
    public long getDuration() {
        return Math.max(0, videoView.getDuration());
    }

    /** Shows the playback controls over this view; they need the view to be on screen. */
    public void showControls() {
        if (isAttachedToWindow()) {
            mediaController.show();
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared());
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion());
    }

    public void setOnErrorListener(OnErrorListener listener) {
        videoView.setOnErrorListener(listener == null ? null
                : (mp, what, extra) -> listener.onError(new Exception("MediaPlayer error " + what + " (" + extra + ")")));
    }
}
