/*
 * Supplies StreamChatService with a TCP Connector; the base class connects on its own thread, then
 * reads and writes through the socket's streams.
 */
package cz.bellaria.android.remotepc.network;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the desktop server over TCP.
 */
public class SocketChatService extends StreamChatService {

    /**
     * The port the desktop server listens on.
     */
    public static final int SERVER_PORT = 47815;
    /**
     * In milliseconds; if the server does not answer within this time, connect throws, and the
     * failure is reported as a failed connection.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    public SocketChatService(Handler handler) {
        super(handler);
    }

    public void connect(final InetAddress address) {
        connect(new Connector() {
            // Created unconnected together with the connector, so close works before connect runs
            // and also aborts a connect that is in progress.
            private final Socket socket = new Socket();

            @Override
            public void connect() throws IOException {
                socket.connect(new InetSocketAddress(address, SERVER_PORT), CONNECT_TIMEOUT);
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
                return address.getHostAddress();
            }

            @Override
            public void close() throws IOException {
                socket.close();
            }
        });
    }
}
