/*
 * Measures playback time scaled by a speed factor, with ticks posted through a Handler every
 * interval milliseconds. Each TimerTick run adds the wall-clock time since the previous tick,
 * times playbackSpeed, to elapsedTime. stop folds elapsedTime into accumulatedTime, so
 * getCurrentTime keeps counting across stops.
 */
package app.playback;

import android.os.Handler;
import android.os.HandlerThread;

public class PlaybackTimer {

    protected long startTime = 0;
    protected long elapsedTime = 0;
    protected long accumulatedTime = 0;
    protected float playbackSpeed = 1;

    protected volatile boolean running = false;
    protected int interval = 33;
    protected HandlerThread thread;
    protected Handler handler;
    protected boolean useThread = false;

    protected final TimerTick ticker = new TimerTick();

    public PlaybackTimer() { this(true); }

    public PlaybackTimer(boolean useThread) {
        super();

        // True builds the handler on the calling thread now, which needs a Looper there; false
        // only sets useThread.
        if  (useThread) {
            handler = new Handler();
        }
        else {
            this.useThread = true;
        }
    }

    public long getCurrentTime() { return elapsedTime + accumulatedTime;}

    public boolean isRunning() { return running; }

	public void setPlaybackSpeed(float speed) {
		playbackSpeed = speed;
	}

    public void stop() {
        if  (!isRunning()) {
        }
        else {
            handler.removeCallbacksAndMessages(null);

            if  (thread != null) {
                thread.quit();
            }

            accumulatedTime += elapsedTime;
            running = false;
            elapsedTime = 0;
        }
    }

    protected class TimerTick
    implements Runnable {

        protected long tickTime = 0;
        protected long lastTickTime = -1;

        protected TimerTick() { super(); }

        public void scheduleNext() {
            handler.postDelayed(this, interval);
        }

        @Override
        public void run() {
            if  (lastTickTime == -1) {
                lastTickTime = startTime;
            }

            tickTime = System.currentTimeMillis();
            // For example, 33 ms since the last tick at speed 2 adds 66 ms; the first tick
            // measures from startTime.
            elapsedTime = (long) (elapsedTime + (tickTime - lastTickTime) * playbackSpeed);
            lastTickTime = tickTime;

            if  (running) {
                scheduleNext();
            }
        }
    }//end class
}
