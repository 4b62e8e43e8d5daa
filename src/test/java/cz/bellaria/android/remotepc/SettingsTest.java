/*
 * Checks that the settings screen holds each preference key, and that toggling one of them stores
 * a value that PreferencesManager reads back.
 */
package cz.bellaria.android.remotepc;

import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import cz.bellaria.android.remotepc.utils.PreferencesManager;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    @SuppressWarnings("deprecation")
    public void everySettingIsOnTheScreenAndWhatItStoresIsRead() throws Exception {
        // Both AppHost and the PreferencesManager singleton are set up before the activity is
        // built; the singleton is read later through getInstance.
        AppHost.setUp();
        PreferencesManager.initializeInstance(RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (String key : new String[]{"fade", "vibrate", "wake_lock", "cursor_speed", "scroll_inverted",
                "long_click", "std_charset", "std_limit", "std_part", "frame_time", "pointer_time",
                "live_writing", "notification_ring_me_ringtone"}) {
            assertNotNull(key, screen.findPreference(key));
        }

        // Live writing starts out enabled in this setup.
        assertTrue(PreferencesManager.getInstance().isLiveWritingEnabled());
        ListAdapter rows = screen.getRootAdapter();
        // PreferenceScreen.onItemClick takes an adapter position, so the live_writing row is found
        // by scanning the root adapter. Clicking that row flips the stored value, which then reads
        // back as false.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.findPreference("live_writing")) screen.onItemClick(null, null, i, i);
        }
        assertFalse(PreferencesManager.getInstance().isLiveWritingEnabled());
    }
}
