/*
 * Wraps an inflated video preview layout in a frame and reports taps on either the whole view or
 * its play button to one optional ViewTapListener. A touch listener consumes the frame's touch
 * events and turns each finger lift into performClick, which runs the frame's click listener; the
 * play button has its own click listener that goes through dispatchViewTap.
 */
package com.bradero.connext.review_content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.ui.binding.VideoPreviewViewBinding;

public class TappableContentView extends FrameLayout {
    public interface ViewTapListener {

        /**
         * Triggered when the user taps on the view or its play button.
         */
        public void onViewTapped();
    }

    private ViewTapListener viewTapListener;
    private VideoPreviewViewBinding binding;

    public VideoPreviewViewBinding getBinding() {
        return binding;
    }

    public TappableContentView(Context context) {
        super(context);
        setup(context);
    }

    private void onBindingClick(View v) {
        dispatchViewTap();
    }

    /**
     * Returning true consumes every event, so only ACTION_UP leads to a click, while down and move
     * events do nothing.
     */
    private boolean onBindingTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }

        return true;
    }

    private void setup(Context context) {
        // Inflating with attach set to true makes the preview layout a child of this frame.
        binding = VideoPreviewViewBinding.inflate(LayoutInflater.from(context), this,true);
        binding.videoPreviewPlayButton.setOnClickListener(this::onBindingClick);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewTapListener!= null) {
                    viewTapListener.onViewTapped();
                }
            }
        });

        this.setOnTouchListener(this::onBindingTouch);
    }

    /**
     * Notifies the tap listener, if one is set.
     */
    public void dispatchViewTap() {
        if (this.viewTapListener != null) {
            this.viewTapListener.onViewTapped();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setViewTappedListener(ViewTapListener l) {
        this.viewTapListener = l;
    }
}
