/*
 * Lets the user pick a Bluetooth device and returns its address to the caller. Bonded devices fill
 * the first list at creation. Pressing scan starts discovery, and a broadcast receiver adds each
 * unbonded device it finds to the second list, then restores the title when discovery ends. Both
 * lists share one click listener, which takes the address from the last line of the tapped entry,
 * cancels discovery and finishes with RESULT_OK. The receiver is registered in onCreate and
 * unregistered in onDestroy, which also cancels discovery.
 */
package cz.bellaria.android.remotepc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired devices and, after a scan, the others found. Picking one returns its address
 * in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends AppCompatActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        // Backing out returns no device
        setResult(RESULT_CANCELED);

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
                // The scan button hides itself after one press, so only one scan can be started
                // from this screen.
                v.setVisibility(View.GONE);
            }
        });

        // Each entry is the name, a newline, then the address; the click listener parses that
        // format back.
        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before discovery can start, because only the scan button starts it, so no
        // ACTION_FOUND broadcast is missed; onDestroy must unregister it.
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are listed at once, with no discovery needed.
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        }
        if (pairedDevicesArrayAdapter.isEmpty()) {
            // This placeholder has no newline and no address, so the click listener ignores it.
            pairedDevicesArrayAdapter.add(getString(R.string.none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        setTitle(R.string.scanning);
        // A discovery that is already running is cancelled first, so startDiscovery begins a fresh
        // scan.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The address is the last line of an entry; the "none" entries have none
            String info = (String) parent.getItemAtPosition(position);
            // For an entry whose last line is AA:BB:CC:DD:EE:FF, this yields that address; for a
            // placeholder, lastIndexOf gives -1, so substring(0) returns the whole text, which
            // fails the address check.
            String address = info.substring(info.lastIndexOf('\n') + 1);
            if (!BluetoothAdapter.checkBluetoothAddress(address)) return;

            // Stops the scan before the caller goes on to use the chosen device.
            mBtAdapter.cancelDiscovery();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else {
                // Any other action is ACTION_DISCOVERY_FINISHED, the only other action in the
                // filter.
                setTitle(R.string.select_device);
                if (mNewDevicesArrayAdapter.isEmpty()) {
                    mNewDevicesArrayAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };
}
