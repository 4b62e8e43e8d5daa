/*
 * Static helpers that change an activity's window. One turns keep-screen-on on or off from the
 * stored setting; the other colours the status bar where the platform supports it.
 */
package cz.bellaria.android.remotepc.data;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

/**
 * Holds no state; each method acts only on the window of the activity passed to it.
 */
public class Tools {

    // Keeps the screen on while the wake_lock setting is on
    public static void systemWakeLock(Activity act) {
        // The flag is cleared when the setting is off, so calling this again after the setting
        // changes takes effect on the same window.
        if (PreferencesManager.getInstance().isWakeLockEnabled()) {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Colours the status bar, which Android 5.0 and higher allow
    public static void systemBarLolipop(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor has an effect only when this flag is set on the window.
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            act.getWindow().setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
        }
    }
}
