package host;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;

import cz.bellaria.android.remotepc.network.MessengerService;
import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import desktop.DesktopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * HOST PART (Robolectric): what Android and the phone do for the app. A new process, the service
 * bound through bindService, the permissions an install grants, and Bluetooth on with one paired
 * device that stands for the desktop (see ShadowDesktopDevice).
 */
public final class AppHost {

    public static final String DESKTOP_ADDRESS = "00:11:22:33:44:55";
    public static final String DESKTOP_NAME = "Desktop";

    /** The stand-in server of the latest connection to the desktop. */
    public static volatile DesktopServer server;
    private static MessengerService service;

    private AppHost() {
    }

    public static void setUp() throws ReflectiveOperationException {
        // A new process: the app's process-wide state starts empty
        java.lang.reflect.Field preferences = PreferencesManager.class.getDeclaredField("sInstance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        OSInfo.clean();
        server = null;

        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessengerService.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET, Manifest.permission.VIBRATE);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice desktop = adapter.getRemoteDevice(DESKTOP_ADDRESS);
        shadowOf(desktop).setName(DESKTOP_NAME);
        shadowOf(desktop).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(desktop));
    }

    /** The process ends: the service stops, and the desktop's end closes. */
    public static void tearDown() {
        if (service != null) service.onDestroy();
        if (server != null) server.close();
    }
}
