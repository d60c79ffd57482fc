package app.review.view;

import android.os.Handler;

import app.auth.AppUtils;

public class TickScheduler {

    // Polling
    private Handler handler = null;
    private Runnable pollRunnable = null;
    private AppUtils.TimerCallback listener = null;

    public void setListener(AppUtils.TimerCallback listener) {
        this.listener = listener;
    }

    /**
     * Must run on a thread with a Looper; call() is then called on that thread.
     */
    public void start() {
        handler = new Handler();
        // Re-posts itself every 10 ms until stop() clears the handler
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                if(listener != null) listener.call();
                if(handler != null) handler.postDelayed(this, 10L);
            }
        };
        handler.post(pollRunnable);
    }

    public void stop() {
        if(handler != null) {
            if(pollRunnable != null) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
            // A null handler also stops a tick already running from re-posting itself.
            handler = null;
        }
    }
}
