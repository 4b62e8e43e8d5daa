/*
 * Supplies StreamChatService with a Bluetooth Connector. The base class runs connect on its
 * connecting thread, then reads and writes through the socket's streams and names the peer with
 * getName. The socket is created only inside connect, so a close that comes before connect finds
 * nothing to close.
 */
package cz.bellaria.android.remotepc.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connects to the desktop server over an RFCOMM socket, secure or insecure.
 */
public class BluetoothChatService extends StreamChatService {

    /**
     * The Serial Port Profile, the service that the desktop server offers.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Every state and data message goes to this handler through the base class.
     */
    public BluetoothChatService(Handler handler) {
        super(handler);
    }

    public void connect(final BluetoothDevice device, final boolean secure) {
        connect(new Connector() {
            // Volatile because it is written on the connecting thread and may be closed from
            // another thread.
            private volatile BluetoothSocket socket;

            @Override
            public void connect() throws IOException {
                // secure selects an authenticated, encrypted RFCOMM socket; the insecure one
                // connects without that link authentication.
                socket = secure ? device.createRfcommSocketToServiceRecord(SERVICE_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
                // Discovery slows a connection down
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                // Blocks until connected or throws an IOException, which the base class reports as
                // a failed connection.
                socket.connect();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return socket.getInputStream();
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return socket.getOutputStream();
            }

            @Override
            public String getName() {
                // This name is what the handler receives as the connected device's name.
                return device.getName();
            }

            @Override
            public void close() throws IOException {
                // close can arrive before connect has created the socket, which is why the null
                // check is needed.
                if (socket != null) socket.close();
            }
        });
    }
}
