/*
 * Runs the connect screen: onCreate sets up the toolbar, the buttons and a progress bar, and
 * creates a Binder last, which handles every connection. The Bluetooth button either asks the
 * system to turn Bluetooth on or opens DeviceListActivity for a result; onActivityResult then
 * turns the returned address into a BluetoothDevice and calls connectViaBluetooth. The IP path
 * takes a saved or typed address, checks that WiFi has finished associating, and calls
 * connectViaWiFi. The service is bound when the device list or the IP dialog is opened, before any
 * connect call can run, and onDestroy unbinds it.
 */
package cz.bellaria.android.remotepc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.bellaria.android.remotepc.network.Binder;
import cz.bellaria.android.remotepc.network.BinderCallback;
import cz.bellaria.android.remotepc.utils.CommonUtils;
import cz.bellaria.android.remotepc.utils.LocalWifiManager;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The Activity for the login/connect screen.
 */
public class ActivityLogin extends AppCompatActivity implements BinderCallback {

    // Debugging
    private static final String TAG = "ActivityLogin";
    /**
     * Result codes checked under REQUEST_REMOTE_CONTROL: RESULT_CANCEL unbinds the service and
     * RESULT_EXIT closes this screen. Their values 1 and 2 differ from the platform's RESULT_OK
     * (-1) and RESULT_CANCELED (0), so a plain back press returns a code that matches neither.
     */
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_EXIT = 2;
    /**
     * Value 4 keeps it apart from the three private request codes (1 to 3), so onActivityResult
     * can tell every result apart by its code alone.
     */
    public static final int REQUEST_REMOTE_CONTROL = 4;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    /**
     * A result under this code connects with secure set to false, while
     * REQUEST_CONNECT_DEVICE_SECURE connects with secure set to true.
     */
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    /**
     * Request code for the system prompt that turns Bluetooth on; onActivityResult opens the
     * device list only when the prompt returns RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    // Member fields
    private BluetoothAdapter mBluetoothAdapter = null;
    private WifiManager mWifiManager = null;
    private Toolbar toolbar;
    private ActionBar actionbar;
    private View parentView;
    /**
     * Created at the end of onCreate. It owns the service binding and both connect calls, and this
     * activity receives its messages as the BinderCallback.
     */
    private Binder binder;
    private LocalWifiManager mLocalWifiManager;
    /**
     * Made visible after a connect call has been issued without an exception, and hidden again
     * only through hideProgressBar.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        // The root content view, passed to the Binder so it has a view of this screen.
        parentView = findViewById(android.R.id.content);

        // initialize preference manager
        PreferencesManager.initializeInstance(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionbar = getSupportActionBar();

        // Hides the up arrow and clears the title, so the toolbar shows only the menu items.
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setTitle("");


        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Taken from the application context rather than from the activity, so the WifiManager
        // does not hold on to this activity.
        mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The wrapper is later asked for the WiFi connection info before each WiFi connect.
        mLocalWifiManager = new LocalWifiManager(mWifiManager);

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // A null default adapter means the device has no Bluetooth, so the user is told and
            // the screen is finished.
            Toast.makeText(this, getString(R.string.bt_not_available), Toast.LENGTH_LONG).show();
            finish();
        }

        // Initialize the button to perform Bluetooth device discovery
        Button vBtBtn = (Button) findViewById(R.id.btn_login_bluetooth);
        vBtBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When Bluetooth is off, the system enable prompt is shown, and the device list
                // opens from onActivityResult once the user agrees; when it is on, the list opens
                // at once.
                if(!mBluetoothAdapter.isEnabled()) {
                    // ask user to enable bluetooth
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                else {
                    // ok Bluetooth is enabled. Continue and show DeviceList Activity
                    startDeviceListActivityAndBindService();
                }
            }
        });

        // show info that WiFi connection requires full version
        Button vWifiBtn = (Button) findViewById(R.id.btn_login_wifi);
        // This button does not connect anything. It shows a dialog whose positive button opens a
        // store listing.
        vWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this);
                builder.setTitle(R.string.title_get_premium)
                        .setMessage(R.string.premium_benefits)
                        .setPositiveButton(R.string.ok_open_websites, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The market: URI needs an installed store app. When no activity
                                // can handle it, ActivityNotFoundException is thrown and the same
                                // listing is opened as a web page instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.remotedesktop")));
                                }
                                catch(ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.remotedesktop")));
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();

                // Display the AlertDialog
                dialog.show();
            }
        });

        Button btnShowPrivacyPolicy = (Button) findViewById(R.id.btn_privacy_policy);

        btnShowPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in whatever app handles the URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.remote-app.example/privacy-policy")));
            }
        });

        mLocalWifiManager.addAttribsToPrivacyPolicyBtn(btnShowPrivacyPolicy);

        // initialize progress bar
        progressBar = (ProgressBar) findViewById(R.id.prg_login);

        // show help if app is launched for the first time
        if(PreferencesManager.getInstance().getLaunchCount() == 0) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(ActivityLogin.this, ActivityHelp.class);
                    startActivity(intent);
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 1100);
        }
        PreferencesManager.getInstance().incrementLaunchCount();

        // Built after every view is in place, with the content view it needs.
        binder = new Binder(this, parentView);
	}


    @Override
    public void onDestroy() {
        // Unbinds the service through the Binder created in onCreate.
        super.onDestroy();

        // Unbind the service
        binder.doUnbindService();

    }

    /**
     * Starts the device list first and binds right after, so the binding goes on while the user is
     * still picking a device.
     */
    private void startDeviceListActivityAndBindService() {
        // launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);

        // Bind the service
        binder.doBindService();
    }

