package cz.bellaria.android.remotepc.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * A stopwatch whose reading stands still while it is stopped.
 */
public class Chronometer extends android.widget.Chronometer {

    private boolean started;
    private long timeWhenStopped;

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        super.start();
        started = true;
    }

    @Override
    public void stop() {
        timeWhenStopped = getTimeElapsed();
        started = false;
        super.stop();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * While stopped, the reading becomes the time from this base until now.
     */
    @Override
    public void setBase(long base) {
        timeWhenStopped = SystemClock.elapsedRealtime() - base;
        super.setBase(base);
    }

    /**
     * Moves the base back by the given time, so the stopwatch reads it now.
     */
    public void setBaseByTimeElapsed(long timeElapsed) {
        setBase(SystemClock.elapsedRealtime() - timeElapsed);
    }

    public long getTimeElapsed() {
        return started ? SystemClock.elapsedRealtime() - getBase() : timeWhenStopped;
    }
}
