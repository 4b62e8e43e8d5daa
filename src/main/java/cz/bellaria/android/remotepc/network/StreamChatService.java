/*
 * Keeps one connection to the server and its state, and reports to one Handler each state change,
 * the peer's name, failures and each decoded server message. connect cancels any earlier attempt
 * or connection and starts a ConnectThread; on success, that thread starts a ConnectedThread under
 * the service lock, and it reads headers until the stream fails or an unknown header arrives.
 * start, stop, connect and cancel run under the instance lock, and the threads take the same lock
 * before changing mConnectThread or mConnectedThread. A connection that ends while still current
 * puts the service back into STATE_LISTEN.
 */
package cz.bellaria.android.remotepc.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.data.Constants;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * What BluetoothChatService and SocketChatService share: the state, the connecting thread, writing,
 * and the thread that reads what the server sends over a standing connection.
 *
 * The server's stream is a series of int headers: HEADER_JSON is followed by the length and the
 * UTF-8 JSON; HEADER_SCREEN by the width, the height and width x height ARGB ints; NO_CHANGES and
 * PAUSED by nothing; END_OF_STREAM ends the connection.
 */
abstract class StreamChatService implements ChatService {

    private static final String TAG = "StreamChatService";

    private final Handler mHandler;
    /**
     * Read and written only under the instance lock; setState also reports each change to the
     * handler.
     */
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    /**
     * One way to reach the server: connect() runs on the connecting thread, close() may come from
     * another thread and ends the attempt or the connection.
     */
    interface Connector extends Closeable {
        void connect() throws IOException;

        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        String getName();
    }

    StreamChatService(Handler handler) {
        mHandler = handler;
    }

    @Override
    public synchronized int getState() {
        return mState;
    }

    synchronized void setState(int state) {
        mState = state;
        // Sent while the lock is held, so state messages reach the handler in the order the states
        // were set.
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    @Override
    public synchronized void start() {
        // The old threads are cancelled and dropped before the new state is set.
        cancel();
        setState(STATE_LISTEN);
    }

    @Override
    public synchronized void stop() {
        cancel();
        setState(STATE_NONE);
    }

    /**
     * Connects on a new thread, ending any connection or attempt before it.
     */
    synchronized void connect(Connector connector) {
        // Clears mConnectedThread, so a ConnectedThread closed here sees that it is no longer
        // current and does not restart listening.
        cancel();
        mConnectThread = new ConnectThread(connector);
        mConnectThread.start();
        // State becomes CONNECTING while the lock is still held, and the thread must take the same
        // lock before setting CONNECTED, so CONNECTING always reaches the handler first.
        setState(STATE_CONNECTING);
    }

    private synchronized void cancel() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Starts reading a connection that has just been made.
     */
    private void connected(Connector connector) throws IOException {
        // Runs with the service lock held by ConnectThread.run; if getting a stream throws, the
        // IOException goes to that thread's failure path.
        mConnectedThread = new ConnectedThread(connector, connector.getInputStream(), connector.getOutputStream());
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.DEVICE_NAME, connector.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // CONNECTED is set last, so write, which checks the state, never finds it set without a
        // ConnectedThread.
        setState(STATE_CONNECTED);
    }

    private void connectionFailed() {
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.TOAST, R.string.unable_to_connect);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_FAILED);
    }

    @Override
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            // The state and the thread are read together under the lock, but the write happens
            // outside it, so a slow stream does not block the service.
            if (mState != STATE_CONNECTED) return;
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    private class ConnectThread extends Thread {
        private final Connector mmConnector;

        ConnectThread(Connector connector) {
            mmConnector = connector;
        }

        @Override
        public void run() {
            try {
                mmConnector.connect();
                // Takes the service lock so that a concurrent cancel cannot interleave with
                // publishing the new ConnectedThread.
                synchronized (StreamChatService.this) {
                    mConnectThread = null;
                    connected(mmConnector);
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to connect", e);
                // This is the thread's own cancel, which closes its connector, not the
                // service-wide cancel.
                cancel();
                connectionFailed();
            }
        }

        void cancel() {
            try {
                mmConnector.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final Closeable mmSocket;
        private final DataInputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(Closeable socket, InputStream in, OutputStream out) {
            mmSocket = socket;
            mmInStream = new DataInputStream(in);
            mmOutStream = out;
        }

        @Override
        public void run() {
            int width = 0;
            int height = 0;
            try {
                while (true) {
                    // Each pass reads one int header; any value other than the four known headers
                    // ends the connection as if the stream had closed.
                    switch (mmInStream.readInt()) {
                        case HEADER_JSON:
                            // The length comes first; readFully blocks until every byte arrives,
                            // or throws EOFException.
                            byte[] json = new byte[mmInStream.readInt()];
                            mmInStream.readFully(json);
                            mHandler.obtainMessage(Constants.MESSAGE_READ, json.length, -1, json).sendToTarget();
                            break;
                        case HEADER_SCREEN:
                            int frameWidth = mmInStream.readInt();
                            int frameHeight = mmInStream.readInt();
                            // The size message is sent only when the size differs from the
                            // previous frame's; width and height start at 0, so the first frame
                            // always sends it.
                            if (frameWidth != width || frameHeight != height) {
                                width = frameWidth;
                                height = frameHeight;
                                mHandler.obtainMessage(Constants.MESSAGE_SCREEN_SIZE, width, height).sendToTarget();
                            }
                            // Four bytes per ARGB pixel: a 640 x 480 frame reads 1,228,800 bytes
                            // into 307,200 ints.
                            byte[] frame = new byte[width * height * 4];
                            mmInStream.readFully(frame);
                            int[] pixels = new int[width * height];
                            // ByteBuffer is big-endian by default, the same order DataInputStream
                            // reads ints in.
                            ByteBuffer.wrap(frame).asIntBuffer().get(pixels);
                            mHandler.obtainMessage(Constants.MESSAGE_READ_FRAME, pixels).sendToTarget();
                            break;
                        case PAUSED:
                            // A null frame tells the handler that the server has paused the
                            // picture.
                            mHandler.obtainMessage(Constants.MESSAGE_READ_FRAME, null).sendToTarget();
                            break;
                        case NO_CHANGES:
                            break;
                        default:
                            throw new EOFException("End of stream");
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "Connection ended", e);
                // The EOFException thrown for an unknown header also ends up here.
                synchronized (StreamChatService.this) {
                    // A connection that was closed on purpose is not lost
                    if (mConnectedThread == this) StreamChatService.this.start();
                }
            }
        }

        void write(byte[] buffer) {
            try {
                // Runs on the caller's thread, not this one; a failed write is only logged and
                // leaves the state unchanged.
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            try {
                // Closing the connector makes a blocked readInt throw, which ends run through its
                // catch.
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connected socket failed", e);
            }
        }
    }
}
