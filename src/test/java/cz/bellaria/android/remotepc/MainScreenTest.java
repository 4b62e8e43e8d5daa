/*
 * Drives the main screen's tabs under Robolectric over a connected session and checks what reaches
 * the server. Each test opens one tab through AppSession. It then feeds the tab synthetic touches
 * from touch(), clicks, key presses or dialog picks, and blocks on waitForSent until a message
 * with the expected kind, key and value shows up in AppHost.server.received. Some steps read the
 * UI instead: toasts, the Intent that starts the terminal, the stopwatch and the desktop image.
 * OSInfo and PreferencesManager are switched partway through a test, so the same buttons can be
 * tried as they act for another server OS or architecture.
 */
package cz.bellaria.android.remotepc;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;
import cz.bellaria.android.remotepc.widget.Chronometer;

import desktop.DesktopServer;
import host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static cz.bellaria.android.remotepc.AppSession.connect;
import static cz.bellaria.android.remotepc.AppSession.connectAndOpen;
import static cz.bellaria.android.remotepc.AppSession.idle;
import static cz.bellaria.android.remotepc.AppSession.waitFor;
import static cz.bellaria.android.remotepc.AppSession.waitForSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit calls AppHost.tearDown after every test here, whether the test passed or failed.
     */
    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * Builds a MotionEvent with one pointer for each x,y pair in xy, with pointer ids 0, 1 and so
     * on; an odd last value is dropped by the halving. For example, touch(d, t, ACTION_MOVE, 50,
     * 80, 80, 80) gives two pointers, at (50, 80) and (80, 80). down is when the gesture began and
     * time is this event's time, so their difference is how long the finger has been down.
     */
    private static MotionEvent touch(long down, long time, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theTouchpadAndTheMouseButtonsSendMouseCommands() throws Exception {
        ActivityMain main = connectAndOpen(0).get();
        View pad = main.findViewById(R.id.paintview);

        // A 50 ms tap with no movement is expected to send a left click.
        pad.dispatchTouchEvent(touch(10000, 10000, MotionEvent.ACTION_DOWN, 50, 50));
        pad.dispatchTouchEvent(touch(10000, 10050, MotionEvent.ACTION_UP, 50, 50));
        waitForSent("Mo", "cmd", "cl");

        // A 10 px drag to the right, 200 ms into the touch, is expected to send a relative move of
        // (15, 0), so the 10 px reach the server scaled by 1.5.
        pad.dispatchTouchEvent(touch(20000, 20000, MotionEvent.ACTION_DOWN, 50, 50));
        pad.dispatchTouchEvent(touch(20000, 20200, MotionEvent.ACTION_MOVE, 60, 50));
        JSONObject move = waitForSent("Mo", "loc", null);
        assertEquals(15, move.getJSONArray("loc").getInt(0));
        assertEquals(0, move.getJSONArray("loc").getInt(1));
        pad.dispatchTouchEvent(touch(20000, 20300, MotionEvent.ACTION_UP, 60, 50));

        // Holding still for 1000 ms before a move is expected to count as a long press and send a
        // right click while the finger is still down.
        pad.dispatchTouchEvent(touch(25000, 25000, MotionEvent.ACTION_DOWN, 50, 50));
        pad.dispatchTouchEvent(touch(25000, 26000, MotionEvent.ACTION_MOVE, 50, 50));
        waitForSent("Mo", "cmd", "cr");
        pad.dispatchTouchEvent(touch(25000, 26100, MotionEvent.ACTION_UP, 50, 50));

        pad.dispatchTouchEvent(touch(30000, 30000, MotionEvent.ACTION_DOWN, 50, 50));
        // Pointer index 1 goes down: ACTION_POINTER_DOWN (5), with the index shifted left by 8
        // bits, gives action 261. Both fingers then move 30 px down together, which is expected to
        // send a wheel step of 1.
        pad.dispatchTouchEvent(touch(30000, 30010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 80, 50));
        pad.dispatchTouchEvent(touch(30000, 30100, MotionEvent.ACTION_MOVE, 50, 80, 80, 80));
        waitForSent("Mo", "whl", 1);

        // Clearing the log keeps the earlier tap's "cl" from satisfying the wait that follows the
        // button click.
        AppHost.server.received.clear();
        // The on-screen left and right buttons are clicked next; the right one is reached as the
        // first child of mrl_right_parent.
        main.findViewById(R.id.btn_mouse_left_click).performClick();
        waitForSent("Mo", "cmd", "cl");
        ((ViewGroup) main.findViewById(R.id.mrl_right_parent)).getChildAt(0).performClick();
        waitForSent("Mo", "cmd", "cr");

        main.findViewById(R.id.btn_keyboard).performClick();
        assertEquals(ActivityMain.TAB_KEYBOARD, main.getViewPager().getCurrentItem());
    }

    @Test
    public void mediaSendsItsCodesAndPicksOnlyPlayersTheServerCanRun() throws Exception {
        // Opening the media tab is expected to send the default player's type before any button is
        // pressed.
        ActivityMain main = connectAndOpen(2).get();
        // Linux's default player is Rhythmbox, type 8
        waitForSent("Mu", "type", 8);

        main.findViewById(R.id.btn_media_3_play).performClick();
        waitForSent("Mu", "cmd", "py");
        main.findViewById(R.id.btn_media_8_sound_up).performClick();
        waitForSent("Mu", "cmd", "sdon");

        View next = main.findViewById(R.id.btn_media_4_next);
        // A 100 ms press on next is a short tap and sends "sf".
        next.dispatchTouchEvent(touch(10000, 10000, MotionEvent.ACTION_DOWN, 5, 5));
        next.dispatchTouchEvent(touch(10000, 10100, MotionEvent.ACTION_UP, 5, 5));
        waitForSent("Mu", "cmd", "sf");
        // Held for 600 ms, the same button instead sends "sfd" while still down and "sfu" on
        // release.
        next.dispatchTouchEvent(touch(20000, 20000, MotionEvent.ACTION_DOWN, 5, 5));
        next.dispatchTouchEvent(touch(20000, 20600, MotionEvent.ACTION_MOVE, 5, 5));
        waitForSent("Mu", "cmd", "sfd");
        next.dispatchTouchEvent(touch(20000, 20700, MotionEvent.ACTION_UP, 5, 5));
        waitForSent("Mu", "cmd", "sfu");

        // The floating button opens the player list. Row 7, Windows Media Player, is refused on
        // this server with a toast that names the player and the server OS. Row 5, VLC, is sent as
        // type 5 and shown as the tab's name.
        main.findViewById(R.id.fab).performClick();
        AlertDialog players = ShadowAlertDialog.getLatestAlertDialog();
        players.getListView().performItemClick(null, 7, 7);
        assertEquals(main.getString(R.string.not_supported_os, "Windows Media Player",
                PreferencesManager.getInstance().getServerOSName()), ShadowToast.getTextOfLatestToast());
        players.getListView().performItemClick(null, 5, 5);
        waitForSent("Mu", "type", 5);
        assertEquals("VLC", ((TextView) main.findViewById(R.id.name)).getText().toString());

        // On a 64-bit Windows, Winamp is refused for its architecture
        OSInfo.initialize("Windows 10", "10.0");
        // With the OS now Windows and the architecture amd64, row 6, Winamp, is refused for its
        // architecture rather than for its OS.
        PreferencesManager.getInstance().setServerOSArch("amd64");
        main.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 6, 6);
        assertEquals(main.getString(R.string.not_supported_64_arch, "Winamp"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presentationSendsItsCodesAndTheVolumeKeysTurnSlides() throws Exception {
        ActivityMain main = connectAndOpen(3).get();
        waitForSent("Pr", "type", "pwt");

        main.findViewById(R.id.btn_presentation_1_fullscreen).performClick();
        waitForSent("Pr", "cmd", "fs");
        main.findViewById(R.id.btn_presentation_4_close_window).performClick();
        waitForSent("Pr", "cmd", "cl");

        // dispatchKeyEvent returns true, so the volume keys are consumed: up sends "ns" for the
        // next slide and down sends "ps" for the previous one.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        waitForSent("Pr", "cmd", "ns");
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        waitForSent("Pr", "cmd", "ps");

        // Row 1 of the program picker switches the presentation program, which is sent as type
        // "arr".
        main.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        waitForSent("Pr", "type", "arr");
    }

    @Test
    public void theStopwatchStartsPausesResetsAndSurvivesRecreation() throws Exception {
        // The controller is kept so that the same activity can be recreated later in this test.
        ActivityController<ActivityMain> controller = connectAndOpen(3);
        ActivityMain main = controller.get();
        Chronometer chronometer = main.findViewById(R.id.chronometer);

        main.findViewById(R.id.btn_chronometer).performClick();
        assertTrue(chronometer.isStarted());
        // The second click pauses the stopwatch, which must then read at least the 5 s the clock
        // was advanced and less than 5100 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        main.findViewById(R.id.btn_chronometer).performClick();
        long paused = chronometer.getTimeElapsed();
        assertTrue(paused >= 5000 && paused < 5100);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals("a paused stopwatch stands still", paused, chronometer.getTimeElapsed());

        // After resuming and 2 more seconds, the reading is taken just before recreation, and the
        // wall time that recreation takes is measured as away.
        main.findViewById(R.id.btn_chronometer).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        long running = chronometer.getTimeElapsed();
        long left = System.currentTimeMillis();
        main = controller.recreate().get();
        idle();
        long away = System.currentTimeMillis() - left;
        chronometer = main.findViewById(R.id.chronometer);
        assertTrue(chronometer.isStarted());
        long restored = chronometer.getTimeElapsed();
        // The restored stopwatch must still run and read no less than before and no more than that
        // plus away plus 100 ms. For example, running 7000 with away 40 allows 7000 to 7140.
        assertTrue(restored + " after " + running, restored >= running && restored <= running + away + 100);

        // Reset brings the new screen's stopwatch to 0, and it stays there while another second
        // passes.
        main.findViewById(R.id.btn_chronometer_reset).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(0, chronometer.getTimeElapsed());
    }

    @Test
    public void powerSendsCodesToWindowsAndCommandsElsewhere() throws Exception {
        // One menu serves three main screens, each opened on the power tab after OSInfo is set to
        // another OS.
        ActivityMenu menu = connect();
        ActivityMain linux = AppSession.openMain(menu, 4).get();
        // On this server, shutdown sends nothing itself: it opens the terminal screen with
        // "shutdown -P now" as the snippet. Switch user only shows a toast.
        linux.findViewById(R.id.btn_power_1_shutdown).performClick();
        assertEquals("shutdown -P now", shadowOf(linux).getNextStartedActivity().getStringExtra(ActivityTerminalChat.KEY_SNIPPET));
        linux.findViewById(R.id.btn_power_6_switch_user).performClick();
        assertEquals(linux.getString(R.string.not_supported_os_remotely), ShadowToast.getTextOfLatestToast());

        // The floating button asks for a custom command. The positive button opens the terminal
        // with the typed text, which is read after idle() lets the pending work run.
        linux.findViewById(R.id.fab).performClick();
        AlertDialog command = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) command.findViewById(R.id.userInputDialog)).setText("uptime");
        command.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("uptime", shadowOf(linux).getNextStartedActivity().getStringExtra(ActivityTerminalChat.KEY_SNIPPET));

        OSInfo.initialize("Mac OS X", "14.0");
        ActivityMain mac = AppSession.openMain(menu, 4).get();
        // The toast log is reset so the Linux screen's identical toast cannot satisfy the check
        // for the Mac lock button.
        ShadowToast.reset();
        mac.findViewById(R.id.btn_power_5_lock).performClick();
        assertEquals(mac.getString(R.string.not_supported_os_remotely), ShadowToast.getTextOfLatestToast());

        OSInfo.initialize("Windows 10", "10.0");
        ActivityMain windows = AppSession.openMain(menu, 4).get();
        // On Windows the same buttons send power codes: "to" for shutdown and "su" for switch
        // user.
        windows.findViewById(R.id.btn_power_1_shutdown).performClick();
        waitForSent("Po", "cmd", "to");
        windows.findViewById(R.id.btn_power_6_switch_user).performClick();
        waitForSent("Po", "cmd", "su");
    }

    @Test
    public void desktopStreamsFramesZoomsWithinItsLimitsAndStopsOnPause() throws Exception {
        ActivityController<ActivityMain> controller = connectAndOpen(5);
        ActivityMain main = controller.get();
        // Opening the desktop tab sends a start that carries a two-element size and the frame time
        // as the string "300".
        JSONObject start = waitForSent("De", "cmd", "start");
        assertEquals(2, start.getJSONArray("size").length());
        assertEquals("300", start.getString("ftime"));

        ImageView desktop = main.findViewById(R.id.desktop);
        // The first frame replaces the image with a bitmap as wide as the server's screen and
        // hides the progress layout.
        waitFor("a frame", () -> desktop.getDrawable() instanceof BitmapDrawable);
        assertEquals(DesktopServer.SCREEN_WIDTH, ((BitmapDrawable) desktop.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, main.findViewById(R.id.lyt_progress).getVisibility());
        // Dragging on the desktop image moves the mouse, as it does on the touchpad.
        desktop.dispatchTouchEvent(touch(10000, 10000, MotionEvent.ACTION_DOWN, 50, 50));
        desktop.dispatchTouchEvent(touch(10000, 10200, MotionEvent.ACTION_MOVE, 50, 60));
        waitForSent("Mo", "loc", null);

        ZoomControls zoom = main.findViewById(R.id.btn_zoom_controls);
        View zoomOut = zoom.getChildAt(0);
        View zoomIn = zoom.getChildAt(1);
        // Four zoom-in clicks reach 0.20, and a fifth only shows the minimum-zoom toast. Nine
        // zoom-out clicks from there reach 2.00, and a tenth shows the maximum-zoom toast, so
        // zooming in lowers the value that is sent.
        for (int i = 0; i < 4; i++) zoomIn.performClick();
        waitForSent("De", "zoom", "0.20");
        zoomIn.performClick();
        assertEquals(main.getString(R.string.min_zoom), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 9; i++) zoomOut.performClick();
        waitForSent("De", "zoom", "2.00");
        zoomOut.performClick();
        assertEquals(main.getString(R.string.max_zoom), ShadowToast.getTextOfLatestToast());

        // Pausing the activity sends "stop" for the frame stream.
        controller.pause();
        waitForSent("De", "cmd", "stop");
    }
}
