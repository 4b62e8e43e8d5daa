package cz.bellaria.android.remotepc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import desktop.DesktopServer;
import host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static cz.bellaria.android.remotepc.AppSession.connect;
import static cz.bellaria.android.remotepc.AppSession.idle;
import static cz.bellaria.android.remotepc.AppSession.pickDevice;
import static cz.bellaria.android.remotepc.AppSession.startLogin;
import static cz.bellaria.android.remotepc.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void pickingThePairedDesktopConnectsAndOpensTheMenu() throws Exception {
        // Marked as launched before, so the first-launch help screen is not started.
        ActivityLogin login = startLogin(false).get();
        pickDevice(login, AppHost.DESKTOP_ADDRESS);

        // The menu is only started after the connection succeeds, so its presence signals success.
        waitFor("the menu", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals(ActivityMenu.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(login.getString(R.string.title_connected_to, AppHost.DESKTOP_NAME), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.prg_login).getVisibility());

        // The app's first message, of kind "An" with xor true, carries a two-element screenSize
        // whose first value is positive.
        JSONObject hello = AppSession.waitForSent("An", "xor", true);
        assertEquals(2, hello.getJSONArray("screenSize").length());
        assertTrue(hello.getJSONArray("screenSize").getInt(0) > 0);
    }

    @Test
    public void withBluetoothOffTheEnableRequestDecidesWhatFollows() throws Exception {
        ActivityLogin login = startLogin(false).get();
        // Turned off after login is set up, so the button asks to enable Bluetooth instead of
        // opening the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        login.findViewById(R.id.btn_login_bluetooth).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // A cancelled request ends with a toast and starts nothing; the second attempt below,
        // answered OK, goes on to the device list.
        shadowOf(login).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        login.findViewById(R.id.btn_login_bluetooth).performClick();
        request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(request, android.app.Activity.RESULT_OK, null);
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theDeviceListShowsPairedDevicesAndThoseAScanFinds() throws Exception {
        // The list is built without a login here, so the host must be set up explicitly.
        AppHost.setUp();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // Rows are the name, a newline and the address; pickDevice matches rows on their ending
        // address.
        assertEquals(AppHost.DESKTOP_NAME + "\n" + AppHost.DESKTOP_ADDRESS, paired.getItemAtPosition(0));

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC");
        shadowOf(phone).setName("Laptop");
        // Stands in for a scan result; idle() then lets the receiver add the row.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        idle();
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals("Laptop\n12:34:56:78:9A:BC", found.getItemAtPosition(0));

        found.performItemClick(null, 0, 0);
        // Clicking a found row hands its address back in the result intent.
        assertEquals("12:34:56:78:9A:BC", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void aFailedConnectHidesTheProgressAndStaysOnLogin() throws Exception {
        ActivityLogin login = startLogin(false).get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(other).setName("Printer");
        // The bonded set now holds only this device, so the connection attempt goes to it instead
        // of the desktop, and the test expects it to fail.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(other)));

        pickDevice(login, "AA:BB:CC:DD:EE:FF");
        // The progress is hidden once the attempt is over.
        waitFor("the failure", () -> login.findViewById(R.id.prg_login).getVisibility() == View.GONE);
        assertEquals(login.getString(R.string.unable_to_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theServersInfoIsStoredAndItsRingRingsThePhone() throws Exception {
        ActivityMenu menu = connect();
        PreferencesManager manager = PreferencesManager.getInstance();
        // The server runs in the test's own JVM, so its reported info matches these system
        // properties.
        assertEquals(System.getProperty("os.name"), manager.getServerOSName());
        assertEquals(System.getProperty("os.arch"), manager.getServerOSArch());
        assertEquals(System.getProperty("java.version"), manager.getJavaVersion());
        assertEquals(DesktopServer.SCREEN_WIDTH, manager.getScreenSizeWidth());
        assertEquals(System.getProperty("os.version"), OSInfo.getOs().getVersion());
        // On Linux the app must report UNIX; on other systems this line compares getOs() with
        // itself.
        assertEquals(System.getProperty("os.name").startsWith("Linux") ? OSInfo.OS.UNIX : OSInfo.getOs(), OSInfo.getOs());

        // The ring shows a dialog and vibrates; its positive button stops the vibration.
        AppHost.server.ringPhone();
        waitFor("the ring", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ring = ShadowAlertDialog.getLatestAlertDialog();
        Vibrator vibrator = (Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(menu.getString(R.string.ringing_now),
                ((TextView) ring.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());
        ring.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void whatComesWhileNoScreenIsBoundIsDroppedAndTheServiceGoesOn() throws Exception {
        ActivityController<ActivityLogin> login = startLogin(false);
        pickDevice(login.get(), AppHost.DESKTOP_ADDRESS);
        waitFor("the menu", () -> shadowOf(login.get()).peekNextStartedActivityForResult() != null);
        Intent menu = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        // Destroying the login leaves no screen bound to receive what the server sends.
        login.pause().stop().destroy();
        idle();

        AppHost.server.ringPhone();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once a screen is bound again, a ring shows, so the connection outlived the dropped
        // message.
        Robolectric.buildActivity(ActivityMenu.class, menu).setup();
        idle();
        AppHost.server.ringPhone();
        waitFor("the ring", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void aLostConnectionClosesTheRemoteScreensButNotLogin() throws Exception {
        ActivityMenu menu = connect();
        ActivityMain main = AppSession.openMain(menu, 0).get();

        // Closing the server ends the connection; both remote screens must then finish.
        AppHost.server.close();
        waitFor("the screens to close", () -> menu.isFinishing() && main.isFinishing());
    }
}
