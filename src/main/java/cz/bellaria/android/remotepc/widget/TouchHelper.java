/*
 * Turns touch events into remote mouse messages written to the Binder. One finger moves the
 * cursor, two fingers scroll, a quick tap clicks and a motionless long press right-clicks. A tap
 * followed quickly by another press starts a left drag. The caller keeps the ActionMode and must
 * pass the value returned by onMyTouchEvent into the next call. Single taps go to a background
 * thread through ClickInfo's monitor, which delays the click so that a following press can cancel
 * it. clean stops that thread.
 */
package cz.bellaria.android.remotepc.widget;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.network.Binder;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class TouchHelper {
    public enum ActionMode {
        Default,
        LeftClick,
        RightClick,
        Scrolling
    }

    /**
     * Movement threshold in scaled units. A move step above 4 on either axis counts as movement
     * and rules out the long-press right click.
     */
    private final static int NO_MOVE = 4;

    private final static long LOW_VIBRATE = 20;
    private final static long MEDIUM_VIBRATE = 50;
    private final static long HIGH_VIBRATE = 200;

    /**
     * Y positions of the two fingers at the previous event while scrolling.
     */
    private float[] lastY = new float[2];
    private boolean anyMove;
    private float mCurX;
    private float mCurY;
    private Vibrator mVibe;
    private float mCursorSpeed;
    private boolean isScrollInverted;
    private boolean isLongClick;
    private long lastActionDownTime;
    private static final float DEFAULT_SPEED = 1.5f;
    private Binder mBinder;
    private ClickInfo ci;
    private SimpleClickMaker clickMaker;

    private static final int DOUBLE_CLICK_MAX_TIME = 300;
    private static final long LEFT_CLICK_MAX_TIME = 100L;
    private static final long LEFT_DRAGGING_MAX_TIME = 350L;
    private static final long RIGHT_CLICK_MIN_TIME = 950L;

    public TouchHelper(Context context, Binder binder) {
        mVibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mBinder = binder;
        float speed;
        try {
            // A comma is replaced so that "1,5" parses as 1.5. The result is multiplied by 1.5, so
            // a setting of 2 gives 3.0, and an unparseable setting falls back to 1, giving 1.5.
            speed = Float.parseFloat(PreferencesManager.getInstance().getCursorSpeed().replaceAll(",", "."));
        } catch (NumberFormatException e) {
            Log.e(TouchHelper.class.getSimpleName(), "Could not parse float", e);
            speed = 1;
        }
        mCursorSpeed = speed * DEFAULT_SPEED;

        isScrollInverted = PreferencesManager.getInstance().isScrollInvertedEnabled();
        isLongClick = PreferencesManager.getInstance().isLongClickEnabled();
        ci = new ClickInfo();
        clickMaker = new SimpleClickMaker();
        clickMaker.start();
    }

    public ActionMode onMyTouchEvent(MotionEvent event, ActionMode mode) {
        // Milliseconds since the first down of the current gesture.
        final long timeFromFirstDown = event.getEventTime() - event.getDownTime();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press within 350 ms of the previous press starts a drag by sending
                // button-down. Setting currentTime to 0 makes the clicker thread drop the single
                // click from the earlier tap.
                if (LEFT_DRAGGING_MAX_TIME > event.getEventTime() - lastActionDownTime) {
                    mode = ActionMode.LeftClick;
                    mouse("cld");
                    mVibe.vibrate(MEDIUM_VIBRATE);
                    ci.currentTime = 0;
                }
                lastActionDownTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                if (mode.equals(ActionMode.Default)) {
                    // In Default mode, an up within 100 ms of its down is a tap. A nonzero time
                    // marks a pending click, and notify wakes the clicker thread.
                    if (LEFT_CLICK_MAX_TIME > event.getEventTime() - lastActionDownTime) {
                        ci.currentTime = event.getEventTime();
                        synchronized (ci) {
                            ci.notify();
                        }
                    }
                } else if (mode.equals(ActionMode.LeftClick)) {
                    // Releases the dragged button. If this gesture lasted under 300 ms, one more
                    // click is sent, so that together with the down/up pair it reads as a double
                    // click.
                    mouse("clu");
                    if (timeFromFirstDown < DOUBLE_CLICK_MAX_TIME) {
                        mouse("cl");
                        mVibe.vibrate(MEDIUM_VIBRATE);
                    }
                }
                anyMove = false;
                mode = ActionMode.Default;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode.equals(ActionMode.Default)) {
                    // When the second finger lands, scrolling starts from both fingers' current Y.
                    if (event.getPointerCount() == 2) {
                        mode = ActionMode.Scrolling;
                        lastY[0] = event.getY(0);
                        lastY[1] = event.getY(1);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode.equals(ActionMode.Scrolling)) {
                    // The pointer count still includes the finger being lifted, so 2 means one
                    // finger remains.
                    if (event.getPointerCount() == 2) {
                        mode = ActionMode.Default;
                        anyMove = true; // no right click after a two-finger scroll
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode.equals(ActionMode.Scrolling)) {
                    float deltaY0 = lastY[0] - event.getY(0);
                    float deltaY1 = lastY[1] - event.getY(1);
                    int scrollDirection = isScrollInverted ? -1 : 1;
                    // Both fingers moving down the screen (for example lastY 100, now 110, delta
                    // -10) send one wheel step. Both moving up send the opposite step, and mixed
                    // directions send nothing.
                    if (deltaY0 < 0 && deltaY1 < 0) {
                        mouse("whl", scrollDirection);
                    } else if (deltaY0 > 0 && deltaY1 > 0) {
                        mouse("whl", -1 * scrollDirection);
                    }
                    // Positions are refreshed on every move, so each event yields at most one
                    // wheel step whatever the distance.
                    lastY[0] = event.getY(0);
                    lastY[1] = event.getY(1);
                } else if (!mode.equals(ActionMode.RightClick)) {
                    // cursor does not move while the right click context menu is displayed
                    int moveX = Math.round((event.getX() - mCurX) * mCursorSpeed);
                    // The delta is taken from the previous event's position, scaled and rounded.
                    // For example, 2 px at speed 1.5 gives 3, and moves under about 0.33 px round
                    // to 0 and are dropped.
                    int moveY = Math.round((event.getY() - mCurY) * mCursorSpeed);
                    if ((moveX != 0) || (moveY != 0)) {
                        mouse("loc", moveX, moveY);
                        if (isLongClick && !anyMove) {
                            if (Math.abs(moveX) > NO_MOVE || Math.abs(moveY) > NO_MOVE) {
                                anyMove = true;
                            }
                        }
                    }
                }

                // This is checked only on ACTION_MOVE, so the right click fires on the first move
                // event after 950 ms without movement.
                if (mode.equals(ActionMode.Default) && isLongClick && !anyMove) {
                    // long press without movement performs a right click
                    if (timeFromFirstDown > RIGHT_CLICK_MIN_TIME) {
                        mode = ActionMode.RightClick;
                        // Setting anyMove stops the right click from repeating in the same
                        // gesture.
                        anyMove = true;
                        mouse("cr");
                        mVibe.vibrate(HIGH_VIBRATE);
                    }
                }
                break;
        }
        // Stored for every action, including down, so the first move is measured from the press
        // point.
        mCurX = event.getX();
        mCurY = event.getY();
        return mode;
    }

    /**
     * Sends the prefix "loc" with an array of two values. The int deltas are widened to float.
     */
    private void mouse(String subCmd, float a, float b) {
        JSONArray values = new JSONArray();
        try {
            values.put(a);
            values.put(b);
        } catch (JSONException e) {
            Log.e(TouchHelper.class.getSimpleName(), "Could not add floats to array");
        }
        mouse(subCmd, values);
    }

    private void mouse(String subCmd) {
        // Single-word commands are sent under the "cmd" key.
        mouse("cmd", subCmd);
    }

    private void mouse(String prefix, Object postfix) {
        // Each message carries "A" = "Mo" plus one key/value pair.
        ClientMsg message = new ClientMsg.MsgBuilder()
                .append("A", "Mo")
                .append(prefix, postfix)
                .build();
        mBinder.write(message);
    }

    public void clean() {
        // Stops the clicker thread, so no further delayed clicks are sent.
        clickMaker.close();
    }

    /**
     * Waits for a tap, then waits 325 ms more, with ci free, so a following press can clear
     * currentTime before the click is sent.
     */
    private class SimpleClickMaker extends Thread {
        /**
         * Volatile because close sets it from another thread.
         */
        private volatile boolean exit;

        public SimpleClickMaker() {
            exit = false;
        }

        @Override
        public void run() {
            while (!exit) {
                synchronized (ci) {
                    try {
                        // Blocks until a tap or close calls notify.
                        ci.wait();
                    } catch (InterruptedException e) {
                        Log.w(SimpleClickMaker.class.getSimpleName(), "Interrupted!", e);
                        Thread.currentThread().interrupt();
                    }

                    // wait past the double click window before sending a single click
                    try {
                        TimeUnit.MILLISECONDS.timedWait(ci, DOUBLE_CLICK_MAX_TIME + 25);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    // A nonzero time means no second press cleared it during the delay.
                    if (ci.currentTime > 0) {
                        mouse("cl");
                        mVibe.vibrate(LOW_VIBRATE);
                    }
                    // Reset so that a later wake-up without a tap sends nothing.
                    ci.currentTime = 0;
                }
            }
        }

        /**
         * Wakes the thread so it can see exit. With currentTime at 0 it sends no click and leaves
         * after the wait.
         */
        void close() {
            exit = true;
            synchronized (ci) {
                ci.notify();
            }
        }
    }

    /**
     * Shared between the touch thread and the clicker thread: its monitor carries the wake-ups,
     * and a currentTime of 0 means no click is pending.
     */
    private class ClickInfo {
        volatile long currentTime;
    }
}
