package host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import desktop.DesktopServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * HOST PART (Robolectric): the far end of each RFCOMM socket that the app opens. A socket to the
 * paired desktop reaches a new stand-in DesktopServer; a socket to any other address fails to
 * connect, as a device with no server does.
 */
@Implements(BluetoothDevice.class)
public class ShadowDesktopDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket farEnd = shadowOf(socket);
        if (AppHost.DESKTOP_ADDRESS.equals(device.getAddress())) {
            AppHost.server = new DesktopServer(farEnd.getOutputStreamSink(), farEnd.getInputStreamFeeder());
        } else {
            socket.close();
            farEnd.setConnectException(new IOException("No server on " + device.getAddress()));
        }
        return socket;
    }
}
