/*
 * A platform VideoView that pauses playback when tapped while shown and playing. A tap on a paused
 * video does nothing, and the pause and start overrides only call the platform versions.
 */
package app.review.view;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

public class TapPlayVideoView extends VideoView {

    public TapPlayVideoView(Context context) {
        super(context);
        setup(context);
    }

    public interface PlayPauseListener {
    }

    private void setup(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShown() && TapPlayVideoView.this.isPlaying())
                    TapPlayVideoView.this.pause();
            }
        });
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void start() {
        super.start();
    }

    public void setPlayPauseListener(PlayPauseListener listener) {

    }
}
