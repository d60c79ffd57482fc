// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.ui.widget.VideoView), which is not
// served: a video view that plays through its own android.media.MediaPlayer on a SurfaceView,
// with a MediaController that showControls() brings up, and ExoMedia's listener types.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

public class VideoView extends FrameLayout {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final MediaController mediaController;
    private boolean prepared = false;
    /** A start() before the media is ready plays it once it is. */
    private boolean startWhenPrepared = false;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.setDisplay(null);
            }
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (startWhenPrepared) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return errorListener != null && errorListener.onError(new Exception("MediaPlayer error " + what + " (" + extra + ")"));
        });
        // Not set on the surface, so touches reach this view and its listeners.
        mediaController = new MediaController(context);
        mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                VideoView.this.start();
            }

            @Override
            public void pause() {
                VideoView.this.pause();
            }

            @Override
            public int getDuration() {
                return (int) VideoView.this.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return (int) VideoView.this.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                VideoView.this.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return VideoView.this.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                // Only 0 or 100 here: the buffered share that MediaPlayer reports is passed to no
                // one, while ExoMedia's VideoView reports the actual buffered percentage.
                return prepared ? 100 : 0;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public int getAudioSessionId() {
                return mediaPlayer.getAudioSessionId();
            }
        });
        mediaController.setAnchorView(this);
    }

    /** Opens the media (a path or a URI string) and prepares it in the background. */
    public void setVideoPath(String path) {
        prepared = false;
        startWhenPrepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long milliSeconds) {
        if (prepared) {
            mediaPlayer.seekTo((int) milliSeconds);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** The media's length in milliseconds, 0 until it is known. */
    public long getDuration() {
        return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    /** Shows the playback controls over this view; they need the view to be on screen. */
    public void showControls() {
        if (isAttachedToWindow()) {
            mediaController.show();
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}
