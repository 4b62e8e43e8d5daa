package cz.bellaria.android.remotepc.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to the desktop server over an RFCOMM socket, secure or insecure.
 */
public class BluetoothChatService extends StreamChatService {

    private static final String TAG = "BluetoothChatService";

    /**
     * The Serial Port Profile, the service that the desktop server offers.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private ConnectThread mConnectThread;

    public BluetoothChatService(Handler handler) {
        super(handler);
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancel();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    @Override
    synchronized void cancel() {
        super.cancel();
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final boolean mmSecure;
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            mmSecure = secure;
        }

        @Override
        public void run() {
            try {
                mmSocket = mmSecure ? mmDevice.createRfcommSocketToServiceRecord(SERVICE_UUID)
                        : mmDevice.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
                // Discovery slows a connection down
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                mmSocket.connect();
                synchronized (BluetoothChatService.this) {
                    mConnectThread = null;
                    connected(mmSocket, mmSocket.getInputStream(), mmSocket.getOutputStream(), mmDevice.getName());
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to connect", e);
                cancel();
                connectionFailed();
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
