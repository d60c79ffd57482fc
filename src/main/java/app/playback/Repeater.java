package app.playback;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Repeatedly invokes a {@link TickListener} at a fixed interval, either through a handler on the
 * current thread or on a new {@link HandlerThread} (ExoMedia_Repeater_HandlerThread) that is
 * created when the repeater is started.
 */
public class Repeater {

    public interface TickListener {
        public abstract void onTick();
    }

    /**
     * Volatile because stop may run on a different thread from the handler that runs ticks.
     */
    protected volatile boolean running = false;
    /**
     * Milliseconds between ticks; 33 gives roughly 30 ticks per second.
     */
    protected int interval = 33;
    protected HandlerThread thread;
    protected Handler handler;
    protected TickListener callback;
    protected boolean useThread = false;

    /**
     * Creates a repeater that posts to a handler on the current thread
     */
    public Repeater() { this(true); }

    /**
     * @param useThread If true the repeater posts to a handler on the current thread,
     *                  otherwise a new HandlerThread will be created when the repeater is started
     */
    public Repeater(boolean useThread) {
        super();

        // The flag is inverted here. True binds a handler to the current thread now, which needs a
        // Looper there. False sets the field so start creates a HandlerThread.
        if  (useThread) {
            handler = new Handler();
        }
        else {
            this.useThread = true;
        }
    }

    protected final Ticker ticker = new Ticker();

    /**
     * Sets the internal callback
     *
     * @param callback to be used
     */
    public void setCallback(TickListener callback) {
        this.callback = callback;
    }

    /**
     * This is the time, in milliseconds, between handler posts and
     * the set {@link TickListener}'s {@link TickListener#onTick()} method calls.
     *
     * @param duration to wait in milliseconds
     */
    public void setInterval(int duration) {
        this.interval = duration;
    }

    /**
     * Repeated calls while already running are ignored.
     */
    public void start() {
        if  (!running) {
            this.running = true;

            if  (useThread) {
                thread = new HandlerThread("ExoMedia_Repeater_HandlerThread");
                thread.start();
                handler = new Handler(thread.getLooper());
            }

            /* schedule the first tick after one interval */
            ticker.scheduleNext();
        }
    }

    /**
     * With a current-thread handler, a tick already posted is removed, so it does not call onTick
     * or reschedule.
     */
    public void stop() {
        if  (handler != null) {
            handler.removeCallbacks(ticker);
        }

        if  (thread != null) {
            thread.quit();
        }

        this.running = false;
    }

    protected class Ticker
    implements Runnable {

        protected Ticker() { super(); }

        public void scheduleNext() {
            handler.postDelayed(this, interval);
        }

        @Override
        public void run() {
            // Callback is read on each tick, so it can be set or cleared while running.
            if  (callback != null) {
                callback.onTick();
            }

            // Rescheduling after the callback makes the period the interval plus the callback's
            // run time.
            if  (running) {
                scheduleNext();
            }
        }
    }//end class
}
