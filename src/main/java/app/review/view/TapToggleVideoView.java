/*
 * An ExoMedia VideoView that pauses when tapped while shown and playing. A tap on a paused video
 * does nothing, and pause and start simply defer to the library.
 */
package app.review.view;

import android.content.Context;
import android.view.View;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class TapToggleVideoView extends VideoView {

    public TapToggleVideoView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShown() && isPlaying()) {
                    pause();
                }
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
}
