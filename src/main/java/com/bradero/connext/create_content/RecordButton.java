/*
 * An image button that toggles between record and stop. Each click first tells the listener the
 * state it is switching to, then flips the recording flag and swaps the icon. setRecordingState
 * sets the flag and icon from outside without calling the listener.
 */
package com.bradero.connext.create_content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.fujifilmusa.medical.connext.R;

public class RecordButton extends AppCompatImageButton {

    boolean recording = false;
    private RecordingListener recordingListener = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // toggle recording state
            if (recordingListener != null) {
                // The listener gets the new state before the flag flips: when not recording, a
                // click reports true.
                recordingListener.onRecordingChanged(!recording);
            }

            // The ^= assignment flips the flag, and the test uses the new value, so the stop icon
            // shows once recording has started.
            if (recording ^= true) {
                setImageResource(R.drawable.video_stop_button);
            } else {
                setImageResource(R.drawable.video_record_button);
            }
        }
    };

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    } /* RecordButton(Context context, AttributeSet attrs) */

    /**
     * Does not call the listener, so the code driving recording can sync the button without its
     * own callback firing.
     */
    public void setRecordingState(boolean recording) {
        this.recording = recording;

        if (recording) {
            setImageResource(R.drawable.video_stop_button);
        } else {
            setImageResource(R.drawable.video_record_button);
        }
    } /* setRecordingState(boolean recording) */

    public void setRecordingListener(RecordingListener listener) {
        this.recordingListener = listener;
    } /* setRecordingListener(RecordingListener listener) */

    public void setup(Context context) {
        setImageResource(R.drawable.video_record_button);
        setOnClickListener(clickListener);
    } /* setup(Context context) */

    interface RecordingListener {
        void onRecordingChanged(boolean recording);
    } /* interface RecordingListener */

} /* public class RecordButton extends AppCompatImageButton */
