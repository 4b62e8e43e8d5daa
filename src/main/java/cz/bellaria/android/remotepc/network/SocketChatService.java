package cz.bellaria.android.remotepc.network;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the desktop server over TCP.
 */
public class SocketChatService extends StreamChatService {

    private static final String TAG = "SocketChatService";

    /**
     * The port the desktop server listens on.
     */
    public static final int SERVER_PORT = 47815;
    private static final int CONNECT_TIMEOUT = 5000;

    private ConnectThread mConnectThread;

    public SocketChatService(Handler handler) {
        super(handler);
    }

    public synchronized void connect(InetAddress address) {
        cancel();
        mConnectThread = new ConnectThread(address);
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
        private final InetAddress mmAddress;
        private final Socket mmSocket = new Socket();

        ConnectThread(InetAddress address) {
            mmAddress = address;
        }

        @Override
        public void run() {
            try {
                mmSocket.connect(new InetSocketAddress(mmAddress, SERVER_PORT), CONNECT_TIMEOUT);
                synchronized (SocketChatService.this) {
                    mConnectThread = null;
                    connected(mmSocket, mmSocket.getInputStream(), mmSocket.getOutputStream(), mmAddress.getHostAddress());
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to connect", e);
                cancel();
                connectionFailed();
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
