package cz.bellaria.android.remotepc;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cz.bellaria.android.remotepc.utils.PreferencesManager;

import host.AppHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, on top of the host's part (AppHost): start, connect, open a tab.
 */
final class AppSession {

    private AppSession() {
    }

    /** Starts the app at ActivityLogin; unless firstLaunch, the app has been launched before. */
    static ActivityController<ActivityLogin> startLogin(boolean firstLaunch) throws Exception {
        AppHost.setUp();
        if (!firstLaunch) {
            PreferencesManager.initializeInstance(RuntimeEnvironment.getApplication());
            PreferencesManager.getInstance().incrementLaunchCount();
        }
        return Robolectric.buildActivity(ActivityLogin.class).setup();
    }

    /** Bluetooth button, then the device picked in DeviceListActivity goes back to the login. */
    static void pickDevice(ActivityLogin login, String address) {
        login.findViewById(R.id.btn_login_bluetooth).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        for (int i = 0; i < paired.getCount(); i++) {
            if (((String) paired.getItemAtPosition(i)).endsWith(address)) paired.performItemClick(null, i, i);
        }
        shadowOf(login).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /** Starts the app, connects to the desktop and opens the menu once the server's info is in. */
    static ActivityMenu connect() throws Exception {
        ActivityLogin login = startLogin(false).get();
        pickDevice(login, AppHost.DESKTOP_ADDRESS);
        waitFor("the menu", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent menu = shadowOf(login).getNextStartedActivityForResult().intent;
        waitFor("the server's info", () -> PreferencesManager.getInstance().getServerOSName() != null);
        return Robolectric.buildActivity(ActivityMenu.class, menu).setup().get();
    }

    /** Picks a mode in the menu and opens ActivityMain on it. */
    static ActivityController<ActivityMain> openMain(ActivityMenu menu, int position) {
        ListView list = menu.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        idle();
        return main;
    }

    static ActivityController<ActivityMain> connectAndOpen(int position) throws Exception {
        return openMain(connect(), position);
    }

    /** Waits for the server to receive a message of this kind ("A") whose key holds the value (any, for null). */
    static JSONObject waitForSent(String kind, String key, Object value) {
        JSONObject[] found = new JSONObject[1];
        waitFor(kind + " " + key + "=" + value, () -> {
            for (JSONObject json : AppHost.server.received) {
                if (kind.equals(json.optString("A")) && json.has(key)
                        && (value == null || String.valueOf(value).equals(String.valueOf(json.opt(key))))) {
                    found[0] = json;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Waited in vain for " + what);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
