/*
 * Links an Activity context to MessengerService and carries the remote-control conversation in
 * both directions. doBindService starts the binding. onServiceConnected then registers mMessenger
 * as the reply target and flushes messages queued while no service Messenger existed.
 * connectViaBluetooth and connectViaWiFi ask the service to open a link, and write XOR-encodes a
 * ClientMsg, ends it with a newline and ships the bytes in a Bundle. IncomingHandler receives the
 * service's messages: on a connect it sends a handshake and may open the menu screen, and it
 * parses JSON replies, keeping service messages and forwarding the rest to a BinderCallback
 * context.
 */
package cz.bellaria.android.remotepc.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cz.bellaria.android.remotepc.ActivityLogin;
import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.ActivityMenu;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.data.Constants;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds service and communicates with server.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class Binder {

    /**
     * End of message sign
     */
    private static final String SEPARATOR_CHAR = "\n";

    /**
     * Context (Activity)
     */
    Context ctx;

    /**
     * State
     */
    int mState;

    /**
     * Service connection state
     */
    boolean mIsBound;

    /**
     * Tag for logging
     */
    private final String TAG;

    /**
     * Messenger for communicating withe service
     */
    Messenger mService = null;

    /**
     * Activity main view
     */
    View mCallbackView;

    /**
     * Connected device name
     */
    private String mConnectedDeviceName = null;

    /**
     * Referencing this handler to create a messenger
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * ClientMsg messages which are waiting to write()
     */
    private List<ClientMsg> clientMsgs;

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // The client is registered before anything else so that service replies already reach
        // mMessenger; the queued messages are flushed only after that.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            Log.i(TAG, "Attached.");
            try {
                Message msg = Message.obtain(null,
                        MessengerService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);

                // this is the anonymous ServiceConnection, so its hash code is the value the
                // service stores and echoes to every client; IncomingHandler only logs the echo.
                msg = Message.obtain(null,
                        MessengerService.MSG_SET_VALUE, this.hashCode(), 0);
                mService.send(msg);

                // Write waiting ClientMsg messages
                for (ClientMsg msgToServer : clientMsgs) {
                    // mService is already set, so write sends each message instead of re-adding it
                    // to clientMsgs, which would break the iteration. If a RemoteException
                    // interrupts the loop, clear is skipped and unsent messages stay queued.
                    write(msgToServer);
                }
                clientMsgs.clear();

            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        // mIsBound stays true here, so later write calls queue their messages until
        // onServiceConnected runs again.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            Log.i(TAG, "Disconnected.");
        }
    };


    /**
     * Constructor.
     *
     * @param ctx Activity which performs binding.
     * @param mainView view for Snackbar
     */
    public Binder(Context ctx, View mainView) {
        // TAG joins the context class name with "$Binder", e.g. "ActivityLogin$Binder".
        this.ctx = ctx;
        this.mCallbackView = mainView;
        this.clientMsgs = new ArrayList<>();
        this.TAG = ctx.getClass().getSimpleName() + "$" + "Binder";
    }

    /**
     * Bind the service to the Activity
     */
    public void doBindService() {
        // mIsBound is set at once, but mService stays null until onServiceConnected, so writes
        // made in between are queued rather than dropped.
        ctx.bindService(new Intent(ctx, MessengerService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        Log.i(TAG, "Binding.");
    }

    /**
     * Unbind the service from the Activity
     */
    public void doUnbindService() {
        // The mIsBound guard keeps unbindService from running twice. Unregistering needs the
        // service Messenger, so it is skipped when the service never connected or has already
        // disconnected.
        if (mIsBound) {
            if (mService != null ) {
                try {
                    Message msg = Message.obtain(null,
                            MessengerService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // Service has already crashed
                }
            }
            // Detach existing connection
            ctx.unbindService(mConnection);
            mIsBound = false;
            Log.i(TAG, "Unbinding.");
        }
    }

    /**
     * Try connect to desktop via Bluetooth.
     *
     * @param deviceBT to connect with
     * @param secure security control
     */
    public void connectViaBluetooth(BluetoothDevice deviceBT,boolean secure) {
        // Nothing is sent unless the service is bound and connected. arg1 carries 1 for a secure
        // link and 0 otherwise, and the device travels as the message object. The device name is
        // kept for the "connected" toast.
        if (mIsBound && mService != null) {
            try {
                Message msg = Message.obtain(null,
                        Constants.MESSAGE_CONNECT_BLUETOOTH, (secure)? 1 : 0,
                        -1, deviceBT);
                msg.replyTo = mMessenger;
                mService.send(msg);
                mConnectedDeviceName = deviceBT.getName();
            } catch (RemoteException e) {
                Log.e(TAG, "Exception while connecting.", e);
            }
        }
    }

    /**
     * Try connect to desktop via WiFi.
     *
     * @param addressWiFi IP address of desktop
     */
    public void connectViaWiFi(InetAddress addressWiFi) {
        // As with Bluetooth, the call is ignored until the service is connected; the textual IP
        // address becomes the name shown in the "connected" toast.
        if (mIsBound && mService != null) {
            try {
                Message msg = Message.obtain(null,
                        Constants.MESSAGE_CONNECT_WIFI, addressWiFi);
                msg.replyTo = mMessenger;
                mService.send(msg);
                mConnectedDeviceName = addressWiFi.getHostAddress();
            } catch (RemoteException e) {
                Log.e(TAG, "Exception while connecting.", e);
            }
        }
    }

    /**
     * Write ClientMsg via Messenger to Service
     *
     * @param jsonToServer to write
     */
    public void write(ClientMsg jsonToServer) {
        // There are three outcomes. When not bound, the message is dropped. When bound but the
        // service Messenger has not arrived, it is queued for onServiceConnected. Otherwise it is
        // encoded and sent.
        if (mIsBound) {
            if (mService != null) {
                Log.i(TAG, "write() " + jsonToServer.toString());
                // The newline is appended after encoding, so it stays an unaltered terminator that
                // the receiving side can split on.
                write((encryptDecrypt(jsonToServer.toString()) + SEPARATOR_CHAR).getBytes());
            } else {
                clientMsgs.add(jsonToServer);
            }
        }
    }

    // Every character of an outgoing JSON string is XORed with this value.
    private static final int CIPHER_KEY = 24;

    // XORs each UTF-16 char with CIPHER_KEY; applying it twice restores the input, so one method
    // serves both directions. Example: '{' (123) XOR 24 gives 99, which is 'c'.
    private String encryptDecrypt(String input) {
        StringBuilder inputStr = new StringBuilder(input);
        StringBuilder output = new StringBuilder();

        for (int i=0 ; i<input.length() ; i++) {
            output.append((char) (inputStr.charAt(i) ^ CIPHER_KEY));
        }
        return output.toString();
    }

    /**
     * Write message
     *
     * @param bytesToServer encoded message bytes
     */
    private void write(byte[] bytesToServer) {
        // Reached only through the public write, which has already checked that mService is
        // non-null. The service side reads the bytes back from the same "data" key.
        try {
            Message msg = Message.obtain(null, Constants.MESSAGE_WRITE);

            // Bundle containing the record
            Bundle bundle = new Bundle();

            // Put byte array to the bundle
            bundle.putByteArray("data", bytesToServer);

            // Bundle into message
            msg.setData(bundle);

            msg.replyTo = mMessenger;
            mService.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception while writing.", e);
        }
    }

    /**
     * Returns current state of connection
     *
     * @return state
     */
    public int getState() {
        // Holds the last arg1 received with MESSAGE_STATE_CHANGE; before any change it is 0, the
        // same value as STATE_NONE.
        return mState;
    }

    /**
     * Handler of incoming messages from the service.
     */
    class IncomingHandler extends Handler {

        /**
         * Vibration length in milliseconds (15 seconds) used when the server asks the phone to
         * ring.
         */
        private static final long EXTRA_VIBRATE = 15000L;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessengerService.MSG_SET_VALUE:
                    Log.i(TAG, "Received from service: " + msg.arg1);
                    break;

                // The inner switch reacts to the new state first; mState is updated only after it.
                case Constants.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case ChatService.STATE_CONNECTED:
                            Log.i(TAG, "connected");

                            Toast.makeText(ctx,
                                    ctx.getString(R.string.title_connected_to,
                                            mConnectedDeviceName),
                                    Toast.LENGTH_SHORT)
                                    .show();

                            // Casting ctx to Activity here means a non-Activity context fails at
                            // this point with a ClassCastException.
                            DisplayMetrics metrics = new DisplayMetrics();
                            ((Activity)ctx).getWindowManager()
                                    .getDefaultDisplay()
                                    .getMetrics(metrics);
                            int widthPixels = metrics
                                    .widthPixels;
                            int heightPixels = metrics
                                    .heightPixels;

                            final int CLIENT_VERSION = 10;
                            // Handshake sent on every new connection. It carries the client
                            // version code 10, a version name, the package name, the display size
                            // as the two-element array [width, height] produced by the varargs
                            // overload, and "xor": true.
                            ClientMsg msgToServer = new ClientMsg.MsgBuilder()
                                    .append("A", "An")
                                    .append("code", CLIENT_VERSION)
                                    .append("name", "2.0.3.1")
                                    .append("app", ctx.getApplicationContext().getPackageName())
                                    .append("screenSize", widthPixels, heightPixels)
                                    .append("xor", true)
                                    .build();

                            // The handshake goes through the public write, so it is XOR-encoded
                            // and newline-terminated like any other message.
                            Binder.this.write(msgToServer);

                            // Only the login screen reacts beyond the toast: it hides its progress
                            // bar and starts ActivityMenu for a result.
                            if (ctx instanceof ActivityLogin) {
                                ActivityLogin activity = (ActivityLogin) ctx;
                                activity.hideProgressBar();
                                Intent intentConnected = new Intent(activity, ActivityMenu.class);
                                activity.startActivityForResult(intentConnected, ActivityLogin.REQUEST_REMOTE_CONTROL);
                            }
                            break;

                        case ChatService.STATE_CONNECTING:
                            Log.i(TAG, "connecting...");
                            break;

                        // Listening means the link has dropped: any bound Activity other than the
                        // login screen is finished, and the case then falls through to the "not
                        // connected" log.
                        case ChatService.STATE_LISTEN:
                            checkBindedActivity();
                            // falls through
                        case ChatService.STATE_NONE:
                            Log.i(TAG, "not connected");
                            break;

                        // On failure only the login screen's progress bar is hidden; other
                        // contexts just log.
                        case ChatService.STATE_FAILED:
                            Log.i(TAG, "connection failed");
                            if (ctx instanceof ActivityLogin) {
                                ActivityLogin activity = (ActivityLogin) ctx;
                                activity.hideProgressBar();
                            }
                            break;
                    }
                    // arg1 is stored even when it matches none of the cases above.
                    mState = msg.arg1;
                    break;

                // arg1 is the number of valid bytes, so only that prefix of the buffer is turned
                // into text, using the default charset. A JSON parse error returns early, and the
                // callback is never reached.
                case Constants.MESSAGE_READ:
                    byte[] readBuf = msg.getData().getByteArray("data");
                    String serverJson = new String(readBuf, 0, msg.arg1);
                    Log.d(TAG, mConnectedDeviceName + ":  " + serverJson);

                    JSONObject json;
                    try {
                        json = new JSONObject(serverJson);
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing JSON", e);
                        return;
                    }
                    // Messages handled as service messages are consumed here; all others go to the
                    // context only if it implements BinderCallback.
                    if (!checkService(json)) {
                        if (ctx instanceof BinderCallback) {
                            ((BinderCallback) ctx).onReceive(json);
                        }
                    }
                    break;

                // Pixel frames are delivered only when the context is ActivityMain; any other
                // context ignores them.
                case Constants.MESSAGE_READ_FRAME:
                    int[] pixels = msg.getData().getIntArray("data");
                    if (ctx instanceof ActivityMain) {
                        ((ActivityMain)ctx).onReceiveFrame(pixels);
                    }
                    break;

                // The name reported by the service replaces the one that connectViaBluetooth or
                // connectViaWiFi stored.
                case Constants.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");

                    Log.i(TAG, "Save device " + mConnectedDeviceName);
                    break;

                // Echoes the bytes the service reports as written, both to the log and as a toast.
                case Constants.MESSAGE_WRITE:
                    byte[] writeBuf = msg.getData().getByteArray("data");
                    String writeMessage = new String(writeBuf);
                    Log.d(TAG, "Me:  " + writeMessage);
                    Toast.makeText(ctx, "Me:  " + writeMessage, Toast.LENGTH_SHORT).show();
                    break;

                // The Snackbar anchors on the view given to the constructor.
                case Constants.MESSAGE_SNACKBAR:
                    String text = msg.getData().getString("snackbar");
                    Snackbar.make(mCallbackView, text, Snackbar.LENGTH_SHORT).show();
                    break;

                // The desktop width and height arrive as arg1 and arg2 and are kept in the shared
                // preferences manager.
                case Constants.MESSAGE_SCREEN_SIZE:
                    PreferencesManager manager = PreferencesManager.getInstance();
                    manager.setDesktopSizeWidth(msg.arg1);
                    manager.setDesktopSizeHeight(msg.arg2);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Finishes the bound context only when it is an Activity other than ActivityLogin.
         */
        private void checkBindedActivity() {
            if (ctx instanceof Activity && !(ctx instanceof ActivityLogin)) {
                Log.i(TAG, "finish() " + ctx.getClass().getSimpleName());
                ((Activity)ctx).finish();
            }
        }

        /**
         * Persist data from server
         *
         * @param json from server
         * @return true if the message was a service message
         */
        private boolean checkService(JSONObject json) {
            // A message counts as a service message only when "A" equals "Se". Each field is
            // stored only if it is present, and OSInfo is initialized only when osName and
            // osVersion arrive in the same message; osName alone is saved but leaves OSInfo
            // untouched. Every service message returns true, even one with no known fields.
            if (json.has("A") && json.optString("A").equals("Se")) {
                PreferencesManager manager = PreferencesManager.getInstance();
                // os
                String osName = null;
                String osVersion = null;
                if (json.has("osName")) {
                    osName = json.optString("osName");
                    manager.setServerOSName(osName);
                }
                if (json.has("osVersion")) {
                    osVersion = json.optString("osVersion");
                    manager.setServerOSVersion(osVersion);
                }
                if (osName != null && osVersion != null) {
                    OSInfo.initialize(osName, osVersion);
                }
                if (json.has("osArch")) {
                    manager.setServerOSArch(json.optString("osArch"));
                }
                // server
                if (json.has("serverCode")) {
                    manager.setServerAppCode(json.optInt("serverCode"));
                }
                if (json.has("serverName")) {
                    manager.setServerAppName(json.optString("serverName"));
                }
                // java
                if (json.has("javaHome")) {
                    manager.setJavaHome(json.optString("javaHome"));
                }
                if (json.has("javaVersion")) {
                    manager.setJavaVersion(json.optString("javaVersion"));
                }
                if (json.has("javaArch")) {
                    manager.setJavaArch(json.optString("javaArch"));
                }
                // screen size
                if (json.has("screenSize")) {
                    // The value is expected to be an array of [width, height]. optInt yields 0 for
                    // an index that is not there, so a one-element array stores a height of 0.
                    JSONArray jsonArray = json.optJSONArray("screenSize");
                    manager.setScreenSizeWidth(jsonArray.optInt(0));
                    manager.setScreenSizeHeight(jsonArray.optInt(1));
                }
                // ring
                if (json.has("ringPhone")) {
                    // The presence of the "ringPhone" key alone triggers ringing; its value is
                    // ignored.
                    showRingPhone();
                }
                return true;
            }
            return false;
        }

        /**
         * Plays the ringtone chosen under the "notification_ring_me_ringtone" preference, or the
         * system ringtone URI if none is chosen, and vibrates for EXTRA_VIBRATE. The dialog cannot
         * be dismissed by other means, so its button is the way both the ringtone (if still
         * playing) and the vibration are stopped.
         */
        private void showRingPhone() {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            String uriStr = pref.getString("notification_ring_me_ringtone",
                                "content://settings/system/ringtone");
            final Uri uri = Uri.parse(uriStr);

            final Vibrator vibe = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(EXTRA_VIBRATE);
            final Ringtone ringtone = RingtoneManager.getRingtone(ctx, uri);
            if (ringtone != null) {
                ringtone.play();
            } else {
                Log.w(TAG, "Ringtone is null");
            }

            // show dialog for cancel
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(R.string.ringing_now)
                    .setCancelable(false)
                    .setPositiveButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ringtone != null && ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                    vibe.cancel();
                                    dialog.cancel();
                                }
                            }
                    );
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
