/*
 * A bar of playback controls with a play/pause button, two skip buttons, a timeline seek bar and
 * time labels, forwarding user actions to a PlaybackControlListener. The player drives the view
 * the other way: setupVideoPlayback sets the seek bar range to the duration, setPosition moves the
 * thumb and the current-time label, and showPlayButton and showPauseButton keep the playing flag
 * in step with the button icon. Progress set from code is guarded by updatingProgress so it is not
 * reported back as a seek.
 */
package app.review.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fujifilmusa.medical.connext.R;

import app.util.StringUtils;

import app.ui.binding.PlaybackControlsViewBinding;

public class PlaybackControlView extends LinearLayout {

    /**
     * Mirrors the icon shown and decides whether a button tap asks the listener to pause or to
     * play.
     */
    private boolean playing = false;
    // Set while the progress is updated from code so the seek listener ignores it
    private boolean updatingProgress = false;
    private long position;
    private long videoDuration;
    private PlaybackControlListener playbackListener;
    private PlaybackControlsViewBinding binding;

    public PlaybackControlsViewBinding getBinding() { return binding; }
    public Object getBindingObject() {
        return getBinding();
    }

    public PlaybackControlView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Overridden with an empty body, so background colour calls on this view have no effect.
     */
    @Override
    public void setBackgroundColor(int color) {
    }

    private void updateProgress(int progress) {
        updatingProgress = true;
        binding.timelineSeekBar.setProgress(progress);
        updatingProgress = false;
        binding.timelineSeekBar.requestLayout();
    }

    private void setup(Context context) {
        binding = PlaybackControlsViewBinding.inflate(LayoutInflater.from(context), this, true);
        binding.timelineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any change not made by updateProgress is passed on as a seek to the progress
                // value, in the same units as the duration.
                if(playbackListener != null && !updatingProgress) {
                    playbackListener.onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(playbackListener != null) {
                    // setPlaying(true) at the start of a drag and onPlay at its end bracket a
                    // scrub; what each does is up to the listener.
                    playbackListener.setPlaying(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(playbackListener != null) {
                    playbackListener.onPlay();
                }
            }
        });

        binding.playButton.setOnClickListener(PlaybackControlView.this::onPlayPauseClick);
        binding.skipNextButton.setOnClickListener(PlaybackControlView.this::onRewindClick);
        binding.skipPreviousButton.setOnClickListener(PlaybackControlView.this::onFastForwardClick);
    }

    void onRewindClick(View view) {
        if(playbackListener != null) {
            playbackListener.onRewind();
        }
    }

    void onPlayPauseClick(View view) {
        if(playbackListener != null) {
            if (playing) playbackListener.setPlaying(false);
            else playbackListener.onPlay();
        }
    }

    void onFastForwardClick(View view) {
        if(playbackListener != null) {
            playbackListener.onFastForward();
        }
    }

    public void showPlayButton() {
        playing = false;
        binding.playButton.setImageResource(R.drawable.ic_play_triangle);
    }

    public void showPauseButton() {
        playing = true;
        binding.playButton.setImageResource(R.drawable.ic_pause_simple);
    }

    public void setPlaybackControlListener(PlaybackControlListener listener) {
        this.playbackListener = listener;
    }

    public void setupVideoPlayback(long duration) {
        videoDuration = duration;
        binding.totalTimeText.setText(StringUtils.formatDuration(duration));
        updateProgress(0);
        // Progress is reset before the max is set, and the duration is cast to int, so the seek
        // bar range uses the same units as the positions given to setPosition.
        binding.timelineSeekBar.setMax((int) videoDuration);
    }

    public void setPosition(long pos) {
        position = pos;
        binding.currentTimeText.setText(StringUtils.formatDuration(position));
        updateProgress((int) position);
    }

    public void reset() {
        position = 0L;
        binding.currentTimeText.setText(StringUtils.formatDuration(position));
        updateProgress((int)position);
    }
}
