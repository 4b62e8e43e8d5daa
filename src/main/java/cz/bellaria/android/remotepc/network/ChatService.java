package cz.bellaria.android.remotepc.network;

public interface ChatService {

    // Constants that indicate the current connection state
    int STATE_NONE = 0;         // we're doing nothing
    int STATE_LISTEN = 1;       // now listening for incoming connections
    int STATE_CONNECTING = 2;   // now initiating an outgoing connection
    int STATE_CONNECTED = 3;    // now connected to a remote device
    int STATE_FAILED = 4;       // could not connect

    /**
     * Start service
     */
    void start();

    /**
     * Stop service
     */
    void stop();

    /**
     * Get state of connection
     *
     * @return state of service and connection
     */
    int getState();

    /**
     * Write message to server
     *
     * @param out bytes to write
     */
    void write(byte[] out);


    // Extra service states
    int PAUSED = -1;
    int END_OF_STREAM = -2;
    int NO_CHANGES = 0;
    int HEADER_JSON = 1;
    int HEADER_SCREEN = 2;
}
