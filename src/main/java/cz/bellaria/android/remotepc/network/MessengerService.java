package cz.bellaria.android.remotepc.network;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cz.bellaria.android.remotepc.data.Constants;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Remote communication service.
 * Sends messages to UI Activity anytime on events.
 */
public class MessengerService extends Service {

    /**
     * Command to the service to register a client
     * Receiving object is the reply Messenger.
     */
    static final int MSG_REGISTER_CLIENT = 1;

    /**
     * Command to the service to unregister a client.
     */
    static final int MSG_UNREGISTER_CLIENT = 2;

    /**
     * Command to service to set a new value.
     * This can be sent to the service to supply a new value,
     * and will be sent by the service to any registered clients
     * with the new value.
     */
    static final int MSG_SET_VALUE = 3;

    /**
     * Clients registered for updates
     */
    ArrayList<Messenger> mClients = new ArrayList<>();

    /**
     * Service value
     */
    int mValue = 0;


    // Communication objects
    private ChatService mChatService = null;
    private BluetoothChatService mBluetoothService = null;
    private SocketChatService mSocketService = null;


    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {
        // Initialize the chat services
        setupChat();
    }

    /**
     * Set up the background chat services.
     */
    private void setupChat() {
        Log.d(getClass().getName(), "setupChat()");

        // Initialize the BluetoothChatService to perform bluetooth connections
        mBluetoothService = new BluetoothChatService(mHandler);

        if (mBluetoothService.getState() == ChatService.STATE_NONE) {
            mBluetoothService.start();
        }

        // Initialize the SocketChatService to perform socket connections
        mSocketService = new SocketChatService(mHandler);

        if (mSocketService.getState() == ChatService.STATE_NONE) {
            mSocketService.start();
        }
    }

    @Override
    public void onDestroy() {
        // Stop the chat services
        if (mBluetoothService != null) mBluetoothService.stop();
        if (mSocketService != null) mSocketService.stop();
        Log.i(getClass().getName(), "Remote service stopped");
    }

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;

                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;

                case MSG_SET_VALUE:
                    mValue = msg.arg1;
                    for (int i=mClients.size()-1; i>=0; i--) {
                        try {
                            mClients.get(i).send(Message.obtain(null,
                                    MSG_SET_VALUE, mValue, 0));
                        } catch (RemoteException e) {
                            // The client is dead. Remove it from the list;
                            // we are going through the list from back to front
                            // so this is safe to do inside the loop.
                            mClients.remove(i);
                        }
                    }
                    break;

                case Constants.MESSAGE_CONNECT_BLUETOOTH:
                    BluetoothDevice deviceBT = (BluetoothDevice) msg.obj;
                    boolean secureBT = (msg.arg1 != 0);
                    mBluetoothService.connect(deviceBT, secureBT);

                    mChatService = mBluetoothService;
                    break;

                case Constants.MESSAGE_CONNECT_WIFI:
                    InetAddress addressWiFi = (InetAddress) msg.obj;
                    mSocketService.connect(addressWiFi);

                    mChatService = mSocketService;
                    break;

                case Constants.MESSAGE_WRITE:
                    byte[] bytesToServer = msg.getData().getByteArray("data");

                    if (mChatService != null && bytesToServer != null) {
                        mChatService.write(bytesToServer);
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The Handler that gets information back from the chat services
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MESSAGE_SCREEN_SIZE:
                    sendToLastClient(msg.what, msg.arg1, msg.arg2, null);
                    break;

                case Constants.MESSAGE_STATE_CHANGE:
                    sendToClients(msg.what, msg.arg1);
                    break;

                case Constants.MESSAGE_DEVICE_NAME:
                    // forward the connected device's name
                    sendToClients(msg.what, msg.getData());
                    break;

                case Constants.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a bundle with message data
                    Bundle bundleRead = new Bundle();
                    bundleRead.putByteArray("data", readBuf);
                    msg.setData(bundleRead);
                    sendToLastClient(msg.what, msg.arg1, -1, bundleRead);
                    break;

                case Constants.MESSAGE_READ_FRAME:
                    int[] pixels = (int[]) msg.obj;
                    Bundle bundleImage = new Bundle();
                    bundleImage.putIntArray("data", pixels);
                    msg.setData(bundleImage);
                    sendToLastClient(msg.what, msg.arg1, -1, bundleImage);
                    break;

                case Constants.MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a bundle with message data
                    Bundle bundleWrite = new Bundle();
                    bundleWrite.putByteArray("data", writeBuf);
                    msg.setData(bundleWrite);
                    sendToClients(msg.what, bundleWrite);
                    break;

                case Constants.MESSAGE_TOAST:
                    String error = getApplication().getString(msg.getData().getInt("toast"));
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    break;

                case Constants.MESSAGE_SNACKBAR:
                    sendToClients(msg.what, msg.getData());
                    break;
            }
        }

        /**
         * Send message to all clients
         *
         * @param whatCode to message
         * @param bundle with data
         */
        private void sendToClients(int whatCode, Bundle bundle) {
            sendToClients(whatCode, -1, -1, bundle);
        }

        /**
         * Send message to all clients
         *
         * @param whatCode to message
         * @param arg1 first message argument
         * @param arg2 second message argument
         * @param bundle with data
         */
        private void sendToClients(int whatCode, int arg1, int arg2, Bundle bundle) {
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    Message msgSend = mHandler.obtainMessage(whatCode, arg1, arg2);
                    msgSend.setData(bundle);
                    mClients.get(i).send(msgSend);
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
        }

        /**
         * Send msg to last client in mClients
         */
        private void sendToLastClient(int whatCode, int arg1, int arg2, Bundle bundle) {
            int index = mClients.size() - 1;
            if (index < 0) {
                return;
            }
            try {
                Message msgSend = mHandler.obtainMessage(whatCode, arg1, arg2);
                msgSend.setData(bundle);
                mClients.get(index).send(msgSend);
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list.
                mClients.remove(index);
            }
        }


        /**
         * Send message to all clients
         *
         * @param whatCode to message
         */
        private void sendToClients(int whatCode, int arg1) {
            sendToClients(whatCode, arg1, -1, (Object) null);
        }

        /**
         * Send message to all clients
         *
         * @param whatCode to message
         */
        private void sendToClients(int whatCode, int arg1, int arg2, Object object) {
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    mClients.get(i).send(Message.obtain(null, whatCode, arg1, arg2, object));
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
        }

    };

}
