/*
 * Draws a playback control bar from an inflated binding with a play/pause button, skip buttons,
 * current and total time texts and a timeline seek bar whose range is the duration in
 * milliseconds. Programmatic updates raise isSeeking around seek bar changes so that only user
 * drags reach the listener as onSeek. Touching the bar sends setPlaying(true) and releasing it
 * sends onPlay. isPlaying, set by showPlayIcon and showPauseIcon, decides whether the play button
 * asks to pause or to play.
 */
package com.bradero.connext.review_content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fujifilmusa.medical.connext.R;

import app.util.StringUtils;

import app.ui.binding.PlaybackControlsBinding;

import app.review.view.PlaybackControlListener;

import logging.Logger;

public class PlaybackControlsAltView extends LinearLayout
{
    public PlaybackControlsBinding getBinding()
    {
        return binding;
    }

    private PlaybackControlsBinding binding;
    private PlaybackControlListener playbackListener;
    /**
     * Tracks the icon shown rather than the player; the owner calls showPlayIcon or showPauseIcon
     * to keep it in step.
     */
    private boolean isPlaying = false;
    /**
     * True only while this view changes the seek bar itself, so onProgressChanged ignores those
     * changes.
     */
    private boolean isSeeking = false;

    private int durationMs;
    private int positionMs;

    @SuppressWarnings("unused")
    public PlaybackControlsAltView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    public void showPlayIcon()
    {
        isPlaying = false;
        getBinding().playButton.setImageResource(R.drawable.ic_play_triangle_dark);
    }

    public void resetProgress()
    {
        positionMs = 0;
        getBinding().currentTimeText.setText(StringUtils.formatDuration(positionMs));
        setProgressSilently(positionMs);
    }

    /**
     * Wraps setProgress in the isSeeking flag so the change is not echoed back to the listener as
     * a seek.
     */
    private void setProgressSilently(int newPosition)
    {
        isSeeking = true;
        getBinding().timelineSeekBar.setProgress(newPosition);
        isSeeking = false;

        getBinding().timelineSeekBar.requestLayout();
    }

    public void showPauseIcon()
    {
        isPlaying = true;
        getBinding().playButton.setImageResource(R.drawable.ic_pause_simple_dark);
    }

    @SuppressWarnings("unused")
    public void updatePosition(int newPosition)
    {
        this.positionMs = newPosition;
        getBinding().currentTimeText.setText(StringUtils.formatDuration(newPosition));
        setProgressSilently(this.positionMs);
    }

    /**
     * Ignores every call, so the background stays as the inflated layout defines it.
     */
    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        // background color is fixed, ignore
    }

    @SuppressWarnings("unused")
    public void setPlaybackControlListener(PlaybackControlListener playbackListener)
    {
        this.playbackListener = playbackListener;
    }

    @SuppressWarnings("unused")
    public void setupMediaPlayback(int durationMs)
    {
        // Setting max to the duration in milliseconds makes progress equal milliseconds, e.g.
        // 90000 at the end of a 90-second clip, matching the values given to updatePosition.
        this.durationMs = durationMs;
        getBinding().totalTimeText.setText(StringUtils.formatDuration(durationMs));

        // suppress listener callbacks while updating
        isSeeking = true;
        getBinding().timelineSeekBar.setMax(this.durationMs);
        isSeeking = false;
    }

    private void setup(Context context)
    {
        // binding
        binding = PlaybackControlsBinding.inflate(LayoutInflater.from(context), this, true);

        // connect
        getBinding().timelineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Needs a listener; the raw progress is passed on as a millisecond position.
                if (playbackListener != null && !isSeeking) {
                    // only report changes that were not made programmatically
                    Logger.debug("User has changed seek bar control");
                    playbackListener.onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                if (playbackListener != null)
                {
                    playbackListener.setPlaying(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (playbackListener != null)
                {
                    playbackListener.onPlay();
                }
            }
        });

        // listen for clicks
        getBinding().skipNextButton.setOnClickListener(this::onNextClick);
        getBinding().skipPreviousButton.setOnClickListener(this::onPreviousClick);
        getBinding().playButton.setOnClickListener(this::onPlayPauseClick);
    }

    private void onNextClick(View v)
    {
        notifyNext();
    }

    private void onPreviousClick(View v)
    {
        notifyPrevious();
    }

    private void onPlayPauseClick(View v)
    {
        notifyPlayPause();
    }

    /**
     * Forwards the next button to the listener's onRewind.
     */
    void notifyNext()
    {
        if (playbackListener != null)
        {
            playbackListener.onRewind();
        }
    }

    void notifyPlayPause()
    {
        // Without a listener the click does nothing; otherwise, while isPlaying it asks for
        // setPlaying(false), else onPlay.
        if (playbackListener != null)
        {
            if (isPlaying)
            {
                playbackListener.setPlaying(false);
            }
            else
            {
                playbackListener.onPlay();
            }
        }
    }

    /**
     * Forwards the previous button to the listener's onFastForward.
     */
    void notifyPrevious()
    {
        if (playbackListener != null)
        {
            playbackListener.onFastForward();
        }
    }
}