    /**
     * Uses the address saved by showTypeIPDialog. With no saved address it goes straight to the
     * typing dialog; otherwise OK reuses the saved address and the negative button opens the
     * typing dialog. The service is bound as soon as a dialog is shown, not after the user
     * chooses.
     */
    private void checkLastIPAndShowDialog() {

        final String lastIp = PreferencesManager.getInstance().getIp();

        if (lastIp != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_select_ip_address))
                    .setMessage(getString(R.string.use_latest_address, lastIp))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // check if WiFi is turned on
                            WifiInfo info = mLocalWifiManager.getConnectionInfo();
                            // COMPLETED means the WiFi link has finished associating and
                            // authenticating. A null info object or any other state shows a toast
                            // and makes no connection attempt.
                            if (info != null && SupplicantState.COMPLETED.equals(info.getSupplicantState())) {
                                connectDevice(lastIp);
                            } else {
                                Toast.makeText(ActivityLogin.this, R.string.wifi_not_connected, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.no_new, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showTypeIPDialog();
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();

            // Display the AlertDialog
            dialog.show();

        } else {
            showTypeIPDialog();
        }

        // Bind the service
        binder.doBindService();
    }

    private void showTypeIPDialog() {
        // Get an instance of LayoutInflater
        LayoutInflater factory = LayoutInflater.from(this);
        View alertDialogView = factory.inflate(R.layout.user_input_ip_addr_dialog_box, null);
        final EditText userInputDialogEditText = (EditText) alertDialogView.findViewById(R.id.userInputDialog);

        // Instantiate an AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or a tap outside does not close the dialog; only OK or Cancel
        // does.
        builder.setCancelable(false)
                .setView(alertDialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String ip = userInputDialogEditText.getText().toString();

                        // The text must pass both checks. The address is saved before the WiFi
                        // check, so it is offered again next time even when WiFi is off now.
                        if (CommonUtils.isIPValid(ip) && CommonUtils.isIPAddress(ip)) {

                            PreferencesManager.getInstance().setIp(ip);

                            // check if WiFi is turned on
                            WifiInfo info = mLocalWifiManager.getConnectionInfo();
                            if (info != null && SupplicantState.COMPLETED.equals(info.getSupplicantState())) {
                                connectDevice(ip);
                            } else {
                                Toast.makeText(ActivityLogin.this, R.string.wifi_not_connected, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ActivityLogin.this, R.string.wrong_ip_format, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Create the AlertDialog from the AlertDialog.Builder and display it.
        builder.create().show();
    }

    /**
     * Counterpart to the VISIBLE calls in both connectDevice overloads.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Establish connection with other device
     *
     * @param data   An {@link android.content.Intent} with {@link DeviceListActivity#EXTRA_DEVICE_ADDRESS} extra.
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object

        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. Because the
            // progress bar is shown after the connect call, a failure here leaves it hidden and
            // only shows a toast.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            binder.connectViaBluetooth(device, secure);

            progressBar.setVisibility(View.VISIBLE);
        }
        catch(IllegalArgumentException e) {
            Toast.makeText(this, R.string.bt_address_not_valid, Toast.LENGTH_LONG).show();
        }
    }

    private void connectDevice(String ip) {
        try {
            // For a dotted numeric string, such as one that passed the checks in showTypeIPDialog,
            // getByName parses the literal without a name lookup. On UnknownHostException the
            // failure is only logged, with no toast, and the progress bar stays hidden.
            InetAddress serverAddress = InetAddress.getByName(ip);
            binder.connectViaWiFi(serverAddress);

            progressBar.setVisibility(View.VISIBLE);
        }
        catch(UnknownHostException e) {
            Log.w(TAG, "Could not get InetAddress address", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // RESULT_OK from the enable prompt means Bluetooth is now on, so the same
                // device-list path as the button runs.
                if (resultCode == RESULT_OK) {
                    // User enabled Bluetooth. Now we can start finding devices.
                    startDeviceListActivityAndBindService();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == RESULT_OK) {
                    // DeviceListActivity returns the chosen address as an extra in data, which
                    // connectDevice reads.
                    connectDevice(data, true);
                }
                break;

            case REQUEST_CONNECT_DEVICE_INSECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == RESULT_OK) {
                    connectDevice(data, false);
                }
                break;

            case REQUEST_REMOTE_CONTROL:
                // RESULT_CANCEL unbinds but keeps this screen open for another connect;
                // RESULT_EXIT closes it; any other code is ignored.
                if (resultCode == RESULT_CANCEL) {
                    // Unbind the service
                    binder.doUnbindService();
                } else if (resultCode == RESULT_EXIT){
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                return true;
            case R.id.action_help:
                Intent helpIntent = new Intent(this, ActivityHelp.class);
                startActivity(helpIntent);
                return true;
            case R.id.action_about:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.about));
                builder.setMessage(getString(R.string.about_text));
                builder.setNeutralButton(getString(R.string.ok), null);
                builder.show();
                return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Messages from the Binder are ignored on this screen.
     */
    @Override
    public void onReceive(JSONObject object) {
    }

}
